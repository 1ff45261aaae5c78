/*
 * An Android screen that previews one video in a square player and lets the user lay a looping
 * theme clip over it, open trim or filter screens, and then render the result with FFmpeg.
 * onCreate reads the "path" extra, measures its length, creates the working folders and fixes a
 * timestamped output path. Picking a theme runs playTheme(int), which starts loop_Overlay; when
 * the theme clip is shorter than the main video, it concatenates copies of the clip through
 * MPEG-TS files and stores the result in overlaypath. The done button then runs VideoTheme, which
 * builds a color-key overlay command with cmdCreateVideo and passes it to executeRenderCommand.
 * With no theme, done moves the source video into the editor folder and opens the share screen.
 * The UI callbacks, the AsyncTasks and the FFmpeg handlers all share state through fields such as
 * videopath, overlaypath, totaltime, totalDursec, theme_pos and is_pause.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lf.adapters.LVI_Theme_Adapter;
import com.lf.alphamovie.LVI_AlphaMovieView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

public class LVI_VideoEdit extends AppCompatActivity {

    RelativeLayout relative_video, relative_bottom, relative_content, relative_create, relative_seek, relative_text, relative_imageview;
    TextView tv_start, tv_end, tv_toolbar, tv_progress, tv_progress1;
    RecyclerView rcv_theme;
    SeekBar seekbar;
    ImageView img_play1, btn_theme, btn_filters, btn_trim, img_progress, img_done, img_back;
    VideoView videoview;
    LVI_AlphaMovieView videoview1;
    DisplayMetrics metrics;
    /**
     * theme_pos 0 means no theme; any other value indexes both themethumb and themename_file,
     * which line up entry for entry (seven each). screenwidth also sets the side of the square
     * render in cmdCreateVideo.
     */
    int theme_pos = 0, screenwidth, screenheight;
    String elapsed_time, start_time, videopath, themepath, color, overlaypath, outpathPath;
    /**
     * The theme button flips this flag and shows relative_content when it becomes true; because it
     * starts true, the first tap hides the panel.
     */
    boolean istheme = true;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a trim
     * result from a filter result.
     */
    public static final int TRIM = 909;
    public static final int FILTERS = 898;
    /**
     * Copied into color by playTheme(int) and passed to FFmpeg's colorkey filter as the color to
     * make transparent.
     */
    String greencolor = "0x00ff00";

    int videonum = 0;
    /**
     * Thumbnail at position n belongs to the clip named themename_file[n]; position 0 is the
     * no-theme entry.
     */
    int[] themethumb = {R.drawable.t_none, R.drawable.t_0, R.drawable.t_1,
            R.drawable.t_2, R.drawable.t_3, R.drawable.t_4, R.drawable.t_5};

    /**
     * Base names of the theme clips in themeFolder; playTheme(int) appends ".mp4", so position 3
     * resolves to theme_2.mp4.
     */
    String[] themename_file = {"none", "theme_0", "theme_1", "theme_2", "theme_3", "theme_4", "theme_5"};

    /**
     * video_dur is the main video's length in ms, read once in onCreate; totalDursec is the same
     * length in whole seconds, set by loop_Overlay and used as the divisor for render progress.
     */
    long totalDursec, video_dur;
    /**
     * Set by the concat handler's callbacks: true on finish, or on success when the joined file
     * exists; false on failure.
     */
    boolean loop_succ = false;

    /**
     * Finds ffmpeg progress stamps such as time=00:00:42.58 for the durationToProgress methods.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Wrapped around the timestamp name built by createFile; both are empty here, so names are the
     * timestamp alone.
     */
    protected static String mTmpFilePrefix = "";
    protected static String mTmpFileSuffix = "";
    /**
     * Serializes createFile across threads, so two callers cannot read the clock for a name at the
     * same moment.
     */
    private static final Object mLock = new Object();

    //folders
    File appFolder, merger, blur, themeFolder, ThemeoutputFolder;
    /**
     * obj_theme_async is the render task started by done; pd is one progress dialog shared by both
     * AsyncTasks, created lazily and dismissed by either back handler.
     */
    VideoTheme obj_theme_async;
    FFmpeg ffmpeg;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_video_edit);

        // Keeps the display awake during playback and during long FFmpeg runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        /*------------declaration-----------*/
        metrics = getResources().getDisplayMetrics();
        // Screen size in pixels; the view sizes below scale a 1080x1920 design to it.
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        ffmpeg = FFmpeg.getInstance(LVI_VideoEdit.this);

        tv_start = findViewById(R.id.tv_start);
        tv_end = findViewById(R.id.tv_end);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_progress1 = findViewById(R.id.tv_progress1);
        seekbar = findViewById(R.id.seekbar);
        img_play1 = findViewById(R.id.img_play1);
        img_progress = findViewById(R.id.img_progress);
        tv_progress = findViewById(R.id.tv_progress);
        relative_video = findViewById(R.id.relative_video);
        relative_bottom = findViewById(R.id.relative_bottom);
        relative_content = findViewById(R.id.relative_content);
        relative_create = findViewById(R.id.relative_create);
        relative_seek = findViewById(R.id.relative_seek);
        relative_text = findViewById(R.id.relative_text);
        relative_imageview = findViewById(R.id.relative_imageview);
        img_back = findViewById(R.id.img_back);
        img_done = findViewById(R.id.img_done);
        btn_theme = findViewById(R.id.btn_theme);
        btn_trim = findViewById(R.id.btn_trim);
        btn_filters = findViewById(R.id.btn_filters);
        rcv_theme = findViewById(R.id.rcv_theme);
        videoview = findViewById(R.id.videoview);
        videoview1 = findViewById(R.id.video_player);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(tf);
        tv_start.setTypeface(tf);
        tv_end.setTypeface(tf);
        tv_progress.setTypeface(tf);
        tv_progress1.setTypeface(tf);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        // Scales the design size to the screen: on a 720x1280 screen, 90*720/1080 = 60 px wide and
        // 90*1280/1920 = 60 px high. The done button reuses the same params object.
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);
        img_done.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) relative_video.getLayoutParams();
        // The preview is a width-by-width square, which matches the square size the render uses
        // for scale and -s.
        params1.width = params1.height = screenwidth;
        relative_video.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
        params2.width = params2.height = screenwidth;
        videoview.setLayoutParams(params2);

        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) videoview1.getLayoutParams();
        params3.width = params3.height = screenwidth;
        videoview1.setLayoutParams(params3);

        RelativeLayout.LayoutParams rel_params2 = (RelativeLayout.LayoutParams) relative_seek.getLayoutParams();
        rel_params2.width = (screenwidth * 1080) / 1080;
        rel_params2.height = (screenheight * 106) / 1920;
        relative_seek.setLayoutParams(rel_params2);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) img_play1.getLayoutParams();
        params4.width = (screenwidth * 31) / 1080;
        params4.height = (screenheight * 46) / 1920;
        img_play1.setLayoutParams(params4);

        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) btn_trim.getLayoutParams();
        params5.width = (screenwidth * 277) / 1080;
        params5.height = (screenheight * 109) / 1920;
        btn_trim.setLayoutParams(params5);
        btn_theme.setLayoutParams(params5);
        btn_filters.setLayoutParams(params5);

        RelativeLayout.LayoutParams rel_params = (RelativeLayout.LayoutParams) relative_bottom.getLayoutParams();
        rel_params.width = (screenwidth * 1080) / 1080;
        rel_params.height = (screenheight * 180) / 1920;
        relative_bottom.setLayoutParams(rel_params);

        RelativeLayout.LayoutParams rel_params1 = (RelativeLayout.LayoutParams) relative_content.getLayoutParams();
        rel_params1.width = (screenwidth * 1080) / 1080;
        rel_params1.height = (screenheight * 300) / 1920;
        relative_content.setLayoutParams(rel_params1);

        RelativeLayout.LayoutParams rel_params2_progress = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        rel_params2_progress.width = (screenwidth * 700) / 1080;
        rel_params2_progress.height = (screenheight * 700) / 1920;
        img_progress.setLayoutParams(rel_params2_progress);

        RelativeLayout.LayoutParams text_param = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        text_param.width = (screenwidth * 1000) / 1080;
        text_param.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        text_param.setMargins(0, (screenheight * 50) / 1920, 0, 0);
        relative_text.setLayoutParams(text_param);

        RelativeLayout.LayoutParams image_param = (RelativeLayout.LayoutParams) relative_imageview.getLayoutParams();
        image_param.width = (screenwidth * 1080) / 1080;
        image_param.height = (screenheight * 700) / 1920;
        image_param.setMargins(0, (screenheight * 50) / 1920, 0, 0);
        relative_imageview.setLayoutParams(image_param);

        // Loads R.drawable.video_save into img_progress through a Glide drawable target, shown on
        // the save panel.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this).load(R.drawable.video_save).into(imageViewTarget);

        Bundle extras = getIntent().getExtras();
        // videopath stays null when no extras arrive. The duration is parsed as a long in ms;
        // Long.parseLong throws if the metadata is missing, which would end onCreate here.
        if (extras != null) {
            videopath = extras.getString("path");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(LVI_VideoEdit.this, Uri.parse(videopath));
            video_dur = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try { retriever.release(); } catch (IOException e) { }
        }
        // Loads the video; its onPrepared listener starts playback by itself.
        PlaySingleVideo(videopath);

        //folder creations
        appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        merger = new File(appFolder, getResources().getString(R.string.merger));
        if (!merger.exists()) {
            merger.mkdir();
        }
        blur = new File(appFolder, getResources().getString(R.string.blurvideo));
        if (!blur.exists()) {
            blur.mkdir();
        }
        themeFolder = new File(appFolder, getResources().getString(R.string.theme));
        if (!themeFolder.exists()) {
            themeFolder.mkdir();
        }
        ThemeoutputFolder = new File(appFolder, getResources().getString(R.string.editor));
        if (!ThemeoutputFolder.exists()) {
            ThemeoutputFolder.mkdir();
        }
        // The name is fixed once per activity instance, so every render started from this screen
        // writes to the same path.
        final File output_merge = new File(ThemeoutputFolder, "Theme_" + System.currentTimeMillis() + ".mp4");
        if (output_merge.exists()) {
            output_merge.delete();
        }
        outpathPath = output_merge.getAbsolutePath();

        // Thumbnails are shown in the same order as themename_file, so an adapter position maps
        // straight to a clip name.
        LVI_Theme_Adapter adapter = new LVI_Theme_Adapter(LVI_VideoEdit.this, themethumb);
        rcv_theme.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rcv_theme.setAdapter(adapter);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The bar's max is set to the duration, so progress i is a position in ms. Only
                // user drags seek; updates from onEverySecond are skipped here.
                if (fromUser) {
                    videoview.seekTo(i);
                    elapsed_time = miliSecondsToTimer(i);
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

        btn_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while relative_create is visible, that is, from VideoTheme.onPreExecute
                // until the render finishes or fails.
                if (relative_create.getVisibility() != View.VISIBLE) {
                    if (istheme) {
                        istheme = false;
                        relative_content.setVisibility(View.GONE);
                        btn_theme.setImageResource(R.drawable.theme_press);
                    } else {
                        istheme = true;
                        relative_content.setVisibility(View.VISIBLE);
                        btn_theme.setImageResource(R.drawable.theme_unpress);
                    }
                }
            }
        });

        btn_filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relative_create.getVisibility() != View.VISIBLE) {
                    // Cleared before the filter screen opens; the result arrives in
                    // onActivityResult under FILTERS.
                    LVI_Utills.filterpath = null;
                    Intent filter = new Intent(LVI_VideoEdit.this, LVI_VideoFilter.class);
                    filter.putExtra("videopath", videopath);
                    startActivityForResult(filter, FILTERS);
                }
            }
        });

        btn_trim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relative_create.getVisibility() != View.VISIBLE) {
                    Intent trim = new Intent(LVI_VideoEdit.this, LVI_TrimmerActivity.class);
                    trim.putExtra("videopath", videopath);
                    startActivityForResult(trim, TRIM);
                }
            }
        });

        relative_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relative_create.getVisibility() != View.VISIBLE) {
                    // Play and pause act on both players together so the theme overlay stays in
                    // step with the main video.
                    if (videoview.isPlaying()) {
                        img_play1.setImageResource(R.drawable.play);
                        videoview.pause();
                        videoview1.pause();
                    } else {
                        // tv_end briefly shows the raw ms count (for example "12500") until
                        // onEverySecond, posted after 100 ms, replaces it with m:ss. totaltime is
                        // also what cmdCreateVideo uses for -t.
                        totaltime = videoview.getDuration();
                        tv_end.setText(String.valueOf(totaltime));
                        seekbar.setMax(videoview.getDuration());
                        seekbar.postDelayed(onEverySecond, 100);
                        videoview.start();
                        videoview1.start();
                        img_play1.setImageResource(R.drawable.pause);
                    }
                }
            }
        });

        img_play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as tapping the preview, but without the check on relative_create.
                if (videoview.isPlaying()) {
                    img_play1.setImageResource(R.drawable.play);
                    videoview.pause();
                    videoview1.pause();
                } else {
                    totaltime = videoview.getDuration();
                    tv_end.setText(String.valueOf(totaltime));
                    seekbar.setMax(videoview.getDuration());
                    seekbar.postDelayed(onEverySecond, 100);
                    videoview.start();
                    videoview1.start();
                    img_play1.setImageResource(R.drawable.pause);
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pd != null) {
                    pd.dismiss();
                }
                // While a render runs, back sends the user to the home screen instead of leaving.
                // The activity stays alive, and onPause sets is_pause, so a later success posts a
                // notification rather than opening the share screen.
                if (relative_create.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LVI_VideoEdit.this, LVI_GalleryActiivty.class);
                    intent.putExtra("selection_limit", 2);
                    intent.putExtra("pager", 0);
                    startActivity(intent);
                    finish();
                }
            }
        });

        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three cases: an overlay is ready, so render it; no theme is selected,
                // so move the original and share it; or a theme is selected but its overlay path
                // is not yet set, in which case the tap does nothing.
                if (overlaypath != null && outpathPath != null) {
                    obj_theme_async = new VideoTheme(overlaypath, outpathPath);
                    obj_theme_async.execute();
                } else if (theme_pos == 0) {

                    String filename = new File(videopath).getName();
                    String folder = new File(videopath).getParent();
                    Log.e("filename", "" + filename);
                    Log.e("folder", "" + folder);
                    // moveFile sets videopath to the destination once copied, so the share screen
                    // below gets the moved file's path. The folder is passed with a trailing slash
                    // because moveFile joins folder and name by plain concatenation. A video already
                    // in the editor folder is not moved onto itself.
                    if (!new File(folder).equals(ThemeoutputFolder))
                        moveFile(folder + "/", filename, ThemeoutputFolder.getAbsolutePath() + "/");
                    Log.e("path", "" + videopath);

                    // Asks the media scanner to index the file at its new location so galleries
                    // list it.
                    try {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videopath))));
                    } catch (Exception e) {
                    }


                    Intent share = new Intent(LVI_VideoEdit.this, LVI_Share_Activity.class);
                    share.putExtra("path", videopath);
                    startActivity(share);
                    finish();
                }
            }
        });
    }

    //Set On Every Seconds
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekbar != null) {
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                seekbar.setProgress(videoview.getCurrentPosition());
            }
            if (videoview.isPlaying()) {
                seekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };

    /**
     * Has no effect during a render. Position 0 clears the theme; any other position loads the
     * matching clip from themeFolder into the overlay player, restarts the main video when it is
     * stopped, and prepares the overlay file for rendering.
     */
    public void playTheme(int pos) {
        if (relative_create.getVisibility() != View.VISIBLE) {
            if (pos != 0) {
                if (videoview != null && videoview.isPlaying()) {
                    // stopPlayback releases the player, so isPlaying is false below and the main
                    // video is reloaded through PlaySingleVideo.
                    videoview.stopPlayback();
                }
                theme_pos = pos;
                themepath = themeFolder + "/" + themename_file[theme_pos] + ".mp4";
                Log.e("theme_path", "" + themepath);
                color = greencolor;
                if (new File(themepath).exists()) {
                    videoview1.setVisibility(View.VISIBLE);
                    // FileProvider only returns a URI if a provider is declared for the package
                    // name plus ".provider" and that provider covers themeFolder.
                    Uri videouri = FileProvider.getUriForFile(LVI_VideoEdit.this, getPackageName() + ".provider", new File(themepath));
                    videoview1.setLooping(true);
                    videoview1.setVideoFromUri(LVI_VideoEdit.this, videouri);
                    videoview1.setLooping(true);
                    if (videoview != null && !videoview.isPlaying()) {
                        totaltime = videoview.getDuration();
                        tv_end.setText(String.valueOf(totaltime));
                        seekbar.setMax(videoview.getDuration());
                        seekbar.postDelayed(onEverySecond, 100);
                        // Reloading sends the video through onPrepared again; because theme_pos is
                        // already non-zero, the main audio is muted there and only the theme's
                        // sound plays.
                        PlaySingleVideo(videopath);
                        videoview1.setLooping(true);
                        videoview1.start();
                        img_play1.setImageResource(R.drawable.pause);
                    }
                    // Cleared before the new loop task starts, so done cannot render with the
                    // previous theme's overlay while the new one is being built.
                    overlaypath = null;
                    // Builds a version of the overlay at least as long as the main video and
                    // stores its path in overlaypath when finished.
                    loop_Overlay obj_overlay = new loop_Overlay(videopath, themepath);
                    obj_overlay.execute();

                } else {
                    // When the clip file is missing, theme_pos still changes but overlaypath keeps
                    // whatever value it had.
                    videoview1.setVisibility(View.GONE);
                }
            } else {
                // Reloading after theme_pos is set to 0 means onPrepared leaves the main audio on.
                theme_pos = 0;
                overlaypath = null;
                videoview1.setVisibility(View.GONE);
                PlaySingleVideo(videopath);
                if (videoview1 != null && videoview1.isPlaying()) {
                    videoview1.pause();
                }
            }
        }
    }

    /**
     * Reattaches the last chosen theme clip after a trim or filter screen returns. It does nothing
     * if no theme was ever chosen, and it does not rerun loop_Overlay, so overlaypath is left as
     * it was.
     */
    public void playTheme() {
        if (themepath != null) {
            videoview1.setVisibility(View.VISIBLE);
            Uri videouri = FileProvider.getUriForFile(LVI_VideoEdit.this, getPackageName() + ".provider", new File(themepath));
            videoview1.setLooping(true);
            videoview1.setVideoFromUri(LVI_VideoEdit.this, videouri);
        }
    }

    @Override
    public void onBackPressed() {
        if (pd != null) {
            pd.dismiss();
        }
        // During a render, back only pauses the players through onPause, which also sets is_pause,
        // so success leads to a notification rather than the share screen.
        if (relative_create.getVisibility() == View.VISIBLE) {
            onPause();
        } else {
            super.onBackPressed();
            Intent intent = new Intent(LVI_VideoEdit.this, LVI_GalleryActiivty.class);
            intent.putExtra("selection_limit", 2);
            intent.putExtra("pager", 0);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Each call replaces all three listeners on the view, so the current values of theme_pos and
     * the views are read when the player becomes ready.
     */
    public void PlaySingleVideo(String videopath) {
        videoview.setVideoPath(videopath);
        videoview.requestFocus();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoview.start();
                // With looping off, the completion listener fires at the end of the video.
                mp.setLooping(false);
                if (theme_pos != 0) {
                    // Volume 0 on both channels mutes the main video whenever a theme is active.
                    mp.setVolume(0, 0);
                }
                img_play1.setImageResource(R.drawable.pause);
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
                // Rewinding to 0 and pausing means the next play action starts from the beginning;
                // the overlay is paused with it.
                videoview.seekTo(0);
                start_time = miliSecondsToTimer(videoview.getDuration());
                elapsed_time = miliSecondsToTimer(videoview.getCurrentPosition());
                tv_start.setText(elapsed_time);
                tv_end.setText(start_time);
                videoview.pause();
                if (videoview1 != null && videoview1.isPlaying()) {
                    videoview1.pause();
                }
                img_play1.setImageResource(R.drawable.play);
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int i, int i1) {
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                mp.stop();
                if (videoview.isPlaying()) {
                    videoview.pause();
                }
                return true;
            }
        });
        if (videoview.isPlaying()) {
            img_play1.setImageResource(R.drawable.pause);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // A dialog that cannot be dismissed by tapping outside it; its only button closes the
        // activity.
        new AlertDialog.Builder(LVI_VideoEdit.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LVI_VideoEdit.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * true between onPause and onResume; a successful render checks it to choose between a
     * notification and the share screen.
     */
    boolean is_pause = false;

    @Override
    protected void onPause() {
        super.onPause();
        is_pause = true;
        if (videoview != null) {
            videoview.pause();
        }
        if (videoview1 != null) {
            videoview1.pause();
        }
    }

    /**
     * Input 1, the overlay, is scaled to a width-by-width square, and the key color is removed
     * with similarity 0.8 and blend 0.0. The result is laid over input 0 at its top-left corner.
     * The output keeps that video and the overlay's audio, copied without re-encoding, and is
     * encoded with libx264 at 15 fps into a width-by-width frame.
     */
    public String[] cmdCreateVideo(String overlay, String fullPath) {

        List<String> cmd = new LinkedList<String>();

        cmd.add("-i");
        cmd.add(videopath);
        cmd.add("-i");
        cmd.add(overlay);
        cmd.add("-filter_complex");
        // On a 1080 px wide screen this reads "[1:v]scale=1080:1080 ,
        // colorkey=0x00ff00:0.8:0.0[ckout];[0:v][ckout]overlay[out]".
        cmd.add("[1:v]scale=" + screenwidth + ":" + screenwidth + " , colorkey=" + color + ":0.8:0.0[ckout];[0:v][ckout]overlay[out]");
        cmd.add("-shortest");
        cmd.add("-ab");
        cmd.add("48000");
        cmd.add("-ac");
        cmd.add("2");
        cmd.add("-ar");
        cmd.add("22050");
        cmd.add("-ss");
        cmd.add("0");
        // For totaltime 12500 the value is "12.5"; dividing the long by 1000.0 gives a double, so
        // fractions of a second are kept.
        cmd.add("-t");
        // The length is the main player's duration, in seconds: the looped overlay and its sound
        // run longer, and the overlay filter lasts as long as its longer input.
        cmd.add("" + totaltime / 1000.0);
        // The filter output is the only video stream; the audio comes from the overlay (input 1),
        // not from the main video.
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-map");
        cmd.add("1:a");
        cmd.add("-c:a");
        cmd.add("copy");
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-r");
        cmd.add("15");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add("-s");
        cmd.add(screenwidth + "x" + screenwidth);
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add(fullPath);

        // Each argument is logged on its own line before the array is returned.
        String[] command = cmd.toArray(new String[cmd.size()]);
        for (int i = 0; i < command.length; i++) {
            Log.e("cmd", "" + command[i]);
        }
        return command;
    }

    /**
     * step 1 marks the final theme render; only that step acts on success. Progress lines update
     * tv_progress1 as a percentage of totalDursec; failure deletes the partial output, brings the
     * preview back and shows a toast.
     */
    public void executeRenderCommand(String[] command, final int step) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);
                    if (step == 1) {

                        // Success alone is not trusted: the share screen or notification follows
                        // only if the output file exists.
                        File outputfile = new File(outpathPath);
                        if (outputfile.exists()) {
                            relative_create.setVisibility(View.GONE);
                            // Removes the temporary folders, including the TS and concatenated
                            // files kept in merger; createFile recreates merger with mkdirs the
                            // next time it is needed.
                            deleteRecursive(merger);
                            deleteRecursive(blur);

                            if (is_pause) {
                                LVI_Utills.setNotification(LVI_VideoEdit.this, outpathPath);
                            } else {
                                Intent share = new Intent(LVI_VideoEdit.this, LVI_Share_Activity.class);
                                share.putExtra("path", outpathPath);
                                startActivity(share);
                                finish();
                            }
                        }
                    }
                }

                @Override
                public void onProgress(String str) {
                    Log.e("onProgress", "str" + str);
                    // The lookbehind captures the text after "time=", for example "00:00:06.50"
                    // from an ffmpeg status line.
                    Pattern p = Pattern.compile("(?<=time=)[\\d:.]*");
                    Scanner sc = new Scanner(str);
                    String matchedString = sc.findWithinHorizon(p, 0);
                    if (matchedString != null) {
                        String[] matchedStringSplit = matchedString.split(":");
                        // Skipped while the divisor is still 0.
                        if (totalDursec != 0) {
                            // Hours*3600 + minutes*60 + seconds: with "00:00:06.50" and
                            // totalDursec 13, sec = 6.5 and perc = 6.5/13*100 = 50, so the label
                            // reads "50%".
                            float sec = (Integer.parseInt(matchedStringSplit[0]) * 3600)
                                    + (Integer.parseInt(matchedStringSplit[1]) * 60)
                                    + (Float.parseFloat(matchedStringSplit[2]));
                            float perc = (sec / totalDursec) * 100;
                            Log.e("final", "=======PROGRESS======== " + perc);
                            int progress = (int) perc;
                            // Capped at 100% because ffmpeg's time can run past the whole-second
                            // total.
                            if (progress >= 100) {
                                tv_progress1.setText("100%");
                            } else {
                                tv_progress1.setText(progress + "%");
                            }
                        }

                    }
                }

                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onFinish() {
                    relative_create.setVisibility(View.GONE);
                    Log.e("onFinish", "onFinish");
                }

                @Override
                public void onFailure(String str) {
                    super.onFailure(str);
                    relative_create.setVisibility(View.GONE);
                    // The partial file is deleted because later renders from this screen reuse the
                    // same outpathPath.
                    File outputfile = new File(outpathPath);
                    if (outputfile.exists()) {
                        outputfile.delete();
                    }
                    relative_video.setVisibility(View.VISIBLE);
                    Toast.makeText(LVI_VideoEdit.this, "Failed To Create Video", Toast.LENGTH_SHORT).show();
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_pause = false;
        // Pauses both players on return so playback does not continue on its own.
        if (videoview != null && videoview.isPlaying()) {
            videoview.pause();
        }
        if (videoview1 != null && videoview1.isPlaying()) {
            videoview1.pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case FILTERS:
                // On OK, the edited file returned as "videopath" becomes the working video, if one
                // was supplied. Either way, the main video is reloaded and the theme clip is
                // reattached.
                if (resultCode == RESULT_OK) {
                    if (videoview != null) {
                        videoview.pause();
                        videoview.stopPlayback();
                    }
                    Log.e("Utillfilter", "" + LVI_Utills.filterpath);
                    if (data != null && data.getExtras() != null) {
                        videopath = data.getExtras().getString("videopath");
                    }
                    // Reset to 0 whenever a filtered video comes back.
                    videonum = 0;
                    PlaySingleVideo(videopath);
                    Log.e("themepath", "" + themepath);
                    playTheme();
                } else {
                    PlaySingleVideo(videopath);
                    playTheme();
                }
                break;
            case TRIM:
                if (resultCode == RESULT_OK) {
                    if (videoview != null) {
                        videoview.pause();
                        videoview.stopPlayback();
                    }
                    if (data != null && data.getExtras() != null) {
                        videopath = data.getExtras().getString("videopath");
                        Log.e("trimpath", "" + videopath);
                    }
                    PlaySingleVideo(videopath);
                    playTheme();
                } else {
                    PlaySingleVideo(videopath);
                    playTheme();
                }
                break;
        }
    }

    ////Video theme
    public class VideoTheme extends AsyncTask<Void, Void, Void> {
        /**
         * Paths of the overlay and output files, passed in from the done button's overlaypath and
         * outpathPath.
         */
        String themeoverlay, outputFile;

        public VideoTheme(String themeoverlay, String outputFile) {
            this.themeoverlay = themeoverlay;
            this.outputFile = outputFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the shared dialog if loop_Overlay already created it.
            if (pd == null) {
                pd = new ProgressDialog(LVI_VideoEdit.this);
            }
            pd.setMessage("Theme Apply To Video...");
            pd.setCancelable(false);
            pd.show();
            if (videoview != null) {
                videoview.pause();
            }
            if (videoview1 != null) {
                videoview1.pause();
            }
            // Showing relative_create is what blocks the theme, filter, trim and preview-tap
            // handlers until the render ends.
            relative_create.setVisibility(View.VISIBLE);
            relative_video.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Builds the command here and hands it to executeRenderCommand with step 1, whose
            // handler finishes the flow.
            if (outpathPath != null) {
                String[] cmd = cmdCreateVideo(themeoverlay, outputFile);
                executeRenderCommand(cmd, 1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd != null) {
                pd.dismiss();
            }
            try {
                // Asks the media scanner to index the output path and the temporary folders.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outpathPath))));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(merger)));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(blur)));
            } catch (Exception e) {
            }
        }
    }

    //looped overlay video
    public class loop_Overlay extends AsyncTask<Void, Void, Void> {
        /**
         * tslist is per task and collects one overlay path for each copy needed.
         */
        String mainvideopath, overlayvideopath;
        ArrayList<String> tslist = new ArrayList<>();

        public loop_Overlay(String mainvideopath, String overlayvideopath) {
            this.mainvideopath = mainvideopath;
            this.overlayvideopath = overlayvideopath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(LVI_VideoEdit.this);
            }
            pd.setMessage("Theme Apply");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the length read in onCreate rather than measuring mainvideopath again.
            long main_duration = video_dur;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(LVI_VideoEdit.this, Uri.parse(overlayvideopath));
            long overlay_duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try { retriever.release(); } catch (IOException e) { }

            // videoduration keeps the main length in ms for durationToProgress.
            videoduration = main_duration;
            // onProgress in executeRenderCommand divides ffmpeg's time in seconds by this value, the
            // main length in seconds. It stays 0 until a theme has been processed once.
            totalDursec = main_duration / 1000;
            // When the theme clip is at least as long as the main video, it is used as it is.
            if (overlay_duration < main_duration) {
                Log.e("less", "" + overlay_duration + "  " + main_duration);
                int i;
                int dura = 1;
                // number of overlay copies needed to cover the main video
                for (i = 1; i < 100; i++) {
                    long overlay = i * overlay_duration;
                    if (main_duration < overlay) {
                        Log.e("i", "" + i);
                        dura = i;
                        break;
                    }
                }
                for (int j = 0; j < dura; j++) {
                    tslist.add(overlayvideopath);
                    Log.e("list", "" + tslist.get(j));
                }
                String[] overlays = tslist.toArray(new String[tslist.size()]);
                for (int k = 0; k < overlays.length; k++) {
                    Log.e("path", "" + overlays[k]);
                }
                // Stores the path of the joined MP4 that the done button later renders with.
                overlaypath = executeConcatMP4(overlays);
            } else {
                overlaypath = overlayvideopath;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // pd is always set by onPreExecute before this runs.
            pd.dismiss();
        }
    }

    /**
     * Converts each input to its own .ts file in merger, then joins them into one .mp4. Repeating
     * the same input is fine, because createFile gives each conversion a distinct name. Returns
     * the path reserved for the joined file.
     */
    public String executeConcatMP4(String[] strings) {
        String intermediateFiles[] = null;
        ArrayList<String> tsFiles = new ArrayList<String>();
        String outfile = null;
        for (int i = 0; i < strings.length; i++) {
            tsFiles.add(executeConvertMp4toTs(strings[i]));
        }
        intermediateFiles = new String[tsFiles.size()];
        for (int k = 0; k < (tsFiles.size()); k++) {
            intermediateFiles[k] = tsFiles.get(k);
        }
        outfile = executeConvertTsToMp4(intermediateFiles);
        return outfile;
    }

    public String createMp4FileInBox() {
        // The .mp4 placeholder is created in merger, so deleteRecursive(merger) removes it after a
        // render.
        String filename = createFile(merger.getAbsolutePath(), ".mp4");
        return filename;
    }

    /**
     * Builds a file name from the clock fields joined with no separators or zero padding (year
     * minus 2000, month counted from 1, then day, hour, minute, second and millisecond), creates
     * the empty file if absent, and returns its full path.
     */
    public static String createFile(String dirPath, String fileSuffix) {
        synchronized (mLock) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int year = calendar.get(Calendar.YEAR) - 2000;
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            int second = calendar.get(Calendar.SECOND);
            int millisecond = calendar.get(Calendar.MILLISECOND);
            File destDir = new File(dirPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // A slash is added when missing, because the path is joined by plain concatenation.
            if (!dirPath.endsWith("/"))
                dirPath += "/";
            String filename = mTmpFilePrefix + year + month + day + hour
                    + minute + second + millisecond + mTmpFileSuffix;
            // Accepts a suffix given as "ts" or as ".mp4"; both end up with a single dot.
            if (!fileSuffix.startsWith(".")) {
                filename += ".";
            }
            filename += fileSuffix;
            try {
                // Sleeping 1 ms while still holding the lock means the next call reads a later
                // clock time.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String path = dirPath + filename;
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return path;
        }
    }

    /**
     * Stops at the first missing file; an empty array returns true.
     */
    public static boolean filesExist(String[] files) {
        for (String file : files) {
            File rangeFile = new File(file);
            boolean isExist = rangeFile.exists();
            if (!isExist) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param path The file at that the path.
     * @return If the file exist then return true,else false.
     */
    public static boolean fileExist(String path) {

        // A null path is treated as a missing file rather than passed to File.
        if (path == null) {
            return false;
        } else {

            File file = new File(path);
            boolean isExist = file.exists();
            if (!isExist) {
                return false;
            }
        }
        return true;
    }

    public String createFileInBox(String suffix) {
        String filename = createFile(merger.getAbsolutePath(), suffix);
        return filename;
    }

    /**
     * Copies the streams into an MPEG-TS file without re-encoding. The h264_mp4toannexb filter
     * rewrites H.264 into the start-code form that TS needs, and -y overwrites the empty
     * placeholder. Returns null without running anything if the input is missing.
     */
    protected String executeConvertMp4toTs(String inputfile) {
        String outfile = null;
        if (fileExist(inputfile)) {
            List<String> cmd = new ArrayList<String>();
            outfile = createFileInBox("ts");
            cmd.add("-i");
            cmd.add(inputfile);
            cmd.add("-c");
            cmd.add("copy");
            cmd.add("-bsf:v");
            cmd.add("h264_mp4toannexb");
            cmd.add("-f");
            cmd.add("mpegts");
            cmd.add("-y");
            cmd.add(outfile);
            String[] finalCommand = cmd.toArray(new String[cmd.size()]);
            executeTS_Command(finalCommand, 2);
        }
        return outfile;

    }

    /**
     * Expects at least one file, since the last element is appended after the loop. Three inputs
     * give "concat:a.ts|b.ts|c.ts".
     */
    protected String executeConvertTsToMp4(String[] inputfiles) {
        String outfile = null;
        if (filesExist(inputfiles)) {
            outfile = createMp4FileInBox();
            String concatfile1 = "concat:";
            for (int i = 0; i < inputfiles.length - 1; i++) {
                concatfile1 += inputfiles[i];
                concatfile1 += "|";
            }
            concatfile1 += inputfiles[inputfiles.length - 1];
            List<String> cmd = new ArrayList<String>();
            cmd.add("-f");
            cmd.add("mpegts");
            cmd.add("-i");
            cmd.add(concatfile1);
            cmd.add("-c");
            cmd.add("copy");
            cmd.add("-bsf:a");
            // aac_adtstoasc converts the ADTS AAC carried in TS back to the form MP4 stores.
            cmd.add("aac_adtstoasc");
            cmd.add("-y");
            cmd.add(outfile);
            String[] finalCommand = cmd.toArray(new String[cmd.size()]);
            // step 3 tells the handler to check that outfile exists on success.
            execute_Loop_Overlay_Command(finalCommand, 3, outfile);
        }
        return outfile;
    }

    /**
     * Results are only logged; the caller's returned path does not depend on whether the
     * conversion succeeded.
     */
    public void executeTS_Command(String[] command, final int step) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);
                }

                @Override
                public void onProgress(String str) {
                    Log.e("ts_Progress", "" + str);
                }

                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onFinish() {
                    Log.e("onFinish", "onFinish");
                }

                @Override
                public void onFailure(String str) {
                    super.onFailure(str);
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the outcome of the concat step in loop_succ.
     */
    public void execute_Loop_Overlay_Command(String[] command, final int step, final String outpath) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onSuccess(String str) {
                    Log.e("onSuccess", "str" + str);
                    if (step == 3) {
                        File outputfile = new File(outpath);
                        if (outputfile.exists()) {
                            loop_succ = true;
                        }
                    }
                }

                @Override
                public void onProgress(String str) {
                    Log.e("Loop_Progress", "" + str);
                }

                @Override
                public void onStart() {
                    Log.e("strt", "");
                }

                @Override
                public void onFinish() {
                    // Set to true on finish whether the run succeeded or failed.
                    loop_succ = true;
                    Log.e("onFinish", "onFinish");
                }

                @Override
                public void onFailure(String str) {
                    super.onFailure(str);
                    loop_succ = false;
                    Log.e("onFinish", "onFinish");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Delete File
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            // try to delete the file using standard java method
            if (fileOrDirectory.isDirectory()) {
                File[] list = fileOrDirectory.listFiles();
                for (File file : list) {
                    deleteRecursive(file);
                }
            }
            fileOrDirectory.delete();
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileOrDirectory)));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Last percentage computed by the durationToProgress methods, returned again when a line has
     * no time stamp.
     */
    int last = 0;

    /**
     * Takes the last time stamp in the line and scales it by 100 against
     * (LVI_Utills.selectedpath.size() - 1) * videoduration, truncated to int.
     */
    private int durationToProgress(String durationStr) {
        //time=00:00:42.58 bitrate = 1970.2kbits/s dup=10 drop=0
        Pattern p = Pattern.compile(timeRe);
        Matcher m = p.matcher(durationStr);
        if (!TextUtils.isEmpty(durationStr) && durationStr.contains("time=")) {
            int totalSecond = 0;
            // The float product is truncated to an int before it is used as the divisor.
            int durtionSec = (int) ((float) (LVI_Utills.selectedpath.size() - 1) * videoduration);
            while (m.find()) {
                String temp = m.group();
                temp = temp.substring(temp.lastIndexOf('=') + 1);
                String[] time = temp.split(":");
                float second = Float.valueOf(time[0]) * 3600 + Float.valueOf(time[1]) * 60 + Float.valueOf(time[2]);
                Log.e("time", "totalSecond:" + second);
                totalSecond = (int) (second * 100 / durtionSec);
            }
            last = totalSecond;
            return totalSecond;
        }
        Log.e("time", "not contain time " + durationStr);
        return last;
    }

    /**
     * Splits ms into hours, minutes and seconds. 65000 gives "1:05", and 3725000 gives "1:2:05",
     * because minutes are never zero-padded; hours appear only when non-zero.
     */
    public static String miliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        long hours = (milliseconds / (1000 * 60 * 60));
        milliseconds = milliseconds % (1000 * 60 * 60);
        long minutes = milliseconds / (1000 * 60);
        milliseconds = milliseconds % (1000 * 60);
        long seconds = milliseconds / 1000;
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        secondsString = (seconds < 10) ? "0" + seconds : "" + seconds;
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Both are in ms. totaltime comes from the player's getDuration and feeds tv_end and the
     * render's -t value.
     */
    long videoduration, totaltime;

    /**
     * Like durationToProgress but with a fixed divisor of 2: time=00:00:01.00 gives 1*100/2 = 50.
     */
    private int durationToProgress1(String durationStr) {
        //time=00:00:42.58 bitrate = 1970.2kbits/s dup=10 drop=0
        Pattern p = Pattern.compile(timeRe);
        Matcher m = p.matcher(durationStr);
        if (!TextUtils.isEmpty(durationStr) && durationStr.contains("time=")) {
            int totalSecond = 0;
            while (m.find()) {
                String temp = m.group();
                temp = temp.substring(temp.lastIndexOf('=') + 1);
                String[] time = temp.split(":");
                float second = Float.valueOf(time[0]) * 3600 + Float.valueOf(time[1]) * 60 + Float.valueOf(time[2]);
                Log.e("time", "totalSecond:" + second);
                totalSecond = (int) (second * 100 / 2);
            }
            last = totalSecond;
            return totalSecond;
        }
        Log.e("time", "not contain time " + durationStr);
        return last;
    }

    /**
     * Copies the file in 1 KB chunks and deletes the source only after the copy has been flushed
     * and closed. inputPath and outputPath must end with a separator, because the file name is
     * appended by plain concatenation.
     */
    private void moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {


            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                // mkdirs creates any missing parent folders, unlike the single-level mkdir used in
                // onCreate.
                dir.mkdirs();
            }


            in = new FileInputStream(inputPath + inputFile);
            out = new FileOutputStream(outputPath + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // delete the original file
            new File(inputPath + inputFile).delete();
            try {
                // videopath is switched to the destination once it is copied, so later code sees
                // the moved file; a failed copy leaves it on the source.
                videopath = new File(outputPath, inputFile).getAbsolutePath();
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videopath))));
            } catch (Exception e) {
            }


        } catch (FileNotFoundException fnfe1) {
            // Errors are only logged; the source file and videopath stay as they were.
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            // Closes any stream left open by an exception; streams closed on the normal path were
            // set to null and are skipped.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }

    }
}
