/*
 * Shows a news story in a web view, keeps a stack of visited stories for in-app back navigation,
 * and styles the toolbar from the story's branding. The Story constructor serializes the story
 * into arguments. onViewCreated then configures the web view and restores that story into
 * contentItem and the history stack. Finally refreshContent loads its URL and attaches the
 * toolbar. Links intercepted by the web view client go through loadItemByUrl to the search API and
 * then to routeToContent, which pushes a Story and reloads through updateContent, or hands any
 * other item to the activity. The arguments bundle is shared state: every load rewrites the URL
 * and CONTENT entries so they describe the current page, and binding is only non-null between
 * onCreateView and onDestroyView.
 */
package com.cylara.fragments

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import androidx.lifecycle.lifecycleScope
import com.cylara.web.WebAuthCookies
import kotlinx.coroutines.launch
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.net.toUri
import com.google.android.gms.ads.MobileAds
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.activities.MainActivity
import com.cylara.adapters.component.BrandingHeaderBinder
import com.cylara.analytics.AdobeContextData
import com.cylara.analytics.AnalyticsAction
import com.cylara.analytics.AnalyticsSearchTerm
import com.cylara.analytics.EventTrackerUtil
import com.cylara.analytics.MParticleKey
import com.cylara.analytics.SurveyManager
import com.cylara.config.AppValues
import com.cylara.databinding.FragmentNbcwebBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story
import com.cylara.utils.ActivityStarter
import com.cylara.utils.LiveVideoHelper
import com.cylara.utils.UriHelper
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.views.ToolbarContainingView
import com.cylara.web.FullScreenChromeClient
import com.cylara.web.NBCJsInterface
import com.cylara.web.NBCWebViewClient
import com.cyratra.android.Taboola
import com.cyratra.android.listeners.TBLWebListener
import java.util.ArrayDeque
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers

open class NBCWebFragment() : NBCFragment(), ToolbarContainingView {

    /**
     * Serializes the current Story to and from the JSON string kept under CONTENT in arguments.
     */
    protected val objectMapper = AppModule.objectMapper
    private val apiManager = AppModule.apiManager

    private val TAG = "NBCWebFragment"

    protected var binding: FragmentNbcwebBinding? = null
        private set

    override val toolbarContainer: ViewGroup?
        get() = binding?.toolbarContainer

    /** Where this screen's subscription banners and subscribe button are reported as shown. */
    protected open val analyticsLocation: AnalyticsSubscriptionBannerLocation = AnalyticsSubscriptionBannerLocation.ARTICLE
    /**
     * Argument keys: URL holds the last URL handed to the web view and is rewritten by loadUrl,
     * while ORIGINAL_URL keeps the story URL set at construction, without the parameters added
     * when loading.
     */
    protected val URL = "storyUrl"
    protected val ORIGINAL_URL = "originalUrl"

    protected val CONTENT = "contentItem"

    /**
     * Stack with its head as the current item; push, pop and peek all work on the head, and the
     * first restored story sits at the bottom.
     */
    protected val history = ArrayDeque<ContentItem>()

    protected var contentItem: ContentItem? = null
        /**
         * Every assignment, null included, adds the read-article tag and runs the rating check
         * when attached; a survey event is tracked only for a non-null item that has an id.
         */
        protected set(it) {
            AppModule.pushTagManager.addTags(resources.getString(R.string.read_article))
            activity?.let { activity -> AppModule.inAppRatingManager.performDialogCheckOnArticle(activity) }
            it?.let{ contentItem ->
                contentItem.id?.let { id ->
                    SurveyManager.trackArticleEvent(childFragmentManager, id, contentItem.url)
                }
            }
            field = it
        }

    var contentUrl: String? = null
        private set

