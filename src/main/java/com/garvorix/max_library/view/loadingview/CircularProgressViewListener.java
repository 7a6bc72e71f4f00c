package com.garvorix.max_library.view.loadingview;

/**
 * Receives progress changes and their end, animation resets, and switches between determinate and
 * indeterminate mode.
 */
public interface CircularProgressViewListener {
    void onProgressUpdate(float percentOfTotalProgress);

    void onProgressUpdateEnd(float percentOfTotalProgress);

    void onAnimationReset();

    void onModeChanged(boolean determinateMode);
}
