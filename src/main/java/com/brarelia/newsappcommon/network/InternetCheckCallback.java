/*
 * Callback for an HTTP reachability probe that closes the response and then relays the result to a
 * ConnectivityHelper.InternetReachabilityListener on the given Handler's thread; only a 204 No
 * Content status counts as success.
 */
package com.brarelia.newsappcommon.network;

import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class InternetCheckCallback implements Callback {
    /**
     * Both fields are package-private and there is no constructor, so they must be assigned before
     * the call completes.
     */
    ConnectivityHelper.InternetReachabilityListener listener;
    Handler mainHandler;

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InternetCheckCallback.this.listener.onInternetFailed(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        final int code = response.code();
        response.close();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == HttpURLConnection.HTTP_NO_CONTENT) {
                    InternetCheckCallback.this.listener.onInternetSuccess();
                } else {
                    InternetCheckCallback.this.listener.onInternetBadResponse(code);
                }
            }
        });
    }
}
