/*
 * Both methods receive the target object and the Activity passed in with it.
 */
package com.garvorix.max_library.autosize;

import android.app.Activity;

/**
 * 屏幕适配的回调, 在页面适配之前和之后被调用
 */
public interface onAdaptListener  {

    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
