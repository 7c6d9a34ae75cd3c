/*
 * Turns a front response into a scrolling list of component holders and manages the toolbar,
 * marquee, live-video embed and "last updated" badge around that list. Subclasses supply the views
 * through abstract properties and call loadFront. loadFront records tracking data, maps each
 * module to a holder through getModuleComponentItems and the per-type create functions, then
 * installs a fresh ComponentAdapter and item decoration. refreshContent, onDestroyView and
 * redrawListOnConfigChange save the scroll state into lastLayoutManagerState, and it is restored
 * after the next layout pass. Indices of local-news and fast-channel modules collected during the
 * build let lifecycle callbacks and bus events start, stop and refresh their data.
 */
package com.cylara.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.adapters.component.BannerHolder
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.DisplayAdHolder
import com.cylara.adapters.component.FastChannelsComposeHolder
import com.cylara.adapters.component.HeroHolder
import com.cylara.adapters.component.LiveVideoHolder
import com.cylara.adapters.component.LocalNewsFomoHolder
import com.cylara.adapters.component.LocalNewsWeatherHolder
import com.cylara.adapters.component.MarqueeHolder
import com.cylara.adapters.component.PromoHolder
import com.cylara.adapters.component.SectionHolder
import com.cylara.adapters.component.ShortcutsHolder
import com.cylara.adapters.component.SnackMenuHolder
import com.cylara.adapters.component.VerticalVideoComposeHolder
import com.cylara.adapters.component.VideosHolder
import com.cylara.adapters.component.WebHolder
import com.cylara.adapters.core.BasicListCollector
import com.cylara.adapters.decoration.BaseItemDecoration
import com.cylara.adapters.decoration.PhoneItemDecoration
import com.cylara.adapters.decoration.TabletItemDecoration
import com.cylara.analytics.AdobeContextData
import com.cylara.databinding.CustomToolbarFrontsBinding
import com.cylara.databinding.FragmentHeaderBinding
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.model.modules.BannerModule
import com.cylara.model.modules.ChannelsModule
import com.cylara.model.modules.DisplayAdModule
import com.cylara.model.modules.FastChannelsModule
import com.cylara.model.modules.HeroModule
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.modules.LocalNewsModule
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.MarqueeItem
import com.cylara.model.modules.Module
import com.cylara.model.modules.PromoModule
import com.cylara.model.modules.SectionModule
import com.cylara.model.modules.ShortcutsModule
import com.cylara.model.modules.SnackMenuModule
import com.cylara.model.modules.VerticalVideoModule
import com.cylara.model.modules.VideosModule
import com.cylara.model.modules.WebModule
import com.cylara.model.modules.filterNonEmptyModules
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.BrandingData
import com.cylara.model.structures.Config
import com.cylara.model.structures.FrontResponse
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.doOnGlobalLayout
import com.cylara.utils.hasDisplayCutout
import com.cylara.video.StreamSentryClient
import com.cylara.views.ToolbarContainingView
import com.cylara.views.setGone
import com.cylara.web.NBCWebViewClient
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import rx.Subscription

/**
 * The inflate function is called once per view creation with attachToParent false, so a subclass
 * can pass the three-argument inflate reference of its generated binding; VB is the binding type
 * that results.
 */
abstract class BaseFrontFragment<VB : ViewBinding>(private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB) : NBCFragment(), ToolbarContainingView, LiveEmbedContainingFragment {

    /**
     * Non-null only between onCreateView and onDestroyView; delayed callbacks such as the layout
     * and animation listeners check it to skip work once the view is gone.
     */
    protected var binding: VB? = null
        private set

    /**
     * Scoped to the activity, so the embed state outlives this fragment's view; this is why
     * onDestroyView resets it only when playback is not in picture-in-picture.
     */
    private val embedLiveViewViewModel by activityViewModels<EmbedLiveViewModel> { EmbedLiveViewModel.factory }

    /**
     * Set by the live tile's authenticated callback and cleared in onDestroyView together with
     * currentLiveEmbedPid, so no tile binding is held past the view's lifetime.
     */
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null

    /**
     * Pid of the live stream embedded on this page, compared by containsMatchingLiveEmbed; it is
     * set only once the tile reports authentication.
     */
    override var currentLiveEmbedPid: String? = null

