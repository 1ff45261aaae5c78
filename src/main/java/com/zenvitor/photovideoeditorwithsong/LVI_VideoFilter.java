/*
 * Shows a chosen video through a filter preview, lets the user pick a filter from a horizontal
 * list, toggle playback and export the filtered result behind a progress overlay. onCreate reads
 * the video path from the intent, registers it with the shared config singleton, derives a frame
 * interval from the media format and scales every control against a 1080x1920 reference layout.
 * onClick then drives the flow by view id. Saving pauses playback, hides the filter panel, starts
 * recording and shows the overlay, and the view's progress callback fills it in. mIsPlaying is
 * shared by controlPlaying and the save branch and mirrors the controller button's selected state.
 */
package com.zenvitor.photovideoeditorwithsong;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.adapters.LVI_FilterAdapter;
import com.lf.filter.helper.LVI_MagicFilterType;
import com.lf.utils.LVI_ConfigUtils;
import com.lf.view.LVI_VideoFilterView;

@SuppressWarnings("deprecation")
public class LVI_VideoFilter extends AppCompatActivity implements View.OnClickListener{

    private ImageView mIVController;

    RelativeLayout relative_save,layout_seek, layout_title, layout_text;
    RelativeLayout relative_popup;
    TextView tv_per,tv_total,tv_toolbar,tv_title;
    Typeface typeface;

    private ProgressBar mProgressBar;
    private LVI_VideoFilterView mVideoFilterView;

    int screenheight, screenwidth;
    DisplayMetrics metrics;
    ImageView img_back,img_cancel,img_filter,img_save,img_filter_close;

    private RecyclerView mRecyclerView;
    private LVI_FilterAdapter mAdapter;

    private View mControllerLayout;
    private View mFilterLayout;

    /**
     * Static default, replaced whenever the launching intent carries extras; being static, the
     * last value assigned survives into later instances of this activity.
     */
    private static String VIDEO_PATH = "/sdcard/test.mp4";
    /**
     * Starts true to match the controller button, which onCreate marks selected.
     */
    private boolean mIsPlaying = true;

