/*
 * Gets the running Application by reflection on the framework's ActivityThread, for code that has
 * no Context. Any reflection failure, or a null result before the application exists, is rethrown
 * as IllegalStateException with the cause attached.
 */
package com.garvorix.max_library.autosize.utils;

import android.app.Application;

public class AutoSizeUtils {

    /**
     * The running Application, read from ActivityThread.currentApplication().
     */
    public static Application getApplicationByReflect() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object app = activityThread.getMethod("currentApplication").invoke(null);
            if (app == null) throw new NullPointerException("no application yet");
            return (Application) app;
        } catch (Exception e) {
            throw new IllegalStateException("u should init first", e);
        }
    }
}
