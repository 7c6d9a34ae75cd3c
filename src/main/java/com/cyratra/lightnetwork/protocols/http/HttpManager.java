/*
 * Runs GET and POST requests on a small thread pool with HttpURLConnection and hands the result
 * to the caller's NetworkResponse on that pool thread: HttpResponse for a 2xx answer, HttpError
 * for any other code or an I/O failure. A null callback means fire and forget.
 */
package com.cyratra.lightnetwork.protocols.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    /**
     * Applies to connecting and to reading, so a stalled request fails after about 15 seconds in
     * either phase.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Four worker threads; further requests wait in the pool's queue, and callbacks run on these
     * threads, so a slow callback holds one.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    public interface NetworkResponse {
        void onResponse(HttpResponse response);

        void onError(HttpError error);
    }

    /**
     * Plain GET without headers or query parameters.
     */
    public void get(String url, NetworkResponse networkResponse) {
        get(url, null, null, null, networkResponse);
    }

    /**
     * GET with extra request headers; queryParameters are appended to the url.
     */
    public void get(String url, Map<String, String> headers, Map<String, String> queryParameters, Object tag, NetworkResponse networkResponse) {
        if (queryParameters != null && !queryParameters.isEmpty()) {
            com.cyratra.lightnetwork.url_components.MutableUrl mutableUrl = new com.cyratra.lightnetwork.url_components.MutableUrl(url);
            for (Map.Entry<String, String> e : queryParameters.entrySet()) {
                mutableUrl.addQueryParameter(new com.cyratra.lightnetwork.url_components.UrlParameter(e.getKey(), e.getValue()));
            }
            url = mutableUrl.getUrl();
        }
        request("GET", url, headers, null, networkResponse);
    }

    /**
     * Same plain GET; the image bytes arrive in HttpResponse.mMessageAsBytes.
     */
    public void getBitmap(String url, NetworkResponse networkResponse) {
        request("GET", url, null, null, networkResponse);
    }

    public void post(String url, JSONObject body) {
        post(url, body, null);
    }

    public void post(String url, JSONObject body, NetworkResponse networkResponse) {
        // The body is sent as JSON text; a null body sends a POST with no body.
        request("POST", url, null, body == null ? null : body.toString(), networkResponse);
    }

    /**
     * All work, including opening the connection, happens on a pool thread; the caller returns at
     * once.
     */
    private void request(final String method, final String url, final Map<String, String> headers, final String body, final NetworkResponse networkResponse) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // Set just before the callback runs, so an exception thrown by the callback itself
                // is not reported again as an error.
                boolean delivered = false;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        try (OutputStream os = connection.getOutputStream()) {
                            os.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = connection.getResponseCode();
                    // Codes 400 and up read the error stream, which may be null; readAll then
                    // gives an empty body.
                    InputStream is = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    byte[] bytes = readAll(is);
                    // Without a callback the response is read and dropped.
                    if (networkResponse == null) return;
                    delivered = true;
                    // Only 2xx counts as success; any other code, such as 404, goes to onError
                    // with the body text as the message.
                    if (code >= 200 && code < 300) {
                        networkResponse.onResponse(new HttpResponse(code, bytes));
                    } else {
                        networkResponse.onError(new HttpError(code, new String(bytes, StandardCharsets.UTF_8)));
                    }
                } catch (Exception e) {
                    // Malformed urls, timeouts and read failures arrive here and become an
                    // HttpError with code -1 and the exception text.
                    if (networkResponse != null && !delivered) networkResponse.onError(new HttpError(e.toString()));
                } finally {
                    // Runs on every path, including the early return when there is no callback.
                    if (connection != null) connection.disconnect();
                }
            }
        });
    }

    /**
     * Collects the whole stream in 8 KB chunks and closes it; a null stream yields an empty array.
     */
    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (is == null) return out.toByteArray();
        try (InputStream in = is) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
