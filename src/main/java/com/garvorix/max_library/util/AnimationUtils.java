/*
 * Starts a scan-line animation that loops at constant speed and returns it so the caller can
 * cancel it.
 */
package com.garvorix.max_library.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    /**
     * Moves the view (a scan line) from the top to the bottom of its parent in duration ms,
     * over and over, until the returned animation is cancelled.
     */
    public static Animation startScanAnimation(View view, long duration) {
        // Y runs from 0 to 1 of the parent's height while X stays put; a parent 800 px tall moves
        // the view 800 px down per cycle.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f);
        animation.setDuration(duration);
        // The linear interpolator keeps the speed constant instead of easing at the ends.
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        // RESTART jumps back to the top after each pass instead of running in reverse.
        animation.setRepeatMode(Animation.RESTART);
        view.startAnimation(animation);
        return animation;
    }
}
