package com.lf.blur_image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Builds the slideshow frames: a picture fitted whole over a blurred, cropped copy of itself.
 */
public class LVI_apply_blur {
    // Decoded photos are sampled down until their longer side is at most this many pixels.
    static final int MAX_SIDE = 1920;
    // The background is blurred at 1/BLUR_SCALE of the frame size, then drawn back up.
    static final int BLUR_SCALE = 8;
    static final int BLUR_RADIUS = 10;

    /**
     * Decodes the image at path, sampled down by a power of two so a large photo fits in memory,
     * and turned upright as its EXIF orientation says. Returns null when the file cannot be
     * decoded.
     */
    public static Bitmap checkBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
        }
        if (bitmap != null && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }
        return bitmap;
    }

    /**
     * Scales source to cover newWidth x newHeight and crops the centre.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }

    /**
     * Returns a new width x height frame: bmp blurred as the background and the whole of b fitted
     * inside, centred on top, scaled by scale and turned by rotation degrees. Both inputs are left
     * to the caller.
     */
    public static Bitmap ConvertSameSize(Bitmap b, Bitmap bmp, int width, int height, float scale, float rotation) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, width / BLUR_SCALE), Math.max(1, height / BLUR_SCALE), true);
        Bitmap blurred = blur(small, BLUR_RADIUS);
        small.recycle();
        canvas.drawBitmap(blurred, null, new RectF(0, 0, width, height), paint);
        blurred.recycle();

        float fit = Math.min((float) width / b.getWidth(), (float) height / b.getHeight()) * scale;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-b.getWidth() / 2f, -b.getHeight() / 2f);
        matrix.postScale(fit, fit);
        matrix.postRotate(rotation);
        matrix.postTranslate(width / 2f, height / 2f);
        canvas.drawBitmap(b, matrix, paint);
        return result;
    }

    /**
     * Three passes of a box blur each way, close to a gaussian blur. Returns a new bitmap.
     */
    static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    // Averages each pixel with radius neighbours on each side along rows or columns, repeating the
    // edge pixels past the border.
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int r = 0, g = 0, bl = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + Math.min(Math.max(k, 0), length - 1) * step];
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                bl += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = 0xff000000 | (r / div) << 16 | (g / div) << 8 | (bl / div);
                int add = in[start + Math.min(i + radius + 1, length - 1) * step];
                int remove = in[start + Math.max(i - radius, 0) * step];
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                bl += (add & 0xff) - (remove & 0xff);
            }
        }
    }
}