    protected val apiManager = AppModule.apiManager
    protected var branding: BrandingData? = null
    /**
     * The tracking data's TEMPLATE_NAME entry of the loaded front; isHeaderClickable compares it
     * with section ids so a header leading back to this same front is not clickable.
     */
    private var frontId: String? = null

    private var liveVideoAutoplay: Boolean = false

    /**
     * Read from resources in onCreateView, so it follows the current configuration; it selects
     * hero layouts, whether a marquee hides the toolbar, and the phone or tablet decoration.
     */
    private var isLargeLayout: Boolean = false

    private val localNewsManager: LocalNewsManager? = AppModule.localNewsManager
    private val prefs = AppModule.sharedPreferences
    /**
     * Parses the lastModified strings passed to getLastUpdateText; Locale.US keeps day and month
     * names in English whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
    /**
     * Formats the parsed time in the device's default zone on a 12-hour clock with an AM/PM
     * marker.
     */
    private val lastUpdateFormat = SimpleDateFormat("hh:mm aaa", Locale.US).apply {
        timeZone = TimeZone.getDefault()
    }

    /**
     * Protected so subclasses can see it; within this class it is set only by the
     * LocalNewsStateUpdatedEvent handler, just before a refresh.
     */
    protected var forceUpdate = false

    /**
     * Preference key holding the id of the last dismissed marquee; a marquee with that same id is
     * not rebuilt into the list.
     */
    private val TEXT_MARQUEE_ID_PREF = "TEXT_MARQUEE_ID_PREF"

    /**
     * Both positions are reset to -1 whenever the list is refreshed or redrawn for a configuration
     * change.
     */
    private var currentPosition = -1
    private var currentSubPosition = -1

    /**
     * Indices, in the component list, of local-news and fast-channel modules.
     * getModuleComponentItems replaces the list on every build, and LocalModuleDataUpdatedEvent
     * notifies the adapter at these positions.
     */
    private var localModuleIndices = ArrayList<Int>()

    /**
     * True when the current list has any local module; onResume and onPause use it so local-news
     * updates run only while such a module is shown.
     */
    private val localModulePresent: Boolean
        get() = localModuleIndices.any()

