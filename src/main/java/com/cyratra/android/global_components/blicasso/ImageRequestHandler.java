/*
 * Tracks the latest URL requested for each ImageView so late results for replaced requests can be
 * dropped. Entries are keyed by the view's hashCode and stay until removed, in a concurrent map
 * that background callbacks and the caller can touch at the same time.
 */
package com.cyratra.android.global_components.blicasso;

import android.widget.ImageView;

import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("WeakerAccess")
public class ImageRequestHandler {

    private final ConcurrentHashMap<Integer, String> mRequestsForImageViews;

    public ImageRequestHandler() {
        mRequestsForImageViews = new ConcurrentHashMap<>();
    }

    /**
     * True only for a non-null view whose stored URL equals imageUrl; a null view or a missing
     * entry gives false.
     */
    public boolean isLastImageRequestForImage(ImageView imageView, String imageUrl) {
        if (imageView != null) {
            String lastRequest = mRequestsForImageViews.get(imageView.hashCode()); // Keys are saved as Integers
            if (lastRequest != null && lastRequest.equals(imageUrl)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces any earlier URL for the same view; a null view is ignored.
     */
    public void setRequestForImageView(ImageView imageView, String imageUrl) {
        if (imageView != null) {
            mRequestsForImageViews.put(imageView.hashCode(), imageUrl);
        }
    }

    public void removeRequestForImageView(ImageView imageView) {
        if (imageView != null) {
            mRequestsForImageViews.remove(imageView.hashCode());
        }
    }
}
