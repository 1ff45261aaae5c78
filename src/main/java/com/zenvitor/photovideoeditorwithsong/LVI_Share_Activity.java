/*
 * Plays back a finished video whose file path arrives in the launch intent, and lets the user
 * scrub through it, share it through the system chooser, or delete it after a confirmation
 * overlay. onCreate sizes the views from the screen, reads the duration with
 * MediaMetadataRetriever and hands the path to PlaySingleVideo. PlaySingleVideo starts playback
 * and installs the prepared, completion and error listeners. The play/pause toggles on
 * layout_play, img_play and relative_video share identical logic and post the onEverySecond
 * runnable, which refreshes the time labels and seek bar. The back button and system back both
 * dismiss the delete overlay first; otherwise they return to LVI_CreationActivity.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class LVI_Share_Activity extends AppCompatActivity {

    LinearLayout layout_play;
    ImageView img_back, img_play, img_no, img_yes, img_share, img_delete;
    LinearLayout main_delete;
    SeekBar seekbar;
    TextView tv_end, tv_start,tv_desc,tv_toolbar;
    RelativeLayout relative_seek,relative_delete;
    RelativeLayout relative_video;
    VideoView videoview;
    /**
     * start_time ends up holding the formatted total duration, which is written to tv_end;
     * elapsed_time holds the formatted current position for tv_start.
     */
    String start_time, elapsed_time,path;
    /**
     * Raw duration in milliseconds, shown unformatted in tv_end until the next onEverySecond tick
     * replaces it with miliSecondsToTimer output.
     */
    long totaltime;
    int screenwidth, screenheight;
    DisplayMetrics metrics;
    long videoduration;
    /**
     * Content URI for the video file, built once in onCreate and attached to the share intent as
     * EXTRA_STREAM.
     */
    Uri pathUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_share);
        // Keeps the display awake while this screen is visible, so playback is not interrupted by
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The sizes below scale design values from a 1080x1920 reference to real pixels with
        // integer math, multiplying before dividing so truncation happens only once; on a 720x1280
        // screen the seek bar height is 1280*106/1920 = 70.
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        layout_play = findViewById(R.id.layout_play);
        img_no = findViewById(R.id.img_no);
        img_yes = findViewById(R.id.img_yes);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        main_delete = findViewById(R.id.main_delete);
        seekbar = findViewById(R.id.seek_play);
        tv_end = findViewById(R.id.tv_end);
        tv_start = findViewById(R.id.tv_start);
        tv_desc = findViewById(R.id.tv_desc);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        relative_seek = findViewById(R.id.relative_seek);
        relative_delete = findViewById(R.id.relative_delete);
        videoview = findViewById(R.id.videoview);
        relative_video = findViewById(R.id.relative_video);
        img_back = findViewById(R.id.img_back);
        img_play = findViewById(R.id.img_play);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font.otf");

        tv_toolbar.setTypeface(tf);
        tv_start.setTypeface(tf);
        tv_end.setTypeface(tf);
        tv_desc.setTypeface(tf);

        RelativeLayout.LayoutParams p4 = (RelativeLayout.LayoutParams) relative_seek.getLayoutParams();
        p4.width = screenwidth * 1080 / 1080;
        p4.height = screenheight * 106 / 1920;
        relative_seek.setLayoutParams(p4);

        RelativeLayout.LayoutParams p5 = (RelativeLayout.LayoutParams) relative_video.getLayoutParams();
        // Width and height both use screenwidth, so the video area is always a square as wide as
        // the screen.
        p5.width = screenwidth;
        p5.height = screenwidth;
        relative_video.setLayoutParams(p5);

        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) img_share.getLayoutParams();
        p6.width = screenwidth * 47 / 1080;
        p6.height = screenheight * 51 / 1920;
        p6.gravity = Gravity.CENTER;
        img_share.setLayoutParams(p6);
        // img_delete receives the same params object as img_share, so both icons share one size
        // and any later change to p6 affects both.
        img_delete.setLayoutParams(p6);

        LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        p7.width = screenwidth * 90 / 1080;
        p7.height = screenheight * 90 / 1920;
        p7.gravity = Gravity.CENTER;
        img_back.setLayoutParams(p7);

        LinearLayout.LayoutParams p8 = (LinearLayout.LayoutParams) img_play.getLayoutParams();
        p8.width = screenwidth * 31 / 1080;
        p8.height = screenheight * 46 / 1920;
        p8.gravity = Gravity.CENTER;
        img_play.setLayoutParams(p8);

        LinearLayout.LayoutParams p9 = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
        p9.width = screenwidth * 841 / 1080;
        p9.height = screenheight * 887 / 1920;
        p9.gravity = Gravity.CENTER;
        main_delete.setLayoutParams(p9);

        LinearLayout.LayoutParams p10 = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
        p10.width = screenwidth * 337 / 1080;
        p10.height = screenheight * 127 / 1920;
        p10.gravity = Gravity.CENTER;
        img_yes.setLayoutParams(p10);
        // img_yes and img_no share p10 in the same way as the share and delete icons.
        img_no.setLayoutParams(p10);

        // Clears any notification posted under LVI_Utills.NOTIFICATION_ID as soon as this screen
        // opens.
        cancelNotification(LVI_Share_Activity.this, LVI_Utills.NOTIFICATION_ID);

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            Log.e("bundle", "" + mBundle.toString());
            path = mBundle.getString("path");
            Log.e("path", "" + path);

            if(path != null)
            {
                if(videoview !=null)
                {
                    pathUri = FileProvider.getUriForFile(LVI_Share_Activity.this, getPackageName() + ".provider", new File(path));

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(this, Uri.parse(path));
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long timeInMillisec = Long.parseLong(time);
                    // release() is declared to throw IOException on newer APIs, so it is wrapped;
                    // any failure there is ignored.
                    try { retriever.release(); } catch (IOException e) { }

                    videoduration = timeInMillisec;

                    // Playback starts only when the intent carries a "path" extra and the
                    // VideoView was found in the layout.
                    PlaySingleVideo(path);
                }
            }
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first back press closes the delete overlay if it is open; only when it is
                // hidden does the screen leave.
                if(relative_delete.getVisibility() == View.VISIBLE){
                    relative_delete.setVisibility(View.GONE);
                }else {
                    Intent intent = new Intent(LVI_Share_Activity.this, LVI_CreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoview.pause();
                } else {
                    // The seek bar max is the duration in milliseconds, so progress maps one to
                    // one to the playback position; for example, 12500 ms shows "12500" in tv_end
                    // until the first tick reformats it to "0:12".
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    // The first tick comes 100 ms after play, and onEverySecond then reposts
                    // itself every second while the video plays.
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoview.pause();
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses first so the video is not left running behind the share chooser.
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoview.pause();
                }
                Intent Sharingintent = new Intent(android.content.Intent.ACTION_SEND);
                Sharingintent.setType("video/*");
                Sharingintent.putExtra(Intent.EXTRA_STREAM, pathUri);
                // The share text joins the download string, app name and share link on separate
                // lines, with the package name appended directly after the link.
                Sharingintent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" +
                        getResources().getString(R.string.app_name) + "\n" +
                        getResources().getString(R.string.share_app_link) +
                        getPackageName());
                startActivity(Intent.createChooser(Sharingintent, getResources().getString(R.string.share)));
            }
        });

        img_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only if deletion succeeds, but navigation back to the creation
                // list happens either way.
                File fdelete = new File(path);
                if (fdelete.delete()) {
                    Toast.makeText(LVI_Share_Activity.this, getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(LVI_Share_Activity.this, LVI_CreationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // Hiding the overlay after finish() only affects this closing instance.
                relative_delete.setVisibility(View.GONE);
            }
        });

        img_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_delete.setVisibility(View.GONE);
            }
        });

        // Tapping the overlay itself, outside the Yes/No buttons' own handlers, dismisses it
        // without deleting.
        relative_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_delete.setVisibility(View.GONE);
            }
        });

        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the confirmation overlay is shown, so the video is not
                // running behind it.
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoview.pause();
                }
                relative_delete.setVisibility(View.VISIBLE);
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek the video. The runnable's setProgress calls report
                // fromUser false, so they never feed back into seekTo.
                if (fromUser) {
                    videoview.seekTo(progress);
                    elapsed_time = miliSecondsToTimer(progress);
                    tv_start.setText(elapsed_time);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        relative_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoview.isPlaying()) {
                    img_play.setImageResource(R.drawable.play);
                    videoview.pause();
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play.setImageResource(R.drawable.pause);
                }
            }
        });

    }

    /**
     * Starts playback of the given path. The start() call here comes before preparation, so the
     * real start and the seek bar setup happen in onPrepared.
     */
    public void PlaySingleVideo(String st_videopath) {
        videoview.setVideoPath(st_videopath);
        videoview.requestFocus();
        videoview.start();

        // VideoView prepares the media asynchronously, so listeners attached right after
        // setVideoPath on the main thread are in place before preparation finishes.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer MPplayer) {
                videoview.start();
                // Looping is turned off so the completion listener runs at the end of each play.
                MPplayer.setLooping(false);
                img_play.setImageResource(R.drawable.pause);
                totaltime = videoview.getDuration();
                tv_end.setText(String.valueOf(totaltime));
                seekbar.setMax(videoview.getDuration());
                seekbar.postDelayed(onEverySecond, 100);
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {

                Log.e("complete", "");
                // On completion the video rewinds to 0 and pauses, leaving tv_start at "0:00",
                // tv_end at the total time and the play icon showing.
                videoview.seekTo(0);
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.play);
            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, which keeps VideoView from showing
                // its own error dialog and from calling the completion listener.
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        // Right after start() the player is usually still preparing, so this check rarely passes;
        // onPrepared sets the pause icon instead.
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }
    }

    /**
     * Formats milliseconds as [h:]m:ss, padding only the seconds. For example, 65000 gives "1:05",
     * 3725000 gives hours 1, minutes 2, seconds 5 and so "1:2:05", and 0 gives "0:00".
     */
    public static String miliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The cast applies to the remainder, which is always below 3600000, so it fits an int
        // before the division by 60000.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * One shared runnable drives the progress display for every play handler and for onPrepared.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {

            // The labels are rebuilt from the VideoView each tick rather than counted, so they
            // stay correct after seeks and pauses.
            if (seekbar != null) {
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                seekbar.setProgress(videoview.getCurrentPosition());
            }

            // Rescheduling stops once playback pauses or completes; the play toggles and
            // onPrepared post the runnable again to resume updates.
            if (videoview.isPlaying()) {
                seekbar.postDelayed(onEverySecond, 1000);
            }

        }
    };

    @Override
    public void onBackPressed() {
        // Same logic as img_back: close the delete overlay if it is visible, otherwise return to
        // LVI_CreationActivity and finish.
        if (relative_delete.getVisibility() == View.VISIBLE) {
            relative_delete.setVisibility(View.GONE);
        }else {
            Intent intent = new Intent(LVI_Share_Activity.this, LVI_CreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A simpler playback variant. It hides img_play while playing and shows the play icon again on
     * completion, without touching the seek bar, time labels or onEverySecond.
     */
    public void PlayVideo(String st_videopath) {
        img_play.setVisibility(View.GONE);

        videoview.setVideoPath(st_videopath);
        videoview.requestFocus();
        videoview.start();

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer MPplayer) {
                videoview.start();
                MPplayer.setLooping(false);
            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                videoview.pause();
                img_play.setVisibility(View.VISIBLE);
                img_play.setImageResource(R.drawable.play);

            }
        });

        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // As in PlaySingleVideo, returning true consumes the error so no system dialog or
                // completion callback follows.
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                    img_play.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
        if (videoview.isPlaying()) {
            img_play.setImageResource(R.drawable.pause);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground, such as when the share
        // chooser or another app opens.
        if (videoview != null) {
            videoview.pause();
        }
    }

    /**
     * Looks up the system NotificationManager from the given context and cancels the notification
     * with notifyId; if no such notification is showing, nothing happens.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

}
