/*
 * A url that query parameters are added to one by one; getUrl encodes them and joins them to the
 * base with ? or & as the base needs.
 */
package com.cyratra.lightnetwork.url_components;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MutableUrl {
    private final String mBaseUrl;
    private final List<UrlParameter> mParameters = new ArrayList<>();

    public MutableUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void addQueryParameter(UrlParameter parameter) {
        mParameters.add(parameter);
    }

    public String getUrl() {
        StringBuilder sb = new StringBuilder(mBaseUrl);
        boolean first = !mBaseUrl.contains("?");
        for (UrlParameter p : mParameters) {
            sb.append(first ? '?' : '&').append(encode(p.getKey())).append('=').append(encode(p.getValue()));
            first = false;
        }
        return sb.toString();
    }

    private static String encode(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
