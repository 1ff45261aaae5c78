/*
 * Takes the video paths in LVI_Utills.selectedpath and handles them one at a time. Each portrait
 * clip is re-encoded with FFmpeg into a square clip on a blurred copy of itself, and its list
 * entry is replaced by the new file. Landscape clips are left as they are. When the last index is
 * handled, two or more entries are concatenated into one square video; in both cases the screen
 * then hands the resulting path to LVI_VideoEdit. Control moves through callbacks: onCreate calls
 * processTo_Blur(0), the video-size listener either starts VideoBlurBG or advances num itself,
 * executeBlurBG's onSuccess advances num again, and MerageVideos leads to mergeVideos and
 * executeConcat. The shared fields num, ffTask, totalDursec1 and totalDursec carry the position,
 * the running task for cancelling, and the lengths the progress percentages are measured against.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.app.AlertDialog;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

/**
 * Progress screen that runs the blur and concat steps and leaves for the editor, or for
 * LVI_MainActivity on back or failure.
 */
public class LVI_VideoBlur_Concate extends AppCompatActivity {

    /**
     * Screen size in pixels. Views are laid out against a 1080x1920 reference with it, and
     * screenwidth is also the side of the square FFmpeg output.
     */
    int screenheight, screenwidth;
    RelativeLayout relative_imageview, relative_text;
    ImageView img_progress;
    /**
     * num is the selectedpath index being handled, total is the step count shown as "n/total", and
     * last is the value durationToProgress falls back to.
     */
    int num = 0,total = 0,last=0;
    /**
     * Absolute paths of the latest blur output and of the merge output; mergepath is read again in
     * MerageVideos.onPostExecute and executeConcat.
     */
    String blurpath, mergepath;
    File BlurFolder, appFolder, mergeFolder;
    DisplayMetrics metrics;

