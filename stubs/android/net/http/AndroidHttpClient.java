// Stand-in for android.net.http.AndroidHttpClient (left out of the Android SDK since API 23; not served by Maven Central): runs an Apache HttpClient request over HttpURLConnection with the given user agent; gzip helpers.
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class AndroidHttpClient {

    private final String userAgent;
    private HttpURLConnection connection;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }

    /** The entity's content, inflated when it is gzip-encoded. */
    public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
        InputStream responseStream = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (responseStream == null || encoding == null || !encoding.getValue().contains("gzip")) {
            return responseStream;
        }
        return new GZIPInputStream(responseStream);
    }

    @SuppressWarnings("deprecation")
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection.setRequestMethod(request.getMethod());
        connection.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(request.getParams()));
        connection.setReadTimeout(HttpConnectionParams.getSoTimeout(request.getParams()));
        connection.setRequestProperty("User-Agent", userAgent);
        for (Header header : request.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        // Only the method, timeouts and headers are copied, so the entity of an enclosing request
        // is never sent, whereas the library client, running on Apache HttpClient, writes it.
        int status = connection.getResponseCode();
        // The protocol version is fixed at HTTP/1.1 here rather than taken from the server's
        // status line.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
            if (field.getKey() != null) {
                for (String value : field.getValue()) {
                    response.addHeader(field.getKey(), value);
                }
            }
        }
        InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (body != null) {
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(body);
            entity.setContentLength(connection.getContentLengthLong());
            entity.setContentType(connection.getContentType());
            entity.setContentEncoding(connection.getContentEncoding());
            response.setEntity(entity);
        }
        return response;
    }

    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
