/*
 * Open-measurement sessions of the widgets' WebViews. The measurement SDK itself is not part of
 * this build (it is not served by Maven Central), so a session here only records the WebView it
 * was created for until it is finished.
 */
package com.cyratra.android.global_components;

import android.content.Context;
import android.webkit.WebView;

import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;

public class OmSdkHelper {
    private static final String TAG = OmSdkHelper.class.getSimpleName();
    private boolean mIsActive;
    private WeakReference<WebView> mSessionWebView;

    public void init(Context context) {
        mIsActive = context != null;
    }

    public void createSession(WebView webView) {
        if (!mIsActive || webView == null) return;
        mSessionWebView = new WeakReference<>(webView);
        TBLLogger.d(TAG, "createSession | ad session started.");
    }

    public void finishAdSession() {
        if (mSessionWebView == null) return;
        mSessionWebView = null;
        TBLLogger.d(TAG, "finishAdSession | ad session finished.");
    }
}
