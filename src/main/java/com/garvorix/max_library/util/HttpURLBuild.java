/*
 * Sends one HTTP request per builder on the shared background pool and reports either the response
 * body or an error message through a callback that a later cancel() silences. The setters fill
 * ordered maps of headers, parameters and files, plus an optional raw body. build() wraps the
 * caller's callback and submits a task that runs request(), which chooses the URL, method, body
 * and Content-Type, writes the body and reads the reply. removeContentType, formEncode and
 * multipart shape the body, while copy and readAll move the bytes. The canceled flag and the live
 * connection are shared between the pool thread and whichever thread calls cancel().
 */
package com.garvorix.max_library.util;

import android.net.Uri;

import com.garvorix.max_library.base.GarvoRixMax;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One HTTP request, built fluently and sent by build() off the main thread.
 * The body is, in this order of choice: the raw data; multipart/form-data (with this builder's own
 * boundary) when a file is added or the caller asks for multipart; otherwise a urlencoded form.
 * For "get" the parameters go in the query. Results reach the callback on the main thread; after
 * cancel() none is delivered.
 */
public class HttpURLBuild {
    private static final String CONTENT_TYPE = "Content-Type";

    private final String url;
    private final String method;
    /**
     * Insertion order is kept, so headers are set in the order they were given. A repeated key
     * keeps its first position but takes the last value, and since setHead skips null a header
     * cannot be cleared that way.
     */
    private final Map<String, String> heads = new LinkedHashMap<>();
    /**
     * Sent in the query for GET, and otherwise as form fields or multipart parts. Values are never
     * null here, because addParameter turns null into "".
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    // File or Uri
    private final Map<String, Object> files = new LinkedHashMap<>();
    private String rawData;
    private HttpClientUtils.OnRequestCallBack callBack;
    /**
     * Written by cancel() on the caller's thread and read by the pool thread and by the wrapped
     * callback; volatile makes each read see the latest write.
     */
    private volatile boolean canceled;
    /**
     * Published by request() once the connection is opened, cleared when the task ends, and read
     * by cancel() so it can disconnect a request that is still in flight.
     */
    private volatile HttpURLConnection connection;

    public HttpURLBuild(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public HttpURLBuild setHead(String key, String value) {
        if (value != null) heads.put(key, value);
        return this;
    }

    public HttpURLBuild addParameter(String key, String value) {
        // formEncode and multipart always get a string, so addParameter("a", null) is sent as
        // "a=".
        parameters.put(key, value == null ? "" : value);
        return this;
    }

    /**
     * Each entry goes through the single-pair overload, so null values are also stored as "".
     */
    public HttpURLBuild addParameter(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            addParameter(entry.getKey(), entry.getValue());
        }
        return this;
    }

    public HttpURLBuild addFile(String key, File file) {
        files.put(key, file);
        return this;
    }

    public HttpURLBuild addFile(String key, Uri uri) {
        files.put(key, uri);
        return this;
    }

    public HttpURLBuild addRawData(String rawData) {
        // For non-GET requests raw data wins over both files and parameters; a second call
        // replaces the first.
        this.rawData = rawData;
        return this;
    }