    /**
     * Client whose listener sends intercepted URLs to loadItemByUrl instead of letting the web
     * view navigate.
     */
    private val nbcWebViewClient =  object : NBCWebViewClient(object : Listener {
        override fun onLoadUrl(url: String) {
            loadItemByUrl(url)
        }
    }) {
        // Remembers the URL already reported as finished, so a repeated onPageFinished for the
        // same URL neither tracks a second load nor touches the refresher again; it is cleared at
        // each page start.
        private var urlFinished = ""

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            urlFinished = ""
            super.onPageStarted(view, url, favicon)
            // Live video parameters are injected both when a load starts and when the new page
            // first becomes visible.
            view?.let { sendLiveVideoParametersToWebView(it) }
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            view?.let { sendLiveVideoParametersToWebView(it) }
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            NBCLog.v(TAG, "onPageFinished: $url")
            // For example, two onPageFinished calls for "a" after one onPageStarted track "a"
            // once; a new onPageStarted clears the marker so the next finish is tracked.
            if (urlFinished != url) {
                url?.let {
                    urlFinished = it
                    eventTracker.trackStoryLoaded(it)
                }
                setRefreshingState(false)
            }
            super.onPageFinished(view, url)
        }
    }

    private val localWebChromeClient = object : WebChromeClient() {
        // Ensures the finishing fade runs once per load; it is cleared whenever progress reports
        // below 100.
        private var isAnimationCompleted = false

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            NBCLog.v(TAG, "console ${consoleMessage?.message()}")

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            // Grant access to protected media; without it the web view can't play DRM content
            var shouldAllow = false
            // If any requested resource is protected media, all requested resources are granted;
            // otherwise the request goes to the default handling.
            request?.resources?.let { resources ->
                resources.forEach { resource ->
                    if (resource == PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID) {
                        shouldAllow = true
                        return@forEach
                    }
                }
                if (shouldAllow) {
                    request?.grant(request.resources)
                    return
                }
            }
            super.onPermissionRequest(request)
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            binding?.progressBar?.let { progressBar ->
                NBCLog.d(TAG, "onProgressChanged: newProgress = $newProgress, progress = ${progressBar.progress}")
                // Progress lower than the bar means a new load began, so the bar jumps down
                // without animation, e.g. 80 then 10 sets 10 directly. Values under 100 animate
                // upward over 300 ms. The first 100 animates to full, fades over 600 ms, then
                // hides the bar and restores alpha so the next load is visible.
                if (progressBar.progress > newProgress) {
                    progressBar.progress = newProgress
                } else if (newProgress < 100) {
                    isAnimationCompleted = false
                    progressBar.visibility = View.VISIBLE
                    val progressAnimator =
                        ObjectAnimator.ofInt(progressBar, "progress", newProgress).apply {
                            duration = 300
                            interpolator = DecelerateInterpolator()
                        }
                    progressAnimator.start()
                } else if (newProgress == 100 && !isAnimationCompleted) {
                    isAnimationCompleted = true
                    val progressAnimator =
                        ObjectAnimator.ofInt(progressBar, "progress", 100).apply {
                            duration = 300
                            interpolator = DecelerateInterpolator()
                        }
                    progressAnimator.start()
                    progressBar.animate()
                        .alpha(0f)
                        .setDuration(600)
                        .withEndAction {
                            progressBar.visibility = View.GONE
                            progressBar.alpha = 1f
                        }
                        .start()
                }
            }
        }
    }

    override fun resetFrag() {}


    /**
     * Used when opening a story. AnalyticsSearchTerm.getAndReset consumes the pending search term,
     * which is copied into the Adobe and mParticle tracking maps before the story is serialized,
     * so the stored item carries it. URL and ORIGINAL_URL both start as the story URL.
     */
    constructor(contentItem: Story) : this() {
        arguments = Bundle()
        val searchTerm = AnalyticsSearchTerm.getAndReset()
        val searchTermValue = EventTrackerUtil().getMetadataValue(searchTerm)
        contentItem.tracking?.let { it ->
            it.adobe?.let { adobeMap ->
                adobeMap[AdobeContextData.SEARCH_TERM.value] = searchTermValue
            }
        }
        contentItem.tracking?.let { it ->
            it.mparticle?.let { mparticleMap ->
                mparticleMap[MParticleKey.SEARCH_TERM.value] = searchTermValue
            }
        }
        arguments?.putString(CONTENT, objectMapper.writeValueAsString(contentItem))
        arguments?.putString(URL, contentItem.url)
        arguments?.putString(ORIGINAL_URL, contentItem.url)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNbcwebBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // if arguments are null and this call wants us to resume a previous state, then we're kind of screwed
        if (arguments == null) {
            val restoreUrl: String? = savedInstanceState?.getString(URL)
            val message = if (savedInstanceState == null) {
                "article savedInstanceState and arguments are null, can't restore"
            } else if (restoreUrl.isNullOrBlank()) {
                "article arguments is null, savedInstanceState doesn't have URL, can't restore"
            } else {
                "POTENTIAL RESTORE: article arguments is null, savedInstanceState has URL: $restoreUrl"
            }
            val throwable = Throwable(message)
            NBCLog.d(TAG, "Article restore info", throwable)
            AppModule.crashManager.reportNonfatal(throwable, "NBCWebFragment: unableToReturnToTheArticle")
        }

        setupWebView()
        toolbarContainer?.let { applyStatusBarInsetPadding(it) }

        // Captured before any branding is applied, so updateToolbar can fall back to it when the
        // branding has no light primary color.
        defaultToolbarBackground = toolbarContainer?.background

        // With no CONTENT, contentItem stays null and loadWebView loads the raw URL without story
        // parameters.
        if(arguments?.getString(CONTENT)?.isNotEmpty() == true){
            pushInitialContentToHistory()
        }

        // Pull-to-refresh only starts when the web view cannot scroll further up, i.e. it is at
        // the top of the page.
        binding?.refresher?.setOnChildScrollUpCallback { parent, child ->
            binding?.webview?.let {
                return@setOnChildScrollUpCallback it.canScrollVertically(-1)
            }
            false
        }
        // Requires the host activity to be a BaseActivity, since refreshContent casts it.
        refreshContent()
        updateNavBar()
    }

    /**
     * Converts the parameter map to JSON, stores it on window and dispatches a ready event so page
     * scripts can read it; the evaluation result is ignored.
     */
    fun sendLiveVideoParametersToWebView(view: WebView) {
        val liveVideoParameters = LiveVideoHelper.getLiveVideoParameters(resources, context)
        val jsonString = JSONObject(liveVideoParameters).toString()
        val js = """
            window.__liveVideoParameters = $jsonString
            window.dispatchEvent(new CustomEvent('liveVideoParametersReady', { detail: window.__liveVideoParameters }))
        """.trimIndent()
        view.evaluateJavascript(js, null)
    }

    /**
     * By default hides the app navigation bar while an article is shown; subclasses can override.
     */
    protected open fun updateNavBar() {
        eventBus.post(HideNavBar())
    }

    override fun onResume() {
        super.onResume()
        binding?.webview?.apply {
            // Resumes the web view and reports page analytics for the current item on every
            // resume.
            onResume()
            contentItem?.tracking?.let { eventTracker.trackPageAnalytics(it) }
        }
    }

    override fun onPause() {
        binding?.webview?.apply {
            // Drops the cached drawing bitmap before pausing the web view, to free its memory
            // while paused.
            destroyDrawingCache()   // clear bitmap cache
            onPause()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(URL, contentUrl ?: "URL from arguments was null")
        super.onSaveInstanceState(outState)
    }

    /**
     * Clears the scroll callback first so the refresher no longer queries the web view, and stops
     * loading before destroying it. Nulling binding afterwards turns later client callbacks that
     * go through binding into no-ops.
     */
    override fun onDestroyView() {
        binding?.refresher?.setOnChildScrollUpCallback(null)
        binding?.webview?.let {
            it.stopLoading()
            it.destroy()

            // Ensure all instances of the WebView have been torn down
            (view as? ViewGroup)?.removeView(it)
            super.onDestroyView()
        }
        binding = null
    }

    private var defaultToolbarBackground: Drawable? = null

    /**
     * Set from the story's branding tag whenever a story becomes current; null keeps the default
     * toolbar background.
     */
    private var branding: BrandingData? = null

    /**
     * Installs the fragment's toolbar as the activity's action bar with a back indicator, then
     * wires the share and discover buttons.
     */
    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        binding?.let {
            activity.setSupportActionBar(it.toolbar)
            activity.actionBarHelper.onCreate()
            activity.supportActionBar?.let { actionBar ->
                actionBar.setHomeAsUpIndicator(R.drawable.btn_back_light)
            }
            updateToolbar()

            it.share.setOnClickListener{
                context?.let { context ->
                    val headline = contentItem?.headline
                    // Shares the URL stored at construction rather than the one loaded with
                    // referrer and stay-in-app parameters.
                    val articleUrl = arguments?.getString(ORIGINAL_URL)
                    val analyticsAction = AnalyticsAction.ARTICLE_SHARE
                    val analyticsData = contentItem?.tracking?.adobe
                    ActivityStarter.showSystemShareDialog(context, headline, articleUrl, analyticsAction, analyticsData)
                }
            }
            it.searchDiscover.button.setOnClickListener {
                AppModule.eventBus.post(MainActivity.RouteDiscoverPopup())
            }
        }
    }

    /**
     * Stories hide the discover button and move share down by 12 dp on large layouts or 9 dp
     * otherwise; at density 2.0 that is 24 px or 18 px.
     */
    private fun shouldHideSearchAndAlignShare(){
        if(contentItem is Story){
            binding?.searchDiscover?.root?.visibility = View.GONE
            binding?.share?.let {
                val params = it.layoutParams as? ViewGroup.MarginLayoutParams
                params?.let { param ->
                    val topMarginDp = if (resources.getBoolean(R.bool.isLargeLayout)) 12 else 9
                    param.topMargin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        topMarginDp.toFloat(),
                        resources.displayMetrics
                    ).toInt()
                    it.layoutParams = param
                }
            }
        }else{
            binding?.searchDiscover?.root?.visibility = View.VISIBLE
        }
    }

    protected open  fun updateToolbar() {
        shouldHideSearchAndAlignShare()
        val lightPrimary = branding?.colors?.primary?.light
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        val backgroundDrawable = lightPrimary?.let {
            ColorDrawable(Color.parseColor(it))
        } ?: defaultToolbarBackground
        toolbarContainer?.background = backgroundDrawable
        binding?.title?.let {
            // The title falls back to the app name when the item has no label.
            it.text = contentItem?.label ?: resources.getString(R.string.app_name)
        }
        BrandingHeaderBinder().bindAndReturnHeaderDescription(
            binding?.title,
            contentItem?.label ?: resources.getString(R.string.app_name),
            binding?.logo,
            branding,
            null,
            null,
            false
            )
    }

    private fun setupWebView(){
        binding?.webview?.let {
            it.settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Appends the app's user agent token to the web view's default user agent.
                userAgentString += " [${AppValues.userAgent}]"
            }
            binding?.webview?.let { webview ->
                CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)
                MobileAds.registerWebView(webview)
            }
            // hand file downloads and other URIs to the browser
            it.setDownloadListener { url, _, _, _, _ ->
                (activity ?: requireActivity()).apply {
                    ActivityStarter.startBrowser(this, url.toUri())
                }
            }
            it.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // The back key is consumed only on key up and only while an earlier story is in the
            // stack; otherwise returning false lets the activity handle back.
            it.setOnKeyListener { _, keyCode, event ->
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP) && hasHistory()) {
                    goBackInHistory()
                    true
                } else {
                    false
                }
            }

            setupHandleTaboolaLinks()

            // this is here to allow us to talk to Javascript
            if (it.context != null) {
                // Page scripts reach the native bridge under the name StoryJsInterface.
                it.addJavascriptInterface(NBCJsInterface(), "StoryJsInterface")
            }

            it.webViewClient = nbcWebViewClient
            // When attached, the local chrome client is wrapped in a full-screen client bound to
            // the activity; otherwise the local one is used directly.
            it.webChromeClient = activity?.let { activity ->
                FullScreenChromeClient(activity, localWebChromeClient, it)
            } ?: localWebChromeClient
        }
    }

    /**
     * More than one entry means there is a story below the current head to go back to.
     */
    private fun hasHistory(): Boolean {
        return history.size > 1
    }

    protected open fun goBackInHistory() {
        if (history.size > 1) {
            // Only the current head is removed; peek leaves the previous story in place as the new
            // head, and updateContent does not push, so the stack stays one entry per visible
            // story.
            history.pop()
            // pop the current item and get the item before it
            val contentItem = history.peek()
            (contentItem as? Story)?.let {
                updateContent(it)
            }
        }
    }

    private fun setupHandleTaboolaLinks() {
        binding?.webview?.let {
            // Organic recommendation clicks go through the web view client's URL override handling
            // and return false; all other clicks return true.
            Taboola.getWebPage().build(it, object: TBLWebListener() {
                override fun onItemClick(placementName: String, itemId: String, clickUrl: String, isOrganic: Boolean, customData: String): Boolean {
                    if (isOrganic) {
                        binding?.webview?.let { wView ->
                            nbcWebViewClient.handleUrlOverride(wView, clickUrl.toUri(), false)
                        }
                    } else {
                        return true
                    }
                    return false
                }
            })
        }
    }

    private fun loadWebView(header: String?) {
        var url: String? = arguments?.getString(URL)
        // Local stories get a local referrer parameter first; when an item is present, app
        // referrer and stay-in-app parameters are added on top.
        if (contentItem?.isLocal == true) {
            url = UriHelper.addLocalReferrerParameter(Uri.parse(url))
                .toString()
        }
        loadUrl((if (contentItem != null) appendStoryParameters(url) else url).toString())
    }

    private fun appendStoryParameters(url: String?): String {
        return UriHelper.addStayInAppUriParameters(
            UriHelper.addAppReferrerParameter(Uri.parse(url))
        ).toString()
    }

    /**
     * Posts a loading message and records the URL in arguments and contentUrl before loading, so
     * saved state and later refreshes use the URL as loaded.
     */
    /**
     * Loads [urlWithAdditionalParams] with the account's edge-entitlements cookie set for it, so
     * the page shows what the signed-in user is entitled to (an expired cookie when signed out).
     */
    protected fun loadURLWithAuthCookie(urlWithAdditionalParams: String) {
        lifecycleScope.launch {
            val cookie = WebAuthCookies.resolveEdgeEntitlementsCookie(AppModule.bedrockRepository, tokenWasRefreshed = false)
            CookieManager.getInstance().setCookie(urlWithAdditionalParams, cookie)
            loadUrl(urlWithAdditionalParams)
        }
    }

    protected open fun loadUrl(url: String){
        AppModule.eventBus.post(MainActivity.PopupLoadingUrlMessage(url, false))
        arguments?.putString(URL, url)
        NBCLog.v(TAG, "Loading $url")
        contentUrl = url
        binding?.webview?.loadUrl(url)
        binding?.webview?.requestFocus()
    }

    /**
     * Makes the item current without touching history, so callers must push or pop it themselves.
     * Branding is looked up by tag, with an empty tag when none is set.
     */
    protected fun updateContent(item: Story) {
        this.contentItem = item
        branding = AppModule.modelStore.brandingConfig.getBrandingByTag(item.branding ?: "")
        // and store that content item for when we're resumed
        arguments?.putString(CONTENT, objectMapper.writeValueAsString(item))
        updateToolbar()
        loadUrl(appendStoryParameters(item.url))
    }
    /**
     * Get the given content item and push it into the history, unless a recreated view finds the
     * history kept, whose head is already that item
     */
    protected open fun pushInitialContentToHistory() {
        // The argument is always read as a Story, and the restored item becomes the bottom entry
        // of an empty history.
        contentItem = objectMapper.readValue(
            arguments?.getString(CONTENT),
            Story::class.java
        )
        contentItem?.let {
            if (history.isEmpty()) history.push(it)
            (contentItem as? Story)?.let {
                branding = AppModule.modelStore.brandingConfig.getBrandingByTag(it.branding ?: "")
            }
        }
    }

    override fun refreshContent() {
        val header =  contentItem?.label
        loadWebView(header)
        // Casting throws if the fragment is detached or the activity is not a BaseActivity.
        attachToolbarToActivity(activity as BaseActivity, header)
    }

    /**
     * Resolves an intercepted URL through the search API, delivers the result on the main thread
     * and ties the subscription to the fragment's lifetime.
     */
    protected fun loadItemByUrl(url: String) {
        apiManager.loadSearchResult(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getSearchResponseObserver(url))
            .untilDestroy()
    }

    private fun getSearchResponseObserver(url: String): SearchResponseObserver {
        return SearchResponseObserver {
            // An empty result still navigates, using a bare Story that carries only the URL.
            val contentItem = it.items?.firstOrNull() ?: Story().apply {
                this.url = url
            }
            routeToContent(contentItem)
        }
    }

    /**
     * Stories are pushed and loaded inside this fragment; any other item type goes to the activity
     * for routing.
     */
    open fun routeToContent(item: ContentItem) {
        when (item) {
            // push individual step stories into the stack, don't replace
            is Story -> {
                history.push(item)
                updateContent(item)
            }
            else -> eventBus.post(MainActivity.RouteContentItemEvent(item))
        }
    }
}
