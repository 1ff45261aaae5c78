package com.lf.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lf.filter.helper.LVI_MagicFilterType;

/**
 * What the filter screen shares with its view: the video, its frame interval and the chosen
 * filter. The filter starts at the strip's first entry, the one that LVI_FilterAdapter marks.
 */
public class LVI_ConfigUtils {
    private static LVI_ConfigUtils instance;

    private String mVideoPath;
    private int mFrameInterval;
    private LVI_MagicFilterType mMagicFilterType = LVI_MagicFilterType.IFAmaroFilter;

    public static synchronized LVI_ConfigUtils getInstance() {
        if (instance == null) {
            instance = new LVI_ConfigUtils();
        }
        return instance;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public String getVideoPath() {
        return mVideoPath;
    }

    /** The format of the video's first video track; null when it has none or cannot be read. */
    public MediaFormat getMediaFormat() {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mVideoPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return format;
                }
            }
        } catch (Exception e) {
            // An unreadable or missing file has no format.
        } finally {
            extractor.release();
        }
        return null;
    }

    /** Milliseconds between two frames of the video. */
    public void setFrameInterval(int frameInterval) {
        mFrameInterval = frameInterval;
    }

    public LVI_MagicFilterType getMagicFilterType() {
        return mMagicFilterType;
    }

    public void setMagicFilterType(LVI_MagicFilterType type) {
        mMagicFilterType = type;
    }
}
