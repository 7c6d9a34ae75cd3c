/*
 * Models one placement from a recommendations response. The fields marked @Expose and
 * @SerializedName come from the response, while the name, keys, base URL and next batch request
 * are set by the caller. Availability and visibility are each reported once, through three
 * channels: the recommendations handler, the pixel handler for each item's tracking pixels, and,
 * when the SDK monitor is on, the monitor manager on the main thread. Both constructors fetch the
 * network, pixel and monitor helpers from Taboola.getTaboolaImpl(), so a placement rebuilt from a
 * Parcel gets fresh helpers. ApiMonitorHandler lets main-thread messages toggle highlighting
 * without holding the placement strongly.
 */
package com.cyratra.android.tblnative;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyratra.android.TBLMonitorManager;
import com.cyratra.android.Taboola;
import com.cyratra.android.global_components.blison.Expose;
import com.cyratra.android.global_components.blison.SerializedName;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.network.handlers.TBLPixelHandler;
import com.cyratra.android.global_components.network.handlers.TBLRecommendationsHandler;
import com.cyratra.android.utils.TBLLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TBLPlacement implements Parcelable {
    private static final String TAG = "TBPlacement";

    /**
     * The transient helpers are never written to the Parcel; initNonParcelableFields sets them
     * again whenever a placement is created.
     */
    private transient TBLNetworkManager mTBLNetworkManager;
    private transient TBLRecommendationsHandler mTBLRecommendationsHandler;
    private transient TBLPixelHandler mTBLPixelHandler;
    private transient Handler mUiHandler;
    private transient TBLMonitorHelper mTBLMonitorHelper;
    private transient ApiMonitorHandler mApiMonitorHandler;

    /**
     * Holds the items built for this placement, separate from mItemModels, which is the parsed
     * response list. This list is never written to the Parcel.
     */
    private List<TBLRecommendationItem> mRecommendationItems = new ArrayList<>();

    @Expose
    @SerializedName("list")
    private List<TBLItemModel> mItemModels = new ArrayList<>();
    @Expose
    @SerializedName("homePage")
    private String mHomePage;
    @Expose
    @SerializedName("ui")
    private String ui;
    @Expose
    @SerializedName("id")
    private String requestId; // this value actually the requestId: but is called id in the response.
    @Expose
    @SerializedName("variant")
    private String variant;

    private String mPlacementName;
    private String mPlacementKey;
    private String mPublisherName;
    private String mApiKey;
    private String mOverrideBaseUrl;
    private boolean mUseHttp;
    /**
     * These flags make availability and visibility reports happen at most once per placement. Both
     * are parceled, so a restored placement does not report again.
     */
    private boolean hasReportedAvailability;
    private boolean hasReportedVisibility;
    private boolean mIsHighlighted;

    /**
     * Holds the request used to load the next batch; getBatchId reads its batch counter.
     */
    private TBLRecommendationsRequest mNextBatchRequest;

    /**
     * The Taboola singleton must already be set up, since both constructors call this. The UI
     * handler is created only if absent and posts to the main looper.
     */
    private void initNonParcelableFields() {
        mTBLNetworkManager = Taboola.getTaboolaImpl().getNetworkManager();
        mTBLRecommendationsHandler = mTBLNetworkManager.getRecommendationsHandler();
        mTBLPixelHandler = mTBLNetworkManager.getPixelHandler();
        mTBLMonitorHelper = Taboola.getTaboolaImpl().getMonitorHelper();
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
    }

    public TBLPlacement() {
        initNonParcelableFields();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. mHomePage is not read, so it is null after restoring.
     */
    protected TBLPlacement(Parcel in) {
        requestId = in.readString();
        ui = in.readString();
        variant = in.readString();
        mPlacementName = in.readString();
        mPlacementKey = in.readString();
        mPublisherName = in.readString();
        mApiKey = in.readString();
        mOverrideBaseUrl = in.readString();
        mUseHttp = in.readByte() != 0;
        mItemModels = in.createTypedArrayList(TBLItemModel.CREATOR);
        hasReportedAvailability = in.readByte() != 0;
        hasReportedVisibility = in.readByte() != 0;
        mIsHighlighted = in.readByte() != 0;
        mNextBatchRequest = in.readParcelable(TBLRecommendationsRequest.class.getClassLoader());
        initNonParcelableFields();
        for (TBLRecommendationItem item : mRecommendationItems) {
            item.setPlacement(this);
        }
    }

    public static final Creator<TBLPlacement> CREATOR = new Creator<TBLPlacement>() {
        @Override
        public TBLPlacement createFromParcel(Parcel in) {
            return new TBLPlacement(in);
        }

        @Override
        public TBLPlacement[] newArray(int size) {
            return new TBLPlacement[size];
        }
    };

    public List<TBLRecommendationItem> getItems() {
        return mRecommendationItems;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show up here.
     */
    public void setRecommendationItems(List<TBLRecommendationItem> items) {
        mRecommendationItems = items;
    }

    protected List<TBLItemModel> getItemModels() {
        return mItemModels;
    }

    public void prefetchThumbnails() {
        for (TBLRecommendationItem item : mRecommendationItems) {
            item.prefetchThumbnail();
        }
    }

    public void notifyAvailable() {
        onItemAvailable();
    }

    /**
     * Requires mNextBatchRequest to be set and to hold at least one placement request. Only the
     * first value the map iterator yields is used, and its batch counter minus one is returned: a
     * counter of 3 gives batch id 2.
     */
    public int getBatchId() {
        Map<String, TBLPlacementRequest> placementRequests = mNextBatchRequest.getPlacementRequests();
        TBLPlacementRequest placementRequest = placementRequests.values().iterator().next();
        return placementRequest.getBatchCounter() - 1;
    }

    void onItemAvailable() {
        // The first call sets the flag and reports. Later calls, including those through
        // notifyAvailable, do nothing until setHasReportedAvailability(false) clears the flag.
        if (!hasReportedAvailability) {
            hasReportedAvailability = true;

            mTBLRecommendationsHandler.onPlacementAvailable(
                    mUiHandler,
                    mTBLMonitorHelper,
                    requestId,
                    mOverrideBaseUrl,
                    mPublisherName,
                    mApiKey);

            // Only items with a non-empty pixel map send pixels, using the list stored under the
            // "i" key.
            for (TBLRecommendationItem item : mRecommendationItems) {
                Map<String, List<String>> itemPixels = item.getTrackingPixelMap();
                if (itemPixels != null && !itemPixels.isEmpty()) {
                    List<String> availabilityPixels = itemPixels.get("i");
                    mTBLPixelHandler.sendTrackingPixel(mUiHandler, mTBLMonitorHelper, availabilityPixels, "i");
                }
            }
            // The monitor call is posted to the UI handler, so it runs on the main thread later,
            // not inside this method.
            if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTBLMonitorHelper.getSdkMonitorManager().sendApiAvailable(requestId);
                    }
                });
            }
        }
    }

    /**
     * Follows the same once-only flow as onItemAvailable, but uses hasReportedVisibility,
     * onPlacementVisible and the "vi" pixel key. No setter in this class resets this flag.
     */
    void onItemVisible() {
        TBLLogger.d(TAG, "onItemVisible() called");
        if (!hasReportedVisibility) {
            hasReportedVisibility = true;

            mTBLRecommendationsHandler.onPlacementVisible(
                    mUiHandler,
                    mTBLMonitorHelper,
                    requestId,
                    mOverrideBaseUrl,
                    mPublisherName,
                    mApiKey);
            List<String> availabilityPixels;
            for (TBLRecommendationItem item : mRecommendationItems) {
                Map<String, List<String>> itemPixels = item.getTrackingPixelMap();
                if (itemPixels != null && !itemPixels.isEmpty()) {
                    availabilityPixels = itemPixels.get("vi");
                    mTBLNetworkManager.getPixelHandler().sendTrackingPixel(mUiHandler, mTBLMonitorHelper, availabilityPixels, "vi");
                }
            }
            if (mTBLMonitorHelper.isSdkMonitorEnabled()) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mTBLMonitorHelper.getSdkMonitorManager().sendApiVisible(requestId);
                    }
                });
            }
        }
    }

    String getName() {
        return mPlacementName;
    }

    void setName(String placementName) {
        this.mPlacementName = placementName;
    }

    String getPlacementKey() {
        return mPlacementKey;
    }

    public void setPlacementKey(String pk) {
        mPlacementKey = pk;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    void setApikey(String key) {
        mApiKey = key;
    }

    void setOverrideBaseUrl(String overrideBaseUrl) {
        mOverrideBaseUrl = overrideBaseUrl;
    }

    void setUseHttp(boolean useHttp) {
        mUseHttp = useHttp;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Setting false lets the next onItemAvailable report again, pixels included.
     */
    void setHasReportedAvailability(boolean hasReported) {
        hasReportedAvailability = hasReported;
    }

    TBLRecommendationsRequest getNextBatchRequest() {
        return mNextBatchRequest;
    }

    void setNextBatchRequest(TBLRecommendationsRequest nextBatchRequest) {
        mNextBatchRequest = nextBatchRequest;
    }

    private boolean isHighlighted() {
        return mIsHighlighted;
    }

    /**
     * Pushes the new state to every item currently in the list; items supplied later through
     * setRecommendationItems are not updated by this call.
     */
    private void setHighlighted(boolean highlighted) {
        mIsHighlighted = highlighted;
        for (TBLRecommendationItem item : mRecommendationItems) {
            item.setHighlighted(mIsHighlighted);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor's read order, field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(ui);
        dest.writeString(variant);
        dest.writeString(mPlacementName);
        dest.writeString(mPlacementKey);
        dest.writeString(mPublisherName);
        dest.writeString(mApiKey);
        dest.writeString(mOverrideBaseUrl);
        dest.writeByte((byte) (mUseHttp ? 1 : 0));
        dest.writeTypedList(mItemModels);
        dest.writeByte((byte) (hasReportedAvailability ? 1 : 0));
        dest.writeByte((byte) (hasReportedVisibility ? 1 : 0));
        dest.writeByte((byte) (mIsHighlighted ? 1 : 0));
        // mNextBatchRequest may be null here; writeParcelable records null, and readParcelable
        // returns null for it.
        dest.writeParcelable(mNextBatchRequest, flags);
        // mRecommendationItems and the transient handlers aren't serialized
    }

    /**
     * Created lazily on first use and reused afterwards; it is bound to the main looper.
     */
    ApiMonitorHandler getApiMonitorHandler() {
        if (mApiMonitorHandler == null) {
            mApiMonitorHandler = new ApiMonitorHandler(Looper.getMainLooper(), this);
        }
        return mApiMonitorHandler;
    }

    public String getHomePage() {
        return mHomePage;
    }

    /**
     * Returns the same value as getRequestId, which is the response's "id" field.
     */
    public String getResponseId() {
        return requestId;
    }

    /**
     * Holds the placement through a WeakReference so that pending messages don't keep it alive.
     * Once the placement is collected, messages have no effect.
     */
    static class ApiMonitorHandler extends Handler {
        private final WeakReference<TBLPlacement> mPlacementWeakReference;

        ApiMonitorHandler(Looper mainLooper, TBLPlacement placement) {
            super(mainLooper);
            mPlacementWeakReference = new WeakReference<>(placement);
        }

        @Override
        public void handleMessage(Message msg) {
            TBLPlacement placement = mPlacementWeakReference.get();
            // Only what 291 is handled; it flips highlighting on the placement and its items. All
            // other codes are dropped.
            switch (msg.what) {
                case TBLMonitorManager.MSG_HIGHLIGHT_PLACEMENT: // toggle highlighting request
                    if (placement != null) {
                        placement.setHighlighted(!placement.isHighlighted());
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
