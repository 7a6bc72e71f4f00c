/*
 * Hands out request builders tagged with an HTTP method name and delivers request results to a
 * caller's OnRequestCallBack on the main thread. OnRequestCallBackBase wraps that callback, and
 * its onSuccess and onError switch threads through runInMainThread, which uses one static Handler
 * bound to the main looper.
 */
package com.garvorix.max_library.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * 网络请求工具类
 */

public class HttpClientUtils {
    private final static String TAG = "HttpClientUtils";

    public HttpURLBuild post(final String requestUrl) {
        return new HttpURLBuild(requestUrl, "post");
    }

    public HttpURLBuild get(String requestUrl) {
        return new HttpURLBuild(requestUrl, "get");

    }


    public static class OnRequestCallBackBase {

        public OnRequestCallBack onRequestCallBack;

        public OnRequestCallBackBase(OnRequestCallBack onRequestCallBack) {
            this.onRequestCallBack = onRequestCallBack;
        }

        public void onSuccess(final String json) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    // Empty, null and the literal text null all become a fixed JSON object with a
                    // single empty key, so the wrapped onSuccess never receives blank input.
                    if (TextUtils.isEmpty(json) || TextUtils.equals(json, "null")) {
                        onRequestCallBack.onSuccess("{\"empty\":\"成功数据为空\"}");
                    } else {
                        onRequestCallBack.onSuccess(json);
                    }
                }
            });

        }

        public void onError(final String errorMsg) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    onRequestCallBack.onError(errorMsg);
                }
            });

        }
    }

    public interface OnRequestCallBack {
        void onSuccess(String json);

        void onError(String errorMsg);
    }

    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Compares threads rather than loopers: on the main thread the runnable runs inline before the
     * caller returns, and on any other thread it is queued and runs later.
     */
    private static void runInMainThread(Runnable runnable) {
        // 如果不在主线程中，就切换到主线程执行
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(runnable);
        } else { // 如果已经在主线程，就直接执行
            runnable.run();
        }
    }
}
