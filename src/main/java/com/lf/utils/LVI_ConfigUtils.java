package com.lf.utils;

import android.media.MediaFormat;

import com.lf.filter.helper.LVI_MagicFilterType;

public class LVI_ConfigUtils {
    private static LVI_ConfigUtils instance;

    public static synchronized LVI_ConfigUtils getInstance() {
        if (instance == null) {
            instance = new LVI_ConfigUtils();
        }
        return instance;
    }

    public void setVideoPath(String path) {
    }

    public MediaFormat getMediaFormat() {
        return null;
    }

    public void setFrameInterval(int frameInterval) {
    }

    public LVI_MagicFilterType getMagicFilterType() {
        return LVI_MagicFilterType.NONE;
    }
}
