// A small working replacement of xUtils 2 for this project: HTTP on HttpURLConnection in worker threads, callbacks on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs each request on a cached pool of daemon threads over HttpURLConnection and posts onStart,
 * onLoading, onSuccess and onFailure to the main looper. A status of 300 or more fails with that
 * code, and a 416 answer to a resume request counts as a finished download. send and download
 * return nothing, whereas in xUtils 2 they return an HttpHandler that can cancel the request.
 */
public class HttpUtils {

    private static final int TIMEOUT_MILLIS = 15 * 1000;
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^;\"]+)", Pattern.CASE_INSENSITIVE);

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    /** Responses are never cached here, so every request reaches the server; the expiry has nothing to act on. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    /** As configCurrentHttpCacheExpiry: no response cache is kept. */
    public HttpUtils configDefaultHttpCacheExpiry(long expiryMillis) {
        return this;
    }

    /** Sends the request; onSuccess gets the response body as a String, decoded by the response's charset. */
    public void send(final HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        execute(method, url, params, null, false, false, callBack);
    }

    /**
     * GETs url into the file target. autoResume asks for the rest of a partly written file;
     * autoRename renames it to the name in the response's Content-Disposition. onSuccess gets the file.
     */
    public void download(String url, String target, boolean autoResume, boolean autoRename,
                         RequestCallBack<File> callBack) {
        execute(HttpMethod.GET, url, null, new File(target), autoResume, autoRename, callBack);
    }

    private <T> void execute(final HttpMethod method, final String url, final RequestParams params,
                             final File target, final boolean autoResume, final boolean autoRename,
                             final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(params == null ? url : params.buildUrl(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MILLIS);
                    conn.setReadTimeout(TIMEOUT_MILLIS);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        params.applyHeaders(conn);
                    }
                    long resumeFrom = autoResume && target.isFile() ? target.length() : 0;
                    if (resumeFrom > 0) {
                        conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
                    }
                    if (method != HttpMethod.GET) {
                        // The whole body is written in one step, so onLoading reports the upload
                        // only once, after it is written, with isUploading true, whereas xUtils 2
                        // reports upload progress while the body is being sent.
                        writeBody(conn, params, main, callBack);
                    }
                    int status = conn.getResponseCode();
                    String reason = conn.getResponseMessage();
                    Object result;
                    if (status == 416 && resumeFrom > 0) {
                        // The file already holds the whole resource.
                        result = target;
                    } else if (status >= 300) {
                        throw new HttpException(status, reason);
                    } else if (target == null) {
                        result = readString(conn, params == null ? "UTF-8" : params.getCharset());
                    } else {
                        result = readFile(conn, target, status == HttpURLConnection.HTTP_PARTIAL ? resumeFrom : 0, autoRename, main, callBack);
                    }
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) result, status, reason);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (Exception e) {
                    final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                    final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(error, msg);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params, Handler main,
                                  final RequestCallBack<?> callBack) throws IOException {
        final byte[] body = params == null ? null : params.buildBody();
        String type = params == null ? null : params.getBodyContentType();
        if (body != null && type != null && conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
        int length = body == null ? 0 : body.length;
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(length);
        OutputStream out = conn.getOutputStream();
        try {
            if (body != null) {
                out.write(body);
            }
        } finally {
            out.close();
        }
        if (length > 0) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onLoading(body.length, body.length, true);
                }
            });
        }
    }

    private static String readString(HttpURLConnection conn, String defaultCharset) throws IOException {
        String charset = defaultCharset;
        String type = conn.getContentType();
        if (type != null) {
            Matcher m = CHARSET.matcher(type);
            if (m.find()) {
                charset = m.group(1);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString(charset);
    }

    private static File readFile(HttpURLConnection conn, File target, long offset, boolean autoRename,
                                 Handler main, final RequestCallBack<?> callBack) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long length = conn.getContentLengthLong();
        final long total = length < 0 ? -1 : offset + length;
        long current = offset;
        long lastReport = 0;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target, offset > 0);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                current += n;
                long now = System.nanoTime() / 1000000;
                if (now - lastReport >= 300) {
                    lastReport = now;
                    postLoading(main, callBack, total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        postLoading(main, callBack, total < 0 ? current : total, current);
        String disposition = conn.getHeaderField("Content-Disposition");
        if (autoRename && disposition != null) {
            Matcher m = FILENAME.matcher(disposition);
            if (m.find()) {
                File renamed = new File(dir, new File(m.group(1).trim()).getName());
                if (!renamed.equals(target.getAbsoluteFile()) && target.renameTo(renamed)) {
                    return renamed;
                }
            }
        }
        return target;
    }

    private static void postLoading(Handler main, final RequestCallBack<?> callBack, final long total,
                                    final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }
}
