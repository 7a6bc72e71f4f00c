/*
 * Callbacks that report a download's start, integer progress, finished file path and failure
 * message.
 */
package com.garvorix.max_library.interfaces.inside;

public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String errorInfo);
}
