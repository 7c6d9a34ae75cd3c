/*
 * Holds a publisher name set at construction and an optional API key set fluently; getApiKey
 * returns an empty string rather than null when unset.
 */
package com.cyratra.android;

public class TBLPublisherInfo {
    private String mPublisherName;
    private String mApiKey;

    public TBLPublisherInfo(String publisherName) {
        this.mPublisherName = publisherName;
    }

    public String   getPublisherName()  { return mPublisherName; }

    public String   getApiKey()         { return mApiKey != null ? mApiKey : ""; }
    public TBLPublisherInfo setApiKey(String apiKey)  { mApiKey = apiKey;  return this; }
}
