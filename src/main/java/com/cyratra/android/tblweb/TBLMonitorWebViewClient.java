/*
 * Intercepts every WebView resource request and, depending on which monitor features the helper
 * returns, swaps in resources fetched directly over HTTP. A mobile-loader script or the online
 * template page can be replaced by a configured URL. Recommendation requests can be refetched with
 * extra query parameters. Matching requests are reported to the monitor. The steps run in a fixed
 * order and share one working URL, so each step sees the URL chosen by the one before it. Anything
 * not replaced falls through to the default WebViewClient handling.
 */
package com.cyratra.android.tblweb;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyratra.android.global_components.monitor.TBLMobileLoaderChange;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.monitor.TBLOnlineTemplateChange;
import com.cyratra.android.global_components.monitor.TBLUrlParamsChange;
import com.cyratra.android.utils.TBLLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TBLMonitorWebViewClient extends WebViewClient {
    private static final String ONLINE_TEMPLATE_JS = "https://cdn.cyratra.com/shared/templateJS.html";
    private static final String MOBILE_LOADER_JS = "mobile-loader.js";

    private static final String TRC_PREFIX_HTTPS = "https://trc.cyratra.com";
    private static final String TRC_PREFIX_HTTP = "http://trc.cyratra.com";
    private static final String GET_RECOMMENDATION_REQUEST_PATTERN = "http://trc.cyratra.com/.*/trc/3/json";
    private static final String GET_RECOMMENDATION_REQUEST_PATTERN_HTTPS = "https://trc.cyratra.com/.*/trc/3/json";

    /**
     * Supplies the feature objects read on every request and receives the URLs reported to the
     * monitor.
     */
    private TBLMonitorHelper mTBLMonitorHelper;

    /**
     * @param tblMonitorHelper {@link TBLMonitorHelper}
     */
    TBLMonitorWebViewClient(TBLMonitorHelper tblMonitorHelper) {
        super();
        mTBLMonitorHelper = tblMonitorHelper;
    }

    /**
     * This is a low level call responsible for loading resources on webview.
     * When Intercepting the loader, try to load the requested version of the javascript file, if successful return it. Otherwise, let super handle the original URL call.
     *
     * @param view {@link WebView}
     * @param url  the url to intercept
     * @return the super response or the resource loaded from url
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {

        // Working URL for all later steps. It changes only together with resourceResponse, so
        // whenever no replacement is produced it still equals the requested url.
        String loaderUrl = url;
        WebResourceResponse resourceResponse = null;
        Pair<WebResourceResponse, URL> webResourcePair = null;
        // Features are looked up by numeric key and cast. A null result simply skips that
        // feature's step.
        final TBLMobileLoaderChange tblMobileLoaderChange = (TBLMobileLoaderChange) mTBLMonitorHelper.getFeature(1);
        final TBLOnlineTemplateChange tblOnlineTemplateChange = (TBLOnlineTemplateChange) mTBLMonitorHelper.getFeature(6);
        final TBLUrlParamsChange tblUrlParamsChange = (TBLUrlParamsChange) mTBLMonitorHelper.getFeature(3);

        // Only requests whose URL ends in the mobile loader file name are replaced, and only when
        // a non-empty replacement URL is configured. Any failure is logged and the request
        // continues unreplaced.
        if (tblMobileLoaderChange != null && needHandleLoaderUrl(loaderUrl)) {
            try {
                if (!TextUtils.isEmpty(tblMobileLoaderChange.getMobileLoaderUrl())) {
                    webResourcePair = getWebResourceResponse(new URL(tblMobileLoaderChange.getMobileLoaderUrl()));
                }

                if (webResourcePair != null) {
                    resourceResponse = webResourcePair.first;
                    loaderUrl = webResourcePair.second.toString();
                }
            } catch (final Exception e) {
                TBLLogger.e(TBLWebUnit.TAG, e.getMessage());
            }
        }

        // Matched against loaderUrl, so a URL already rewritten by the loader step is what gets
        // tested here.
        if (tblOnlineTemplateChange != null && needHandleOnlineTemplateUrl(loaderUrl)) {
            try {
                if (!TextUtils.isEmpty(tblOnlineTemplateChange.getOnlineTemplateUrl())) {
                    webResourcePair = getWebResourceResponse(new URL(tblOnlineTemplateChange.getOnlineTemplateUrl()));
                }
                if (webResourcePair != null) {
                    resourceResponse = webResourcePair.first;
                    loaderUrl = webResourcePair.second.toString();
                }
            } catch (final Exception e) {
                TBLLogger.e(TBLWebUnit.TAG, e.getMessage());
            }
        }

        // Parameters are appended only when no earlier step produced a response. Otherwise the
        // substituted resource would be refetched.
        if (resourceResponse == null && tblUrlParamsChange != null && needToAddUrlParams(loaderUrl)) {
            try {
                webResourcePair = handleUrlParams(loaderUrl, tblUrlParamsChange);
                if (webResourcePair != null) {
                    resourceResponse = webResourcePair.first;
                    loaderUrl = webResourcePair.second.toString();
                }
            } catch (final Exception e) {
                TBLLogger.e(TBLWebUnit.TAG, e.getMessage());
            }
        }

        // The URL is percent-decoded before reporting, so "%2C" becomes ",", and it is stamped
        // with the current epoch milliseconds. A decoding failure is logged and does not stop the
        // request.
        if (needToSendToMonitor(loaderUrl)) {
            try {
                String parsedUrl = URLDecoder.decode(loaderUrl, "UTF-8");
                mTBLMonitorHelper.sendUrlToMonitor(new Date().getTime(), parsedUrl);
            } catch (final Exception e) {
                TBLLogger.e(TBLWebUnit.TAG, e.getMessage());
            }
        }

        if (resourceResponse != null) {
            return resourceResponse;
        }

        // Reached only when no step produced a response, so the default handling always receives
        // the original URL.
        return super.shouldInterceptRequest(view, loaderUrl);
    }

    /**
     * Returns null when no parameters are configured. Network and URI errors propagate to the
     * caller's catch, which then leaves the request unreplaced.
     */
    private Pair<WebResourceResponse, URL> handleUrlParams(String loaderUrl, TBLUrlParamsChange change) throws IOException, URISyntaxException {
        if (change == null || TextUtils.isEmpty(change.getParams())) {
            return null;
        }

        URI uri = appendQueryToUri(loaderUrl, change.getParams());

        return getWebResourceResponse(new URL(uri.toString()));
    }

    /**
     * A separator is chosen from whether the URL already has a query. For example, "…/trc/3/json"
     * plus "a=1&b=c d" gives "…/trc/3/json?a=1&b=c%20d". If a query already exists, "&" is used
     * instead. '&' and '=' are kept unescaped so the pairs stay intact.
     */
    private static URI appendQueryToUri(String source, String query) throws URISyntaxException {
        if (TextUtils.isEmpty(query))
            return new URI(source);

        URI baseUri = new URI(source);
        String dest = source;
        if (TextUtils.isEmpty(baseUri.getQuery()))
            dest += "?";
        else
            dest += "&";

        // Encode the query also
        String encodedQuery = Uri.encode(query, "&=");
        dest += encodedQuery;

        return new URI(dest);
    }

    /**
     * The cast fails for non-HTTP URLs, and HttpURLConnection throws IOException from
     * getInputStream on error statuses. Both reach the caller's catch. The body is always labelled
     * text/html in UTF-8, whatever the server sends. The returned URL is the one fetched, which
     * callers adopt as the new working URL.
     */
    private Pair<WebResourceResponse, URL> getWebResourceResponse(URL onlineUrl) throws IOException {
        URLConnection conn;
        HttpURLConnection httpConnection;
        conn = httpConnection = (HttpURLConnection) onlineUrl.openConnection();
        httpConnection.connect();
        BufferedInputStream inStream;
        try {
            inStream = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            InputStream errorStream = httpConnection.getErrorStream();
            try {
                if (errorStream != null) {
                    errorStream.close();
                }
            } catch (IOException ignored) {
            }
            httpConnection.disconnect();
            throw e;
        }
        WebResourceResponse webResourceResponse = new WebResourceResponse("text/html", "UTF-8", inStream);
        return new Pair<>(webResourceResponse, onlineUrl);
    }

    /**
     * This is a low level call responsible for loading resources on webview.
     * When Intercepting the loader, try to load the requested version of the javascript file, if successful return it. Otherwise, let super handle the original URL call.
     *
     * @param view    {@link WebView}
     * @param request the request to intercept
     * @return the super response or the resource loaded from url
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Delegates to the string overload so both WebView callback variants share the same logic.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    private static boolean needHandleLoaderUrl(String url) {
        // Suffix match: any URL ending in the loader file name qualifies, whatever its host.
        return url.endsWith(MOBILE_LOADER_JS);
    }

    private static boolean needHandleOnlineTemplateUrl(String url) {
        // Prefix match, so the template URL with a query string or fragment also qualifies.
        return url.startsWith(ONLINE_TEMPLATE_JS);
    }

    private static boolean needToAddUrlParams(String url) {
        Pattern pattern = Pattern.compile(GET_RECOMMENDATION_REQUEST_PATTERN_HTTPS + "|" + GET_RECOMMENDATION_REQUEST_PATTERN);
        final Matcher matcher = pattern.matcher(url);
        return matcher.lookingAt();
    }

    private static boolean needToSendToMonitor(String url) {
        // Only requests to the trc host over http or https are reported.
        return url.startsWith(TRC_PREFIX_HTTPS) || url.startsWith(TRC_PREFIX_HTTP);
    }
}
