/*
 * Carries out the behaviour of a recommendation item. It records visibility on the item model and
 * placement, resolves what a click does, builds resized image URLs, and starts image loads and
 * prefetches through Blicasso. It also toggles visibility polling and highlight colours on the
 * item's views, and sends password-gated client events. It has no fields, so every dependency
 * arrives as a parameter from TBLRecommendationItem. Exceptions from image work are caught and
 * logged instead of reaching the host.
 */
package com.cyratra.android.tblnative;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.blicasso.Blicasso;
import com.cyratra.android.global_components.blicasso.callbacks.BlicassoCallback;
import com.cyratra.android.global_components.eventsmanager.TBLSessionInfo;
import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.listeners.TBLNativeListener;
import com.cyratra.android.utils.TBLLogger;
import com.cyratra.android.utils.TBLOnClickHelper;
import com.cyratra.android.utils.TBLSecurityUtils;
import com.cyratra.android.utils.TBLUrlUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TBLRecommendationItemActionHandler {
    private static final String TAG = "TBLRecommendationItemActionHandler";


    public void onViewAvailable(TBLPlacement mPlacement) {
        mPlacement.onItemAvailable();
    }

    public void onViewVisible(TBLPlacement mPlacement, TBLItemModel mItemModel) {
        TBLLogger.d(TAG, "RecommendationItemVisible: " + mItemModel.getId());
        // Only the first visibility report stamps the time, so the click-ignore window in
        // onViewClick is measured from first appearance and repeated reports do not restart it.
        if (mItemModel.getOnVisibleTimestamp() == 0) {
            mItemModel.setOnVisibleTimestamp(System.currentTimeMillis());
        }
        mItemModel.setWasRecommendationItemVisible(true);
        mPlacement.onItemVisible();

    }

    public void onItemClick(Context context, TBLPlacement mPlacement, TBLItemModel mItemModel, WeakReference<TBLNativeListener> mTBLNativeListener,
                            TBLMonitorHelper mTBLMonitorHelper, TBLNetworkManager mTBLNetworkManager, TBLRecommendationsHandler mTBLRecommendationsHandler, Handler mUiHandler) {
        String requestId = mPlacement.getRequestId();
        boolean isOrganic = isOrganic(mItemModel);
        boolean mIsAudienceExchange = isAudienceExchange(mItemModel);
        boolean shouldAllowAudienceExchangeClickOverride = Taboola.getTaboolaImpl().getNativeGlobalEPs().getShouldAllowAudienceExchangeClickOverride();
        List<String> clickTrackingPixels = mItemModel.getClickTrackingPixels();
        String customData = mItemModel.getCustomData();


        // The monitor call is posted to the UI handler and runs later on the main thread, after
        // this method has already sent the pre-click report and pixels.
        if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTBLMonitorHelper.getSdkMonitorManager().sendApiClicked(requestId);
                }
            });
        }

        // The pre-click report and click tracking pixels go out for every click, before the
        // listener is asked and whatever it returns.
        mTBLNetworkManager.getTrackingHandler().reportPreClick(context.getApplicationContext(), mItemModel.getPublisherName(), mItemModel.getUrl(), "Taboola Android SDK - API");
        mTBLNetworkManager.getPixelHandler().sendTrackingPixel(mUiHandler, mTBLMonitorHelper, clickTrackingPixels, "c");
        boolean shouldLinkFollowDefaultAction;
        // The listener's return value chooses between opening the URL and an override. With no
        // live listener, the URL is always opened, and an error log says whether the item came
        // from a Parcel without its listener being set again.
        if (mTBLNativeListener != null && mTBLNativeListener.get() != null) {
            shouldLinkFollowDefaultAction = mTBLNativeListener.get().onItemClick(mPlacement.getName(), mItemModel.getId(), mItemModel.getUrl(), isOrganic, customData);
        } else {
            shouldLinkFollowDefaultAction = true;
            String message;
            if (mItemModel.getWasBuiltFromParcelIn()) {
                message = "Taboola detected item created using the Parcel mechanism but setTBLNativeListener was not called post Parcel in.";
            } else {
                message = "Item built using constructor with null TBLNativeListener.";
            }
            TBLLogger.e(TAG, message);
        }

        // Decision order: a true or missing listener opens the URL. A false return on a
        // network-origin item only notifies the recommendations handler when the global flag
        // allows it. Otherwise, organic items, or items whose model allows non-organic override,
        // also only notify. Any other item still opens the URL despite the false return.
        if (shouldLinkFollowDefaultAction) {
            TBLOnClickHelper.openClickUrl(context, mItemModel.getUrl(), mItemModel.getForceClickOnPackage());
        } else if (shouldAllowAudienceExchangeClickOverride && mIsAudienceExchange) {
            mTBLRecommendationsHandler.onNotifyClick(mUiHandler, mTBLMonitorHelper, mItemModel.getOverrideBaseUrl(), mItemModel.getPublisherName(), mItemModel.getApiKey(), requestId, mItemModel.getType(), mItemModel.getId());
        } else if (isOrganic || mItemModel.getShouldAllowNonOrganicClickOverride()) {
            mTBLRecommendationsHandler.onNotifyClick(mUiHandler, mTBLMonitorHelper, mItemModel.getOverrideBaseUrl(), mItemModel.getPublisherName(), mItemModel.getApiKey(), requestId, mItemModel.getType(), mItemModel.getId());
        } else {
            TBLLogger.d(TAG, "onItemClick: Performing default click action even though click handler returned “false”." +
                    "Can only override default click action for organic items");
            TBLOnClickHelper.openClickUrl(context, mItemModel.getUrl(), mItemModel.getForceClickOnPackage());
        }
    }

    /**
     * The origin is compared ignoring case here, while isAudienceExchange requires the exact
     * lowercase value.
     */
    public boolean isOrganic(TBLItemModel itemModel) {
        return "organic".equalsIgnoreCase(itemModel.getOrigin());
    }

    public boolean isAudienceExchange(TBLItemModel itemModel) {
        return "network".equals(itemModel.getOrigin());
    }

    public String constructImageUrlForRequest(String originalImageUrl, int thumbnailHeight, int thumbnailWidth) {
        // Example: 0 by 300 returns the original URL unchanged, while 200 by 300 is passed to
        // TBLUrlUtils for rewriting.
        if (thumbnailHeight != 0 && thumbnailWidth != 0) {
            try {
                return TBLUrlUtils.replaceImageSizeInUrl(originalImageUrl, thumbnailHeight, thumbnailWidth);
            } catch (Exception e) {
                TBLLogger.e(TAG, "fail to create override url with updated width & height, url = " + originalImageUrl + ", " + e.getMessage(), e);
            }
        }

        return originalImageUrl;
    }

    public void loadImageViewUrl(TBLImageView target, TBLRecommendationItem mTBLRecommendationItem, String imageUrl, boolean shouldOverrideImageLoad, Blicasso mBlicasso) {
        try {
            // The view is always linked to its item, even when no download starts, so its
            // visibility and click reporting still reach the item.
            target.setAdjustViewBounds(true);

            target.setRecommendationItem(mTBLRecommendationItem);

            // When the item's override-image-load flag is set, no download is started here.
            if (!shouldOverrideImageLoad) {
                downloadAndSetImageUsingBlicasso(target, imageUrl, mTBLRecommendationItem.getTBLNativeListener(), mBlicasso);
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
        }
    }

    private void downloadAndSetImageUsingBlicasso(TBLImageView target, final String imgUrl, final WeakReference<TBLNativeListener> mTBLNativeListener, Blicasso mBlicasso) {
        // An empty URL starts no request and reports no failure to the listener.
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        mBlicasso.setUrlInImageView(imgUrl, target, true, null, new BlicassoCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
            }

            @Override
            public void onFailure(String message) {
                Uri uri = TextUtils.isEmpty(imgUrl) ? Uri.EMPTY : Uri.parse(imgUrl);

                if (mTBLNativeListener != null && mTBLNativeListener.get() != null) {
                    mTBLNativeListener.get().onImageLoadFailed(uri, new RuntimeException(message));
                } else {
                    TBLLogger.e(TAG, "Unable to call onImageLoadFailed, TBLNativeListener is null");
                }
            }
        });

    }

    /**
     * Each view may be null because it was never built or has been collected, so each one is
     * checked on its own.
     */
    public void stopVisibilityCheckForAllNativeViews(TBLImageView thumbnailViewWeakReference, TBLTextView titleViewWeakReference,
                                                     TBLTextView brandingViewWeakReference, TBLTextView descriptionViewWeakReference) {
        if (thumbnailViewWeakReference != null) {
            thumbnailViewWeakReference.stopVisibilityCheck();
        }
        if (titleViewWeakReference != null) {
            titleViewWeakReference.stopVisibilityCheck();
        }
        if (brandingViewWeakReference != null) {
            brandingViewWeakReference.stopVisibilityCheck();
        }
        if (descriptionViewWeakReference != null) {
            descriptionViewWeakReference.stopVisibilityCheck();
        }
    }

    public void reportClientEvent(String eventName, Map<String, String> extraData, String password, String mId, String mPublisherName, String mApiKey) {
        // calls hash function
        String hashedPassword = TBLSecurityUtils.getSHA256(password);
        // checks the password hash against the expected hex value
        if (hashedPassword.toLowerCase().equalsIgnoreCase("ecb785a97ea1ab02da8d99313da88ef102cf5f650ebde1195893dfcd75ca0e90")) {
            // The event name is checked only after the hash matches. A wrong password logs at
            // debug level and sends nothing.
            if (TextUtils.isEmpty(eventName)) {
                TBLLogger.e(TAG, "reportEvent missing type param");
                return;
            }
            // The event name is written under extraParam into a copy, so the caller's map is left
            // unchanged and may be read-only.
            extraData = new HashMap<>(extraData);
            extraData.put("extraParam", eventName);

            TBLPublisherInfo tblPublisherInfo = new TBLPublisherInfo(mPublisherName).setApiKey(mApiKey);
            // The event is sent as a Generic mobile event, tied to the current session id and this
            // item's id.
            TBLMobileEvent tblMobileEvent = new TBLMobileEvent("Generic", extraData);
            TBLSessionInfo tblSessionInfo = new TBLSessionInfo(Taboola.getTaboolaImpl().getSessionHolder().getSessionId(), mId);
            Taboola.getTaboolaImpl().reportTaboolaEvent(tblPublisherInfo, tblSessionInfo, tblMobileEvent);
        } else
            TBLLogger.d(TAG, "reportEvent wrong password");
    }

    public void highlightNativeViews(boolean highlight, TBLImageView thumbnailViewWeakReference, TBLTextView titleViewWeakReference, TBLTextView brandingViewWeakReference) {
        // A false highlight sets transparent, which clears an earlier green highlight.
        int color = Color.TRANSPARENT;
        if (highlight) {
            color = Color.GREEN;
        }

        if (thumbnailViewWeakReference != null) {
            thumbnailViewWeakReference.setBackgroundColor(color);
        }
        if (titleViewWeakReference != null) {
            titleViewWeakReference.setBackgroundColor(color);
        }
        if (brandingViewWeakReference != null) {
            brandingViewWeakReference.setBackgroundColor(color);
        }
    }

    public void prefetchThumbnail(TBLItemModel mItemModel, Blicasso mBlicasso) {
        // Items with the override-image-load flag are never prefetched, matching loadImageViewUrl,
        // which skips their download.
        if (mItemModel.getOverrideImageLoad()) {
            return;
        }
        try {
            String imageUrl = mItemModel.getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                // Prefetch failures are only logged and never reach the host listener, unlike
                // failed view loads.
                mBlicasso.cacheImageFromUrl(imageUrl, new BlicassoCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {

                    }

                    @Override
                    public void onFailure(String message) {
                        TBLLogger.e(TAG, message);
                    }
                });
            }
        } catch (Exception e) {
            TBLLogger.e(TAG, e.getMessage(), e);
        }
    }
}
