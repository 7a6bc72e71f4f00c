/*
 * Rescales each activity's display density so that a fixed number of dp spans the screen's shorter
 * side, or its longer side for activities that ask for height. init reads the design width from
 * the application's manifest meta-data. It then registers lifecycle callbacks that run adapt
 * whenever an activity is created or started. adapt chooses the target size, measures the screen
 * in real or app pixels as useDeviceSize says, and writes one density to both the activity's and
 * the application's DisplayMetrics. The fields are read on every adapt call, so setLog and
 * setUseDeviceSize take effect from the next activity start.
 */
package com.garvorix.max_library.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garvorix.max_library.autosize.internal.CustomAdapt;

/**
 * 屏幕适配: every activity gets a density that makes the design width (manifest meta-data
 * design_width_in_dp, 360 by default) fill the screen width; an activity implementing
 * CustomAdapt gives its own size and whether it is a width or a height.
 */
public class AutoSizeConfig {
    private static final String KEY_DESIGN_WIDTH = "design_width_in_dp";
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a half-built
     * instance; the inner null check makes sure only one instance is ever created.
     */
    private static volatile AutoSizeConfig sInstance;

    private boolean log;
    private boolean useDeviceSize = true;
    private int designWidthInDp = 360;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) sInstance = new AutoSizeConfig();
            }
        }
        return sInstance;
    }

    public AutoSizeConfig setLog(boolean log) {
        this.log = log;
        return this;
    }

    public boolean isUseDeviceSize() {
        return useDeviceSize;
    }

    /**
     * true: the screen size includes the system bars; false: only the app's display area.
     */
    public void setUseDeviceSize(boolean useDeviceSize) {
        this.useDeviceSize = useDeviceSize;
    }

    public AutoSizeConfig init(final Application application) {
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // When the key is absent, getInt returns the current value, so the 360 default stays.
            if (metaData != null) designWidthInDp = metaData.getInt(KEY_DESIGN_WIDTH, designWidthInDp);
        } catch (PackageManager.NameNotFoundException e) {
            // If package info can't be read, the default width stays and the callbacks below are
            // still registered.
            e.printStackTrace();
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity, application);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // adapt runs again on start because every adapt also overwrites the application's
                // metrics, which another activity may have changed while this one was in the
                // background.
                adapt(activity, application);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        return this;
    }

    private void adapt(Activity activity, Application application) {
        boolean baseOnWidth = true;
        float sizeInDp = designWidthInDp;
        if (activity instanceof CustomAdapt) {
            baseOnWidth = ((CustomAdapt) activity).isBaseOnWidth();
            sizeInDp = ((CustomAdapt) activity).getSizeInDp();
        }
        DisplayMetrics screen = new DisplayMetrics();
        if (useDeviceSize) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        } else {
            screen.setTo(application.getResources().getDisplayMetrics());
        }
        // The width case uses the shorter side, so the design width maps to the short edge in
        // either orientation. Example: a 1080x2340 screen with width 360 gives 1080 / 360 =
        // density 3.0.
        int screenPx = baseOnWidth ? Math.min(screen.widthPixels, screen.heightPixels)
                : Math.max(screen.widthPixels, screen.heightPixels);
        // A zero or negative size would give an infinite or negative density, so such a call
        // leaves the metrics untouched.
        if (sizeInDp <= 0 || screenPx <= 0) return;
        float density = screenPx / sizeInDp;
        // Keeps the user's font scale.
        DisplayMetrics system = android.content.res.Resources.getSystem().getDisplayMetrics();
        // The system's scaledDensity divided by its density is the user's font scale. Example: a
        // font scale of 1.15 with density 3.0 gives scaledDensity 3.45.
        float scaledDensity = density * (system.scaledDensity / system.density);
        setDensity(activity.getResources().getDisplayMetrics(), density, scaledDensity);
        // The application's metrics get the same values, so resources read through the application
        // context use the same density as the activity.
        setDensity(application.getResources().getDisplayMetrics(), density, scaledDensity);
        if (log) {
            Log.d("AutoSize", activity.getClass().getName() + " density=" + density + " (" + screenPx + "px / " + sizeInDp + "dp)");
        }
    }

    private static void setDensity(DisplayMetrics metrics, float density, float scaledDensity) {
        metrics.density = density;
        // DENSITY_DEFAULT is 160, so density 3.0 gives densityDpi 480; fractions are cut off by
        // the int cast.
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = scaledDensity;
    }
}
