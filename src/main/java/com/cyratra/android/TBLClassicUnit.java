/*
 * A classic recommendation widget: a FrameLayout holding its own TBLWebView, which a TBLWebUnit
 * (built through a TBLWebPage marked as called from classic init) drives. The page sets the unit's
 * placement, mode, page type/url and the rest; fetchContent queues the unit on the page's
 * TBLClassicFetchManager, which calls managedFetch: the template page for these settings is then
 * loaded into the WebView, and the render callback answers the queue (0 success, 1 failure).
 * Render, resize, click and event callbacks of the web unit are passed on to the TBLClassicListener.
 */
package com.cyratra.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyratra.android.global_components.advertisingid.TBLAdvertisingIdInfo;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.global_components.network.TBLNetworkManager;
import com.cyratra.android.global_components.session.TBLSessionHolder;
import com.cyratra.android.listeners.TBLClassicListener;
import com.cyratra.android.listeners.TBLWebListener;
import com.cyratra.android.tblweb.TBLWebPage;
import com.cyratra.android.tblweb.TBLWebUnit;
import com.cyratra.android.utils.TBLLogger;

import java.util.HashMap;

public class TBLClassicUnit extends FrameLayout implements TBLUnit {
    private static final String TAG = TBLClassicUnit.class.getSimpleName();

    /**
     * Created by this unit in the constructor and added as its only child. The web unit built on
     * it sends its render, resize, click and event callbacks to ClassicWebListener.
     */
    private final TBLWebView mTBLWebView;
    private final TBLWebUnit mTBLWebUnit;
    private TBLClassicFetchManager mTBLClassicFetchManager;
    private TBLClassicListener mTBLClassicListener;
    private TBLPublisherInfo mTBLPublisherInfo;
    private TemplateJS mTemplateJS = new TemplateJS();
    /**
     * Queue callback for the request loading now. managedFetch sets it and answerFetchQueue clears
     * it, so each queued request is answered at most once.
     */
    private TBLFetchOnQueueResult mFetchOnQueueResult;
    /**
     * Package-visible wall-clock time, in milliseconds, at which managedFetch last started a load.
     */
    long mLastExecuteTimeForAnalytics = 0L;

    private int mPlacementType;
    private String mPageUrl;
    private String mPageType;
    private String mPlacement;
    private String mMode;
    private String mPageId;
    private String mPublisherName;
    private String mTargetType;
    private String mOptionalWidgetStyle;
    private String mMediatedVia;
    private String mViewId;
    private Integer mProgressBarColor;
    private Float mProgressBarDuration;
    /**
     * While true, onResize copies the reported content height onto this unit's layout params.
     * setAutoResizeHeight ignores null, so the default of true stays until a real value is given.
     */
    private boolean mAutoResizeHeight = true;
    /**
     * Set only through setAddedToPage. Until then fetchContent logs and returns, and
     * adjustUnitToType skips its refresh.
     */
    private boolean mIsAddedToPage;
    /**
     * When true, refresh leaves the web unit's view id as it is instead of pushing mViewId to it
     * again.
     */
    private boolean mShouldKeepViewId;