    /**
     * Hands each local-news subscription to untilDestroy, so loads started by LocalNewsManager are
     * tied to this fragment's lifetime.
     */
    private val localItemLoaderListner = object : LocalItemLoaderListener {
        override fun onSubscribe(subscription: Subscription) {
            untilDestroy(subscription)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        isLargeLayout = resources.getBoolean(R.bool.isLargeLayout)
        binding = inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Copied into a local so the abstract property can be smart-cast after the null check; the
        // same pattern is used for fragmentHeader below.
        val toolbarBinding = toolbarBinding
        if (toolbarBinding != null) {
            // The tier label is hidden on the production tier and shows the tier's value on every
            // other tier.
            val isProdTier = AppModule.modelStore.appConfig.currentTier == Config.Tier.PROD
            toolbarBinding.feedTier.setGone(isProdTier)
            toolbarBinding.feedTier.text = AppModule.modelStore.appConfig.currentTier.value
        }

        val fragmentHeader = fragmentHeader
        if (fragmentHeader != null) {
            // The header shows the app name in the offline text colour.
            fragmentHeader.itemviewText?.let {
                it.text = it.context.getString(R.string.app_name)
                it.setTextColor(ContextCompat.getColor(it.context, R.color.offline_text))
            }
        }

        // Status-bar inset padding keeps the offline view and toolbar content out from under the
        // status bar.
        offlineView?.applyStatusBarInsetPadding()
        toolbarContainer?.applyStatusBarInsetPadding()

        // With the shortsTab feature off the search button is hidden; its click listener is still
        // attached but cannot be reached.
        if (!ConfigManager.logAndGetFeatureValue(Features.shortsTab)) {
            toolbarSearch?.visibility = View.GONE
        }

        toolbarSearch?.setOnClickListener {
            AppModule.eventBus.post(MainActivity.RouteDiscoverPopup())
        }

        // The badge gets a status-bar inset margin, and elevation 1 so it draws above the list.
        lastUpdated?.apply {
            applyStatusBarInsetMargin()
            ViewCompat.setElevation(this, 1f)
        }
    }

    override fun onResume() {
        super.onResume()
        (recyclerview?.adapter as? ComponentAdapter)?.resume()
        eventTracker.trackPageAnalytics(analytics)
        // Shows the refreshing state and saves the current scroll state before new content
        // arrives.
        refreshContent()
        // Restarts local-news updates only if the current list contains a local module, mirroring
        // the stopUpdates call in onPause.
        if (localModulePresent) {
            localNewsManager?.updateData(localItemLoaderListner)
        }
    }

    override fun onPause() {
        super.onPause()
        (recyclerview?.adapter as? ComponentAdapter)?.pause()
        if (localModulePresent) {
            localNewsManager?.stopUpdates()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // In picture-in-picture mode the shared view model keeps the stream going, so its state is
        // reset only in other display modes.
        if (embedLiveViewViewModel.currentDisplayMode != VideoDisplayMode.PIP) {
            embedLiveViewViewModel.resetToInitialState()
        }
        // The scroll state is saved here so that the next loadFront on a recreated view can
        // restore it.
        recyclerview?.layoutManager?.let {
            lastLayoutManagerState = it.onSaveInstanceState()
        }
        (recyclerview?.adapter as? ComponentAdapter)?.destroy()
        embedLiveVideoModuleBinding = null
        currentLiveEmbedPid = null
        binding = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        redrawListOnConfigChange()
    }

    /**
     * Reassigning the same adapter makes RecyclerView drop and rebind every view holder, so
     * holders are laid out again under the new configuration. The scroll state is saved first and
     * restored in a post after the rebind; the binding check skips the restore if the view was
     * destroyed meanwhile.
     */
    private fun redrawListOnConfigChange() {
        currentPosition = -1
        currentSubPosition = -1
        recyclerview?.let {
            val adapter = it.adapter
            it.layoutManager?.let { lm ->
                lastLayoutManagerState = lm.onSaveInstanceState()
            }
            it.adapter = adapter
            it.post {
                binding?.run {
                    it.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
                }
            }
        }
    }

    protected var lastLayoutManagerState: Parcelable? = null

    /**
     * Resets the tracked positions and shows the refreshing state. Scroll state is saved only when
     * the view exists and has a layout manager, so a refresh before the first load keeps any state
     * already stored.
     */
    override fun refreshContent() {
        currentPosition = -1
        currentSubPosition = -1
        setRefreshingState(true)
        if (view != null) {
            if (recyclerview?.layoutManager != null) {
                lastLayoutManagerState = recyclerview?.layoutManager?.onSaveInstanceState()
            }
        }
    }


    /**
     * When the hero is the first component, the toolbar is made visible and fully opaque with its
     * logo shown.
     */
    private fun createHeroModule(heroModule: HeroModule, moduleComponents: ArrayList<ComponentItem>) {
        if (moduleComponents.isEmpty()) {
            toolbarContainer?.alpha = 1f
            toolbarContainer?.visibility = View.VISIBLE
            toolbarBinding?.logo?.visibility = View.VISIBLE
        }
        moduleComponents.add(
            HeroHolder(
                heroModule,
                getHeroModuleLayoutId(heroModule.subType)
            )
        )
    }

    /**
     * On large layouts both 2x1 variants fall back to the square layout. For example, ABOVE_2X1
     * gives tile_hero_module_image_above on a phone and tile_hero_module on a tablet.
     */
    private fun getHeroModuleLayoutId(subType: HeroModule.SubType) = when (subType) {
        HeroModule.SubType.SQUARE_1X1 -> R.layout.tile_hero_module
        HeroModule.SubType.NO_IMAGE -> R.layout.tile_hero_module_no_image
        HeroModule.SubType.ABOVE_2X1 -> {
            if (isLargeLayout) {
                R.layout.tile_hero_module
            } else {
                R.layout.tile_hero_module_image_above
            }
        }
        HeroModule.SubType.BELOW_2X1 -> {
            if (isLargeLayout) {
                R.layout.tile_hero_module
            } else {
                R.layout.tile_hero_module_image_below
            }
        }
        HeroModule.SubType.UNDEFINED -> R.layout.tile_hero_module
    }

    /**
     * The index is recorded whenever a manager exists, even if no holder is added. In SHOW state
     * the weather holder is added, FOMO is disabled and data updates start. In any other state a
     * FOMO holder is added unless FOMO is already disabled. Without a manager nothing happens.
     */
    private fun createLocalNewsModule(moduleComponents: ArrayList<ComponentItem>) {
        localNewsManager?.let {
            localModuleIndices.add(moduleComponents.size)
            when (it.moduleState) {
                LocalNewsManager.ModuleState.SHOW -> {
                    moduleComponents.add(LocalNewsWeatherHolder(branding?.colors?.accent?.light))
                    it.resetLocalNewsFomoState(LocalNewsManager.FomoState.DISABLED)
                    it.updateData(localItemLoaderListner)
                }
                else -> {
                    if (it.fomoState != LocalNewsManager.FomoState.DISABLED) {
                        moduleComponents.add(LocalNewsFomoHolder(branding?.colors?.accent?.light))
                    }
                }
            }
        }
    }

    /**
     * Depends on the local-news manager. If it is null, the function returns before adding the
     * holder, so no fast-channel row appears. Otherwise the index is always recorded and data
     * updates start only in SHOW state.
     */
    private fun createFastChannelsModule(fastChannelsModule: FastChannelsModule, moduleComponents: ArrayList<ComponentItem>) {
        localNewsManager?.let {
            localModuleIndices.add(moduleComponents.size)
            when (it.moduleState) {
                LocalNewsManager.ModuleState.SHOW -> {
                    it.updateData(localItemLoaderListner)
                }
                else -> {
                    // no-op
                }
            }
        } ?: return

        moduleComponents.add(FastChannelsComposeHolder(fastChannelsModule))
    }

    /**
     * isFirst is true when no component precedes this section, and it drives the margin, the
     * layout and clickability. hasImage means a non-empty tease. emptyHeader means there is
     * neither a header nor branding data.
     */
    private fun createSectionModule(sectionModule: SectionModule, moduleComponents: ArrayList<ComponentItem>) {
        val isFirst = moduleComponents.isEmpty()
        moduleComponents.add(
            SectionHolder(
                sectionModule,
                getSectionModuleMarginType(isFirst),
                getSectionModuleLayoutType(
                    !sectionModule.tease.isNullOrEmpty(),
                    isFirst,
                    sectionModule.header.isNullOrEmpty() && sectionModule.brandingData == null
                ),
                branding,
                isHeaderClickable(sectionModule, isFirst)
            )
        )
    }

    /**
     * The first section is never clickable. With this front's branding tag equal to the section's
     * branding tag, or frontId equal to the section id, the result is false. A null branding tag
     * or frontId counts as no match because of the == true comparison.
     */
    private fun isHeaderClickable(sectionModule: SectionModule, isFirst: Boolean): Boolean {
        // A header is not clickable when it points at the front already shown
        val sameBranding = branding?.tag?.let { it == sectionModule.brandingData?.tag } == true
        val sameFront = frontId?.let { it == sectionModule.id } == true
        return !isFirst && !sameBranding && !sameFront
    }

    enum class SectionModuleMarginType {
        NONE, REGULAR, EXTENDED
    }

    /**
     * Subclasses pick the margin type, which usually depends on whether the section opens the
     * list.
     */
    abstract fun getSectionModuleMarginType(isFirst: Boolean): SectionModuleMarginType

    /**
     * The default ignores isFirst so overrides can use it. An empty header takes precedence over
     * an image, so a section with a tease but no header or branding still gets the plain layout.
     */
    protected open fun getSectionModuleLayoutType(hasImage: Boolean, isFirst: Boolean, emptyHeader: Boolean) = when {
        emptyHeader -> R.layout.tile_section_module
        hasImage -> R.layout.tile_section_module_image_header
        else -> R.layout.tile_section_module_decorated_header
    }

    /**
     * A null video list or one with only null entries adds nothing; promo, shortcuts, snack-menu
     * and vertical-video modules use the same rule.
     */
    private fun createVideosModule(videosModule: VideosModule, moduleComponents: ArrayList<ComponentItem>) {
        if (videosModule.videos?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                VideosHolder(
                    videosModule,
                    branding?.colors?.accent?.light
                )
            )
        }
    }

    private fun createPromoModule(promoModule: PromoModule, moduleComponents: ArrayList<ComponentItem>) {
        if (promoModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                PromoHolder(
                    promoModule,
                    branding?.colors?.accent?.light
                )
            )
        }
    }

