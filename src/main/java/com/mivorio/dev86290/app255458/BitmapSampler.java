/*
 * Picks a power-of-two sample size for decoding an image, using the static texture limits and
 * falling back to 1024 when a limit is zero or negative.
 */
package com.mivorio.dev86290.app255458;

import android.graphics.BitmapFactory;

public final class BitmapSampler {
    static int maxTextureWidth;
    static int maxTextureHeight;

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
        int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;
        String string = "requested max: 1024 x 1024\r\nmax texture size: " + maxWidth + " x " + maxHeight;
        if (1024 > maxWidth) {
            reqWidth = maxWidth;
        }
        if (1024 <= maxHeight) {
            maxHeight = reqHeight;
        }
        string = "image is: " + width + " x " + height;
        int sampleSize = 1;
        // Doubles until both divided dimensions fit the bounds; e.g. a 3000 x 2000 image against
        // 1024 x 1024 bounds tries 1, 2 and 4, and returns 4 (750 x 500).
        while (height / sampleSize > maxHeight || width / sampleSize > reqWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