    public TBLClassicUnit(Context context, TBLClassicFetchManager tblClassicFetchManager, TBLClassicListener tblClassicListener,
                          TBLNetworkManager tblNetworkManager, TBLConfigManager tblConfigManager, TBLPublisherInfo tblPublisherInfo,
                          TBLAdvertisingIdInfo tblAdvertisingIdInfo, TBLMonitorHelper tblMonitorHelper, TBLSessionHolder tblSessionHolder) {
        super(context);
        mTBLClassicFetchManager = tblClassicFetchManager;
        mTBLClassicListener = tblClassicListener;
        mTBLPublisherInfo = tblPublisherInfo;
        // The publisher name from the info object is the default for the template URL;
        // setPublisherName can replace it later.
        if (tblPublisherInfo != null) mPublisherName = tblPublisherInfo.getPublisherName();
        mTBLWebView = new TBLWebView(context, this);
        mTBLWebView.setTBLClassicListener(tblClassicListener);
        // Full width, with height wrapping the content. onResize later changes the height of this
        // unit's own layout params, not the WebView's.
        addView(mTBLWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The page is built with true here, while TBLImpl.getWebPage passes false. The web unit it
        // returns is kept for the life of this unit and receives placement, view id, user id, tag
        // and extra properties from the setters below.
        mTBLWebUnit = new TBLWebPage(tblNetworkManager, tblConfigManager, tblAdvertisingIdInfo, tblMonitorHelper, true, tblSessionHolder)
                .build(mTBLWebView, new ClassicWebListener());
    }

    /** Passes the web unit's callbacks to the classic listener and answers a waiting fetch queue. */
    private class ClassicWebListener extends TBLWebListener {
        @Override
        public void onRenderSuccessful(String webContext, int contentHeight) {
            // The queue is answered before the listener is told, so a listener that throws cannot
            // leave the request waiting.
            answerFetchQueue(0);
            if (mTBLClassicListener != null) mTBLClassicListener.onAdReceiveSuccess();
        }

        @Override
        public void onRenderFailed(String webContext, String message) {
            answerFetchQueue(1);
            if (mTBLClassicListener != null) mTBLClassicListener.onAdReceiveFail(message);
        }

        @Override
        public void onResize(String webContext, int newHeight) {
            // Layout params are null until the view is added to a parent. In that case the new
            // height, say 600, is only reported to the listener; otherwise it replaces the params'
            // height and the layout is requested again through setLayoutParams.
            if (mAutoResizeHeight) {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params != null) {
                    params.height = newHeight;
                    setLayoutParams(params);
                }
            }
            if (mTBLClassicListener != null) mTBLClassicListener.onResize(newHeight);
        }

        @Override
        public void onEvent(int type, String message) {
            if (mTBLClassicListener != null) mTBLClassicListener.onEvent(type, message);
        }

        @Override
        public boolean onItemClick(String placementName, String itemId, String url, boolean isOrg, String customData) {
            // Answers true when no listener is set; otherwise the listener's own answer is
            // returned.
            return mTBLClassicListener == null || mTBLClassicListener.onItemClick(placementName, itemId, url, isOrg, customData);
        }

        @Override
        public void onUpdateContentCompleted() {
            if (mTBLClassicListener != null) mTBLClassicListener.onUpdateContentCompleted();
        }
    }

    /**
     * The callback is cleared before it is called, so a nested call (for example reset from inside
     * onResult) finds nothing. With no request waiting, this does nothing.
     */
    private void answerFetchQueue(int code) {
        if (mFetchOnQueueResult != null) {
            TBLFetchOnQueueResult callback = mFetchOnQueueResult;
            mFetchOnQueueResult = null;
            callback.onResult(code);
        }
    }

    /** Queues this unit on its page's fetch manager. */
    public void fetchContent() {
        // The unit must be added to a page and have a fetch manager; otherwise the call is only
        // logged.
        if (!mIsAddedToPage || mTBLClassicFetchManager == null) {
            TBLLogger.e(TAG, "fetchContent | the unit was not added to a TBLClassicPage, build it with TBLClassicPage.build().");
            return;
        }
        // A placement switched off by the remote configuration fails at once through the listener,
        // without touching the queue.
        if (Taboola.getTaboolaImpl().isKillSwitchEnabled(mPlacement)) {
            if (mTBLClassicListener != null) mTBLClassicListener.onAdReceiveFail("INTERNAL_1");
            return;
        }
        mTBLClassicFetchManager.addFetchRequest(this);
    }

    /** Loads the template page for the unit's settings; the render callback answers the queue. */
    void managedFetch(TBLFetchOnQueueResult tblFetchOnQueueResult) {
        // Stored before the load starts, so the render callbacks of this load can answer it.
        mFetchOnQueueResult = tblFetchOnQueueResult;
        mLastExecuteTimeForAnalytics = System.currentTimeMillis();
        // Either progress bar setting turns the bar on. A missing value goes into the URL as its
        // default: color null, duration -1.
        boolean progressBar = mProgressBarColor != null || mProgressBarDuration != null;
        // Alpha is masked off and the RGB part written as six upper-case hex digits. For example,
        // 0xFF336699 gives "#336699" and 0xFF0000FF gives "#0000FF".
        String color = mProgressBarColor == null ? null : String.format("#%06X", 0xFFFFFF & mProgressBarColor);
        mTBLWebView.loadUrl(mTemplateJS.getUrl(mPageType, mPageId, mPublisherName, mTargetType, mOptionalWidgetStyle, mViewId,
                mPageUrl, mPlacement, mMode, progressBar, color, mProgressBarDuration == null ? -1 : mProgressBarDuration));
    }

    public void refresh(boolean onlyClassicUnit) {
        // Unless the view id is to be kept, the current mViewId is set on the web unit again
        // before the new fetch is queued.
        if (!mShouldKeepViewId && mTBLWebUnit != null) mTBLWebUnit.setViewId(mViewId);
        fetchContent();
    }

    public void reset() {
        // Any waiting request is answered with 1 before its page is replaced by a blank one.
        answerFetchQueue(1);
        mTBLWebView.loadUrl("about:blank");
    }

