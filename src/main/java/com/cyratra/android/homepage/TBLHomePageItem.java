/*
 * Holds one home-page slot, identified by unit name and relative position, that a recommendation
 * may be attached to after it is created. performSwap copies the recommendation's title,
 * description and image into the publisher's views and records a swap status. That status decides
 * whether clicks are forwarded, consumed or left to the caller, and whether the visible event may
 * fire. The available and visible events fire at most once per item instance. Errors go to a
 * weakly held home-page listener and are dropped when that listener is gone.
 */
package com.cyratra.android.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.listeners.TBLHomePageListener;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.tblnative.TBLRecommendationItem;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLViewLoadingAnimationUtil;

import java.lang.ref.WeakReference;

public class TBLHomePageItem {

    private static final String TAG = TBLHomePageItem.class.getSimpleName();

    /**
     * Stays null until the data provider attaches a recommendation, and is set back to null by
     * clear(); isRecommendationSet reads it.
     */
    private TBLRecommendationItem mTBLRecommendationItem;
    // 0 - not swappable, 1 - waiting for a recommendation, 2 - swapped
    private int mItemSwapStatus = 0;

    private final String mUnitName;
    private final int mRelativePosition;


    /**
     * Held weakly, so swap and image errors are lost once the listener is collected.
     */
    private WeakReference<TBLHomePageListener> mTBLHomePageListener;
    /**
     * Guards notifyItemAvailable so the available event is sent at most once for this instance,
     * even if several responses attach recommendations.
     */
    private boolean mAvailableEventFired;
    /**
     * Set only after a successful swap, so a notifyVisible call made earlier does not use up the
     * single visible event.
     */
    private boolean mVisibleEventFired;

    /**
     * Constructor
     *
     * @param unitName         current unit
     * @param relativePosition current relative position on the recyclerView that is being initialized
     */
    public TBLHomePageItem(String unitName, int relativePosition) {
        this.mUnitName = unitName;
        this.mRelativePosition = relativePosition;
    }

    public int getRelativePosition() {
        return mRelativePosition;
    }

    public boolean isRecommendationSet() {
        return mTBLRecommendationItem != null;
    }

    /**
     * Method to inject recommendation object that is going to be set on the onscreen views.
     *
     * @param tblRecommendationItem tblRecommendationItem instance for given request relative position
     */
    public void setTBLRecommendationItem(TBLRecommendationItem tblRecommendationItem) {
        this.mTBLRecommendationItem = tblRecommendationItem;
    }

    /**
     * Returns status 1 when no recommendation exists yet, 2 when all requested views were filled,
     * and 0 when the recommendation lacks data these views need. The same value is stored for
     * handleClick and notifyVisible.
     */
    public TBLSwapResult performSwap(View itemView, TextView titleView, TextView contentView, ImageView imageView, String currentUnitName, int requestPositionOnView, TBLHomePageConfig tblHomePageConfig, int defaultThumbnail) {
        if (!isRecommendationSet()) {
            // The loading animation marks the view as waiting; a later performSwap after the
            // recommendation arrives can fill it.
            TBLViewLoadingAnimationUtil.startLoadingAnimationOnView(itemView);
            TBLLogger.d(TAG, String.format("Failed to swap position %s, no item for swapping is exist for this placement registering for future updates", requestPositionOnView));
            mItemSwapStatus = 1;
            return new TBLSwapResult(1);
        }

        Context context = itemView.getContext();
        // The check runs before any view is touched, so a failed swap leaves the publisher's views
        // unchanged.
        if (doWeHaveEnoughToPerformSwap(context, titleView, contentView, imageView, tblHomePageConfig)) {
            swapTitle(context, titleView, mTBLRecommendationItem);
            swapContent(context, contentView, mTBLRecommendationItem);
            swapImage(imageView, mTBLRecommendationItem, defaultThumbnail);

            if (mTBLRecommendationItem != null && mTBLRecommendationItem.getImageUrl() != null) {
                TBLLogger.d(TAG, String.format("Swap succeeded for unitName => %s relative position => %s ImageUrl: %s", mUnitName, mRelativePosition, mTBLRecommendationItem.getImageUrl()));
            }
            mItemSwapStatus = 2;
            return new TBLSwapResult(2);
        }

        TBLLogger.d(TAG, String.format("Failed to swap position %s, no enough data for swapping", requestPositionOnView));
        // The error is reported with the caller's currentUnitName, not the unit name stored in the
        // item.
        if (mTBLHomePageListener != null) {
            TBLHomePageListener tblHomePageListener = mTBLHomePageListener.get();
            if (tblHomePageListener != null) {
                tblHomePageListener.onHomePageError("SWAP_FAILED_DUE_TO_MISSING_DATA", currentUnitName);
            }
        } else {
            TBLLogger.w(TAG, String.format("Missing mTblHomePageListener, unable to send error to publisher for unit = %s, relative position = %s", mUnitName, mRelativePosition));
        }
        // Status 0 means handleClick returns false, so the caller handles the click on its
        // original content.
        mItemSwapStatus = 0;
        return new TBLSwapResult(0, 101);
    }

