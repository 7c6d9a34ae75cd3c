/*
 * A banner-sized classic unit: it loads content through the parent's fetch path, then forces its
 * web view to a fixed 320 x 50 CSS-pixel box centred in a full-width, wrap-content frame. Two
 * config values, read once during construction, control whether fetching happens at all (kill
 * switch) and how often content reloads. A main-looper handler reposts one shared runnable that
 * calls fetchContent again after a successful visible load or a failure on a visible, attached
 * view; detaching or hiding the view cancels the pending post. The isFetching flag is set when
 * this unit starts a fetch and cleared by both load callbacks, so load and show telemetry is sent
 * only for loads this unit started. Status events (load, show, failure, click, removal) go to the
 * Kusto handler through the network manager.
 */
package com.cyratra.android

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cyratra.android.global_components.configuration.TBLConfigManager
import com.cyratra.android.global_components.network.TBLNetworkManager
import com.cyratra.android.global_components.network.requests.kusto.TBLBannerKustoReport
import com.cyratra.android.listeners.TBLClassicBannerListener
import com.cyratra.android.listeners.TBLClassicListener
import com.cyratra.android.tblweb.TBLWebUnit
import com.cyratra.android.utils.TBLLogger
import com.cyratra.android.utils.TBLVisibilityUtil

import java.util.concurrent.TimeUnit

import kotlin.math.abs

/**
 * Implements the web view click listener and registers itself in every constructor, so each banner
 * click reaches onWebViewClick and is reported as a click event.
 */
class TBLClassicBannerUnit : TBLClassicUnit, TBLOnWebViewClickListener {

    private val TAG: String = this.javaClass.simpleName

    private val networkManager: TBLNetworkManager
    private var configManager: TBLConfigManager
    /**
     * These initial values are passed as defaults to the config reads, so with no config the kill
     * switch is off and the interval is 0, which disables auto-refresh.
     */
    private var isBannerKillSwitchEnabled = false
    private var bannerAutoRefreshIntervalSeconds = 0

    /**
     * Pointer coordinates from the last ACTION_DOWN; onInterceptTouchEvent measures later moves
     * against them.
     */
    private var touchDownY = 0f
    private var touchDownX = 0f

    /**
     * Set only by fetchContent and cleared at the end of both load callbacks, so loads this unit
     * did not start send no DID_LOAD or DID_SHOW event and schedule no refresh.
     */
    private var isFetching = false

    /**
     * Bound to the main looper, so the refresh runs on the UI thread. The runnable is a single
     * instance, which lets removeCallbacks cancel whatever refresh is pending.
     */
    private val refreshHandler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable {
        TBLLogger.d(TAG, "Auto-refreshing banner content.")
        fetchContent()
    }

    /**
    Intended to be used internally,
    constructing this unit manually is not recommended.
     */
    internal constructor(
        context: Context,
        tblNetworkManager: TBLNetworkManager,
        tblConfigManager: TBLConfigManager,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        subscribeToOnWebViewClickListener(this)
        this.networkManager = tblNetworkManager
        configManager = tblConfigManager
        // Must run after configManager is assigned, because it reads from it.
        getBannerParamsFromConfig()
    }

