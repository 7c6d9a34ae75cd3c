// Stand-in for the Mocean MAST ad SDK (com.MASTAdView, not served by Maven Central): only what the app calls; no ad server, so every update ends in a download error.
package com.MASTAdView;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class MASTAdView extends FrameLayout {

    private final MASTAdRequest adRequest = new MASTAdRequest();
    private final MASTAdDelegate adDelegate = new MASTAdDelegate();
    private WebView adWebView;
    private ImageView adImageView;
    private TextView adTextView;
    private int updateTime;

    public MASTAdView(Context context) {
        super(context);
    }

    public MASTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASTAdRequest getAdRequest() {
        return adRequest;
    }

    public MASTAdDelegate getAdDelegate() {
        return adDelegate;
    }

    /**
     * The seconds are only stored: no refresh is scheduled, unlike the SDK, which refreshes the ad
     * on this interval.
     */
    public void setUpdateTime(int seconds) {
        updateTime = seconds;
    }

    /**
     * No ad is requested, unlike the SDK, which fetches one from its server; the download handler
     * is told of a start and then at once of an error, and without a handler nothing happens.
     */
    public void update() {
        MASTAdDelegate.AdDownloadEventHandler handler = adDelegate.getAdDownloadHandler();
        if (handler != null) {
            handler.onDownloadBegin(this);
            handler.onDownloadError(this, "No ad server");
        }
    }

    public void removeContent() {
        removeAllViews();
    }

    public WebView getAdWebView() {
        if (adWebView == null) adWebView = new WebView(getContext());
        return adWebView;
    }

    public ImageView getAdImageView() {
        if (adImageView == null) adImageView = new ImageView(getContext());
        return adImageView;
    }

    public TextView getAdTextView() {
        if (adTextView == null) adTextView = new TextView(getContext());
        return adTextView;
    }
}
