/*
 * Entry point of the small HTTP layer: holds one HttpManager for the application context and
 * answers the current connectivity State.
 */
package com.cyratra.lightnetwork;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyratra.lightnetwork.protocols.http.HttpManager;

public class LightNetwork {
    private final Context mContext;
    private final HttpManager mHttpManager;

    public LightNetwork(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
        mHttpManager = new HttpManager();
    }

    public HttpManager getHttpManager() {
        return mHttpManager;
    }

    @SuppressWarnings("deprecation")
    public State getState() {
        ConnectivityManager cm = mContext == null ? null : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? State.CONNECTED : State.DISCONNECTED;
    }
}
