package com.lf.alphamovie;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.TextureView;

public class LVI_AlphaMovieView extends TextureView {
    public LVI_AlphaMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLooping(boolean looping) {
    }

    public void setVideoFromUri(Context context, Uri uri) {
    }

    public void start() {
    }

    public void pause() {
    }

    public boolean isPlaying() {
        return false;
    }
}
