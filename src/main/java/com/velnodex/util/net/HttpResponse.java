package com.velnodex.util.net;

import android.text.TextUtils;

import com.velnodex.util.Constant;
import com.velnodex.util.Constant.ResponseErrorCode;
import com.velnodex.util.ConversionUtils;
import com.velnodex.util.YoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

/**
 * Status, headers and body of a fetched URL, which can be written back to a proxy client as an
 * HTTP/1.1 response.
 */
public class HttpResponse {
    /**
     * used to update response headers before returning them back to client
     */
    private final static Set<String> REMOVE_RESPONSE_HEADERS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    static {
        REMOVE_RESPONSE_HEADERS.add("Transfer-Encoding");
    }
    /**
     * error code from a failed request
     */
    private ResponseErrorCode mError;
    /**
     * HTTP response status
     */
    private int mStatus;
    /**
     * HTTP response status message
     */
    private String mStatusMessage;
    /**
     * HTTP response header map which holds the response header information
     */
    private Map mHeaderMap;

    /**
     * literal byte content of the message body
     */
    private byte[] mContent;

    /**
     * Stream carrying the response body
     */
    private InputStream mResponseStream;

    /**
     * The url where the final redirect was made
     */

    private String mRedirectUrl;

    /**
     * This form leaves the header map null. getHeader then returns null, but setContent expects a
     * map.
     */
    public HttpResponse(int responseCode, String message) {
        mError = ResponseErrorCode.NONE;
        mStatus = responseCode;
        mStatusMessage = message;
    }

    HttpResponse(ResponseErrorCode code, int responseCode, String message) {
        this(responseCode, message);
        this.setErrorCode(code);
    }