    @Override
    public void clear() {
        // Fails any waiting request, clears the web unit, then drops this unit's listener, so
        // later web callbacks are not passed on.
        answerFetchQueue(1);
        if (mTBLWebUnit != null) mTBLWebUnit.clear();
        mTBLClassicListener = null;
    }

    public void showProgressBar() {
        if (mTBLWebUnit != null) mTBLWebUnit.showProgressBar();
    }

    void webViewAttachedToWindow(View scrollviewParent) {
        // Package-visible: gives the WebView the scroll container it sits in.
        mTBLWebView.setScrollviewParent(scrollviewParent);
    }

    public void mlRequestsUnitTypeChange(int networkType, String errorReason, int newUnitType) {
        TBLLogger.d(TAG, "mlRequestsUnitTypeChange | network type " + networkType + ", reason " + errorReason + ", unit type " + newUnitType);
        // Switches the type with a refresh, which queues a new fetch only if the unit was added to
        // a page.
        adjustUnitToType(newUnitType, true);
    }

    /** Placement type 3 is the stories carousel; the others are feed/widget units. */
    public void adjustUnitToType(int placementType, boolean refresh) {
        mPlacementType = placementType;
        // Each type change sets a transparent WebView background, whatever the new type.
        mTBLWebView.setBackgroundColor(Color.TRANSPARENT);
        if (refresh && mIsAddedToPage) refresh(true);
    }

    public TBLWebUnit getTBLWebUnit() {
        return mTBLWebUnit;
    }

    public TBLWebView getWebView() {
        return mTBLWebView;
    }

    public TemplateJS getTemplateJS() {
        return mTemplateJS;
    }

    public void setTemplateJS(TemplateJS templateJS) {
        mTemplateJS = templateJS;
    }

    public TBLClassicFetchManager getTBLClassicFetchManager() {
        return mTBLClassicFetchManager;
    }

    public void setClassicFetchManager(TBLClassicFetchManager tblClassicFetchManager) {
        mTBLClassicFetchManager = tblClassicFetchManager;
    }

    public void setTBLClassicListener(TBLClassicListener tblClassicListener) {
        // The WebView holds its own reference to the listener, so both must be updated together.
        mTBLClassicListener = tblClassicListener;
        mTBLWebView.setTBLClassicListener(tblClassicListener);
    }

    public int getPlacementType() {
        return mPlacementType;
    }

    public void setPlacementType(int placementType) {
        mPlacementType = placementType;
    }

    public void setPageUrl(String pageUrl) {
        mPageUrl = pageUrl;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public void setPlacement(String placement) {
        mPlacement = placement;
        // Kept here for the template URL and the kill-switch check, and also passed on to the web
        // unit.
        if (mTBLWebUnit != null) mTBLWebUnit.setPlacement(placement);
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    void setAddedToPage() {
        // Called by the page when it adopts this unit; fetchContent depends on it.
        mIsAddedToPage = true;
    }

    public void setProgressBarColor(Integer progressBarColor) {
        mProgressBarColor = progressBarColor;
    }

    public void setProgressBarDuration(Float progressBarDuration) {
        mProgressBarDuration = progressBarDuration;
    }

    public void setOptionalWidgetStyle(String optionalWidgetStyle) {
        mOptionalWidgetStyle = optionalWidgetStyle;
    }

    public void setMediatedVia(String mediatedVia) {
        mMediatedVia = mediatedVia;
    }

    public void setUserId(String userId) {
        // User id, extra properties and tag are not kept by this unit; they go straight to the web
        // unit.
        if (mTBLWebUnit != null) mTBLWebUnit.setUserId(userId);
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    public void setUnitExtraProperties(HashMap<String, String> extraProperties) {
        if (mTBLWebUnit != null) mTBLWebUnit.setUnitExtraProperties(extraProperties);
    }

    public void setTag(String tag) {
        if (mTBLWebUnit != null) mTBLWebUnit.setTag(tag);
    }

    public void setAutoResizeHeight(Boolean autoResizeHeight) {
        // A null value keeps the current setting.
        if (autoResizeHeight != null) mAutoResizeHeight = autoResizeHeight;
    }

    public void setShouldKeepViewId(boolean shouldKeepViewId) {
        mShouldKeepViewId = shouldKeepViewId;
    }

    public String getViewId() {
        return mViewId;
    }

    public void setViewId(String viewId) {
        // Kept here for the template URL and for refresh, and also set on the web unit.
        mViewId = viewId;
        if (mTBLWebUnit != null) mTBLWebUnit.setViewId(viewId);
    }
}
