/*
 * Bridge object that page scripts call into: it answers image path and connectivity queries, and
 * opens images, slideshows and videos in the hosting context. Methods marked @JavascriptInterface
 * run on a WebView thread rather than the UI thread. For that reason the slideshow and video calls
 * are posted through a Handler created with the object, and they act only when the context
 * implements NewsItemViewer.
 */
package com.brarelia.newsappcommon.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.brarelia.newsappcommon.images.NBCImageLoader;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.utils.ActivityStarter;

/**
 * Javascript interface used for communication between JS and Java. We use this
 * primarily for JS to call on a Native java thread to either gather file data
 * (Images, Video, etc).
 *
 * This gives us the ability to talk back and forth from within the WebView.
 *
 */
public class StoryJSInterface {

    private Context context;
    /**
     * Bound to the Looper of the thread that constructs the bridge, where the posted viewer calls
     * run.
     */
    private Handler handler = new Handler();

    public StoryJSInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getImagePath(String imageUrl, String dataSize) {
        NBCImageLoader.ImageSize size = new NBCImageLoader.ImageSize(dataSize);
        String resultPath = NBCImageLoader.getInstance().getImageUriForSize(
                imageUrl, size);
        // A null or empty path from the loader is returned as an empty string, so scripts always
        // get a string.
        if (TextUtils.isEmpty(resultPath)) {
            resultPath = "";
        }
        return resultPath;
    }

    @JavascriptInterface
    public boolean isOffline() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that is present but not
        // connected.
        return netInfo == null || !netInfo.isConnected();
    }

    @JavascriptInterface
    public void viewSlideshow(final String id) {
        if (context instanceof NewsItemViewer) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ((NewsItemViewer) context).loadSlideShow(id, true);
                }
            });
        }
    }

    @JavascriptInterface
    public void viewImage(String id) {
        // Starts the image activity directly from the calling thread, with no NewsItemViewer
        // check.
        ActivityStarter.startImageActivity(context, id);
    }

    @JavascriptInterface
    public void viewVideo(final String id) {
        if (context instanceof NewsItemViewer) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ((NewsItemViewer) context).loadVideo(id, true);
                }
            });
        }
    }

    @JavascriptInterface
    public void queueVideo(final String id) {
        if (context instanceof NewsItemViewer) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ((NewsItemViewer) context).enqueueVideo(id, true);
                }
            });
        }
    }
}
