/*
 * Reads the video's length, lets two seek bars pick a start and an end in milliseconds, previews
 * only that part, then re-encodes it with FFmpeg. The seek bar listeners keep trim_start and
 * trim_end at least MIN_LENGTH apart, and they pause playback before seeking so the moved edge
 * shows as a still frame. Play seeks to trim_start and starts the onPlaying poll. That poll runs
 * every 100 ms and stops playback once the position reaches trim_end; pausePlayback cancels it and
 * resets the button. saveTrim hands the two edges to ffmpeg as seconds and feeds a progress dialog
 * from ffmpeg's time= lines.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Trim screen: plays the "videopath" extra, lets the user choose a start and an end (start kept
 * MIN_LENGTH ms before end), and saves the part between them through FFmpeg as a new file in the
 * app folder's merger folder, returned as "videopath" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class LVI_TrimmerActivity extends AppCompatActivity {

    /**
     * Milliseconds the trimmed part must last at least; both seek bar listeners enforce it against
     * the other edge.
     */
    static final int MIN_LENGTH = 1000;

    RelativeLayout relative_video, relative_seek;
    LinearLayout layout_start, layout_end;
    TextView tv_toolbar, tv_position, tv_start_label, tv_start, tv_end_label, tv_end;
    SeekBar seek_start, seek_end;
    ImageView img_back, img_save, img_play;
    VideoView videoview;
    DisplayMetrics metrics;
    /**
     * duration is the video's length in ms, read once in onCreate; trim_start and trim_end are the
     * chosen edges in ms, kept between 0 and duration.
     */
    int screenwidth, screenheight, duration, trim_start, trim_end;
    String videopath, outpath;
    FFmpeg ffmpeg;
    /**
     * The save dialog, created in saveTrim and dismissed by whichever ffmpeg callback ends the
     * run.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_trimmer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        ffmpeg = FFmpeg.getInstance(LVI_TrimmerActivity.this);

        relative_video = findViewById(R.id.relative_video);
        relative_seek = findViewById(R.id.relative_seek);
        layout_start = findViewById(R.id.layout_start);
        layout_end = findViewById(R.id.layout_end);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_position = findViewById(R.id.tv_position);
        tv_start_label = findViewById(R.id.tv_start_label);
        tv_start = findViewById(R.id.tv_start);
        tv_end_label = findViewById(R.id.tv_end_label);
        tv_end = findViewById(R.id.tv_end);
        seek_start = findViewById(R.id.seek_start);
        seek_end = findViewById(R.id.seek_end);
        img_back = findViewById(R.id.img_back);
        img_save = findViewById(R.id.img_save);
        img_play = findViewById(R.id.img_play);
        videoview = findViewById(R.id.videoview);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(tf);
        tv_position.setTypeface(tf);
        tv_start_label.setTypeface(tf);
        tv_start.setTypeface(tf);
        tv_end_label.setTypeface(tf);
        tv_end.setTypeface(tf);

        // Sizes are scaled from a 1080x1920 reference layout. img_back and img_save get the same
        // params object, so the two buttons always share one size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);
        img_save.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relative_video.getLayoutParams();
        // The preview area is a square as wide as the screen, and the VideoView below fills it.
        params1.width = params1.height = screenwidth;
        relative_video.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
        params2.width = params2.height = screenwidth;
        videoview.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) relative_seek.getLayoutParams();
        params3.width = (screenwidth * 1080) / 1080;
        params3.height = (screenheight * 106) / 1920;
        relative_seek.setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        params4.width = (screenwidth * 31) / 1080;
        params4.height = (screenheight * 46) / 1920;
        img_play.setLayoutParams(params4);

        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) layout_start.getLayoutParams();
        params5.width = (screenwidth * 1080) / 1080;
        params5.height = (screenheight * 130) / 1920;
        layout_start.setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) layout_end.getLayoutParams();
        params6.width = (screenwidth * 1080) / 1080;
        params6.height = (screenheight * 130) / 1920;
        layout_end.setLayoutParams(params6);

        // One params object serves both labels, giving them the same width.
        LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) tv_start_label.getLayoutParams();
        params7.width = (screenwidth * 150) / 1080;
        tv_start_label.setLayoutParams(params7);
        tv_end_label.setLayoutParams(params7);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videopath = extras.getString("videopath");
        }
        // A missing extra, an unreadable file or a missing length field throws inside the try,
        // which leaves duration at 0 for the check below.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(LVI_TrimmerActivity.this, Uri.parse(videopath));
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            Log.e("trim", "duration of " + videopath, e);
        }
        // Released whether or not reading worked, and before the early return below could skip it.
        try { retriever.release(); } catch (IOException e) { }
        // The screen closes before any listener or playback is set up, so nothing below runs
        // without a positive length.
        if (duration <= 0) {
            Toast.makeText(this, getString(R.string.trim_failed), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The whole video is chosen at first. seek_end gets its progress before its listener is
        // attached, so this neither seeks nor pauses.
        trim_start = 0;
        trim_end = duration;
        seek_start.setMax(duration);
        seek_end.setMax(duration);
        seek_end.setProgress(duration);
        tv_start.setText(timeText(trim_start));
        tv_end.setText(timeText(trim_end));

        seek_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The start stays MIN_LENGTH before the end (or at 0 for a shorter video).
                if (i > trim_end - MIN_LENGTH) {
                    // setProgress calls onProgressChanged again with the clamped value, which then
                    // passes the check and becomes trim_start: with trim_end 5000, a drag to 4500
                    // ends as trim_start 4000.
                    seekBar.setProgress(Math.max(0, trim_end - MIN_LENGTH));
                    return;
                }
                trim_start = i;
                tv_start.setText(timeText(trim_start));
                // Pausing before the seek shows the new edge as a still frame and also cancels the
                // onPlaying poll.
                pausePlayback();
                videoview.seekTo(trim_start);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        seek_end.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // Mirror of the start rule. With trim_start 2000, a drag to 2500 is set back to
                // 3000, and the re-entered callback then sets trim_end to 3000; Math.min keeps the
                // clamp within the bar's max.
                if (i < trim_start + MIN_LENGTH) {
                    seekBar.setProgress(Math.min(duration, trim_start + MIN_LENGTH));
                    return;
                }
                trim_end = i;
                tv_end.setText(timeText(trim_end));
                pausePlayback();
                videoview.seekTo(trim_end);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        videoview.setVideoPath(videopath);
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the player is ready it shows the frame at trim_start instead of the video's
                // first frame.
                videoview.seekTo(trim_start);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reaching the video's own end is handled like reaching trim_end: stop, then
                // rewind to the chosen start.
                pausePlayback();
                videoview.seekTo(trim_start);
            }
        });

        // One listener serves both the button and a tap on the video, toggling between playing the
        // chosen part and pausing.
        View.OnClickListener play = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    pausePlayback();
                } else {
                    // Plays the chosen part: from the start, up to the end.
                    videoview.seekTo(trim_start);
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                    // VideoView gives no callback at an inner position, so the end of the chosen
                    // part is found by this 100 ms poll.
                    videoview.postDelayed(onPlaying, 100);
                }
            }
        };
        img_play.setOnClickListener(play);
        relative_video.setOnClickListener(play);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTrim();
            }
        });
    }

    /**
     * Moves tv_position and reschedules itself only while playing and before trim_end, so a pause
     * or reaching the end stops the loop.
     */
    private Runnable onPlaying = new Runnable() {
        @Override
        public void run() {
            int position = videoview.getCurrentPosition();
            tv_position.setText(timeText(position));
            if (videoview.isPlaying()) {
                // The first poll at or past trim_end stops it, so playback can run up to one 100
                // ms interval beyond the edge.
                if (position >= trim_end) {
                    pausePlayback();
                    videoview.seekTo(trim_start);
                } else {
                    videoview.postDelayed(onPlaying, 100);
                }
            }
        }
    };

    void pausePlayback() {
        // Removing the poll first keeps a queued run from rescheduling itself. The icon goes back
        // to play even when nothing was playing.
        videoview.removeCallbacks(onPlaying);
        if (videoview.isPlaying()) {
            videoview.pause();
        }
        img_play.setImageResource(R.drawable.play);
    }

    /** m:ss.d, e.g. 65400 ms gives 1:05.4. */
    static String timeText(int ms) {
        // Each part is floored: 59999 ms gives 0:59.9, not 1:00.0; (ms / 100) % 10 is the tenths
        // digit.
        return String.format(Locale.US, "%d:%02d.%d", ms / 60000, (ms / 1000) % 60, (ms / 100) % 10);
    }

    /**
     * Seconds with three decimals for ffmpeg's -ss and -t: 1500 ms gives 1.500. Locale.US keeps
     * the decimal point a dot whatever the device language.
     */
    static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    void saveTrim() {
        pausePlayback();
        File appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        File merger = new File(appFolder, getResources().getString(R.string.merger));
        // mkdirs also makes the app folder when it is missing.
        merger.mkdirs();
        // The current time in the name keeps each save apart from earlier ones in the same folder.
        outpath = new File(merger, "Trim_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // At least MIN_LENGTH by the seek bar rules, so the progress division below never divides
        // by zero.
        final int length = trim_end - trim_start;
        // Seeking before the input and re-encoding cuts at the chosen times, not at key frames.
        String[] cmd = {"-ss", seconds(trim_start), "-i", videopath, "-t", seconds(length),
                "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac",
                "-y", outpath};

        // Not cancelable, so the back key cannot dismiss it while ffmpeg runs.
        pd = new ProgressDialog(LVI_TrimmerActivity.this);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.setMessage(getString(R.string.trim_saving));
        pd.setCancelable(false);
        pd.show();

        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
            @Override
            public void onProgress(String str) {
                // time=HH:MM:SS.xx of the written part, as a share of its length.
                float sec = LVI_Utills.ffmpegSeconds(str, "time=");
                if (sec >= 0) {
                    // sec is in seconds and length in ms, hence the factor 100000: 2.5 s into a
                    // 5000 ms part gives 250000 / 5000 = 50%.
                    pd.setProgress(Math.min(100, (int) (sec * 100000 / length)));
                }
            }

            @Override
            public void onSuccess(String str) {
                pd.dismiss();
                Intent data = new Intent();
                // The new file's path goes back under the same key the screen was opened with.
                data.putExtra("videopath", outpath);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(String str) {
                Log.e("trim", str);
                pd.dismiss();
                // The partial output is removed and the screen stays open with the chosen edges
                // kept, so the save can be tried again.
                new File(outpath).delete();
                Toast.makeText(LVI_TrimmerActivity.this, getString(R.string.trim_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called; the cancelled result and finish do the whole job.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and the poll whenever the screen leaves the foreground.
        pausePlayback();
    }
}
