// Stand-in for OpenCV's org.opencv.android.LoaderCallbackInterface: the Android module is not served on
// Maven Central and needs Android-only natives; written from this project's calls.
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
