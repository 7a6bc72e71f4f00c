/*
 * Downloads a URL's body into a file while blocking the calling thread, and reports through
 * DownloadListener. onStart comes first, then any onProgress calls, then exactly one of onFinish
 * or onFail.
 */
package com.garvorix.max_library.util;

import com.garvorix.max_library.interfaces.inside.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on the calling thread (callers run it in the background).
 */
public class DownloadHttpUtils {

    /**
     * Saves url to filePath, reporting the percent done while the size is known, then onFinish
     * with filePath, or onFail with a message (and no file left behind).
     */
    public static void downloadFile(String url, String filePath, DownloadListener listener) {
        listener.onStart();
        File file = new File(filePath);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 30 s to connect and 60 s of silence between reads before failing with an
            // exception.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            int code = conn.getResponseCode();
            // Non-2xx answers fail before the file is opened, so any file already at filePath is
            // left as it was.
            if (code < 200 || code >= 300) {
                listener.onFail("HTTP " + code);
                return;
            }
            // This is -1 when the server sends no length, which turns progress reporting off.
            long total = conn.getContentLengthLong();
            File parent = file.getParentFile();
            // If the directories can't be made, the FileOutputStream below throws and the catch
            // reports the failure.
            if (parent != null && !parent.exists()) parent.mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Long arithmetic avoids overflow on large files: 4096 of 10000 bytes
                        // gives 40. Only changes are reported, so a known-length download makes at
                        // most 101 calls.
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
            } finally {
                // Runs even when a read or write throws, before the outer catch deletes the file.
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Removes the partly written file so that no truncated copy is left behind.
            file.delete();
            listener.onFail(e.getMessage() != null ? e.getMessage() : e.toString());
            return;
        } finally {
            // Runs on every path, including the early return after a bad status code.
            if (conn != null) conn.disconnect();
        }
        // Reached only when the whole body was copied without an exception.
        listener.onFinish(file.getAbsolutePath());
    }
}
