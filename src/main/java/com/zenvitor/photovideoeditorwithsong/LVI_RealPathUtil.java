package com.zenvitor.photovideoeditorwithsong;

import android.content.Context;
import android.net.Uri;

public class LVI_RealPathUtil {
    public static String getRealPath(Context context, Uri uri) {
        return null;
    }
}
