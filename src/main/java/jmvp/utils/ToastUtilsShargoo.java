/*
 * Shows short toasts through the application context, so the toast holds no reference to a passed
 * activity; show is an alias of Toast.
 */
package jmvp.utils;

import android.content.Context;

/**
 * Short toasts; a null context or message shows nothing.
 */
public class ToastUtilsShargoo {

    public static void Toast(Context context, String msg) {
        if (context == null || msg == null) return;
        android.widget.Toast.makeText(context.getApplicationContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String msg) {
        Toast(context, msg);
    }
}
