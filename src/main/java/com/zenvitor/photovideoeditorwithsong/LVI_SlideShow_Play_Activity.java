/*
 * Plays one saved video file whose path arrives in the launching intent, with a toolbar, a seek
 * bar with time labels and a central play button that are hidden while the video plays and shown
 * again when it is paused, finishes or fails. onCreate scales the views to the screen, builds a
 * content URI for sharing, reads the file's duration and then passes the path to PlaySingleVideo,
 * which starts playback and registers the prepared, completion and error listeners. Clicks on the
 * layout, the play button and the video area run the same play/pause toggle. Each start posts
 * onEverySecond, which refreshes the labels and seek bar and posts itself again while playback
 * continues. A delete popup (relative_delete) confirms removal of the file, and both back paths
 * close that popup first before returning to LVI_CreationActivity.
 */
package com.zenvitor.photovideoeditorwithsong;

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
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class LVI_SlideShow_Play_Activity extends AppCompatActivity {
    /**
     * start_time is filled with the formatted total duration and shown in tv_end, while
     * elapsed_time holds the formatted current position shown in tv_start.
     */
    String elapsed_time, start_time;
    VideoView videoview;
    RelativeLayout relative_seek, relative_delete, relative_video;
    LinearLayout layout_play, main_delete;
    Uri pathUri;
    String path;
    Toolbar toolbar;
    SeekBar seekbar;
    ImageView img_delete, img_yes, img_no, img_play1;
    ImageView img_share, img_back;
    /**
     * Player duration in milliseconds, refreshed from the VideoView each time playback is started.
     */
    long totaltime;
    TextView tv_end, tv_start, tv_toolbar, tv_desc;
    int screenheight, screenwidth;
    DisplayMetrics metrics;
    /**
     * Length in milliseconds read from the file's metadata in onCreate, kept apart from the
     * player's own duration, which is only known after preparation.
     */
    long videoduration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lvi_activity_slideshowplay);

        //to stop screen off while play video
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //to get screensize
        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        layout_play = findViewById(R.id.layout_play);
        toolbar = findViewById(R.id.toolbar);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        img_no = findViewById(R.id.img_no);
        img_yes = findViewById(R.id.img_yes);
        img_share = findViewById(R.id.img_share);
        img_delete = findViewById(R.id.img_delete);
        seekbar = findViewById(R.id.seek_play);
        tv_end = findViewById(R.id.tv_end);
        tv_start = findViewById(R.id.tv_start);
        tv_desc = findViewById(R.id.tv_desc);
        relative_seek = findViewById(R.id.relative_seek);
        relative_delete = findViewById(R.id.relative_delete);
        videoview = findViewById(R.id.videoview);
        relative_video = findViewById(R.id.relative_video);
        main_delete = findViewById(R.id.main_delete);
        img_back = findViewById(R.id.img_back);
        img_play1 = findViewById(R.id.img_play1);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(tf);
        tv_start.setTypeface(tf);
        tv_end.setTypeface(tf);
        tv_desc.setTypeface(tf);

        // The video container is sized to the full screen in raw pixels, independent of the XML
        // layout values.
        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) relative_video.getLayoutParams();
        params5.width = (screenwidth);
        params5.height = (screenheight);
        relative_video.setLayoutParams(params5);

        // Each size is the screen dimension times a design value over 1080 (width) or 1920
        // (height), with integer division; on a 720x1280 screen the share icon becomes 720*47/1080
        // = 31 by 1280*51/1920 = 34 pixels.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_share.getLayoutParams();
        params.width = (screenwidth * 47) / 1080;
        params.height = (screenheight * 51) / 1920;
        params.gravity = Gravity.CENTER;
        img_share.setLayoutParams(params);
        // The delete icon is given the same params object as the share icon, so both always get
        // identical size and gravity.
        img_delete.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params1.width = (screenwidth * 90) / 1080;
        params1.height = (screenheight * 90) / 1920;
        params1.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params1);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) relative_seek.getLayoutParams();
        // 1080/1080 keeps the seek bar strip at the full screen width; only its height is scaled.
        params3.width = (screenwidth * 1080) / 1080;
        params3.height = (screenheight * 106) / 1920;
        relative_seek.setLayoutParams(params3);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) img_play1.getLayoutParams();
        params2.width = (screenwidth * 31) / 1080;
        params2.height = (screenheight * 46) / 1920;
        params2.gravity = Gravity.CENTER;
        img_play1.setLayoutParams(params2);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) main_delete.getLayoutParams();
        // The confirmation box takes 841 of 1080 width units and 887 of 1920 height units, for
        // example 841x887 pixels on a 1080x1920 screen.
        params4.width = (screenwidth * 841) / 1080;
        params4.height = (screenheight * 887) / 1920;
        params4.gravity = Gravity.CENTER;
        main_delete.setLayoutParams(params4);

        LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams) img_yes.getLayoutParams();
        params10.width = (screenwidth * 337) / 1080;
        params10.height = (screenheight * 127) / 1920;
        params10.gravity = Gravity.CENTER;
        img_yes.setLayoutParams(params10);
        // The yes and no buttons share params10 and therefore always have the same size.
        img_no.setLayoutParams(params10);


        //To get the filepath
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            path = b.getString("path");

            // Playback starts only when a path extra is present and the VideoView was found;
            // otherwise pathUri stays null and nothing is played.
            if (path != null) {
                if (videoview != null) {
                    //To get the uri for saved file
                    pathUri = FileProvider.getUriForFile(LVI_SlideShow_Play_Activity.this, getPackageName() + ".provider", new File(path));

                    //To get the duration of video.
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    // The retriever reports the duration as a string of milliseconds, which
                    // parseLong turns into a number.
                    mmr.setDataSource(LVI_SlideShow_Play_Activity.this, Uri.parse(path));
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long videolength = Long.parseLong(durationStr);
                    // release is wrapped because it can declare IOException; a failure there is
                    // ignored.
                    try { mmr.release(); } catch (IOException e) { }

                    this.videoduration = videolength;

                    PlaySingleVideo(path);
                }
            }
        }

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the delete popup is open, the back icon only closes it; otherwise it opens
                // the creation screen and finishes this activity.
                if (relative_delete.getVisibility() == View.VISIBLE) {
                    relative_delete.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent(LVI_SlideShow_Play_Activity.this, LVI_CreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //to play or pause video when click on layout area
        layout_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing shows all the controls again. Starting reads the duration, sets it as
                // the seek bar maximum and posts the first tick 100 ms ahead; by then start() has
                // run, so the tick sees isPlaying true and keeps posting itself every second.
                if (videoview.isPlaying()) {

                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                    relative_seek.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    img_play1.setVisibility(View.VISIBLE);
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play1.setImageResource(R.drawable.pause);
                    relative_seek.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    img_play1.setVisibility(View.GONE);
                }
            }
        });

        //to play or pause video when click on play button.
        img_play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the layout and video-area listeners; a change to one of the three
                // copies has to be made to the others as well.
                if (videoview.isPlaying()) {
                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                    relative_seek.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    img_play1.setVisibility(View.VISIBLE);
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play1.setImageResource(R.drawable.pause);
                    relative_seek.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    img_play1.setVisibility(View.GONE);
                }
            }
        });

        //to share video when we click on share button.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the chooser opens; only the icon is swapped, and the
                // control visibility is left as it was.
                if (videoview.isPlaying()) {
                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // pathUri is the FileProvider content URI built in onCreate, not the raw file
                // path.
                share.putExtra(Intent.EXTRA_STREAM, pathUri);
                // The text joins the download and app name strings with the share link string
                // followed by this package name.
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.download) + "\n" + getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.share_app_link) + LVI_SlideShow_Play_Activity.this.getPackageName());
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
            }
        });

        //to change the time position when the user drags the seekbar.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // onEverySecond also moves the seek bar through setProgress, which reports
                // fromUser as false, so only real drags seek the video and update the elapsed
                // label.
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

        //If user click on yes button then file will be delete
        img_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The toast appears only if the file was actually deleted, but navigation back to
                // the creation screen happens in either case.
                File fdelete = new File(path);
                if (fdelete.delete()) {
                    Toast.makeText(LVI_SlideShow_Play_Activity.this, getResources().getString(R.string.delete), Toast.LENGTH_SHORT).show();
                }
                Intent intent = new Intent(LVI_SlideShow_Play_Activity.this, LVI_CreationActivity.class);
                // Unlike the back paths, which use CLEAR_TASK, this path adds NEW_TASK together
                // with CLEAR_TOP.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                relative_delete.setVisibility(View.GONE);
            }
        });

        //if user click on no button then delete popup will be close.
        img_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative_delete.setVisibility(View.GONE);
            }
        });

        //when click on relative layout then popup will be close.
        relative_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the dimmed area around the popup dismisses it, just like the no button.
                relative_delete.setVisibility(View.GONE);
            }
        });

        //If click on delete button then we will show popup
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is paused before the popup opens so the video does not keep running
                // behind it.
                if (videoview.isPlaying()) {
                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                }
                relative_delete.setVisibility(View.VISIBLE);
            }
        });

        //Consume clicks on the seekbar area so they do not reach the video
        relative_seek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //to play or pause video when click on video.
        relative_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same play/pause toggle as the other two listeners, triggered by a tap anywhere
                // on the video container.
                if (videoview.isPlaying()) {

                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                    relative_seek.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    img_play1.setVisibility(View.VISIBLE);
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    img_play1.setImageResource(R.drawable.pause);
                    relative_seek.setVisibility(View.GONE);
                    toolbar.setVisibility(View.GONE);
                    img_play1.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open delete popup is closed first. Otherwise the default back handling runs, and the
        // creation screen is then launched explicitly before this activity finishes.
        if (relative_delete.getVisibility() == View.VISIBLE) {
            relative_delete.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            Intent intent = new Intent(LVI_SlideShow_Play_Activity.this, LVI_CreationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    // to stop video when we minimize it.
    @Override
    protected void onPause() {
        super.onPause();
        // Playback pauses whenever the activity leaves the foreground; it is not resumed on
        // return, so the user has to tap play again.
        if (videoview != null) {
            videoview.pause();
        }
    }

    //to format milliseconds as a timer string
    public static String miliSecondsToTimer(long milliseconds) {
        // Hours appear only when nonzero, minutes are not zero-padded, and seconds always have two
        // digits. For 3725000 ms: hours = 1, minutes = 62 % 60 = 2, seconds = 5000 / 1000 = 5,
        // giving "1:2:05"; 65000 gives "1:05" and 0 gives "0:00".
        String finalTimerString = "";
        String secondsString = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int totalminute = (int) (milliseconds / (1000 * 60)) % 60;
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + totalminute + ":" + secondsString;

        // return timer string
        return finalTimerString;
    }

    //to play SLIDE SHOW video
    public void PlaySingleVideo(final String path) {
        // The controls are hidden because playback is meant to start automatically; start() is
        // called here and again in onPrepared once the player is ready.
        img_play1.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        relative_seek.setVisibility(View.GONE);
        videoview.setVideoPath(path);
        videoview.requestFocus();
        videoview.start();

        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Looping is turned off so that the completion listener fires at the end. The seek
                // bar maximum and the first tick are set here because the duration is only
                // reliable after preparation.
                videoview.start();
                mp.setLooping(false);
                totaltime = videoview.getDuration();
                tv_end.setText(String.valueOf(totaltime));
                seekbar.setMax(videoview.getDuration());
                seekbar.postDelayed(onEverySecond, 100);
            }
        });
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e("complete", "");

                // At the end the video is rewound to 0 and paused, so tv_start shows 0:00, tv_end
                // shows the formatted total, and the play controls are shown again.
                videoview.seekTo(0);
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                videoview.pause();
                img_play1.setVisibility(View.VISIBLE);
                relative_seek.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                img_play1.setImageResource(R.drawable.play);
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and the completion listener is not invoked.
                mp.stop();

                if (videoview.isPlaying()) {
                    videoview.pause();
                }
                // The controls come back, as at the end of the video, so the user can leave.
                img_play1.setVisibility(View.VISIBLE);
                relative_seek.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // This check runs right after start(); if the player is not prepared yet it returns false
        // and the icon is left unchanged.
        if (videoview.isPlaying()) {
            img_play1.setImageResource(R.drawable.pause);
        }
    }

    //to call every second
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            // Each tick rewrites both time labels and moves the seek bar to the current position
            // in milliseconds, which matches the maximum set from getDuration.
            if (seekbar != null) {
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                seekbar.setProgress(videoview.getCurrentPosition());
            }

            // The chain stops once playback pauses or ends and is restarted by the next play
            // action, which posts a new first tick.
            if (videoview.isPlaying()) {
                seekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };
}