    /**
     * The marquee is skipped entirely when the stored id equals this marquee's id, so a dismissed
     * marquee stays hidden across rebuilds. The holder receives the component list and its index
     * in that list so its close event can remove it later. On phones with shortsTab off, the
     * toolbar is hidden because the marquee takes the top.
     */
    private fun createMarquee(marquee: Marquee, moduleComponents: ArrayList<ComponentItem>) {
        if (prefs.getString(TEXT_MARQUEE_ID_PREF, "") != marquee.id) {
            marquee.items?.let {
                moduleComponents.add(MarqueeHolder(marquee, hasDisplayCutout(), moduleComponents, moduleComponents.size))

            }
            //Hide top container now that marquee is added to top of screen
            if (!isLargeLayout && !ConfigManager.logAndGetFeatureValue(Features.shortsTab)) {
                toolbarContainer?.visibility = View.GONE
            }
        }
    }

    /**
     * Called after the holder has already been removed from the list. It brings the toolbar back
     * by fading it to full alpha, tells the adapter about the removal, and stores the id so later
     * builds skip this marquee.
     */
    private fun closeMarquee(moduleIndex: Int, id: String) {
        toolbarContainer?.visibility = View.VISIBLE
        toolbarContainer?.animate()?.alpha(1f)

        val adapter = recyclerview?.adapter
        adapter?.notifyItemRemoved(moduleIndex)

        prefs.edit().putString(TEXT_MARQUEE_ID_PREF, id).apply()
    }

