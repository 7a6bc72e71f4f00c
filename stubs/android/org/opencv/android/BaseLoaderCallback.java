// Stand-in for OpenCV's org.opencv.android.BaseLoaderCallback: the Android module is not served on
// Maven Central and needs Android-only natives; written from this project's calls.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    /**
     * The context is ignored here; OpenCV's class keeps it and, for failure statuses, shows an
     * error dialog that finishes the activity, which this stub never does.
     */
    public BaseLoaderCallback(Context appContext) {
    }

    /** Subclasses act on SUCCESS; the stand-in loader reports nothing else. */
    @Override
    public void onManagerConnected(int status) {
    }
}
