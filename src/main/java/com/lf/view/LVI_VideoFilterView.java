package com.lf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lf.filter.helper.LVI_MagicFilterType;

public class LVI_VideoFilterView extends FrameLayout {
    public LVI_VideoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSaveProgress(OnSaveProgress onSaveProgress) {
    }

    public LVI_VideoFilterView getMovieRender() {
        return this;
    }

    public void setFilter(LVI_MagicFilterType type) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void startRecord() {
    }

    public void stopRecord() {
    }

    public interface OnSaveProgress {
        void onProgress(int percentage);
    }
}
