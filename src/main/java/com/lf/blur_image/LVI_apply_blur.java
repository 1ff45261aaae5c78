package com.lf.blur_image;

import android.graphics.Bitmap;

public class LVI_apply_blur {
    public static Bitmap checkBitmap(String path) {
        return null;
    }

    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        return null;
    }

    public static Bitmap ConvetrSameSize(Bitmap b, Bitmap bmp, int width, int height, float scale, float rotation) {
        return null;
    }
}
