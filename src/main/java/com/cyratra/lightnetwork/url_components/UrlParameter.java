package com.cyratra.lightnetwork.url_components;

/** One query parameter: a key and its (not yet encoded) value. */
public class UrlParameter {
    private final String mKey;
    private final String mValue;

    public UrlParameter(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
