/*
 * Reads the frames the gallery wrote and shows them as a looping preview. It collects three
 * choices from the bottom bar: music from LVI_Select_Audio, a filter from the strip, and a
 * transition from a dialog. Next stops the preview, computes the movie's length, shows the
 * progress overlay and runs the ffmpeg command that cmdCreateSlideshow builds from those choices.
 * The relative_create overlay also serves as the busy flag: back is ignored while it shows, and
 * the ffmpeg callbacks hide it. Success opens the play screen on the new file; failure deletes it
 * and restarts the preview.
 */
package com.zenvitor.slideshow;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.lf.adapters.LVI_FilterAdapter;
import com.lf.filter.helper.LVI_FilterTypeHelper;
import com.lf.filter.helper.LVI_MagicFilterType;
import com.lf.utils.LVI_ConfigUtils;
import com.zenvitor.photovideoeditorwithsong.LVI_GalleryActiivty;
import com.zenvitor.photovideoeditorwithsong.LVI_Select_Audio;
import com.zenvitor.photovideoeditorwithsong.LVI_SlideShow_Play_Activity;
import com.zenvitor.photovideoeditorwithsong.LVI_Utills;
import com.zenvitor.photovideoeditorwithsong.R;
import com.zenvitor.slideshow.widget.LVI_MovieBottomView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

/**
 * Slideshow maker: previews the gallery's frames (0.jpg, 1.jpg, ... in the images folder) in turn
 * and renders them through FFmpeg into a movie with the picked music, filter and transition.
 */
public class LVI_SlideshowActivity extends AppCompatActivity implements LVI_MovieBottomView.MovieBottomCallback {
    /** Request code for LVI_Select_Audio, which answers RESULT_OK with "musicpath". */
    public static final int MUSIC = 101;
    /** Seconds each frame lasts in the movie, and seconds of it shared with the next transition. */
    static final int IMAGE_TIME = 3, TRANSITION_TIME = 1;

