// Stand-in for OpenCV's org.opencv.android.OpenCVLoader: the Android module is not served on Maven
// Central and its natives are Android-only; written from this project's calls. It loads the desktop
// natives of org.openpnp:opencv, which back org.opencv.core and org.opencv.imgproc here.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    /** Loads the OpenCV natives; false when they cannot be loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * There is no OpenCV Manager here: this loads the same natives and, on success, reports SUCCESS
     * to the callback at once.
     */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean loaded = initDebug();
        if (loaded && callback != null) {
            callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        return loaded;
    }
}
