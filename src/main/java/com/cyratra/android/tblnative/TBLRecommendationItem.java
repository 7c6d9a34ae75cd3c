/*
 * Wraps one recommendation's data model and lazily builds its thumbnail, title, branding and
 * description views. Each view is cached weakly in a TBLRecommendationItemViews holder, so
 * repeated getters return the same view only while it is still reachable. Every action is
 * delegated to a TBLRecommendationItemActionHandler: image loading, prefetch, visibility, click
 * handling, highlighting and event reporting. The handler receives the model, the placement, and
 * the network, monitor and UI-thread dependencies gathered at construction. setPlacement must be
 * called before the visibility, click and size-less thumbnail paths, since they read mPlacement
 * directly.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBLRecommendationItem {
    private static final String TAG = "TBLRecommendationItem";

    /**
     * Holds all item data and is never replaced; the visibility flag and first-visible timestamp
     * written by the action handler are stored here too.
     */
    private final TBLItemModel mItemModel;
    /**
     * Transient fields are skipped by Java serialization. The listener is held weakly so the item
     * does not keep the host's listener alive. After an item is rebuilt from a Parcel, the
     * listener must be set again through setTBLNativeListener.
     */
    private transient TBLPlacement mPlacement;
    private transient WeakReference<TBLNativeListener> mTBLNativeListener;
    private transient TBLMonitorHelper mTBLMonitorHelper;
    private transient TBLNetworkManager mTBLNetworkManager;
    private transient TBLRecommendationsHandler mTBLRecommendationsHandler;
    /**
     * Bound to the main looper so monitor calls posted during a click run on the UI thread.
     */
    private transient Handler mUiHandler;
    private transient Blicasso mBlicasso;

    private TBLRecommendationItemActionHandler mTBLRecommendationItemActionHandler;
    private TBLRecommendationItemViews mTBLRecommendationItemViews;


    public TBLRecommendationItem(TBLItemModel itemModel) {
        mItemModel = itemModel;
        initDependencies();
    }

    /**
     * Takes the shared network manager, recommendations handler and monitor helper from
     * Taboola.getTaboolaImpl(), so the SDK instance must exist before any item is constructed.
     */
    private void initDependencies() {
        mTBLNetworkManager = Taboola.getTaboolaImpl().getNetworkManager();
        mTBLRecommendationsHandler = mTBLNetworkManager.getRecommendationsHandler();
        mTBLMonitorHelper = Taboola.getTaboolaImpl().getMonitorHelper();

        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        if (mBlicasso == null) {
            mBlicasso = Blicasso.getInstance();
        }
        mTBLRecommendationItemActionHandler = new TBLRecommendationItemActionHandler();
        mTBLRecommendationItemViews = new TBLRecommendationItemViews();
    }

    /**
     * @return TBLImageView that represents the recommendations item, sized with the given thumbnail height and width.
     * The view is created once and reused on later calls.
     */
    public TBLImageView getThumbnailView(Context context, int thumbnailHeight, int thumbnailWidth) {
        // A cached view is returned as is, so the size arguments only take effect on the call that
        // builds the view.
        TBLImageView thumbImageView = mTBLRecommendationItemViews.getThumbnailView();
        if (thumbImageView != null) return thumbImageView;

        thumbImageView = TBLUiBuilder.createImageView(context, mItemModel);
        thumbImageView.setMinimumWidth(thumbnailWidth);
        thumbImageView.setMinimumHeight(thumbnailHeight);

        String imageUrl = getImageUrl();
        // With both sizes nonzero, for example 200 by 300, the URL is rewritten to those
        // dimensions. If either size is 0 or the rewrite throws, the original URL is used.
        String overrideImageUrl = mTBLRecommendationItemActionHandler.constructImageUrlForRequest(imageUrl, thumbnailHeight, thumbnailWidth);
        mTBLRecommendationItemActionHandler.loadImageViewUrl(thumbImageView, this, overrideImageUrl, mItemModel.getOverrideImageLoad(), mBlicasso);

        mTBLRecommendationItemViews.setThumbnailView(thumbImageView);

        return thumbImageView;
    }

    /**
     * @return TBLImageView that represents the recommendations item.
     * Takes thumbnailWidth and thumbnailHeight from the placement's next batch request, if set.
     * The view is created once and reused on later calls.
     * */
    public TBLImageView getThumbnailView(Context context) {
        TBLImageView thumbImageView = mTBLRecommendationItemViews.getThumbnailView();
        if (thumbImageView != null) return thumbImageView;

        thumbImageView = TBLUiBuilder.createImageView(context, mItemModel);

        // Requires setPlacement to have been called first. The size comes from the placement's
        // next batch request and is applied only when both dimensions are nonzero. The image URL
        // itself is not resized here, unlike in the overload above.
        if (mPlacement.getNextBatchRequest() != null) {
            // Only the first placement request in the batch is read, and the map is expected to
            // hold at least one entry.
            TBLPlacementRequest placementRequest = mPlacement.getNextBatchRequest().getPlacementRequests().values().iterator().next();

            if (placementRequest != null) {
                int thumbnailHeight = placementRequest.getThumbnailHeight();
                int thumbnailWidth = placementRequest.getThumbnailWidth();

                if (thumbnailHeight != 0 && thumbnailWidth != 0) {
                    thumbImageView.setMinimumWidth(thumbnailWidth);
                    thumbImageView.setMinimumHeight(thumbnailHeight);
                }
            }
        }
        mTBLRecommendationItemActionHandler.loadImageViewUrl(thumbImageView, this, getImageUrl(), mItemModel.getOverrideImageLoad(), mBlicasso);

        mTBLRecommendationItemViews.setThumbnailView(thumbImageView);

        return thumbImageView;
    }

    /**
     * @return String that represents original image url
     */
    public String getImageUrl() {
        return mItemModel.getImageUrl();
    }

    /**
     * @return TBLTextView that represents the recommendations item title.
     * The view is created once and reused on later calls.
     */
    public TBLTextView getTitleView(Context context) {
        TBLTextView titleStringView = mTBLRecommendationItemViews.getTitleView();
        if (titleStringView != null) return titleStringView;

        titleStringView = TBLUiBuilder.createTitleView(context, mItemModel);
        titleStringView.setRecommendationItem(this);

        mTBLRecommendationItemViews.setTitleView(titleStringView);

        return titleStringView;
    }

    /**
     * @return TBLTextView that represents the recommendations item branding, or null if there is no branding.
     * The view is created once and reused on later calls.
     */
    public TBLTextView getBrandingView(Context context) {
        TBLTextView brandingStringView = mTBLRecommendationItemViews.getBrandingView();
        if (brandingStringView != null) return brandingStringView;

        // Empty or null branding returns null and caches nothing, so every later call checks the
        // model again.
        if (TextUtils.isEmpty(mItemModel.getBranding())) {
            return null;
        }
        brandingStringView = TBLUiBuilder.createBrandingView(context, mItemModel);
        brandingStringView.setRecommendationItem(this);

        mTBLRecommendationItemViews.setBrandingView(brandingStringView);

        return brandingStringView;
    }

    /**
     * @return TBLTextView that represents the recommendations item description, or null if there is no description.
     * The view is created once and reused on later calls.
     */
    public TBLTextView getDescriptionView(Context context) {
        TBLTextView descriptionStringView = mTBLRecommendationItemViews.getDescriptionView();
        if (descriptionStringView != null) return descriptionStringView;

        // Same rule as branding: no description means null and nothing cached.
        if (TextUtils.isEmpty(mItemModel.getDescription())) {
            return null;
        }
        descriptionStringView = TBLUiBuilder.createDescriptionView(context, mItemModel);
        descriptionStringView.setRecommendationItem(this);

        mTBLRecommendationItemViews.setDescriptionView(descriptionStringView);

        return descriptionStringView;
    }

    /**
     * Try to cache the image url in the client image cache resources <br>
     * <b>Warning</b> pre-fetching image items does not mean images will actually stay in the cache when items are shown
     */
    public void prefetchThumbnail() {
        mTBLRecommendationItemActionHandler.prefetchThumbnail(mItemModel, mBlicasso);
    }

    /**
     * Runs the click flow directly, without the visibility and ignore-window checks that
     * onViewClick applies to clicks arriving from the views.
     */
    public void handleClick(Context context) {
        mTBLRecommendationItemActionHandler.onItemClick(context,mPlacement, mItemModel, mTBLNativeListener,
                mTBLMonitorHelper, mTBLNetworkManager, mTBLRecommendationsHandler, mUiHandler);
    }

    /**
     * @return extra data HashMap for this recommendation item
     */
    public HashMap<String, String> getExtraDataMap() {
        return mItemModel.getExtraDataMap();
    }

    /**
     * These public entry points let the host report availability and visibility itself. They reach
     * the same package-private paths the native views use.
     */
    public void notifyAvailable() {
        onViewAvailable();
    }

    public void notifyVisible() {
        onViewVisible();
    }

    public TBLPlacement getPlacement() {
        return mPlacement;
    }


    void onViewAvailable() {
        mTBLRecommendationItemActionHandler.onViewAvailable(mPlacement);
    }

    /**
     * Used to notify the widget when the Taboola native view is visible
     */
    void onViewVisible() {
        // After a visibility report, polling is stopped on every view that is still reachable, so
        // later reports come only from explicit calls.
        mTBLRecommendationItemActionHandler.onViewVisible(mPlacement, mItemModel);
        mTBLRecommendationItemActionHandler.stopVisibilityCheckForAllNativeViews(mTBLRecommendationItemViews.getThumbnailView(), mTBLRecommendationItemViews.getTitleView(), mTBLRecommendationItemViews.getBrandingView(), mTBLRecommendationItemViews.getDescriptionView());
    }


    /**
     * Used to notify the widget when the Taboola native view is clicked
     */
    void onViewClick(Context context) {

        // A click that arrives before any visibility report is dropped.
        if (!mItemModel.getWasRecommendationItemVisible()) {
            TBLLogger.d(TAG, "onViewClick: click ignored, because item is not considered visible");
            return;
        }

        // Example: an item first visible at 10000 ms with a 500 ms ignore time accepts a click at
        // 10600 but drops one at 10400. A click at exactly 10500 is also dropped, because the
        // comparison is strict.
        if (mItemModel.getOnVisibleTimestamp() + mItemModel.getOnClickIgnoreTimeMs() < System.currentTimeMillis()) {
            mTBLRecommendationItemActionHandler.onItemClick(context, mPlacement, mItemModel, mTBLNativeListener,
                    mTBLMonitorHelper, mTBLNetworkManager, mTBLRecommendationsHandler, mUiHandler);
        } else {
            TBLLogger.d(TAG, "onViewClick: click ignored, because item was visible for less than " + mItemModel.getOnClickIgnoreTimeMs() + " ms");
        }
    }

    void setPlacement(TBLPlacement placement) {
        mPlacement = placement;
    }

    boolean isOrganic() {
        return mTBLRecommendationItemActionHandler.isOrganic(mItemModel);
    }

    /**
     * Only thumbnail, title and branding get the colour; the description view is left unchanged.
     */
    void setHighlighted(boolean highlight) {
        mTBLRecommendationItemActionHandler.highlightNativeViews(highlight, mTBLRecommendationItemViews.getThumbnailView(), mTBLRecommendationItemViews.getTitleView(), mTBLRecommendationItemViews.getBrandingView());
    }

    /**
     * @return the publisher name of the recommendation item
     */
    public String getPublisherName() {
        return mItemModel.getPublisherName();
    }

    /**
     * @return the click url of the recommendation item
     */
    public String getUrl() {
        return mItemModel.getUrl();
    }

    /**
     * Sets the listener notified on clicks, e.g. after the item was rebuilt from a Parcel
     */
    public void setTBLNativeListener(TBLNativeListener mTBLNativeListener) {
        // A new WeakReference is created on each call, so the host must keep its own strong
        // reference for clicks and image-failure callbacks to reach the listener.
        this.mTBLNativeListener = new WeakReference<>(mTBLNativeListener);
    }

    WeakReference<TBLNativeListener> getTBLNativeListener() {
        return mTBLNativeListener;
    }

    /**
     * @param eventName  - event name value
     * @param extraParam - additional map parameters to send in addition to the event
     * @param password   - the password to able report event
     */
    public void reportEvent(String eventName, Map<String, String> extraParam, String password) {
        // Passes the item id, publisher name and API key along; the handler checks the password
        // and decides whether the event is sent.
        mTBLRecommendationItemActionHandler.reportClientEvent(eventName, extraParam, password, mItemModel.getId(), mItemModel.getPublisherName(), mItemModel.getApiKey());
    }

    Map<String, List<String>> getTrackingPixelMap() {
        return mItemModel.getTrackingPixelMap();
    }

}