    /**
     * Invoked when an view item is clicked
     *
     * @param context item context
     */
    public boolean handleClick(Context context) {
        // At status 2 with a recommendation, the click is delegated to it. At status 1 the click
        // is consumed with no action, so a waiting placeholder does not open the original content.
        // Otherwise false lets the caller handle it.
        boolean didHandle = false;
        if (mTBLRecommendationItem != null && mItemSwapStatus == 2) {
            mTBLRecommendationItem.handleClick(context);
            didHandle = true;
        } else if (mItemSwapStatus == 1) {
            didHandle = true;
        }
        return didHandle;
    }

    public void notifyItemAvailable() {
        // Does nothing before a recommendation is attached and does not consume the one-time
        // event, so the data provider can call it again after attaching.
        if (mTBLRecommendationItem != null && !mAvailableEventFired) {
            mTBLRecommendationItem.notifyAvailable();
            mAvailableEventFired = true;
            TBLLogger.d(TAG, "View available with unit = " + mUnitName + " relative position = " + mRelativePosition);
        }
    }

    public void notifyVisible() {
        if (mTBLRecommendationItem != null && !mVisibleEventFired) {
            // Fires only after a successful swap (status 2). Calls made earlier do nothing and
            // leave the event available for later.
            if (mItemSwapStatus == 2) {
                mTBLRecommendationItem.notifyVisible();
                mVisibleEventFired = true;
                TBLLogger.d(TAG, String.format("View visible with unit = %s relative position = %s", mUnitName, mRelativePosition));
            }
        }
    }


    //******************************************************
    // [START]  - Private methods
    //*****************************************************


    /**
     * Sets the tblRecommendationItem title on the titleView.
     *
     * @param context               context object
     * @param titleView             representative view
     * @param tblRecommendationItem the recommendation to set in the views
     */
    private void swapTitle(Context context, TextView titleView, TBLRecommendationItem tblRecommendationItem) {
        if (titleView == null) {
            TBLLogger.d(TAG, "Failed to swap titleView, view is null");
            return;
        }

        // Only the text is copied, through toString(), so styling spans on the recommendation's
        // title view are not carried over.
        TextView tempTitleTextView = tblRecommendationItem.getTitleView(context);
        titleView.setText(tempTitleTextView.getText().toString());
    }

    /**
     * Sets the tblRecommendationItem content on the contentView.
     *
     * @param context               context object
     * @param contentView           representative view
     * @param tblRecommendationItem the recommendation to set in the views
     */
    private void swapContent(Context context, TextView contentView, TBLRecommendationItem tblRecommendationItem) {
        if (contentView == null) {
            TBLLogger.d(TAG, "Failed to swap content, view is null");
            return;
        }

        TextView tempDescriptionTextView = tblRecommendationItem.getDescriptionView(context);
        if (tempDescriptionTextView != null) {
            contentView.setText(tempDescriptionTextView.getText().toString());
        } else {
            // The view is cleared rather than left alone, so text from an earlier bind does not
            // remain beside the new title.
            contentView.setText("");
        }
    }