    internal constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        subscribeToOnWebViewClickListener(this)
        // Unlike the first constructor, this one and the next take the network and config managers
        // from the shared Taboola implementation object.
        val taboolaImpl = Taboola.getTBLImpl()
        this.networkManager = taboolaImpl.getNetworkManager()
        configManager = taboolaImpl.loadAndGetConfigManager()
        getBannerParamsFromConfig()
    }

    internal constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        subscribeToOnWebViewClickListener(this)
        val taboolaImpl = Taboola.getTBLImpl()
        this.networkManager = taboolaImpl.getNetworkManager()
        configManager = taboolaImpl.loadAndGetConfigManager()
        getBannerParamsFromConfig()
    }

    /**
     * With the kill switch on, nothing is fetched, isFetching is left unchanged and the unit
     * returns itself; otherwise the flag is raised before delegating, so the success callback can
     * tell this fetch apart.
     */
    override fun fetchContent(): TBLClassicUnit {
        if (isBannerKillSwitchEnabled) {
            TBLLogger.d(TAG, "Banner kill switch is ON. Skipping content fetch.")
        } else {
            isFetching = true
            return super.fetchContent()
        }
        return this
    }

    override fun dispatchLoadSuccessful() {
        super.dispatchLoadSuccessful()

        // The height is read before updateBannerView overwrites it with WRAP_CONTENT, so the check
        // sees the height in place when the load finished. A mismatch is only logged and changes
        // nothing.
        val curHeight = layoutParams.height
        val cssPixelCurHeight = TBLVisibilityUtil.convertToCssPixel(curHeight)

        if (isHeightOutOfTolerance(cssPixelCurHeight)) {
            TBLLogger.d(TAG, "The height of the banner content $cssPixelCurHeight does not match the declared banner height (50).")
        }

        setBannerBackgroundColor()

        updateBannerView()

        updateWebViewLayoutParams()

        // The show event, the listener callback and the next refresh all require the view to be
        // VISIBLE. If a load finishes while the view is hidden, no refresh is scheduled, and the
        // refresh chain stops until fetchContent is called again.
        if (isFetching) {
            sendKustoEventForBanner(TBLBannerStatus.DID_LOAD)

            if (visibility == View.VISIBLE) {
                sendKustoEventForBanner(TBLBannerStatus.DID_SHOW)
                (getTBLClassicListener() as? TBLClassicBannerListener)?.bannerDidShow()
                scheduleAutoRefresh()
            }
        }

        // Cleared even when the view was not visible, so the next load is counted only if another
        // fetchContent starts it.
        isFetching = false
    }

    override fun dispatchLoadFailed(errDescription: String?) {
        super.dispatchLoadFailed(errDescription)
        // A null description is replaced with a fixed text, so the failure event always carries a
        // reason.
        val failReason = errDescription ?: "Unknown load failure error"
        sendKustoEventForBanner(TBLBannerStatus.LOAD_DID_FAIL, extraReason = failReason)
        isFetching = false
        // A failed load on a visible, attached banner still schedules the next attempt, so with a
        // positive interval failures are retried at the same period as successful refreshes.
        if (visibility == View.VISIBLE && isAttachedToWindow) {
            scheduleAutoRefresh()
        }
    }

    private fun scheduleAutoRefresh() {
        // Clearing first keeps at most one refresh pending, no matter how many loads or failures
        // call this. An interval of 0 or less therefore only cancels and never reposts.
        refreshHandler.removeCallbacks(refreshRunnable)
        if (bannerAutoRefreshIntervalSeconds > 0) {
            val interval = getAutoRefreshIntervalInMillis()
            TBLLogger.d(TAG, "Scheduling banner auto-refresh in $interval ms.")
            refreshHandler.postDelayed(refreshRunnable, interval)
        }
    }

    private fun getAutoRefreshIntervalInMillis(): Long {
        // For example, a configured interval of 30 gives 30000 ms.
        return TimeUnit.SECONDS.toMillis(bannerAutoRefreshIntervalSeconds.toLong())
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Reattaching does not reschedule, so refreshes resume only after a new fetch completes.
        refreshHandler.removeCallbacks(refreshRunnable)
    }

    private fun updateWebViewLayoutParams() {
        // Assumes the web view is the first child. If there are no children, only a warning is
        // logged and the layout is left as it is.
        val webView = getChildAt(0)
        if (webView == null) {
            TBLLogger.w(TAG, "updateWebView failed: WebView child not found at index 0.")
            return
        }

        // Banner size in CSS pixels: 320 x 50
        val newWidth = TBLVisibilityUtil.convertCssPixelToPixel(320)
        // Both dimensions are converted from CSS pixels to device pixels, so the banner keeps the
        // same physical size across screen densities.
        val newHeight = TBLVisibilityUtil.convertCssPixelToPixel(50)

        val layoutParams = webView.layoutParams
        layoutParams.width = newWidth
        layoutParams.height = newHeight
        (layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER

        // Assigning the params back makes the web view lay itself out again with the new size.
        // Gravity is applied only when the params are FrameLayout params.
        webView.layoutParams = layoutParams

        webView.isVerticalScrollBarEnabled = false
    }

    private fun updateBannerView() {
        val layoutParams = this.layoutParams
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        // The unit fills the parent's width and wraps its height around the fixed-size web view,
        // so the background colour shows on either side of the centred content.
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        this.layoutParams = layoutParams
    }

    private fun setBannerBackgroundColor() {
        // The dark or light colour resource is chosen by isDarkModeEnabled, and ContextCompat
        // resolves it against the current context.
        val backgroundColorRes = if (isDarkModeEnabled()) R.color.banner_dark_background_color else R.color.banner_light_background_color
        val bannerBackgroundColor = ContextCompat.getColor(context, backgroundColorRes)
        setBackgroundColor(bannerBackgroundColor)
    }

    private fun getBannerParamsFromConfig() {
        // Each read passes the field's current value as the default, so these must be read before
        // the fields are changed anywhere else.
        isBannerKillSwitchEnabled = configManager.getConfigValue("bannerKillSwitch", isBannerKillSwitchEnabled)
        bannerAutoRefreshIntervalSeconds = configManager.getConfigIntValueWithDoubleFallback("bannerAutoRefreshInterval", bannerAutoRefreshIntervalSeconds)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only delegates to the parent measurement; the banner size comes from the layout params
        // set after a load.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The down position is stored so that later moves can be compared against it.
                touchDownX = event.x
                touchDownY = event.y

                // Do not consume ACTION_DOWN, allow it to pass to children
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                val yMoveDiff = abs(event.y - touchDownY)
                val xMoveDiff = abs(event.x - touchDownX)

                // Takes over the gesture once the vertical drag passes 5 px and is larger than the
                // horizontal drag. For example, down at (100,100) and a move to (102,108) gives dy
                // 8 and dx 2, so the event is intercepted; a move to (110,104) gives dy 4, so it
                // is not. After interception the web view stops receiving the gesture.
                val isVerticalMove = yMoveDiff > 5 && yMoveDiff > xMoveDiff

                return isVerticalMove
            }
        }
        // All other actions, such as UP and CANCEL, pass through to the children untouched.
        return false
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)

        // Both hidden states cancel the pending refresh and send a removal event, including
        // repeated calls on a view that is already hidden. Setting VISIBLE does not restart the
        // refresh.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            refreshHandler.removeCallbacks(refreshRunnable)

            sendKustoEventForBanner(TBLBannerStatus.DID_REMOVE_BANNER)
        }
    }

    override fun onWebViewClick() {
        // Called through the listener registration made in the constructors.
        sendKustoEventForBanner(TBLBannerStatus.DID_CLICK)
    }

    private fun sendKustoEventForBanner(bannerStatus: TBLBannerStatus, extraReason: String? = null) {
        // extraReason is only set on the failure path; every other event sends null.
        val bannerKustoReport = TBLBannerKustoReport(bannerStatus.eventName, extraReason)
        networkManager.getKustoHandler().sendEventToKusto(bannerKustoReport, null)
    }

    // Declared banner height is 50 CSS pixels, with a tolerance of 2
    private fun isHeightOutOfTolerance(curHeight: Int): Boolean {
        // Compares CSS pixels: 52 or 48 are within tolerance, 53 or 47 are not.
        return abs(curHeight - 50) > 2
    }


    //region unsupported for banner


    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun showProgressBar() {
        // Every override in this region only forwards to the superclass. The ERROR deprecation
        // level makes calling them from Kotlin code a compile error, but inherited behaviour and
        // calls made by the superclass itself are unchanged.
        super.showProgressBar()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getTBLWebUnit(): TBLWebUnit {
        return super.getTBLWebUnit()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun resizeWidget(tblInternalPageHeight: Int, contentPageHeightInPixels: Int) {
        super.resizeWidget(tblInternalPageHeight, contentPageHeightInPixels)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun refresh(pageRefresh: Boolean) {
        super.refresh(pageRefresh)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun reset(): TBLClassicUnit {
        return super.reset()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getTemplateJS(): TemplateJS? {
        return super.getTemplateJS()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setTemplateJS(newTemplateJS: TemplateJS?) {
        super.setTemplateJS(newTemplateJS)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getTBLWebView(): TBLWebView? {
        return super.getTBLWebView()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getAutoResizeHeight(): Boolean? {
        return super.getAutoResizeHeight()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setAutoResizeHeight(shouldAutoResizeHeight: Boolean?): TBLClassicUnit {
        return super.setAutoResizeHeight(shouldAutoResizeHeight)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setScrollEnabled(isScrollEnabled: Boolean): TBLClassicUnit {
        return super.setScrollEnabled(isScrollEnabled)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getScrollEnabled(): Boolean {
        return super.getScrollEnabled()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setFramework(newFramework: String?) {
        super.setFramework(newFramework)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getFramework(): String? {
        return super.getFramework()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setOptionalWidgetStyle(newCSSStyle: String?): TBLClassicUnit {
        return super.setOptionalWidgetStyle(newCSSStyle)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getOptionalWidgetStyle(): String? {
        return super.getOptionalWidgetStyle()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setMediatedVia(newMediatedVia: String?): TBLClassicUnit {
        return super.setMediatedVia(newMediatedVia)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setInterceptScroll(isInterceptScroll: Boolean) {
        super.setInterceptScroll(isInterceptScroll)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getInterceptScroll(): Boolean {
        return super.getInterceptScroll()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setPublisherName(newPublisherName: String?): TBLClassicUnit {
        return super.setPublisherName(newPublisherName)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getPublisherName(): String? {
        return super.getPublisherName()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun overrideViewId(newViewId: String?) {
        super.overrideViewId(newViewId)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setMode(newMode: String?): TBLClassicUnit {
        return super.setMode(newMode)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getMode(): String? {
        return super.getMode()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getPlacement(): String? {
        return super.getPlacement()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setPlacement(newPlacement: String?): TBLClassicUnit {
        return super.setPlacement(newPlacement)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getPageType(): String? {
        return super.getPageType()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setPageType(newPageType: String?): TBLClassicUnit {
        return super.setPageType(newPageType)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getTargetType(): String? {
        return super.getTargetType()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setTargetType(newTargetType: String?): TBLClassicUnit {
        return super.setTargetType(newTargetType)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getPageUrl(): String? {
        return super.getPageUrl()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setPageUrl(newPageUrl: String?): TBLClassicUnit {
        return super.setPageUrl(newPageUrl)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getPageId(): String? {
        return super.getPageId()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarEnabled(isEnabled: Boolean?): TBLClassicUnit {
        return super.setProgressBarEnabled(isEnabled)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getProgressBarEnabled(): Boolean? {
        return super.getProgressBarEnabled()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarColor(progressBarColor: Int): TBLClassicUnit {
        return super.setProgressBarColor(progressBarColor)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setProgressBarDuration(progressBarDurationInSeconds: Float): TBLClassicUnit {
        return super.setProgressBarDuration(progressBarDurationInSeconds)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setAction(actionType: Int, data: String?): TBLClassicUnit {
        return super.setAction(actionType, data)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getTextZoom(): Int {
        return super.getTextZoom()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setTextZoom(textZoom: Int): TBLClassicUnit {
        return super.setTextZoom(textZoom)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setTag(tag: String): TBLClassicUnit {
        return super.setTag(tag)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setUserId(userId: String?): TBLClassicUnit {
        return super.setUserId(userId)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setTBLClassicListener(newClassicUnitListener: TBLClassicListener?): TBLClassicUnit {
        // Even though this setter is blocked, dispatchLoadSuccessful still reads the listener
        // through getTBLClassicListener, so any listener must be attached by other means.
        return super.setTBLClassicListener(newClassicUnitListener)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun getShouldKeepViewId(): Boolean {
        return super.getShouldKeepViewId()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun canScrollVertically(direction: Int): Boolean {
        // This is a View method, so the framework can still call it during scroll handling; the
        // override keeps the parent's result.
        return super.canScrollVertically(direction)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun suppressAd(itemId: String?, suppressionHint: String?) {
        super.suppressAd(itemId, suppressionHint)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun clear() {
        // Like the other blocked methods, this still forwards unchanged when called through the
        // superclass or from outside Kotlin.
        super.clear()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun clearTBLWebInstance() {
        super.clearTBLWebInstance()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun updateContent() {
        super.updateContent()
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun updateAction(actionType: Int, actionString: String?) {
        super.updateAction(actionType, actionString)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun setPlacementType(newPlacementType: Int) {
        super.setPlacementType(newPlacementType)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun invalidateWebView(webView: WebView?) {
        super.invalidateWebView(webView)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun mlRequestsUnitTypeChange(placementType: Int, placementName: String?, height: Int) {
        super.mlRequestsUnitTypeChange(placementType, placementName, height)
    }

    @Deprecated("Deprecated for Banner Unit", level = DeprecationLevel.ERROR)
    override fun overrideOrganicContentClick() {
        super.overrideOrganicContentClick()
    }

//endregion
}
