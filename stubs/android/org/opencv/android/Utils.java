// Stand-in for OpenCV's org.opencv.android.Utils: the Android module is not served on Maven Central and
// needs Android-only natives; written from this project's calls. Converts through the Bitmap's ARGB pixels.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    /** Copies an 8-bit gray, RGB or RGBA Mat into a Bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        if (bmp.getWidth() != w || bmp.getHeight() != h) {
            throw new IllegalArgumentException("Mat " + w + "x" + h + " and Bitmap " + bmp.getWidth() + "x" + bmp.getHeight() + " differ in size");
        }
        byte[] data = new byte[w * h * ch];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0, j = 0; i < pixels.length; i++, j += ch) {
            int r = data[j] & 0xff;
            int g = ch >= 3 ? data[j + 1] & 0xff : r;
            int b = ch >= 3 ? data[j + 2] & 0xff : r;
            int a = ch == 4 ? data[j + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
