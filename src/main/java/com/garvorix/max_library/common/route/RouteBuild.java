/*
 * Builds an Intent for a target Activity class by chaining extras, then starts it. navigation
 * checks that there is a context and adds the new-task flag when that context is not an Activity.
 * It then starts the Activity on the main thread, posting to a main-looper Handler when called
 * from any other thread.
 */
package com.garvorix.max_library.common.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class RouteBuild {

    private Context context;
    /**
     * Replaced by the constructor. Extras go into the Intent itself, and bundle is passed to
     * startActivity as its options argument.
     */
    Intent intent = new Intent();
    Handler mHandler = null;
    Bundle bundle;

    public RouteBuild(Context context, Class tClass) {
        this.context = context;
        intent = new Intent(context, tClass);
        mHandler = new Handler(Looper.getMainLooper());
        bundle = new Bundle();
    }

    public RouteBuild putString(String key, String value) {
        this.intent.putExtra(key, value);
        return this;
    }

    public RouteBuild putInt(String key, int value) {
        this.intent.putExtra(key, value);
        return this;
    }

    public RouteBuild putBoolean(String key, boolean value) {
        this.intent.putExtra(key, value);
        return this;
    }

    public void navigation(Context context) {
        // The given context replaces the one from the constructor for this and any later
        // navigation() call.
        this.context = context;
        navigation();
    }

    public void navigation() {
        if (context == null) {
            Log.e("RouteBuild", "请先初始化context");
            return;
        }

        if (!(context instanceof Activity)) {
            // Starting an Activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK. setFlags replaces any flags set earlier.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                ActivityCompat.startActivity(context, intent, bundle);
            }
        });
    }

    /**
     * run in the main thread
     */
    private void runInMainThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(runnable);
            return;
        }
        runnable.run();
    }
}