    public HttpURLBuild setCallBack(HttpClientUtils.OnRequestCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    /**
     * Each call submits another task. The wrapped callback checks canceled again when it is
     * invoked, so a cancel() that lands after the pool thread's own check still suppresses the
     * result. It also reads callBack at delivery time, so a callback set after build() is still
     * used.
     */
    public HttpURLBuild build() {
        final HttpClientUtils.OnRequestCallBackBase base = new HttpClientUtils.OnRequestCallBackBase(
                new HttpClientUtils.OnRequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        if (!canceled && callBack != null) callBack.onSuccess(json);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (!canceled && callBack != null) callBack.onError(errorMsg);
                    }
                });
        ThreadPoolService.newTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = request();
                    if (!canceled) base.onSuccess(body);
                } catch (Exception e) {
                    // An exception without a message, such as a bare NullPointerException, is
                    // reported by its toString() instead.
                    if (!canceled) base.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    // Clears the field so that a later cancel() does not disconnect a request that
                    // has already finished.
                    connection = null;
                }
            }
        });
        return this;
    }

    public void cancel() {
        // The flag is set before the disconnect. If request() has not yet published its
        // connection, the check right after publishing sees the flag and stops; otherwise the
        // disconnect makes the blocking I/O fail, and that failure is then not reported.
        canceled = true;
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }

    private String request() throws IOException {
        // Only a case-insensitive "get" is sent as GET; any other method string, for example
        // "put", is sent as POST.
        boolean get = "get".equalsIgnoreCase(method);
        String requestUrl = url;
        if (get && !parameters.isEmpty()) {
            requestUrl += (url.contains("?") ? "&" : "?") + formEncode();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
        // The connection is published before the canceled check. A cancel() that ran earlier is
        // caught by the check, and one that runs later finds the connection to disconnect.
        connection = conn;
        if (canceled) throw new IOException("canceled");
        // Both values are in milliseconds: 30 s to connect and 60 s between reads.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod(get ? "GET" : "POST");

        byte[] body = null;
        String contentType = null;
        if (!get) {
            // The caller's Content-Type is taken out of heads for non-GET requests only. This
            // keeps the header loop from sending it, so the chosen type is set once below.
            String callerType = removeContentType();
            if (rawData != null) {
                body = rawData.getBytes(StandardCharsets.UTF_8);
                // Raw data is sent with the caller's type exactly as given; without one, no
                // Content-Type is set here.
                contentType = callerType;
            } else if (!files.isEmpty() || (callerType != null && callerType.toLowerCase().startsWith("multipart"))) {
                // The dashes are stripped from a random UUID, which appends 32 hex characters and
                // makes it unlikely the boundary occurs inside a part.
                String boundary = "----HttpURLBuild" + UUID.randomUUID().toString().replace("-", "");
                body = multipart(boundary);
                contentType = "multipart/form-data; boundary=" + boundary;
            } else {
                // With no parameters the body is empty, and a zero-length body is still written.
                body = formEncode().getBytes(StandardCharsets.UTF_8);
                contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            }
        }
        for (Map.Entry<String, String> entry : heads.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        // Set after the caller's headers, so the chosen type is the one sent.
        if (contentType != null) conn.setRequestProperty(CONTENT_TYPE, contentType);
        if (body != null) {
            conn.setDoOutput(true);
            // The whole body is already in memory, so its exact length is known and is sent as a
            // fixed Content-Length instead of being streamed in chunks.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }

        // The first call that needs the reply, which completes the exchange.
        int code = conn.getResponseCode();
        // Only 2xx replies return a body. Any other code becomes an IOException such as "HTTP 404:
        // not found", whose message build() passes to onError.
        if (code >= 200 && code < 300) {
            return readAll(conn.getInputStream());
        }
        // The error stream may be null when the reply carries no body; in that case the message is
        // just "HTTP" and the code.
        InputStream error = conn.getErrorStream();
        String errorBody = error == null ? "" : readAll(error);
        throw new IOException("HTTP " + code + (errorBody.isEmpty() ? "" : ": " + errorBody));
    }

    /**
     * Takes any Content-Type the caller set out of the headers and returns it.
     */
    private String removeContentType() {
        String type = null;
        Iterator<Map.Entry<String, String>> it = heads.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // The match ignores case, so "content-type" is also taken. If several keys differ only
            // in case, all are removed and the last in order gives the value.
            if (CONTENT_TYPE.equalsIgnoreCase(entry.getKey())) {
                type = entry.getValue();
                it.remove();
            }
        }
        return type;
    }

    private String formEncode() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            // Keys and values are percent-encoded as UTF-8 form data, where a space becomes "+",
            // so "a b"="x&y" is sent as "a+b=x%26y".
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private byte[] multipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Parameter values are written as UTF-8 text without any escaping.
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n");
        }
        for (Map.Entry<String, Object> entry : files.entrySet()) {
            String fileName;
            InputStream in;
            // Only the File and Uri overloads of addFile fill this map, so anything that is not a
            // File is a Uri.
            if (entry.getValue() instanceof File) {
                File file = (File) entry.getValue();
                fileName = file.getName();
                in = new FileInputStream(file);
            } else {
                Uri uri = (Uri) entry.getValue();
                // A Uri without a last path segment is sent with the name "file".
                fileName = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
                in = GarvoRixMax.INSTANCE.getApplication().getContentResolver().openInputStream(uri);
                // ContentResolver.openInputStream can return null, and that case is turned into an
                // I/O error here.
                if (in == null) throw new IOException("cannot read " + uri);
            }
            // The type is guessed from the file name, so "a.jpg" gives image/jpeg and an unknown
            // extension falls back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(fileName);
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + fileName + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            // Each file part ends with CRLF before the next boundary line.
            write(out, "\r\n");
        }
        // The closing delimiter carries a trailing "--" and ends the body.
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Moves data in 8 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The reply is always decoded as UTF-8, whatever charset the server declares.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
