package com.cylara.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.cylara.activities.BaseActivity
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story
import com.cylara.model.structures.TierPreference
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.UriHelper
import com.cylara.utils.WebViewScrollRestorer
import com.cylara.views.ToolbarContainingView
import com.cylara.web.NBCWebViewClient
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CoverWebFragment : NBCWebFragment(), KoinComponent, ToolbarContainingView {
    private var configSubscription: Subscription? = null
    private val tierPreference: TierPreference by inject()
    private val sharedPreferences: SharedPreferences by inject()
    private val modelStore: ModelStore by inject()
    
    // Handler for delayed scroll position checks
    private val handler = Handler(Looper.getMainLooper())

    // Scroll restore utilities
    private val scrollRestorer = WebViewScrollRestorer()

    // Override for analytics location
    override val analyticsLocation: AnalyticsSubscriptionBannerLocation
        get() = AnalyticsSubscriptionBannerLocation.HOME
        
    /**
     * Loads the web cover URL for the current tier, with the auth cookie
     */
    private fun loadWebCover(config: Config) {
        val webCoverUrl = config.getWebCoverUrl(tierPreference.currentTier, sharedPreferences)
        val uri = Uri.parse(webCoverUrl)
        val newUri = UriHelper.addStayInAppUriParameters(uri)
        loadURLWithAuthCookie(newUri.toString())
    }

    private val customWebViewClient by lazy {
        object : NBCWebViewClient(object : NBCWebViewClient.Listener {
            override fun onLoadUrl(url: String) {
                binding?.webview?.let { webview ->
                    if (webview.url != null) {
                        val currentScrollY = webview.scrollY
                        savedScrollPosition = currentScrollY
                        NBCLog.d(TAG, "### Saved scroll position before navigation: $currentScrollY")
                    }
                }
                // The scroll position is saved before routing away, so that a recreated fragment
                // can restore it on its first page load.
                loadItemByUrl(url)
            }
        }) {
            // Called when page starts loading but before it's visible
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The favicon is always passed on as null, whatever the WebView supplied.
                super.onPageStarted(view, url, null)
                if (view != null && url != null) {
                    // The overlay goes up as early as page start, so the page is hidden before it
                    // first paints at the top and later jumps to the saved offset.
                    if (pendingScrollRestoration) {
                        scrollRestorer.showOverlayBeforeScroll(view, TAG)
                        NBCLog.d(TAG, "### Showing overlay on page start, pendingScrollRestoration=$pendingScrollRestoration, savedScrollPosition=$savedScrollPosition")
                    }
                }
                
                // Send the live video parameters to the page.
                if (view != null) {
                    // The parameters are sent at page start and again at onPageCommitVisible, so
                    // they reach the page both before and after its content becomes visible.
                    sendLiveVideoParametersToWebView(view)
                }

                // Load the home page front to pick up its tracking analytics
                untilDestroy(
                    AppModule.apiManager.loadHomePage()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ReportErrorObserver("HomeFragment:refreshContent") { data ->
                            if (binding != null) {
                                data?.response?.let { response ->
                                    if (analytics == null && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                        eventTracker.trackPageAnalytics(response.tracking)
                                    }
                                    analytics = response.tracking
                                }
                            }
                        })
                )
            }

            // Called when the first visible pixels of the page content are about to appear.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                if (view != null) {
                    sendLiveVideoParametersToWebView(view)
                }
            }

            // Called when the page fully loads and is visible.
            override fun onPageFinished(view: WebView?, url: String?) {
                if (view != null && url != null) {
                    NBCLog.d(TAG, "### Home page finished loading. pendingRestore=$pendingScrollRestoration, savedPos=$savedScrollPosition, isComingFromBack=$isComingFromBackNavigation")

                    // Store the current scroll only if no restoration is pending
                    if (!pendingScrollRestoration) {
                        // The delay gives the page time to settle before its offset is sampled.
                        // The callback is cleared in onDestroyView, resetScrollState and
                        // resetFrag, so it cannot write after those.
                        handler.postDelayed({
                            val currentScrollY = view.scrollY
                            savedScrollPosition = currentScrollY
                            NBCLog.d(TAG, "### Saved initial scroll position: $currentScrollY")
                        }, 1000)
                    }
                    
                    // Restore scroll only when restoration is pending and a saved position > 0 exists
                    if (pendingScrollRestoration) {
                        NBCLog.d(TAG, "### Final scroll position to restore: $savedScrollPosition")
                        
                        // Restoration needs a position above 0, because 0 is already the default
                        // top of the page.
                        if (savedScrollPosition > 0) {
                            // Show a temporary overlay during restoration
                            scrollRestorer.showOverlayBeforeScroll(view, TAG)
                            
                            scrollRestorer.restoreScrollPositionAfterPageFinished(
                                view, 
                                savedScrollPosition, 
                                TAG 
                            )
                            
                            NBCLog.d(TAG, "### Initiated scroll restoration to $savedScrollPosition")
                            pendingScrollRestoration = false
                        } else {
                            // Reset flag if we don't actually have anything to restore
                            handler.postDelayed({
                                pendingScrollRestoration = false
                            }, 300)
                        }
                    } else {
                        // No pending restoration, safe to reset flag
                        pendingScrollRestoration = false
                        NBCLog.d(TAG, "### Not restoring scroll, reset pendingScrollRestoration")
                    }
                    
                    // The refresh indicator is cleared on every finished load, whether or not a
                    // scroll is being restored.
                    setRefreshingState(false)
                    view.requestFocus()
                }
                // The superclass runs last, after the local restore logic has already read the
                // flags.
                super.onPageFinished(view, url)
            }
        }
    }

    companion object {
        private const val TAG = "CoverWebFragment"

        // Keep track of scroll position before navigation
        var savedScrollPosition: Int = 0

        // Flag to indicate we're navigating back, not forward
        private var isComingFromBackNavigation: Boolean = false

        // Flag to indicate we need to restore scroll position
        private var pendingScrollRestoration: Boolean = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.toolbar?.setProfilePressedListener {
            AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
        }

        binding?.toolbar?.setProfileEnabled(true)
        binding?.toolbar?.setShareEnabled(false)
        binding?.toolbar?.setBackEnabled(false)

        // Use our specialized WebViewClient
        binding?.webview?.webViewClient = customWebViewClient

        // This runs after the client is installed but before any page loads, so onPageStarted and
        // onPageFinished for the first load already see the right pendingScrollRestoration value.
        if (savedScrollPosition > 0) {
            pendingScrollRestoration = true
            NBCLog.d(TAG, "### Set up for scroll restoration in onViewCreated, position=$savedScrollPosition")
        } else {
            pendingScrollRestoration = false
            NBCLog.d(TAG, "### No saved position found, won't restore scroll")
        }
    }

    override fun onDestroyView() {
        // Unsubscribing here stops a late config result from calling loadWebCover once the view is
        // gone.
        configSubscription?.unsubscribe()
        configSubscription = null

        // Clear any pending callbacks
        handler.removeCallbacksAndMessages(null)
        scrollRestorer.cleanup()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        analytics?.let { eventTracker.trackPageAnalytics(it) }
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.COVER)
    }

    override fun routeToContent(item: ContentItem) {
        eventBus.post(MainActivity.RouteContentItemEvent(item))
    }

    private fun refreshEntitlements() {
        lifecycleScope.launch {
            AppModule.bedrockRepository.refreshEntitlements()
        }
    }

    /**
     * Pause any ongoing activity in the WebView, such as video playback.
     */
    fun pauseContent() {
        binding?.webview?.let {
            it.onPause()
            NBCLog.d(TAG, "### pauseContent()")
        }
    }

    /**
     * Prepare for overlay content (like search) to be displayed over this fragment
     */
    fun prepareForOverlay() {
        NBCLog.d(TAG, "### prepareForOverlay()")
        
        // Pause the WebView but don't clear its state
        binding?.webview?.let {
            it.onPause()
        }
        
        // Disable any pending restoration
        pendingScrollRestoration = false
        
        // Clean up any scroll restoration
        scrollRestorer.cleanup()
    }
    
    /**
     * Resets the saved scroll position and cancels any pending scroll restoration.
     */
    fun resetScrollState() {
        NBCLog.d(TAG, "### resetScrollState()")
        // Zeroing the shared position also means the next fragment instance will not restore.
        savedScrollPosition = 0
        pendingScrollRestoration = false
        
        // Clear any pending handlers
        handler.removeCallbacksAndMessages(null)
        
        // Clean up any scroll restoration
        scrollRestorer.cleanup()
    }

    /**
     * Resume any previously stopped activity in the WebView, such as video playback.
     */
    fun resumeContent() {
        binding?.webview?.let {
            it.onResume()
            NBCLog.d(TAG, "### resumeContent()")
        }
    }

    override fun updateNavBar() {
        // Bypass "HideNavBar" so the navbar is shown on the home fragment
        NBCLog.d("###NavBar", "HideNavBar bypassed via flag")
        eventBus.post(ShowNavBar())
    }

    // Override updateToolbar to add Share Button
    override fun updateToolbar() {
        super.updateToolbar() // call the parent to keep existing logic
        
        // Check if we're on a content item (story)
        val shouldShow = contentItem is Story
        binding?.toolbar?.setShareEnabled(shouldShow)
        
        NBCLog.d("###ShareButton", "contentItem = $contentItem, shouldShow = $shouldShow")
    }

    override fun refreshContent() {
        refreshEntitlements()
        // Any earlier config request is dropped, so only the latest refresh loads the cover.
        configSubscription?.unsubscribe()
        configSubscription = AppModule.apiManager.configOrWaitForFetch
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { config -> loadWebCover(config) },
                { error -> 
                    NBCLog.e(TAG, "Failed to get config, using cached config", error)
                    // If the fetch fails, the cached config is used instead, so the cover still
                    // loads.
                    loadWebCover(modelStore.appConfig)
                }
            )
        // The !! is sound, because configSubscription was assigned just above on the same thread.
        untilDestroy(configSubscription!!)
    }

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) { }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        scrollRestorer.cleanup()
        if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun resetFrag() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val webview = binding?.webview ?: return
            // This is read before anything changes. At offset 0 nothing is animated, and no
            // refresh follows either.
            val shouldAnimateToTop = webview.scrollY > 0
            
            // Reset all scroll restoration flags to avoid unwanted scroll jumps
            pendingScrollRestoration = false
            // The flags are cleared before the animation starts, so no pending restore can fight
            // the scroll back to the top.
            savedScrollPosition = 0
            handler.removeCallbacksAndMessages(null)
            scrollRestorer.cleanup()
            
            if (shouldAnimateToTop) {
                // Example: from scrollY 1200 the value runs 1200 to 0 over 500 ms, one scrollTo
                // per frame.
                val animator = ValueAnimator.ofInt(webview.scrollY, 0).apply {
                    duration = 500
                    addUpdateListener { valueAnimator ->
                        // Cancel the animator once the WebView is detached
                        if (webview.isAttachedToWindow) {
                            webview.scrollTo(0, valueAnimator.animatedValue as Int)
                        } else {
                            cancel()
                        }
                    }
                }
                
                var wasCancelled = false
                
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator) {
                        wasCancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Only refresh if the animator completed normally (not cancelled)
                        // and the fragment is still started
                        if (!wasCancelled && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            // A refresh happens only after the scroll to the top has finished.
                            refreshContent()
                        }
                    }
                })
                
                animator.start()
            }
        }
    }

}