    /**
     * Links followed inside the web module are handed to the activity's loadItemByUrl instead of
     * staying in the web view.
     */
    private fun createWebModule(webModule: WebModule, moduleComponents: ArrayList<ComponentItem>) {
        if (!webModule.url.isNullOrEmpty()) {
            val listener = object : NBCWebViewClient.Listener {
                override fun onLoadUrl(url: String) {
                    newsActivity?.loadItemByUrl(url)
                }
            }
            moduleComponents.add(WebHolder(webModule, listener))
        }
    }

    /**
     * Banners without a header text are dropped.
     */
    private fun createBannerModule(module: BannerModule, moduleComponents: ArrayList<ComponentItem>) {
        val header = module.header
        if (!header.isNullOrEmpty()) {
            moduleComponents.add(BannerHolder(module))
        }
    }

    /**
     * Also used for ChannelsModule in the dispatch of getModuleComponentItems.
     */
    private fun createShortcutsModule(shortcutsModule: ShortcutsModule, moduleComponents: ArrayList<ComponentItem>) {
        if (shortcutsModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(ShortcutsHolder(shortcutsModule, branding?.colors?.accent?.light))
        }
    }

    private fun createSnackMenuModule(snackMenuModule: SnackMenuModule, moduleComponents: ArrayList<ComponentItem>) {
        if (snackMenuModule.items?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(
                SnackMenuHolder(
                    snackMenuModule,
                    branding?.colors?.accent?.light
                )
            )
        }
    }


    /**
     * Subclasses opt in to live-video embeds; when this is false, live modules are dropped.
     */
    abstract val supportsLiveVideoEmbed: Boolean

