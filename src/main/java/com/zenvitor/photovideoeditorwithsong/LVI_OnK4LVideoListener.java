package com.zenvitor.photovideoeditorwithsong;

/**
 * Callback interface with a single method, invoked once a video is prepared.
 */
public interface LVI_OnK4LVideoListener {
    /**
     * Called when the video is prepared
     */
    void onVideoPrepared();
}