    ImageView img_back, img_preview, img_progress;
    TextView tv_toolbar, tv_progress, tv_progress1;
    RelativeLayout relative_preview, relative_filter, relative_create, relative_text, relative_imageview;
    RecyclerView rv_filter;
    LVI_MovieBottomView movie_bottom;
    LVI_FilterAdapter mAdapter;
    DisplayMetrics metrics;
    int screenheight, screenwidth;
    /**
     * appFolder and SlideshowFolder are made in onCreate when missing; Images_Folder is only read
     * from.
     */
    File appFolder, Images_Folder, SlideshowFolder;
    /**
     * Absolute paths of the frames in index order; both the preview and the render read this list.
     */
    ArrayList<String> framelist = new ArrayList<>();
    /**
     * musicpath stays null until a music pick returns; outpathPath gets a new name for each
     * render.
     */
    String musicpath, outpathPath;
    /**
     * Starts with no filter; the render passes whatever value is here to FilterType2Ffmpeg.
     */
    LVI_MagicFilterType filterType = LVI_MagicFilterType.NONE;
    /**
     * Indexes R.array.slideshow_transitions, whose entry goes to xfade as the transition name.
     */
    int transition_pos = 0;
    /**
     * Counts shown frames and only grows; the modulo in showNextFrame keeps it in range.
     */
    int preview_pos = 0;
    /**
     * Movie length in seconds. onNextClick sets it before the command is built, since the
     * command's -t and the progress both read it.
     */
    float totalDursec;
    FFmpeg ffmpeg;
    /**
     * Made during construction on the main thread, so showNextFrame runs there and may touch
     * views.
     */
    Handler previewHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_slideshow);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        ffmpeg = FFmpeg.getInstance(LVI_SlideshowActivity.this);

        img_back = findViewById(R.id.img_back);
        img_preview = findViewById(R.id.img_preview);
        img_progress = findViewById(R.id.img_progress);
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_progress = findViewById(R.id.tv_progress);
        tv_progress1 = findViewById(R.id.tv_progress1);
        relative_preview = findViewById(R.id.relative_preview);
        relative_filter = findViewById(R.id.relative_filter);
        relative_create = findViewById(R.id.relative_create);
        relative_text = findViewById(R.id.relative_text);
        relative_imageview = findViewById(R.id.relative_imageview);
        rv_filter = findViewById(R.id.rv_filter);
        movie_bottom = findViewById(R.id.movie_bottom);
        // The bottom bar reports its taps through onMusicClick, onFilterClick, onTransferClick and
        // onNextClick below.
        movie_bottom.setCallback(this);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font.otf");
        tv_toolbar.setTypeface(tf);
        tv_progress.setTypeface(tf);
        tv_progress1.setTypeface(tf);

        // Sizes are scaled from a 1080x1920 reference layout, as on the other screens.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        params.width = (screenwidth * 90) / 1080;
        params.height = (screenheight * 90) / 1920;
        params.gravity = Gravity.CENTER;
        img_back.setLayoutParams(params);

        RelativeLayout.LayoutParams rel_params = (RelativeLayout.LayoutParams) relative_filter.getLayoutParams();
        rel_params.width = (screenwidth * 1080) / 1080;
        rel_params.height = (screenheight * 285) / 1920;
        relative_filter.setLayoutParams(rel_params);

        RelativeLayout.LayoutParams rel_params1 = (RelativeLayout.LayoutParams) img_progress.getLayoutParams();
        rel_params1.width = (screenwidth * 700) / 1080;
        rel_params1.height = (screenheight * 700) / 1920;
        img_progress.setLayoutParams(rel_params1);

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

        // The target lets an animated drawable play in img_progress while a render runs.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(img_progress);
        Glide.with(this).load(R.drawable.video_save).into(imageViewTarget);

        // The folders are made again in case they were removed; mkdir makes one level only.
        appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.appfolder));
        if (!appFolder.exists()) {
            appFolder.mkdir();
        }
        Images_Folder = new File(appFolder, getResources().getString(R.string.images));
        SlideshowFolder = new File(appFolder, getResources().getString(R.string.slideshow));
        if (!SlideshowFolder.exists()) {
            SlideshowFolder.mkdir();
        }

        // The gallery names the frames by selection index, so the selection's size says how many
        // belong to this slideshow; frames left from a larger earlier selection are not used.
        for (int i = 0; i < LVI_Utills.selectedpath.size(); i++) {
            // Missing indices are skipped, so framelist may be shorter than the selection, though
            // its order still follows the indices.
            File frame = new File(Images_Folder, i + ".jpg");
            if (frame.exists()) {
                framelist.add(frame.getAbsolutePath());
            }
        }

        rv_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new LVI_FilterAdapter(this);
        rv_filter.setAdapter(mAdapter);
        mAdapter.setOnFilterChangeListener(new LVI_FilterAdapter.onFilterChangeListener() {
            @Override
            public void onFilterChanged(LVI_MagicFilterType type) {
                // The picked filter is only remembered; next renders with it.
                filterType = type;
            }

            @Override
            public void onNoChanged(int position) {
                // The strip opens with the filter screen's last choice marked: tapping that row
                // picks it.
                if (filterType == LVI_MagicFilterType.NONE) {
                    filterType = LVI_ConfigUtils.getInstance().getMagicFilterType();
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Shows the frames in turn, each for the time it stands alone in the movie, looping. */
    Runnable showNextFrame = new Runnable() {
        @Override
        public void run() {
            // With no frames nothing is drawn, but the loop keeps rescheduling itself.
            if (framelist.size() > 0) {
                // The modulo wraps around: with 3 frames, preview_pos 3 shows 0.jpg again. Each
                // frame is decoded in full on the main thread.
                img_preview.setImageBitmap(BitmapFactory.decodeFile(framelist.get(preview_pos % framelist.size())));
                preview_pos++;
            }
            // (3 - 1) * 1000 = 2000 ms, the gap between two frames' starts in the movie.
            previewHandler.postDelayed(showNextFrame, (IMAGE_TIME - TRANSITION_TIME) * 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a resume from starting a second loop beside one already queued.
        previewHandler.removeCallbacks(showNextFrame);
        previewHandler.post(showNextFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loop stops while the screen is hidden and restarts in onResume.
        previewHandler.removeCallbacks(showNextFrame);
    }

    @Override
    public void onBackPressed() {
        // A running render keeps the screen; its end decides where to go.
        if (relative_create.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
        // Opens the gallery with a selection limit of 12 and pager 1, rather than returning to
        // whatever started this screen.
        Intent intent = new Intent(LVI_SlideshowActivity.this, LVI_GalleryActiivty.class);
        intent.putExtra("selection_limit", 12);
        intent.putExtra("pager", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onMusicClick() {
        // The filter strip is closed before another screen or dialog opens, as in each bottom-bar
        // action but the filter toggle.
        relative_filter.setVisibility(View.GONE);
        startActivityForResult(new Intent(LVI_SlideshowActivity.this, LVI_Select_Audio.class), MUSIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the music chosen before.
        if (requestCode == MUSIC && resultCode == RESULT_OK && data != null) {
            musicpath = data.getStringExtra("musicpath");
            Log.e("musicpath", "" + musicpath);
        }
    }

    @Override
    public void onFilterClick() {
        if (relative_filter.getVisibility() == View.VISIBLE) {
            relative_filter.setVisibility(View.GONE);
        } else {
            relative_filter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTransferClick() {
        relative_filter.setVisibility(View.GONE);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.slideshow_transition))
                .setSingleChoiceItems(R.array.slideshow_transitions, transition_pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transition_pos = which;
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onNextClick() {
        relative_filter.setVisibility(View.GONE);
        // The preview stays stopped during the render and restarts only if it fails.
        previewHandler.removeCallbacks(showNextFrame);
        outpathPath = new File(SlideshowFolder, "Slideshow_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // Each join overlaps two frames by TRANSITION_TIME: 3 frames give 3*3 - 2*1 = 7 seconds,
        // and 1 frame gives 3.
        totalDursec = framelist.size() * IMAGE_TIME - (framelist.size() - 1) * TRANSITION_TIME;
        tv_progress1.setText("0%");
        relative_create.setVisibility(View.VISIBLE);
        // The overlay shows before ffmpeg starts, so back is already blocked for the whole run.
        executeSlideshowCommand(cmdCreateSlideshow(outpathPath));
    }

    /**
     * Each frame is a still of IMAGE_TIME seconds, scaled to the first frame's size (even, for
     * x264); xfade joins them, overlapping TRANSITION_TIME seconds, so the k-th join starts at
     * k * (IMAGE_TIME - TRANSITION_TIME). The filter goes over the joined video, and the music,
     * when one was picked, is cut with the video to the movie's length.
     */
    public String[] cmdCreateSlideshow(String fullPath) {
        // The chosen array entry goes into xfade's transition= option as it stands.
        String transition = getResources().getStringArray(R.array.slideshow_transitions)[transition_pos];
        int width = 0, height = 0;
        // inJustDecodeBounds reads only the size. / 2 * 2 rounds each side down, e.g. 1081x1921
        // becomes 1080x1920. xfade joins only inputs of equal size, hence one size for all frames.
        if (framelist.size() > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(framelist.get(0), options);
            width = options.outWidth / 2 * 2;
            height = options.outHeight / 2 * 2;
        }

        List<String> cmd = new LinkedList<String>();
        cmd.add("-y");
        // Options placed before an -i apply to that input alone: the still loops at 25 fps and is
        // cut to IMAGE_TIME seconds, and frame i becomes input i.
        for (int i = 0; i < framelist.size(); i++) {
            cmd.add("-loop");
            cmd.add("1");
            cmd.add("-framerate");
            cmd.add("25");
            cmd.add("-t");
            cmd.add("" + IMAGE_TIME);
            cmd.add("-i");
            cmd.add(framelist.get(i));
        }
        // Music comes after all frames, so its input index is framelist.size().
        if (musicpath != null) {
            cmd.add("-i");
            cmd.add(musicpath);
        }

        StringBuilder graph = new StringBuilder();
        for (int i = 0; i < framelist.size(); i++) {
            // setsar=1 and yuv420p give every stream the same sample aspect and pixel format,
            // which xfade needs as well.
            graph.append("[" + i + ":v]scale=" + width + ":" + height + ",setsar=1,format=yuv420p[v" + i + "];");
        }
        String last = "[v0]";
        // For 3 frames: [v0][v1] at offset 2 gives [x1], then [x1][v2] at offset 4 gives [x2]. The
        // offset counts on the joined stream, which before join i lasts 3i - (i-1) seconds; the
        // fade starts TRANSITION_TIME before that end.
        for (int i = 1; i < framelist.size(); i++) {
            graph.append(last + "[v" + i + "]xfade=transition=" + transition + ":duration=" + TRANSITION_TIME
                    + ":offset=" + (i * (IMAGE_TIME - TRANSITION_TIME)) + "[x" + i + "];");
            last = "[x" + i + "]";
        }
        // The filter's ffmpeg text is appended straight after the last label, so it begins the
        // chain that ends in [out]; with a single frame that label is [v0] and no xfade runs.
        graph.append(last + LVI_FilterTypeHelper.FilterType2Ffmpeg(filterType) + ",format=yuv420p[out]");
        cmd.add("-filter_complex");
        cmd.add(graph.toString());
        cmd.add("-map");
        cmd.add("[out]");
        if (musicpath != null) {
            cmd.add("-map");
            // Selects the music input's audio. Without music only [out] is mapped, so the movie
            // has no audio stream.
            cmd.add(framelist.size() + ":a");
            cmd.add("-c:a");
            cmd.add("aac");
        }
        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add("-r");
        cmd.add("25");
        cmd.add("-t");
        // totalDursec is a float, so it prints as e.g. 7.0, which ffmpeg reads as seconds.
        cmd.add("" + totalDursec);
        cmd.add(fullPath);

        String[] command = cmd.toArray(new String[cmd.size()]);
        Log.e("cmd", TextUtils.join(" ", command));
        return command;
    }

    public void executeSlideshowCommand(String[] command) {
        ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String str) {
                relative_create.setVisibility(View.GONE);
                File outputfile = new File(outpathPath);
                // Only a file that exists is announced to the media scanner and opened in the play
                // screen, which replaces this one.
                if (outputfile.exists()) {
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputfile)));
                    Intent intent = new Intent(LVI_SlideshowActivity.this, LVI_SlideShow_Play_Activity.class);
                    intent.putExtra("path", outpathPath);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onProgress(String str) {
                // Reads ffmpeg's time=HH:MM:SS.xx as a share of the movie's length.
                float sec = LVI_Utills.ffmpegSeconds(str, "time=");
                if (sec >= 0 && totalDursec > 0) {
                    // 3.5 s into a 7 s movie gives 50%; Math.min keeps the text at 100% at most.
                    int progress = (int) (sec / totalDursec * 100);
                    tv_progress1.setText(Math.min(progress, 100) + "%");
                }
            }

            @Override
            public void onFailure(String str) {
                Log.e("onFailure", str);
                File outputfile = new File(outpathPath);
                // The partial file is removed, and the overlay is hidden so back works again. The
                // preview that onNextClick stopped restarts, and removing it first keeps it to a
                // single loop.
                if (outputfile.exists()) {
                    outputfile.delete();
                }
                relative_create.setVisibility(View.GONE);
                previewHandler.removeCallbacks(showNextFrame);
                previewHandler.post(showNextFrame);
                Toast.makeText(LVI_SlideshowActivity.this, getString(R.string.slideshow_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