    /**
     * Guards run in order: live playback enabled and embeds supported, a non-empty item id, and a
     * pid equal to the activity's current stream pid (a mismatch is logged). Only the first
     * LiveVideoHolder is kept. The holder's callbacks handle, in order: link clicks, errors,
     * player config (fullscreen only when autoplay is off), unauthenticated, reload, and
     * authenticated.
     */
    private fun createLiveVideoModule(module: LiveVideoModule, moduleComponents: ArrayList<ComponentItem>) {
        if (!StreamSentryClient.isEnabledForLivePlayback() || !supportsLiveVideoEmbed) {
            return
        }

        val pid = module.item?.id
        if (pid.isNullOrEmpty()) {
            return
        }

        if (pid != newsActivity?.liveVideoStream?.pid) {
            NBCLog.w("LiveVideoEmbed", "Unsupported live video stream: pid=$pid")
            return
        }

        // Only one live embed is supported on a page.
        if (moduleComponents.isNotEmpty() && moduleComponents.any { it is LiveVideoHolder }) {
            return
        }

        // Callbacks that touch the view model, views or the activity are posted through this
        // main-looper handler, so they run on the UI thread whatever thread calls them.
        val uiHandler = Handler(Looper.getMainLooper())

        moduleComponents.add(
            LiveVideoHolder(
                module,
                DarkThemeUtil.isInNightMode(activity ?: AppModule.context),
                { AppModule.eventBus.post(MainActivity.LoadItemByUrl(it)) },
                {
                    embedLiveViewViewModel.setWithError()
                }, { llvConfig ->
                    uiHandler.post {
                        if (!llvConfig.shouldAutoPlay) {
                            embedLiveViewViewModel.playFullscreen(llvConfig)
                        }
                    }
                },
                {
                    uiHandler.post { newsActivity?.onLiveEmbedTileNotAuthenticated() }
                },
                { newsActivity?.onReloadVideo() },
                { tileLiveVideoModuleBinding, llvConfig ->
                    embedLiveVideoModuleBinding = tileLiveVideoModuleBinding
                    // Recorded only on authentication, so containsMatchingLiveEmbed returns true
                    // only once the tile has authenticated.
                    currentLiveEmbedPid = pid
                    uiHandler.post {
                        tileLiveVideoModuleBinding.embed.embedVideoAudio.setOnClickListener {
                            embedLiveViewViewModel.toggleVideoAudio()
                        }
                        newsActivity?.onLiveEmbedTileAuthenticated(tileLiveVideoModuleBinding, llvConfig)
                    }
                }
            )
        )
        // Taken from the live module just added; the earlier returns leave the previous value in
        // place.
        liveVideoAutoplay = module.item?.autoplay == true
    }

    override fun containsMatchingLiveEmbed(embedPidToCompare: String): Boolean {
        return currentLiveEmbedPid == embedPidToCompare
    }

    /**
     * Ads are added only on non-large layouts with an ads config; isLargeLayout is re-read from
     * resources here. adsCount is the number of ad holders already in the list, and it becomes
     * this ad's ordinal.
     */
    private fun createDisplayAdModule(displayAdModule: DisplayAdModule, moduleComponents: ArrayList<ComponentItem>) {
        val isLargeLayout = resources.getBoolean(R.bool.isLargeLayout)
        val config = AppModule.modelStore.appConfig.ads
        NBCLog.w("NGGOOG-6154", "createDisplayAdModule -> config: $config, isLargeLayout: $isLargeLayout")
        if (!isLargeLayout && config != null) {
            val moduleIndex = moduleComponents.size
            var adsCount = 0
            NBCLog.i("NGGOOG-6154", "Adding DisplayAdModule => $displayAdModule, at index $moduleIndex")

            if (!moduleComponents.isEmpty()) {
                for (moduleComponent in moduleComponents) {
                    if (moduleComponent is DisplayAdHolder) {
                        adsCount++
                        check(adsCount >= 0) { "Count overflow has happened." }
                    }
                }
            }
            // Without a packageId, a synthetic id is built from the ad's ordinal; for example,
            // with two earlier ads it is 2 + 1 + 1000000 = 1000003. The holder also receives the
            // position it is about to occupy.
            val cardId = displayAdModule.packageId ?: (adsCount + 1 + 1000000L)
            moduleComponents.add(
                DisplayAdHolder(
                    cardId,
                    config,
                    "cover",
                    moduleComponents.size,
                    adsCount.toLong()
                )
            )
        }
    }

    private fun createVerticalVideoModule(verticalVideosModule: VerticalVideoModule, moduleComponents: ArrayList<ComponentItem>) {
        if (verticalVideosModule.videos?.filterNotNull()?.isNotEmpty() == true) {
            moduleComponents.add(VerticalVideoComposeHolder(verticalVideosModule))
        }
    }