    /**
     * Sets the tblRecommendationItem image on the imageView.
     *
     * @param imageView             representative view
     * @param tblRecommendationItem the recommendation to set in the views
     */
    private void swapImage(ImageView imageView, TBLRecommendationItem tblRecommendationItem, int defaultThumbnail) {
        if (imageView == null) {
            TBLLogger.d(TAG, "Failed to swap image, view is null");
            return;
        }

        // Clearing first means the previous image is not shown while a new one loads
        // asynchronously.
        imageView.setImageDrawable(null);
        // A cache hit is set at once. A miss starts an asynchronous load that shows
        // defaultThumbnail meanwhile.
        final Bitmap bitmap = Blicasso.getInstance().getBlicacho().loadBitmapFromCache(tblRecommendationItem.getImageUrl());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            Blicasso.getInstance().setUrlInImageView(tblRecommendationItem.getImageUrl(), imageView, false, defaultThumbnail, new BlicassoCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                }

                @Override
                public void onFailure(String errMsg) {
                    // Image load failures reach the home-page listener with the loader's message
                    // and this item's unit name.
                    if (mTBLHomePageListener != null) {
                        TBLHomePageListener tblHomePageListener = mTBLHomePageListener.get();
                        if (tblHomePageListener != null) {
                            tblHomePageListener.onHomePageError(errMsg, mUnitName);
                        }
                    } else {
                        TBLLogger.w(TAG, "Missing mTblHomePageListener, unable to send error on image to publisher");
                    }
                }
            });
        }

    }

    private boolean doWeHaveEnoughToPerformSwap(Context context, TextView titleView, TextView contentView, ImageView imageView, TBLHomePageConfig tblHomePageConfig) {

        // Validating that image view has been set first.
        if (!isThumbnailViewSet(context, imageView, tblHomePageConfig)) {
            return false;
        }

        TextView tempDescriptionTextView;
        // A null description view does not block the swap; only a present but empty description
        // fails when a contentView is given.
        tempDescriptionTextView = mTBLRecommendationItem.getDescriptionView(context);

        if (contentView != null) {
            if (tempDescriptionTextView != null && TextUtils.isEmpty(tempDescriptionTextView.getText())) {
                TBLLogger.d(TAG, "Failed swap because recommendation doesn't contains content to perform swap");
                return false;
            }
        }

        if (titleView != null) {
            // A title is required only when the publisher supplies a titleView.
            if (TextUtils.isEmpty(mTBLRecommendationItem.getTitleView(context).getText())) {
                TBLLogger.d(TAG, "Failed swap because recommendation doesn't contains title to perform swap");
                return false;
            }
        }

        // If we reached here, we have content and recommendation for swap.
        return true;
    }

    /**
     * When the config says to wait for the image, only an image already in the cache passes.
     * Otherwise the call to getThumbnailView starts fetching it and false is returned, so a later
     * performSwap may succeed. Without waiting, the swap fails only when an imageView is supplied
     * and the image URL is empty.
     */
    private boolean isThumbnailViewSet(Context context, ImageView imageView, TBLHomePageConfig tblHomePageConfig) {
        // we check if the publisher wants the image always to be downloaded before swapping
        if (tblHomePageConfig.getShouldSwapWaitForImageDownload()) {
            // Check if image is already inside the cache
            if (Blicasso.getInstance().getBlicacho().isImageCached(mTBLRecommendationItem.getImageUrl())) {
                TBLLogger.d(TAG, "isThumbnailViewSet || Item image is found inside cache");
                return true;
            }
            // Otherwise, start fetching the image through the recommendation's thumbnail view.
            mTBLRecommendationItem.getThumbnailView(context);

            TBLLogger.d(TAG, "isThumbnailViewSet || shouldSwapWaitForImageDownload is true and failed swap because recommendation doesn't contain image to perform swap");
            return false;
        } else {
            // If not waiting for image to load and there's a need to show an image and the image url is unspecified
            // stop swap procedure.
            if (imageView != null && TextUtils.isEmpty(mTBLRecommendationItem.getImageUrl())) {
                TBLLogger.d(TAG, "isThumbnailViewSet || Failed swap because recommendation doesn't contains image to perform swap");
                return false;
            }
        }

        // Didn't meet any swap dissatisfaction.
        return true;
    }
    //******************************************************
    // [END]  - Private methods
    //*****************************************************

    /**
     * @param tblNativeListener a global TBLNativeListener to dispatch event to
     */
    public void setNativeListener(TBLNativeListener tblNativeListener) {
        // No-op while no recommendation is attached, so it has effect only after
        // setTBLRecommendationItem.
        if (mTBLRecommendationItem != null) {
            mTBLRecommendationItem.setTBLNativeListener(tblNativeListener);
        }
    }

    public void setHomePageListener(TBLHomePageListener tblHomePageListener) {
        mTBLHomePageListener = new WeakReference<>(tblHomePageListener);
    }

    /**
     * Detaches the native listener from the recommendation before dropping it. Afterwards
     * isRecommendationSet is false, so performSwap takes the waiting path, and the one-time event
     * flags stay as they were.
     */
    public void clear() {
        if (mTBLRecommendationItem != null) {
            mTBLRecommendationItem.setTBLNativeListener(null);
            mTBLRecommendationItem = null;
        }
        mTBLHomePageListener = null;
    }

    /**
     * Status 0 makes handleClick return false and blocks notifyVisible until a later successful
     * performSwap sets status 2.
     */
    public void setItemToUnSwappable() {
        mItemSwapStatus = 0;
    }
}
