package com.Dranetra.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a copy of a bitmap with a box filter run across rows and then columns.
 */
public class BlurImageProcessor {

    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        if (source == null)
            return null;
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || bitmap == null)
            return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, out, w, h, 1, w, radius);
        blurLines(out, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one line; lines of the given
     * length follow each other lineStep apart, and pixels along a line lie step apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                int p = in[start + i * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
                int drop = i - radius;
                if (drop >= 0) {
                    int p = in[start + drop * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                int add = i + radius + 1;
                if (add < length) {
                    int p = in[start + add * step];
                    a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }
}
