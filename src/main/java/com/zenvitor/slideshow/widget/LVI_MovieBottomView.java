/*
 * Turns a layout into a bottom bar with four buttons. The size of each button is scaled to the
 * device screen. Clicks on the buttons are passed to one registered callback. The screen size is
 * read in the constructors and used once the children have been inflated, so the bar only works
 * when it is inflated from XML that contains all four button ids. Until setCallback supplies a
 * listener, clicks are logged and otherwise do nothing.
 */
package com.zenvitor.slideshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenvitor.photovideoeditorwithsong.R;

public class LVI_MovieBottomView extends ConstraintLayout implements View.OnClickListener {
    private MovieBottomCallback mCallback;
    DisplayMetrics metrics;
    /**
     * Pixel size of the whole display, taken once at construction, not the size of this view.
     */
    int screenheight,screenwidth;
    public LVI_MovieBottomView(Context context) {
        super(context);
        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    public LVI_MovieBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    public LVI_MovieBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        metrics=context.getResources().getDisplayMetrics();
        screenheight=metrics.heightPixels;
        screenwidth=metrics.widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The four children are looked up by id after inflation. If any of these ids is missing,
        // findViewById returns null and this method throws.
        findViewById(R.id.movie_next).setOnClickListener(this);
        findViewById(R.id.movie_filter).setOnClickListener(this);
        findViewById(R.id.movie_transfer).setOnClickListener(this);
        findViewById(R.id.movie_music).setOnClickListener(this);

        ViewGroup.LayoutParams layoutParams=findViewById(R.id.movie_next).getLayoutParams();
        // Sizes are fractions of a 1080x1920 reference screen, using integer division. On a
        // 720x1280 screen the next button gets 720*337/1080 = 224 pixels wide and 1280*127/1920 =
        // 84 pixels high.
        layoutParams.width=screenwidth*337/1080;
        layoutParams.height=screenheight*127/1920;
        findViewById(R.id.movie_next).setLayoutParams(layoutParams);

        ViewGroup.LayoutParams filterParams=findViewById(R.id.movie_filter).getLayoutParams();
        // The filter, transfer and music buttons all use the same 138x147 reference size. On
        // 720x1280 this gives 92x98 pixels.
        filterParams.width=screenwidth*138/1080;
        filterParams.height=screenheight*147/1920;
        findViewById(R.id.movie_filter).setLayoutParams(filterParams);

        ViewGroup.LayoutParams transferParams=findViewById(R.id.movie_transfer).getLayoutParams();
        transferParams.width=screenwidth*138/1080;
        transferParams.height=screenheight*147/1920;
        findViewById(R.id.movie_transfer).setLayoutParams(transferParams);

        ViewGroup.LayoutParams musicParams=findViewById(R.id.movie_music).getLayoutParams();
        musicParams.width=screenwidth*138/1080;
        musicParams.height=screenheight*147/1920;
        findViewById(R.id.movie_music).setLayoutParams(musicParams);

    }

    /**
     * Replaces any earlier listener. Passing null is allowed, and later clicks are then ignored.
     */
    public void setCallback(MovieBottomCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Only the four ids registered in onFinishInflate
        // reach this method.
        switch (v.getId()) {
            case R.id.movie_next:
            Log.e("mcall",""+mCallback);
                if (mCallback != null) {

                    mCallback.onNextClick();
                }
                break;
            case R.id.movie_filter:
                Log.e("mcall",""+mCallback);
                if (mCallback != null) {
                    mCallback.onFilterClick();
                } else {
                    this.setCallback(mCallback);
                    if(mCallback != null)
                        mCallback.onFilterClick();
                }
                break;
            case R.id.movie_transfer:
                Log.e("mcall",""+mCallback);
                if (mCallback != null) {
                    mCallback.onTransferClick();
                } else {
                    this.setCallback(mCallback);
                    if(mCallback != null)
                        mCallback.onTransferClick();
                }
                break;
            case R.id.movie_music:
                Log.e("mcall",""+mCallback);
                if (mCallback != null) {
                    mCallback.onMusicClick();
                }
                break;
        }
    }

    /**
     * One method for each bar button. Each is called on the UI thread from onClick.
     */
    public interface MovieBottomCallback {
        public void onNextClick();

        public void onFilterClick();

        public void onTransferClick();

        public void onMusicClick();
    }
}