    FFmpeg ffmpeg;
    /**
     * The most recently started FFmpeg task, kept so onBackPressed and MerageVideos can ask
     * whether it is still running.
     */
    FFtask ffTask;
    /**
     * totalDursec is the joined length for the concat step and totalDursec1 the current clip's
     * length, both in whole seconds; a zero value turns the percentage off.
     */
    long totalDursec,totalDursec1;
    /**
     * Matches "time=" followed by two-digit hours, minutes and seconds plus a two-digit fraction;
     * the unescaped dot accepts any character there.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    TextView tv_progress, tv_process, tv_progress1;
    String orientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_video_blur_concate);

        // Encoding can take minutes, so the display is kept on while this screen is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;


        ffmpeg = FFmpeg.getInstance(this);
        FFmpeg.getInstance(this).isSupported();

        // mkdir creates one level only, so appFolder has to exist before the merger and blur
        // folders are created inside it.
        appFolder = new File(Environment.getExternalStorageDirectory() , getResources().getString(R.string.appfolder));
        if (!appFolder.exists())
            appFolder.mkdir();
        mergeFolder = new File(appFolder, getResources().getString(R.string.merger));
        if (!mergeFolder.exists())
            mergeFolder.mkdir();
        BlurFolder = new File(appFolder, getResources().getString(R.string.blurvideo));
        if (!BlurFolder.exists())
            BlurFolder.mkdir();

        relative_imageview = findViewById(R.id.relative_imageview);
        img_progress = findViewById(R.id.img_progress);

        relative_text = findViewById(R.id.relative_text);
        tv_progress = findViewById(R.id.tv_progress);
        tv_process = findViewById(R.id.tv_process);
        tv_progress1 = findViewById(R.id.tv_progress1);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_progress.setTypeface(typeface);
        tv_progress1.setTypeface(typeface);
        tv_process.setTypeface(typeface);

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) relative_text.getLayoutParams();
        // Sizes scale from the 1080x1920 reference: on a 720x1280 screen this width is
        // 720*1000/1080 = 666 and the top margin below is 1280*50/1920 = 33.
        layoutParams3.width = screenwidth * 1000 / 1080;
        layoutParams3.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams3.setMargins(0, screenheight * 50 / 1920, 0, 0);
        relative_text.setLayoutParams(layoutParams3);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relative_imageview.getLayoutParams();
        layoutParams.width = screenwidth * 1080 / 1080;
        layoutParams.height = screenheight * 700 / 1920;
        relative_imageview.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        layoutParams2.width = screenwidth * 800 / 1080;
        layoutParams2.height = screenheight * 600 / 1920;
        img_progress.setLayoutParams(layoutParams2);

        GlideDrawableImageViewTarget gifImage = new GlideDrawableImageViewTarget(img_progress);
        // The target lets Glide play the drawable as an animation in img_progress while the work
        // runs.
        Glide.with(LVI_VideoBlur_Concate.this).load(R.drawable.concate_blur).into(gifImage);

        // With a null or empty list nothing is started and the screen stays on the animation.
        if (LVI_Utills.selectedpath != null && LVI_Utills.selectedpath.size() > 0) {
            num = 0;
            // One step per video plus one for the concat, which a single video skips: three videos
            // give total 4, one video gives 1.
            if (LVI_Utills.selectedpath.size() == 1) {
                total = 1;
            } else {
                total = LVI_Utills.selectedpath.size() + 1;
            }

            tv_process.setText("Process :- " + "1" + "/" + total);
            processTo_Blur(num);
        }
    }

    /**
     * Reads the clip's length and dimensions with MediaPlayer, then either blurs it (portrait) or
     * moves straight on (landscape). Later indexes arrive through num from the size listener or
     * executeBlurBG.
     */
    public void processTo_Blur(final int videoindex) {
        Log.e("vidoindex", "" + videoindex);
        // Only indexes 0 and 1 change the step and message texts; later indexes keep the second
        // one's text.
        if ((videoindex + 1) == 1) {
            totalDursec1 = 0;
            tv_process.setText("Process :- 1" + "/" + total);
            tv_progress.setText("Please wait untill we blur your first video.");
        }else if ((videoindex + 1) == 2){
            totalDursec1 = 1;
            tv_process.setText("Process :- 2" + "/" + total);
            tv_progress.setText("Please wait untill we blur your second video.");
        }
        MediaPlayer mp = new MediaPlayer();
        orientation = "";
        try {
            // setDataSource and prepare throw for unreadable paths; each catch below ends the
            // screen through onProcessFailed.
            mp.setDataSource(LVI_Utills.selectedpath.get(videoindex));
            mp.prepare();
            // The length in whole seconds, which ffmpeg's time= is measured against.
            totalDursec1 = mp.getDuration() / 1000;
            // Width and height arrive in this callback, so the rest of the chain for this index
            // starts here rather than after prepare returns.
            mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    // The player is only needed for the size, so it is released before the branch
                    // starts more work.
                    mp.release();
                    // Portrait videos get a blurred background; others are used as they are
                    if (width < height) {
                        orientation = "vertical";
                        // The timestamp keeps names apart between runs; the exists check removes a
                        // same-named leftover.
                        File Blurfile = new File(BlurFolder, "Blur_" + System.currentTimeMillis() + ".mp4");
                        if (Blurfile.exists())
                            Blurfile.delete();
                        blurpath = Blurfile.getAbsolutePath();
                        new VideoBlurBG(LVI_Utills.selectedpath.get(videoindex), blurpath, videoindex).execute();

                    } else {
                        orientation = "horizontal";
                        Log.e("number", "" + num);
                        // The listener tests num, which equals videoindex because num is advanced
                        // right before each processTo_Blur call.
                        if (num == LVI_Utills.selectedpath.size() - 1) {
                            Log.e("blur_complete", "complete");
                            if (LVI_Utills.selectedpath.size() > 1) {
                                tv_process.setText("Process :- " + total + "/" + total);
                                tv_progress.setText("Now we concate your videos please wait a minute.");
                                // Reached only on the last index; the merge reads every entry of
                                // selectedpath, including the blurred replacements.
                                new MerageVideos().execute();
                            }else {
                                Intent intent = new Intent(LVI_VideoBlur_Concate.this, LVI_VideoEdit.class);
                                intent.putExtra("path", LVI_Utills.selectedpath.get(0));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // The landscape clip keeps its original path in selectedpath and the
                            // next index is handled.
                            num++;
                            if (num < LVI_Utills.selectedpath.size())
                                processTo_Blur(num);
                        }
                    }
                    Log.e("orientation", "" + orientation);
                }
            });


        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
            // Any setup failure leaves the screen through the shared failure path.
            onProcessFailed();
        } catch (SecurityException e1) {
            e1.printStackTrace();
            onProcessFailed();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
            onProcessFailed();
        } catch (IOException e1) {
            e1.printStackTrace();
            onProcessFailed();
        }
    }

    /**
     * Picks a fresh merge file name in the background and starts the concat; the hand-off to the
     * editor normally happens in executeConcat's onSuccess.
     */
    public class MerageVideos extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The timestamped name is set in mergepath before mergeVideos builds its command
            // around it.
            File mergeFile = new File(mergeFolder, "Merge_" + System.currentTimeMillis() + ".mp4");
            if (mergeFile.exists())
                mergeFile.delete();
            mergepath = mergeFile.getAbsolutePath();
            if (mergepath != null)
                mergeVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            // ffmpeg writes the file while it runs. While it runs, or once the concat onSuccess
            // has handed off, the hand-off to the editor is left to that onSuccess.
            if (new File(mergepath).exists() && !ffmpeg.isCommandRunning(ffTask) && !isFinishing()) {
                Uri uri = Uri.fromFile(new File(mergepath));
                // Broadcast so the new file is picked up by the media scanner.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Intent intent = new Intent(LVI_VideoBlur_Concate.this, LVI_VideoEdit.class);
                intent.putExtra("path", mergepath);
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Not cancelable, so the ok button, which finishes the activity, is the only way out.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(LVI_VideoBlur_Concate.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("Device Not Suppoted")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();

    }

    /**
     * Builds a blur-and-overlay command and runs it through executeBlurBG with the same index and
     * output path. The background is scaled to the expression screenwidth*16/9 wide with -1
     * keeping the aspect, the original is overlaid centred, and the result is cropped to a height
     * of screenwidth*9/16 at an 800K video bitrate.
     */
    public void blur(final String videoinputpath, final String blurOutputPath, final int index) {
        String[] complexCommand = null;
        List<String> command = new ArrayList<String>();
        command.add("-i");
        command.add(videoinputpath);
        command.add("-lavfi");
        // Commas inside min() are escaped with a backslash so FFmpeg does not read them as filter
        // separators.
        command.add("[0:v]scale=" + screenwidth + "*16/9:-1,boxblur=luma_radius=min(h\\,w)/20:luma_power=1:chroma_radius=min(cw\\,ch)/20:chroma_power=1[bg];" +
                "[bg][0:v]overlay=(W-w)/2:(H-h)/2,crop=h=" + screenwidth + "*9/16");
        command.add("-vb");
        command.add("800K");
        command.add(blurOutputPath);
        complexCommand = new String[command.size()];
        complexCommand = command.toArray(complexCommand);
        for (int i = 0; i < command.size(); i++) {
            Log.e("command :- ", command.get(i));
        }
        executeBlurBG(complexCommand, index, blurOutputPath);
    }

    /**
     * Builds the command used for portrait clips: a square screenwidth-by-screenwidth frame with a
     * blurred, stretched copy behind the clip scaled to fit inside it.
     */
    public void videotoBlurBg(String src, String dest, int videoindex) {
        Log.e("screenwidth", "" + screenwidth);
        String[] complexCommand = null;
        List<String> command = new ArrayList<String>();
        command.add("-i");
        command.add(src);
        command.add("-filter_complex");
        // For screenwidth 1080 and a 720x1280 clip, the background is 1080x1080 blurred with
        // radius min(1080,1080)/20 = 54. The foreground becomes 608x1080 and sits at x =
        // (1080-608)/2 = 236.
        command.add("[0:v]scale=" + screenwidth + ":" + screenwidth + ",boxblur=luma_radius=min(h\\,w)/20:luma_power=1:chroma_radius=min(cw\\,ch)/20:chroma_power=1[photomoview_bg];" +
                " [0:v]scale=" + screenwidth + ":" + screenwidth + ":force_original_aspect_ratio=decrease[fg];[photomoview_bg][fg]overlay=(W-w)/2:(H-h)/2[outv]");
        command.add("-map");
        command.add("[outv]");
        command.add("-map");
        // The trailing ? makes the audio map optional, so clips without sound still encode.
        command.add("0:a?");
        command.add("-c:a");
        // Audio is copied unchanged while video is re-encoded with libx264 at 15 fps on the
        // fastest preset.
        command.add("copy");
        command.add("-c:v");
        command.add("libx264");
        command.add("-r");
        command.add("15");
        command.add("-preset");
        command.add("ultrafast");
        command.add("-strict");
        command.add("experimental");
        command.add(dest);
        complexCommand = new String[command.size()];
        complexCommand = command.toArray(complexCommand);
        for (int i = 0; i < command.size(); i++) {
            Log.e("command :- ", command.get(i));
        }
        executeBlurBG(complexCommand, videoindex, dest);
    }


    /**
     * Starts the FFmpeg command and ties its callbacks to the chain. On success the blurred file
     * replaces entry index, then either the next index is handled or the merge or hand-off starts.
     */
    public void executeBlurBG(String complexCommand[], final int index, final String blurPath) {
        try {
            // Stored so back navigation can kill this run and MerageVideos can check it.
            ffTask = ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("onSuccess", "str" + message);
                    Log.e("number", "" + num);
                    if (new File(blurPath).exists()) {
                        // Replacing the entry in place makes the merge and the single-video
                        // hand-off use the blurred file instead of the source.
                        LVI_Utills.selectedpath.set(index, blurPath);

                        // The same end-of-list rule as the landscape branch in processTo_Blur, so
                        // both paths finish identically.
                        if (num == LVI_Utills.selectedpath.size() - 1) {
                            Log.e("blur_complete", "complete");

                            if (LVI_Utills.selectedpath.size() > 1) {
                                tv_process.setText("Process :- " + total + "/" + total);
                                tv_progress.setText("Now we concate your videos please wait a minute.");
                                new MerageVideos().execute();
                            }else {
                                Intent intent = new Intent(LVI_VideoBlur_Concate.this, LVI_VideoEdit.class);
                                intent.putExtra("path", LVI_Utills.selectedpath.get(0));
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            num++;
                            if (num < LVI_Utills.selectedpath.size())
                                processTo_Blur(num);
                        }
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("Blur_Progress", "" + message);
                    // The lookbehind takes the digits, colons and dots after "time=" from FFmpeg's
                    // status line.
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String time = new Scanner(message).findWithinHorizon(pattern, 0);
                    if (time != null) {
                        String[] times = time.split(":");
                        if (totalDursec1 != 0) {
                            // For time=00:00:12.50 and a 25 second clip: (0*3600 + 0*60 + 12.5) /
                            // 25 * 100 = 50, shown as "50%".
                            float percent = (Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2])) / totalDursec1 * 100;
                            Log.e("final", "=======PROGRESS======== " + percent);
                            int progress = (int) percent;
                            // The clip length is whole seconds, rounded down, so the reported time
                            // can pass it; the label stops at 100%.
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
                    Log.e("onFinish", "onFinish");
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("onFinish", "onFinish");
                    // A failed blur ends the whole run and returns to the main screen.
                    onProcessFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts videotoBlurBg off the main thread and, after doInBackground returns, asks the media
     * scanner to index blurPath.
     */
    public class VideoBlurBG extends AsyncTask<Void, Void, Void> {
        String inputPath;
        String blurPath;
        int index;

        public VideoBlurBG(String inputPath, String blurPath, int index) {
            this.inputPath = inputPath;
            this.blurPath = blurPath;
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            videotoBlurBg(inputPath, blurPath, index);
            return null;
        }

        @Override
        protected void onPostExecute(Void o) {
            super.onPostExecute(o);
            try {
                // Any exception from building the Uri or the broadcast is swallowed, so the chain
                // continues either way.
                Uri uri = Uri.fromFile(new File(blurPath));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Kills any running FFmpeg task before opening LVI_MainActivity, so an abandoned encode does
     * not keep writing or fire its callbacks into the editor hand-off.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (ffmpeg.isCommandRunning(ffTask)) {
            ffmpeg.killRunningProcesses(ffTask);
        }
        startActivity(new Intent(LVI_VideoBlur_Concate.this, LVI_MainActivity.class));
        finish();
    }

    /** A step failed: says so and leaves as back does, unless the screen is already leaving. */
    private void onProcessFailed() {
        if (!isFinishing()) {
            Toast.makeText(this, "Failed To Create Video", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * True when the retriever reports any value for the has-audio key; a missing key gives false.
     */
    private boolean doesVideoHaveAudioTrack(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(url);
        String hasAudioStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        return hasAudioStr != null;
    }

    /**
     * Formats milliseconds as [h:]m:ss with only the seconds padded. 3,725,000 ms gives hours 1,
     * minutes 2, seconds 5, so "1:2:05"; 65,000 ms gives "1:05".
     */
    public static String miliSecondsToTimer(long duration) {
        String timerString = "";
        String secondString = "";

        int hours = (int) (duration / (1000 * 60 * 60));
        int minutes = (int) (duration % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((duration % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        if (hours > 0) {
            timerString = hours + ":";
        }
        if (seconds < 10) {
            secondString = "0" + seconds;
        } else {
            secondString = "" + seconds;
        }

        timerString = timerString + minutes + ":" + secondString;
        return timerString;

    }

    /**
     * Merges the entries of LVI_Utills.selectedpath into mergepath. It runs only for two or more
     * entries: the size > 1 check before MerageVideos ensures that.
     */
    private void mergeVideos() {

        List<File> files = new ArrayList<File>();
        long millSecond = 0;
        // Adds up each entry's duration in milliseconds; 12,400 and 8,900 make 21,300, so the
        // concat is measured against 21 seconds.
        for (int i = 0; i < LVI_Utills.selectedpath.size(); i++) {
            files.add(new File(LVI_Utills.selectedpath.get(i)));
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The stored entries are plain file paths, parsed into a Uri for the retriever.
            retriever.setDataSource(this, Uri.parse(LVI_Utills.selectedpath.get(i)));
            millSecond += Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try { retriever.release(); } catch (IOException e) { }
        }

        // The concat progress is measured against the joined length in seconds.
        totalDursec = millSecond / 1000;

        String complexCommand[] = null;
        List<String> command = new ArrayList<String>();
        StringBuilder scaleBuffer = new StringBuilder();
        StringBuilder pairBuffer = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            command.add("-i");
            command.add(files.get(i).getAbsolutePath());
            // For input 1 on a 1080 screen this adds "[1:v]scale=1080x1080,setsar=1:1[v1];".
            // Scaling to a fixed size ignores aspect, and setsar=1:1 gives every stream the same
            // sample aspect, which concat needs.
            scaleBuffer.append("[" + i + ":v]scale=" + screenwidth + "x" + screenwidth + ",setsar=1:1[v" + i + "];");
            pairBuffer.append("[v");
            pairBuffer.append(i);
            pairBuffer.append("][");
            pairBuffer.append(i);
            pairBuffer.append(":a]");
        }
        Log.e("Log===", command.toString());
        Log.e("Joined====", TextUtils.join(" ", command));

        // The list filled in the first loop is only logged; the command is rebuilt from scratch
        // with -y in front of the inputs.
        command = new ArrayList<String>();
        // -y overwrites mergepath without asking.
        command.add("-y");
        for (int i = 0; i < files.size(); i++) {
            command.add("-i");
            command.add(files.get(i).getAbsolutePath());
        }
        command.add("-filter_complex");
        // Each input is scaled to the square and gives concat one video/audio pair, so every
        // input needs an audio stream.
        command.add(scaleBuffer + pairBuffer.toString() + " concat=n=" + files.size() + ":v=1:a=1");
        command.add("-ab");
        // Output audio is 48000 bit/s, two channels, resampled to 22050 Hz.
        command.add("48000");
        command.add("-ac");
        command.add("2");
        command.add("-ar");
        command.add("22050");
        command.add("-vcodec");
        command.add("libx264");
        command.add("-r");
        command.add("15");
        command.add("-preset");
        command.add("ultrafast");
        command.add("-s");
        // The output size is forced to the same square as the filter, screenwidth by screenwidth.
        command.add(screenwidth + "x" + screenwidth);
        command.add("-strict");
        command.add("experimental");

        command.add(mergepath);

        complexCommand = new String[command.size()];
        complexCommand = command.toArray(complexCommand);

        for (int i = 0; i < command.size(); i++) {
            Log.e("command :- ", command.get(i));
        }
        // Progress for this run is shown by executeConcat against totalDursec.
        executeConcat(complexCommand, 7);
    }

    /**
     * Runs the concat command. On success it opens the editor with mergepath unless the activity
     * is already finishing, and on failure it shows the error and leaves.
     */
    public void executeConcat(String complexCommand[], final int index) {
        try {
            ffTask = ffmpeg.execute(complexCommand, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    Log.e("onSuccess", "str" + message);
                    // The isFinishing check stops a second editor launch when
                    // MerageVideos.onPostExecute has already handed off.
                    if (new File(mergepath).exists() && !isFinishing()) {
                        Log.e("mergepath", "" + mergepath);
                        Intent intent = new Intent(LVI_VideoBlur_Concate.this, LVI_VideoEdit.class);
                        intent.putExtra("path", mergepath);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onProgress(String message) {
                    Log.e("Concate_Progress", "" + message);
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String time = new Scanner(message).findWithinHorizon(pattern, 0);
                    if (time != null) {
                        String[] times = time.split(":");
                        if (totalDursec != 0) {
                            // For time=00:00:10.65 against 21 seconds: 10.65 / 21 * 100 = 50.7,
                            // cut to 50%.
                            float percent = (Integer.parseInt(times[0]) * 3600 + Integer.parseInt(times[1]) * 60 + Float.parseFloat(times[2])) / totalDursec * 100;
                            Log.e("final", "=======PROGRESS======== " + percent);
                            int progress = (int) percent;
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
                    Log.e("onFinish", "onFinish");
                    // onFinish runs after success or failure, so the message text ends as "finish"
                    // either way unless the activity has left.
                    tv_progress.setText("finish");
                }

                @Override
                public void onFailure(String message) {
                    super.onFailure(message);
                    Log.e("onFinish", "onFinish");
                    tv_progress.setText("onFinish");
                    onProcessFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns an FFmpeg status line into a percentage of (selectedpath size - 1) * 2 seconds. Lines
     * without "time=" repeat the previous result stored in last.
     */
    private int durationToProgress(String duration) {
        int progress = 0;
        Matcher m = Pattern.compile(timeRe).matcher(duration);
        if (!TextUtils.isEmpty(duration) && duration.contains("time=")) {
            // With three selected videos the base is 4 seconds, so time=00:00:02.00 gives 2 * 100
            // / 4 = 50.
            int varMax = (LVI_Utills.selectedpath.size() - 1) * 2;
            // Each match overwrites progress, so the last "time=" in the line decides the result.
            while (m.find()) {
                String group = m.group();
                duration = group.substring(group.lastIndexOf('=') + 1);
                String[] split = duration.split(":");
                float totalSecond = (Float.valueOf(split[0]) * 3600) + (Float.valueOf(split[1]) * 60) + Float.valueOf(split[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                progress = (int) ((totalSecond * 100) / varMax);
            }
            last = progress;
        } else {
            Log.e("time", "not contain time " + duration);
            // Keeps the percentage steady across status lines that carry no time value.
            progress = last;
        }
        return progress;
    }

}