    /**
     * Each build clears the local indices and stops local-news updates; the create functions or
     * onResume restart them when a local module is present. Null modules are removed, and then
     * filterNonEmptyModules is applied. Module types not matched in the dispatch are skipped.
     */
    protected open fun getModuleComponentItems(modules: Array<Module>): ArrayList<ComponentItem> {
        localModuleIndices = ArrayList<Int>()
        val localNewsManager = AppModule.localNewsManager
        localNewsManager?.stopUpdates()

        val moduleComponents: ArrayList<ComponentItem> = arrayListOf()

        // On the home front, a module list without a live module resets the shared embed state so
        // a previous embed does not linger.
        if (this is HomeFragment && modules.asSequence().none { it is LiveVideoModule }) {
            embedLiveViewViewModel.resetToInitialState()
        }

        filterNonEmptyModules(modules.filterNotNull()).forEach { module: Module ->
            NBCLog.d("FrontFragmentData", module.toString())
            when (module) {
                is HeroModule -> createHeroModule(module, moduleComponents)
                is SectionModule -> createSectionModule(module, moduleComponents)
                is VideosModule -> createVideosModule(module, moduleComponents)
                is PromoModule -> createPromoModule(module, moduleComponents)
                is Marquee -> createMarquee(module, moduleComponents)
                is WebModule -> createWebModule(module, moduleComponents)
                is BannerModule -> createBannerModule(module, moduleComponents)
                is ShortcutsModule -> createShortcutsModule(module, moduleComponents)
                is ChannelsModule -> createShortcutsModule(module, moduleComponents)
                is LocalNewsModule -> createLocalNewsModule(moduleComponents)
                is SnackMenuModule -> createSnackMenuModule(module, moduleComponents)
                is LiveVideoModule -> createLiveVideoModule(module, moduleComponents)
                is FastChannelsModule -> createFastChannelsModule(module, moduleComponents)
                is DisplayAdModule -> createDisplayAdModule(module, moduleComponents)
                is VerticalVideoModule -> createVerticalVideoModule(module, moduleComponents)
            }
        }
        return moduleComponents
    }


    /**
     * Posted so the restore runs after the new adapter has been attached and laid out.
     */
    private fun restoreRecyclerViewState() {
        recyclerview?.post {
            recyclerview?.layoutManager?.onRestoreInstanceState(lastLayoutManagerState)
        }
    }

    /**
     * Waits for a global layout to measure the badge width. The badge then grows from 1 px to that
     * width and, 2000 ms after start, shrinks back and is set to GONE. For example, a measured
     * width of 240 animates 1→240, then 240→1. The binding checks stop visibility changes after
     * the view is destroyed.
     */
    protected fun showLastUpdated(updated: String?) {
        if (updated.isNullOrEmpty()) {
            return
        }
        lastUpdated?.let { view ->
            view.text = "UPDATED $updated"

            view.doOnGlobalLayout {
                if (binding == null) {
                    return@doOnGlobalLayout
                }

                val startWidth = view.width
                val enterAnim = getLastUpdateAnim(view, 1, startWidth)
                enterAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        if (binding != null) {
                            view.visibility = View.VISIBLE
                        }
                    }
                })
                enterAnim.start()

