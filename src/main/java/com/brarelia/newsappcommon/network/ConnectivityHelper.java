/*
 * Answers connectivity questions for the app: whether Android reports an active connected network,
 * a readable label for a network type code, an asynchronous HTTP probe of the configured feed
 * config endpoint, and an exponential retry delay. The probe runs on a private client copy that
 * does not follow redirects. Each probe outcome, whether the request failed, got an answer or
 * could not be built, is posted to the main looper before the listener is called.
 */
package com.brarelia.newsappcommon.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.OkHttpClient;

public class ConnectivityHelper {
    // Defines the OkHttpClient used for network requests, with redirects disabled.
    private final OkHttpClient client;

    /**
     * newBuilder copies the given client's settings into a separate instance, so turning off
     * redirects here leaves the caller's client unchanged.
     */
    public ConnectivityHelper(OkHttpClient client) {
        this.client = client.newBuilder()
                .followRedirects(false)
                .build();
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return (info != null && info.isConnected());
    }

    public NetworkInfo getActiveNetworkInfo(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr == null ? null : connMgr.getActiveNetworkInfo();
    }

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

    /**
     * Requests the app config's feed config endpoint and tells the listener, on the main thread,
     * whether it answered (2xx/3xx), answered with an error code, or could not be reached.
     */
    public void testInternetReachability(Context context, final InternetReachabilityListener listener) {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        try {
            String url = com.brarelia.newsappcommon.injection.D.I().getAppConfig().getConfig().getFeedConfigEndpointTemplate();
            client.newCall(new okhttp3.Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    main.post(new Runnable() { public void run() { listener.onInternetFailed(e); } });
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                    final int code = response.code();
                    // Only the status code is needed, so the response is closed at once on the
                    // worker thread to release its connection, and the Runnable captures just the
                    // int.
                    response.close();
                    main.post(new Runnable() {
                        public void run() {
                            // With redirects disabled, a 3xx is not followed and counts as success
                            // like any code below 400; for example 301 calls onInternetSuccess,
                            // while 404 or 503 calls onInternetBadResponse.
                            if (code < 400) listener.onInternetSuccess(); else listener.onInternetBadResponse(code);
                        }
                    });
                }
            });
        } catch (final IllegalArgumentException e) {
            main.post(new Runnable() { public void run() { listener.onInternetFailed(new IOException(e)); } });
        }
    }

    /**
     * The wait before retry number attempt (from 0): the base delay doubled per attempt.
     */
    public long getRetryDelay(long baseDelayMs, int attempt) {
        // The attempt is capped at 10, so the delay stops growing at 1024 times the base; a base
        // of 500 gives 500, 1000 and 2000 for attempts 0 to 2, and 512000 from attempt 10 on.
        return baseDelayMs << Math.min(attempt, 10);
    }
}
