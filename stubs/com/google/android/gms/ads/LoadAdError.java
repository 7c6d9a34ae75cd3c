// Stand-in for the Google Mobile Ads SDK (not served; an ad service): why a load gave no ad.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    public LoadAdError(String message) { this.message = message; }

    public String getMessage() { return message; }

    public LoadAdError getCause() { return null; }

    public String getResponseInfo() { return null; }
}