                val leaveAnim = getLastUpdateAnim(view, startWidth, 1)
                leaveAnim.startDelay = 2000
                leaveAnim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (binding != null) {
                            view.visibility = View.GONE
                        }
                    }
                })
                leaveAnim.start()
            }
        }
    }

    /**
     * Each frame writes the animated value into layoutParams.width and reassigns the params, which
     * triggers a relayout at that width.
     */
    private fun getLastUpdateAnim(view: View, startValue: Int, endValue: Int): ValueAnimator {
        return ValueAnimator.ofInt(startValue, endValue).apply {
            addUpdateListener { animator ->
                val currWidth = animator.animatedValue as Int
                val params = view.layoutParams
                params.width = currWidth
                view.layoutParams = params
            }
        }
    }

    /**
     * A null response only ends the refreshing state. On the first load, analytics are tracked
     * here because onResume ran before analytics existed. A new adapter and layout manager are
     * installed on each load. All decorations are removed before one is added so they do not pile
     * up across reloads. Any saved scroll state is then restored.
     */
    protected open fun loadFront(data: ModelStore.ResponseData<*>?) {
        val frontResponse = data?.response as FrontResponse?

        if (frontResponse != null) {
            if (analytics == null) {
                eventTracker.trackPageAnalytics(frontResponse.tracking)
            }
            analytics = frontResponse.tracking
            frontId = frontResponse.tracking?.adobe?.get(AdobeContextData.TEMPLATE_NAME.value)

            val moduleComponents = getModuleComponentItems(frontResponse.data ?: arrayOf())
            val collector = BasicListCollector(moduleComponents)
            val adapter = ComponentAdapter(collector)
            recyclerview?.run {
                this.adapter = adapter
                val layoutManager = LinearLayoutManager(context)
                this.layoutManager = layoutManager
                while (this.itemDecorationCount > 0) {
                    this.removeItemDecorationAt(0)
                }
                addItemDecoration(getItemDecoration())

                animateViewFadeIn(this)
            }
            if (view != null && lastLayoutManagerState != null) {
                restoreRecyclerViewState()
            }
            activity?.reportFullyDrawn()
        }
        setRefreshingState(false)
    }

    protected open fun getItemDecoration(): BaseItemDecoration {
        return if (!isLargeLayout) {
            PhoneItemDecoration()
        } else {
            TabletItemDecoration()
        }
    }

    /**
     * Returns an empty string when parsing fails, including for a null input. For example, a time
     * of 14:05 GMT shown on a device set to GMT gives "02:05 PM".
     */
    protected fun getLastUpdateText(lastModified: String?): String {
        return try {
            lastUpdateFormat.format(dateFormat.parse(lastModified))
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Routes to the front identified by the event's id.
     */
    fun onEventMainThread(event: SectionsLoadMore) {
        newsActivity?.routeFront(event.id)
    }

    /**
     * The activity gets a first chance to intercept the deep link. If it does not, an item with a
     * video opens a one-item playlist at index 0, and otherwise a non-empty url is loaded. With
     * neither, nothing happens.
     */
    private fun getMarqueeClickActionComponent(item: MarqueeItem) {
        newsActivity?.let {
            val deeplink = item.deeplink?.let { link -> Uri.parse(link) }
            if (!it.interceptDeepLink(deeplink)) {
                if (item.video != null) {
                    it.loadPlaylist("", listOf(item.video), 0)
                } else if (!item.url.isNullOrEmpty()) {
                    it.loadItemByUrl(item.url)
                }
            }
        }
    }

    fun onEventMainThread(event: MarqueeItemEvent) {
        getMarqueeClickActionComponent(event.item)
    }

    /**
     * Removes the marquee holder from the list it was built into, then closeMarquee notifies the
     * adapter and records the id.
     */
    fun onEventMainThread(event: MarqueeCloseEvent) {
        event.moduleComponents.remove(event.moduleComponents[event.moduleIndex])
        closeMarquee(event.moduleIndex, event.id)
    }

    /**
     * Marks every recorded local-module position as changed so those holders rebind with the new
     * data.
     */
    fun onEventMainThread(event: LocalModuleDataUpdatedEvent) {
        localModuleIndices.forEach {
            (recyclerview?.adapter as ComponentAdapter).collector.adapter.notifyItemChanged(it)
        }
    }

    /**
     * A local-news state change forces a full refresh, so the module list is rebuilt with holders
     * for the new state.
     */
    fun onEventMainThread(event: LocalNewsStateUpdatedEvent) {
        forceUpdate = true
        refreshContent()
    }

    /**
     * The views each subclass exposes from its own binding; they are nullable, and every use here
     * goes through a null-safe call.
     */
    abstract val toolbarSearch: View?
    abstract override val toolbarContainer: ViewGroup?

    abstract val toolbarBinding: CustomToolbarFrontsBinding?

    abstract val fragmentHeader: FragmentHeaderBinding?

    abstract val lastUpdated: AppCompatTextView?

    abstract val recyclerview: RecyclerView?

    abstract val offlineView: LinearLayout?

    class SectionsLoadMore(val id: String?)

    class MarqueeItemEvent(val item: MarqueeItem)

    /**
     * Carries the component list and the marquee's index in it, so the handler can remove the
     * holder from that same list.
     */
    class MarqueeCloseEvent(val id: String, val moduleIndex: Int, val moduleComponents: ArrayList<ComponentItem>)

    class LocalModuleDataUpdatedEvent

    class LocalNewsStateUpdatedEvent
}
