package com.brarelia.newsappcommon.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.OkHttpClient;

/**
 * Wraps an OkHttpClient for reachability checks and reads the platform's active network state.
 */
public class ConnectivityHelper {
    // Defines the OkHttpClient used for network requests, with redirects disabled.
    private final OkHttpClient client;

    /**
     * Builds a derived client so the caller's client keeps its own redirect setting; with
     * redirects off, a redirect response comes back as-is instead of being followed.
     */
    public ConnectivityHelper(OkHttpClient client) {
        this.client = client.newBuilder()
                .followRedirects(false)
                .build();
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network gives a null info, which counts as not connected.
        return (info != null && info.isConnected());
    }

    public NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so a missing manager is reported as no active network
        // rather than throwing.
        return connMgr == null ? null : connMgr.getActiveNetworkInfo();
    }

    /**
     * Maps a ConnectivityManager TYPE_* code to a label; any code not listed here gives "unknown
     * network type".
     */
    public String getNetTypeStringForCode(int netTypeCode) {
        String netType = "unknown network type";
        if (netTypeCode == ConnectivityManager.TYPE_WIFI) {
            netType = "wifi";
        } else if (netTypeCode == ConnectivityManager.TYPE_MOBILE) {
            netType = "mobile";
        } else if (netTypeCode == ConnectivityManager.TYPE_MOBILE_DUN) {
            netType = "mobile_DUN";
        } else if (netTypeCode == ConnectivityManager.TYPE_MOBILE_HIPRI) {
            netType = "mobile_HIPRI";
        } else if (netTypeCode == ConnectivityManager.TYPE_MOBILE_MMS) {
            netType = "mobile_MMS";
        } else if (netTypeCode == ConnectivityManager.TYPE_MOBILE_SUPL) {
            netType = "mobile_SUPL";
        } else if (netTypeCode == ConnectivityManager.TYPE_WIMAX) {
            netType = "wimax";
        } else if (netTypeCode == ConnectivityManager.TYPE_ETHERNET) {
            netType = "ethernet";
        } else if (netTypeCode == ConnectivityManager.TYPE_BLUETOOTH) {
            netType = "bluetooth";
        }
        return netType;
    }

    public interface InternetReachabilityListener {
        void onInternetSuccess();

        void onInternetFailed(IOException exception);

        void onInternetBadResponse(int httpResponseCode);
    }
}