    private SeekBar mSBVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lvi_activity_videofilter);
        // Keeps the display awake for the whole session, including long exports where the user may
        // not touch the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        typeface = Typeface.createFromAsset(getAssets(),"font.otf");
        tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_title = findViewById(R.id.tv_title);

        tv_per = findViewById(R.id.tv_per);
        tv_total= findViewById(R.id.tv_total);

        img_back = findViewById(R.id.img_back);
        tv_title.setTypeface(typeface);
        tv_toolbar.setTypeface(typeface);
        tv_per.setTypeface(typeface);
        tv_total.setTypeface(typeface);

        relative_save = findViewById(R.id.relative_save);
        relative_popup = findViewById(R.id.relative_popup);
        layout_title = findViewById(R.id.layout_title);
        layout_seek = findViewById(R.id.layout_seek);
        layout_text = findViewById(R.id.layout_text);
        img_cancel = findViewById(R.id.img_cancel);
        img_filter = findViewById(R.id.filter);
        img_save = findViewById(R.id.save);

        img_filter_close = findViewById(R.id.iv_filter_close);
        // Bundle.getString returns null for an absent key, so any extras bundle without
        // "videopath" leaves VIDEO_PATH null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            VIDEO_PATH = b.getString("videopath");
        }

        // The path is stored in the shared config first; the format checked next is read back from
        // that same config instance.
        LVI_ConfigUtils.getInstance().setVideoPath(VIDEO_PATH);

            MediaFormat format = LVI_ConfigUtils.getInstance().getMediaFormat();

            // With no format there is nothing to play, so the activity shows a short toast,
            // closes, and returns before any view is looked up or sized below.
            if(format == null)
            {
                Toast.makeText(this,"Media Format Null",Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            if(format.containsKey(MediaFormat.KEY_FRAME_RATE))
            {
                // Milliseconds per frame by integer division, e.g. 30 fps gives 1000 / 30 = 33 and
                // 24 fps gives 41.
                int seekSeconds = 1000 / format.getInteger(MediaFormat.KEY_FRAME_RATE);
                LVI_ConfigUtils.getInstance().setFrameInterval(seekSeconds);
            }
            else
            {
                // Fallback of 100 ms per frame, the same as a 10 fps source.
                LVI_ConfigUtils.getInstance().setFrameInterval(100);
            }

        mVideoFilterView = findViewById(R.id.video_filter_view);


        // The preview is made square with both sides equal to the display width, e.g. 1080x1080 on
        // a 1080-wide screen.
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize); //For Activity
        ViewGroup.LayoutParams layoutParams = mVideoFilterView.getLayoutParams();
        layoutParams.width = outSize.x;
        layoutParams.height = outSize.x;
        mVideoFilterView.setLayoutParams(layoutParams);

        // mProgressBar is assigned further down; the callback reads the field when it fires, so it
        // must not fire before onCreate completes. Both labels show the same percentage in two
        // formats.
        mVideoFilterView.setOnSaveProgress(new LVI_VideoFilterView.OnSaveProgress() {
            @Override
            public void onProgress(int percentage) {
                mProgressBar.setProgress(percentage);
                tv_per.setText(percentage+" %");
                tv_total.setText(percentage+" / 100");
            }
        });


        mRecyclerView = findViewById(R.id.rv_filter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new LVI_FilterAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        // Each pick is handed straight to the view's movie renderer; a tap that changes nothing is
        // ignored.
        mAdapter.setOnFilterChangeListener(new LVI_FilterAdapter.onFilterChangeListener() {
            @Override
            public void onFilterChanged(LVI_MagicFilterType filterType) {
                mVideoFilterView.getMovieRender().setFilter(filterType);
            }

            @Override
            public void onNoChanged(int position) {

            }
        });

        mControllerLayout = findViewById(R.id.layout_controller);
        mFilterLayout = findViewById(R.id.layout_filter);
        img_filter.setOnClickListener(this);
        img_save.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        img_filter_close.setOnClickListener(this);

        mProgressBar = findViewById(R.id.progress);

        mIVController = findViewById(R.id.control);
        mIVController.setOnClickListener(this);
        // Selected means "playing" here, kept in step with mIsPlaying by controlPlaying.
        mIVController.setSelected(true);

        RelativeLayout.LayoutParams layoutParams_controller = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
        // Every size below comes from a 1080x1920 design: width is scaled by screenwidth/1080 and
        // height by screenheight/1920, multiplying before dividing so integer division loses as
        // little as possible. On a 720x1280 screen this bar gets 180 * 1280 / 1920 = 120 px high
        // and 1080 * 720 / 1080 = 720 px wide.
        int left_bottom_h = 180 * screenheight;
        layoutParams_controller.width = 1080 * screenwidth / 1080;
        layoutParams_controller.height = left_bottom_h / 1920;
        mControllerLayout.setLayoutParams(layoutParams_controller);

        // The filter panel is taller than the controller bar (285 vs 180 reference units) to fit
        // the filter list.
        RelativeLayout.LayoutParams layoutParams_controller1 = (RelativeLayout.LayoutParams) mFilterLayout.getLayoutParams();
        int left_bottom_h1 = 285 * screenheight;
        layoutParams_controller1.width = 1080 * screenwidth / 1080;
        layoutParams_controller1.height = left_bottom_h1 / 1920;
        mFilterLayout.setLayoutParams(layoutParams_controller1);


        LinearLayout.LayoutParams layoutParams_lefts = (LinearLayout.LayoutParams) img_back.getLayoutParams();
        int back_h = 90 * screenheight;

        layoutParams_lefts.width = 90 * screenwidth / 1080;
        layoutParams_lefts.height = back_h / 1920;
        layoutParams_lefts.gravity = Gravity.CENTER;
        img_back.setLayoutParams(layoutParams_lefts);

        // Filter, play/pause and save buttons share one 277x109 reference size; on a 1080x1920
        // screen the values come out unchanged.
        LinearLayout.LayoutParams layoutParams_save1 = (LinearLayout.LayoutParams) findViewById(R.id.filter).getLayoutParams();
        int filter_h = 109 * screenheight;
        layoutParams_save1.width = 277 * screenwidth / 1080;
        layoutParams_save1.height = filter_h / 1920;
        layoutParams_save1.gravity = Gravity.CENTER;
        findViewById(R.id.filter).setLayoutParams(layoutParams_save1);

        LinearLayout.LayoutParams layoutParams_save2 = (LinearLayout.LayoutParams) findViewById(R.id.control).getLayoutParams();
        int control_h = 109 * screenheight;
        layoutParams_save2.width = 277 * screenwidth / 1080;
        layoutParams_save2.height = control_h / 1920;
        layoutParams_save2.gravity = Gravity.CENTER;
        findViewById(R.id.control).setLayoutParams(layoutParams_save2);

        LinearLayout.LayoutParams layoutParams_save3 = (LinearLayout.LayoutParams) findViewById(R.id.save).getLayoutParams();
        int save_h = 109 * screenheight;
        layoutParams_save3.width = 277 * screenwidth / 1080;
        layoutParams_save3.height = save_h / 1920;
        layoutParams_save3.gravity = Gravity.CENTER;
        findViewById(R.id.save).setLayoutParams(layoutParams_save3);

        LinearLayout.LayoutParams layoutParams_filter = (LinearLayout.LayoutParams) findViewById(R.id.iv_filter_close).getLayoutParams();
        int close_h = 62 * screenheight;
        layoutParams_filter.width = 62 * screenwidth / 1080;
        layoutParams_filter.height = close_h / 1920;
        findViewById(R.id.iv_filter_close).setLayoutParams(layoutParams_filter);

        // Save popup at 772x466 reference; on 720x1280 it becomes 772 * 720 / 1080 = 514 by 466 *
        // 1280 / 1920 = 310 px after truncation.
        RelativeLayout.LayoutParams layoutParams_r = (RelativeLayout.LayoutParams) relative_popup.getLayoutParams();
        int popup_h = 466 * screenheight;
        layoutParams_r.width = 772 * screenwidth / 1080;
        layoutParams_r.height = popup_h / 1920;
        relative_popup.setLayoutParams(layoutParams_r);

        RelativeLayout.LayoutParams layoutParams_cancel = (RelativeLayout.LayoutParams) img_cancel.getLayoutParams();
        int cen_h = 109 * screenheight;
        layoutParams_cancel.width = 277 * screenwidth / 1080;
        layoutParams_cancel.height = cen_h / 1920;
        img_cancel.setLayoutParams(layoutParams_cancel);

        RelativeLayout.LayoutParams layoutParams_save_title = (RelativeLayout.LayoutParams) layout_title.getLayoutParams();
        int title_h = 180 * screenheight;
        layoutParams_save_title.width = 650 * screenwidth / 1080;
        layoutParams_save_title.height = title_h / 1920;
        layout_title.setLayoutParams(layoutParams_save_title);

        RelativeLayout.LayoutParams layoutParams_save_seek = (RelativeLayout.LayoutParams) layout_seek.getLayoutParams();
        int seek_h = 116 * screenheight;
        layoutParams_save_seek.width = 650 * screenwidth / 1080;
        layoutParams_save_seek.height = seek_h / 1920;
        layout_seek.setLayoutParams(layoutParams_save_seek);

        RelativeLayout.LayoutParams layoutParams_save_text = (RelativeLayout.LayoutParams) layout_text.getLayoutParams();
        int text_h = 180 * screenheight;
        layoutParams_save_text.width = 650 * screenwidth / 1080;
        layoutParams_save_text.height = text_h / 1920;
        layout_text.setLayoutParams(layoutParams_save_text);

        RelativeLayout.LayoutParams layoutParams_row3 = (RelativeLayout.LayoutParams) relative_save.getLayoutParams();
        // 1920 * screenheight / 1920 is exactly screenheight, so the save overlay covers the full
        // display.
        int row3_h = 1920 * screenheight;
        layoutParams_row3.width = 1080 * screenwidth / 1080;
        layoutParams_row3.height = row3_h / 1920;
        relative_save.setLayoutParams(layoutParams_row3);

        // Leaving through the back icon reports RESULT_CANCELED to the caller, the same result the
        // system back key gives.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Resume and pause are passed on so the filter view's rendering follows the activity
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVideoFilterView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoFilterView.onPause();
    }

    /**
     * Updates view, icon, flag and selected state together so they cannot drift apart. The icon
     * shows the next action: a pause icon while playing, a play icon while paused.
     */
    private void controlPlaying(boolean play) {
        if (play) {
            mVideoFilterView.resume();
            mIVController.setImageResource(R.drawable.pause3);
        } else {
            mVideoFilterView.pause();
            mIVController.setImageResource(R.drawable.play3);
        }
        mIsPlaying = play;
        mIVController.setSelected(mIsPlaying);
    }

    @Override
    public void onClick(View v) {

        // Dispatch by id; the filter and save images are reset to their unpressed drawables on
        // most branches so only the current action looks pressed.
        switch (v.getId()) {
            case R.id.filter:
                img_filter.setImageResource(R.drawable.filters_press2);
                showFilters();
                break;
            // Playback is paused before recording begins, and the progress bar and both labels
            // reset to zero so figures from an earlier export are not shown before the first
            // callback.
            case R.id.save:
                img_filter.setImageResource(R.drawable.filters_unpress2);
                img_save.setImageResource(R.drawable.next_press4);
                if (mIsPlaying) {
                    controlPlaying(false);
                }
                mProgressBar.setProgress(0);
                tv_per.setText("0 %");
                tv_total.setText("0 / 100");

                hideFilters();

                // Recording starts only after the filter panel's hide animation has been launched,
                // and the full-screen overlay then blocks the other controls.
                mVideoFilterView.startRecord();

                relative_save.setVisibility(View.VISIBLE);
                break;
            // Toggles by passing the inverse of the current flag, so repeated taps alternate pause
            // and resume.
            case R.id.control:
                img_filter.setImageResource(R.drawable.filters_unpress2);
                img_save.setImageResource(R.drawable.next_unpress4);
                controlPlaying(!mIsPlaying);
                break;
            case R.id.iv_filter_close:
                img_filter.setImageResource(R.drawable.filters_unpress2);
                hideFilters();
                break;
            // Stops the export and removes the overlay; mIsPlaying stays false from the save
            // branch, so the next tap on the controller resumes playback.
            case R.id.img_cancel:
                mVideoFilterView.stopRecord();
                mControllerLayout.setVisibility(View.VISIBLE);
                relative_save.setVisibility(View.GONE);
                img_filter.setImageResource(R.drawable.filters_unpress2);
                img_save.setImageResource(R.drawable.next_unpress4);
                break;
        }
    }

    private void showFilters(){

        // Slides the panel up from one panel height below its resting place to 0 over 200 ms. If
        // the panel has not been laid out yet, getHeight is 0 and it appears without moving.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY", mFilterLayout.getHeight(),0);
        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the slide starts, otherwise an invisible panel would move
                // unseen.
                mFilterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void hideFilters() {
        // Reverse slide, from its resting place down by its own height over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY",0,mFilterLayout.getHeight());
        animator.setDuration(200);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden only when the slide ends so the panel stays on screen while it moves out;
                // translationY is left at the panel height, which is where showFilters starts its
                // next slide.
                mFilterLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