    HttpResponse(Map headerMap, int responseCode, String message) {
        this(responseCode, message);

        // Keys are case-insensitive, so lookups like "Content-Encoding" match whatever case the
        // server sent. Values are lists of strings. A null key is skipped because this comparator
        // throws on null.
        mHeaderMap = new TreeMap(String.CASE_INSENSITIVE_ORDER );
        for (Object next : headerMap.entrySet()) {
            Map.Entry entry = (Map.Entry) next;

            if (entry.getKey() != null) {
                mHeaderMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    HttpResponse(Map headerMap, InputStream stream, int responseCode, String message) {
        this(headerMap, responseCode, message);

        List values = this.getHeader("Content-Encoding");

        if (values != null) {
            // Only the first Content-Encoding value is checked. GZIPInputStream reads the gzip
            // header when constructed, so this can block and throw; on failure the stream is used
            // as is.
            if (((String) values.get(0)).toLowerCase().contains("gzip")) {
                try {
                    mResponseStream = new GZIPInputStream(stream);
                } catch (IOException e) {
                    mResponseStream = stream;
                }
            } else {
                mResponseStream = stream;
            }
        } else {
            mResponseStream = stream;
        }
    }

    /**
     * Returns byte array containing the new header string passed back to the
     * client.
     *
     * @return byte array representing header string.
     */
    private byte[] getHeaderString() {
        StringBuilder sb = new StringBuilder();

        // The status line is always written as HTTP/1.1, whatever version the server answered
        // with.
        sb.append("HTTP/1.1 ").append(mStatus).append(" ").append(mStatusMessage)
                .append("\r\n");

        for (Object next : (mHeaderMap == null ? Collections.emptyMap() : mHeaderMap).entrySet()) {
            Map.Entry entry = (Map.Entry) next;

            // Transfer-Encoding is never forwarded, whatever the case of its name.
            if (!HttpResponse.REMOVE_RESPONSE_HEADERS.contains(entry.getKey())) {
                // List values are joined through List.toString with the brackets cut off: [a, b]
                // becomes "a, b".
                sb.append((String) entry.getKey()).append(": ")
                        .append(((List) entry.getValue()).toString().substring(1, ((List) entry.getValue()).toString().length() - 1))
                        .append("\r\n");
            }
        }

        sb.append("\r\n");

        // Encoded with the platform default charset.
        return (sb.toString().getBytes());
    }

    /**
     * @param error an error code from the server.
     */
    private void setErrorCode(ResponseErrorCode error) {
        mError = error;
    }

    /**
     * Closes stream and clears the header map.
     */
    public void close() {
        // The stream is nulled only if close succeeds. The header map is cleared in any case, so
        // every getHeader call returns null afterwards.
        if (mResponseStream != null) {
            try {
                mResponseStream.close();
                mResponseStream = null;
            } catch (Exception e) {
                // ignore failures while closing
            }
        }

        if (mHeaderMap != null) {
            mHeaderMap.clear();
        }
    }

    /**
     * Copy the bytes from the response stream to a byte array
     *
     * @return byte array of the content.
     */
    public byte[] getContent() {
        // return if content is already been streamed
        if (mContent != null) {
            // The body is read at most once; later calls and writeTo reuse these bytes.
            return mContent;
        }

        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        try {
            final byte buffer[] = new byte[64 * 1024];
            int bytesRead;

            // Reads the whole body into memory in 64 KB chunks. A null stream throws here and ends
            // up in the catch below.
            while ((bytesRead = mResponseStream.read(buffer)) != -1) {
                byteArrayStream.write(buffer, 0, bytesRead);
            }

            byteArrayStream.flush();
            mContent = byteArrayStream.toByteArray();
            byteArrayStream.close();

            // update the Content-Length header
            mHeaderMap.put("Content-Length", Collections.singletonList(Integer.toString(mContent.length)));

            // don't want to have Content-Encoding when the stream is already
            // decoded.
            mHeaderMap.remove("Content-Encoding");
        } catch (Exception e) {
            YoLog.e(Constant.getLogTag(), "getContent exception: " + e.getMessage());
            setErrorCode(ResponseErrorCode.ERR_READ_STREAM);
            // After a failure the content is empty, so getContentLength gives 0 and later calls do
            // not retry the read.
            mContent = new byte[0];
        }

        return mContent;
    }

    /**
     * @return number of bytes in the response.
     */
    public Integer getContentLength() {
        // Once the body is buffered, its actual length is used in place of the header.
        if (mContent != null) {
            return mContent.length;
        } else {
            List values = getHeader("Content-Length");

            if (values == null) {
                // Null when nothing is buffered and there is no Content-Length header.
                return null;
            }
            return (ConversionUtils.toInteger((String) values.get(0)));
        }
    }

    /**
     * @return response content type
     */
    public String getContentType() {
        List values = getHeader("Content-Type");

        // An absent type gives "" rather than null, so contentTypeToType can lower-case it.
        return (values == null) ? "" : (String) values.get(0);
    }

    /**
     * This code is used to indicate why the Url could not be fetched so that it can be reported.
     *
     * @return ResponseErrorCode an error code if applicable
     */
    public ResponseErrorCode getErrorCode() {
        return mError;
    }

    /**
     * Return a list of header values for a particular key
     *
     * @param key name of the HTTP header requested
     * @return the List<String> representing that header value, null if not
     *         present
     */
    public List getHeader(String key) {
        return mHeaderMap == null ? null : (List) mHeaderMap.get(key);
    }

    /**
     * @return A set of HTTP header key / value pairs as a map of list strings.
     */
    public Map<String, List<String>> getHeaders() {
        return mHeaderMap;
    }

    /**
     * Gets the HTTP response status code. This corresponds to the HTTP status line.
     *
     * @return HTTP status code.
     */
    public int getStatus() {
        return (mStatus);
    }

    /**
     * Determines if there was a failure from the HTTP request.
     *
     * @return true if HTTP response status code is 1XX, 3XX, 4XX or 5XX,
     *         false if it is 2XX
     */
    public boolean isFailed() {
        return (!isSuccess());
    }

    /**
     * Determines if there was a success from the HTTP request.
     *
     * @return true if HTTP response status code is 2XX otherwise 1XX, 3XX, 4XX
     *         or 5XX
     */
    public boolean isSuccess() {
        return ((mStatus >= 200) && (mStatus < 300));
    }

    /**
     * Updates the contents of the response and fixes header items that are
     * no longer valid.
     *
     * @param input the byte array to set this instance contents to
     */
    public void setContent(byte[] input) {
        // A null input throws on mContent.length, and a response without a header map throws on
        // put.
        mContent = input;

        // update the Content-Length header
        mHeaderMap.put("Content-Length", Collections.singletonList(Integer.toString(mContent.length)));
        // don't want to have Content-Encoding when the stream is already
        // decoded.
        mHeaderMap.remove("Content-Encoding");
    }

    void setRedirectUrl(String url) {
        mRedirectUrl = url;
    }

    /**
     * Will insure that the last known cookies are stored
     *
     * @param cookieStore where cookies are being stored
     * @param url         the url that the cookies were fetched from so that they can be added correctly
     */
    void updateCookieStore(CookieStore cookieStore, String url) {

        // The response may have no headers.
        if (mHeaderMap == null) {
            return;
        }

        // Each Set-Cookie value is parsed separately, and only the first cookie from each is
        // stored.
        final List<String> setCookieValues = (List<String>) mHeaderMap.get("Set-Cookie");
        if (setCookieValues != null) {
            for (final String setCookieValue : setCookieValues) {
                try {
                    List<HttpCookie> cookies = HttpCookie.parse(setCookieValue);
                    if ((cookies != null) && !cookies.isEmpty()) {
                        HttpCookie cookie = cookies.get(0);
                        // Default the domain to the url the cookie came from.
                        if (TextUtils.isEmpty(cookie.getDomain())) {
                            // Without a Domain attribute the whole url becomes the domain, and
                            // that is then used as the store's URI key.
                            cookie.setDomain(url);
                        }

                        // A NullPointerException, IllegalArgumentException or URISyntaxException
                        // skips just this cookie.
                        cookieStore.add(new URI(cookie.getDomain()), cookie);
                    }
                } catch (final NullPointerException | IllegalArgumentException | URISyntaxException ignore) {
                    // we don't care
                }
            }
        }
    }

    /**
     * Writes the status line (first line of a HTTP response), header and
     * contents for the message to the output stream.
     *
     * @param stream the OutputStream that this content will be written to.
     * @return int the transmitted bytes.
     */
    public int writeTo(OutputStream stream) {
        // Counts body bytes only, not the status line or headers.
        int transmitted = 0;

        try {
            List values = getHeader("Content-Encoding");

            // A gzip body is buffered first. That decodes it, sets Content-Length to the decoded
            // size and drops Content-Encoding before the headers go out.
            if ((values != null) && (((String) values.get(0)).contains("gzip"))) {
                this.getContent();
            }

            // Must come after the gzip step; otherwise the client would get the compressed length
            // and encoding for a decoded body.
            stream.write(getHeaderString());

            // use 64KB chunks
            final byte buffer[] = new byte[64 * 1024];

            // A buffered body from getContent or setContent takes precedence over the stream.
            if (mContent != null) {
                stream.write(mContent);
                transmitted = mContent.length;
            } else if (mResponseStream != null) {
                int count = mResponseStream.read(buffer);

                while (count != -1) {
                    transmitted += count;
                    stream.write(buffer, 0, count);
                    count = mResponseStream.read(buffer);
                }
            }
            stream.flush();
        } catch (Exception e) {
            // On failure, the body bytes already sent are still returned, and the error code is
            // set.
            YoLog.e(Constant.getLogTag(), "******* writeTo exception: " + e.getMessage());
            setErrorCode(ResponseErrorCode.ERR_READ_STREAM);

        }
        return (transmitted);
    }
}
