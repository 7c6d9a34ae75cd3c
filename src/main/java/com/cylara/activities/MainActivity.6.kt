/*
 * Routes content into screens and players for the main activity. Deep-link URLs, item ids and tab
 * names resolve through API lookups into a ContentItem, which routeContentItem sends to a web
 * fragment, the slideshow activity, a playlist player or the fast-channel hub. Fragment swaps go
 * through the launch helpers, and web-type screens share one back-stack tag that is cleared of
 * duplicates before each push. Lookups are Rx subscriptions observed on the main thread and bound
 * to the activity's lifetime through untilDestroy. The live embed callbacks configure the embedded
 * live player, and closeOtherPlayersFor keeps only one player open at a time.
 */
package com.cylara.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cylara.R
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.branch.BranchComponent
import com.cylara.databinding.BentoMainBinding
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.CoverWebFragment
import com.cylara.fragments.FastChannelHubFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.SearchTextFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.FastChannelItem
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.model.structures.Video
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.ActivityStarter
import com.cylara.utils.NBCStringUtils
import com.cylara.utils.PopupUtils
import com.cylara.utils.UriHelper
import com.cylara.utils.WebViewUtils
import com.cylara.video.StreamSentryClient
import com.cylara.views.PipManager
import com.cylara.views.PlaylistOverlayManager
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

// This file shows part 6 of 9 of the MainActivity class. This part covers fragment launching,
// deep link and content routing, playlist and item loading, and the live embed player callbacks.
// Members of the class that this part uses and that other parts declare:
//   fun removeDuplicateFragment(tag: String)
//   val embedVideoDisplayManager: EmbedStateHandler
//   val embedLiveVideoViewModel: EmbedLiveViewModel
//   fun getLiveVideoStream(): Config.LiveVideoStream?
//   fun closeDockedPlayer()
//   fun isDockedPlayerActive(): Boolean
//   fun selectNavItem(itemId: Int)
//   fun selectNavFragmentById(itemId: Int)
//   fun checkIfAutoPlayWasFlipped(embedConfig: EmbedLiveVideoConfig)
//   fun checkLiveAutoPlayAndDisplayMode()
//   fun syncLiveEmbedDisplayModeOnBind()
//   fun loadPlaylist(header: String?, playlists: List<Video>, position: Int)
//   fun loadVerticalVideoPlaylist(playlists: List<Video>, position: Int)
//   fun setEmbeddedPackageClickListener()
open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    /**
     * Identifies the player that closeOtherPlayersFor keeps open; each value decides which of the
     * docked player, playlist overlay and live embed get closed.
     */
    enum class PlayerType {
        LiveVideo,
        VOD,
        VerticalVideo,
        LiveAudio,
    }

    /**
     * Binding of the most recently authenticated live embed tile; stays null until
     * onLiveEmbedTileAuthenticated runs.
     */
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null

    private lateinit var binding: BentoMainBinding
    /**
     * Public and mutable; this part only ever sets it to true, when a notification link ends in a
     * web, slideshow or fallback browser load.
     */
    var externalLinkHandled = false
    /**
     * Own API client instance used for the playlist, search-result and item-by-id lookups below.
     */
    private val newsApiManager = ApiManager()
    private lateinit var pipManager: PipManager

    /**
     * Shared back-stack tag for web and fast-channel screens; removeDuplicateFragment is called
     * with it before each such push.
     */
    private val webTag = "web"

    /**
     * Picks the home screen from a feature flag: true gives the WebView-based cover fragment,
     * false the native home fragment.
     */
    private fun getHomeFragment(): Fragment {
        val useWebVersion = logAndGetFeatureValue(ConfigManager, Features.useHomeWebFragment)
        return if (useWebVersion) {
            NBCLog.d("###LD", "Using HomeWebFragment (WebView)")
            CoverWebFragment()
        } else {
            NBCLog.d("###LD", "Using HomeFragment (Native)")
            HomeFragment()
        }
    }

    /**
     * Replaces main_view without adding a back-stack entry; commitAllowingStateLoss lets the
     * commit run even after state is saved, so the change can be lost if state is later restored.
     */
    private fun launchFragment(frag: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.main_view, frag).commitAllowingStateLoss()
    }

    /**
     * Used for tab switches: a null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry
     * before main_container is replaced, so a tab never sits above pushed detail screens. An
     * IllegalStateException from the pop is reported as nonfatal and the replace still runs.
     */
    private fun launchNavFragment(frag: Fragment) {
        try {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } catch (e: IllegalStateException) {
            crashManager.reportNonfatal(e, "launchNavFragment")
        }
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.nav_animation, 0)
            .replace(R.id.main_container, frag)
            .commitAllowingStateLoss()
    }

    /**
     * Pushes a detail screen onto main_container with a back-stack entry under tag, so Back
     * returns to the previous screen; the PiP overlay is hidden first.
     */
    private fun launchFragment(frag: Fragment, tag: String?) {
        pipManager.hideOverlay()
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_container, frag)
            .addToBackStack(tag)
            .commitAllowingStateLoss()
    }

    /**
     * Re-selects the currently selected bottom-nav item; used after a notification video opens.
     */
    private fun reselectNavItem(shouldReselect: Boolean) {
        if (shouldReselect) {
            selectNavItem(binding.navigation.selectedItemId)
        }
    }

    /**
     * Dispatches on the concrete item type: stories go to loadWeb, slideshows to their own
     * activity, videos to the vertical or regular player as a one-item list starting at index 0,
     * and fast-channel items to the hub fragment. The checks against true make a null
     * fromNotification behave like false. For notifications, Story and Slideshow mark the link
     * handled, while Video reselects the current nav item instead. Other ContentItem types do
     * nothing.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun routeContentItem(item: ContentItem, header: String? = null, fromNotification: Boolean? = false) {
        when (item) {
            is Story -> {
                loadWeb(item)
                if (fromNotification == true) {
                    externalLinkHandled = true
                    return
                }
            }
            is Slideshow -> {
                openSlideshow(item)
                if (fromNotification == true) {
                    externalLinkHandled = true
                    return
                }
            }
            is Video -> {
                // isVertical is nullable; only an explicit true picks the vertical player, so null
                // falls back to the regular playlist.
                if (item.isVertical == true) {
                    loadVerticalVideoPlaylist(listOf(item), 0) // ignore header here
                } else {
                    loadPlaylist(header, listOf(item), 0)
                }
                if (fromNotification == true) {
                    reselectNavItem(true)
                    return
                }
            }
            is FastChannelItem -> {
                removeDuplicateFragment(webTag)
                launchFragment(FastChannelHubFragment(item), webTag)
            }
        }
    }

    /**
     * Maps a tab name from a link to a nav id and shows that tab; an unknown name returns without
     * changing anything, and "settings" lands on the profile tab.
     */
    private fun routeTab(tabId: String) {
        val navId = when (tabId) {
            "shorts" -> R.id.bottom_nav_shorts
            "discover" -> R.id.bottom_nav_discover
            "live" -> R.id.bottom_nav_live
            "watch" -> R.id.bottom_nav_watch
            "home" -> R.id.bottom_nav_home
            "me" -> R.id.bottom_nav_profile
            "settings" -> R.id.bottom_nav_profile // settings redirects to profile
            else -> return
        }
        
        selectNavFragmentById(navId)
        selectNavItem(navId)
    }

    /**
     * Fetches a playlist by id and hands its videos, with null entries removed, to the list-based
     * loadPlaylist starting at start. A null videos list skips playback, as does
     * isPackageInstalled(true) returning false; errors go to ReportErrorObserver under the given
     * tag.
     */
    private fun loadPlaylist(playlistId: String, start: Int) {
        val sub = newsApiManager.loadPlaylist(playlistId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReportErrorObserver("MainActivity:loadPlaylist", { response: PlaylistResponse ->
                if (WebViewUtils.isPackageInstalled(true)) {
                    response.videos?.filterNotNull()?.let {
                        loadPlaylist(response.header, it, start)
                    }
                }
            }))
        untilDestroy(sub)
    }

    /**
     * Entry point for links. A live-video URL may first be taken over by the live player when live
     * playback is enabled on the stream client. External links open in the browser and are tracked
     * as exit links only when they did not come from a notification; all other URLs are resolved
     * through the search API.
     */
    fun loadItemByUrl(url: String, isExternal: Boolean? = false, fromNotification: Boolean? = false) {
        // Live video interception when StreamSentry is enabled
        if (StreamSentryClient.isEnabledForLivePlayback() && interceptWithLiveVideoPlayer(url)) return

        if (isExternal == true) {
            if (fromNotification == true) {
                externalLinkHandled = true
            }
            loadWeb(url, fromNotification != true)
        } else {
            loadItem(url, fromNotification)
        }
    }

    /**
     * Resolves a URL to content through the search endpoint, using the same URL as the browser
     * fallback if no item comes back or the call fails.
     */
    private fun loadItem(url: String, fromNotification: Boolean?) {
        val sub = newsApiManager.loadSearchResult(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getSearchResponseObserver(url, fromNotification))
        untilDestroy(sub)
    }

    /**
     * Same flow as loadItem, but looked up by id; with no fallbackUrl, a miss or error only sets
     * externalLinkHandled for notifications.
     */
    private fun loadItemById(itemId: String, fallbackUrl: String? = null, fromNotification: Boolean? = false) {
        newsApiManager.loadItem(itemId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(getSearchResponseObserver(fallbackUrl, fromNotification))
            .also { untilDestroy(it) }
    }

    /**
     * Builds the observer that both lookups share. A response routes its first item through
     * routeContentItem with fromNotification passed on; a null or empty item list, or an error,
     * opens fallbackUrl in the browser instead. Example: a notification link whose lookup fails
     * sets externalLinkHandled and opens the URL with exit tracking off.
     */
    private fun getSearchResponseObserver(fallbackUrl: String?, fromNotification: Boolean?): Observer<SearchResponse> {
        val onSearchResponse = { searchResponse: SearchResponse ->
            if (WebViewUtils.isPackageInstalled(true)) {
                searchResponse.items?.firstOrNull()?.let {
                    routeContentItem(it, fromNotification = fromNotification)
                } ?: run {
                    if (fromNotification == true) {
                        externalLinkHandled = true
                    }
                    fallbackUrl?.let { loadWeb(it, fromNotification != true) }
                }
            }
        }
        return object : Observer<SearchResponse> {
            override fun onNext(response: SearchResponse) {
                onSearchResponse(response)
            }

            override fun onError(e: Throwable) {
                // Fall back to the given URL when the lookup fails
                if (fromNotification == true) {
                    externalLinkHandled = true
                }
                fallbackUrl?.let { loadWeb(it, fromNotification != true) }
            }

            override fun onCompleted() {
                // Nothing to do on completion
            }
        }
    }

    /**
     * Pushes a front page for query, then routes the optional item; because the front is pushed
     * first, an item that opens as a fragment lands above it.
     */
    fun routeFront(query: String?, itemToLoad: ContentItem? = null, header: String? = null) {
        launchFragment(FrontFragment(query), null)
        itemToLoad?.let {
            routeContentItem(it, header = header)
        }
    }

    fun routeSearchText() {
        launchFragment(SearchTextFragment(), null)
    }

    /**
     * Passes the slideshow to its activity as a JSON string under the "slideshow" extra,
     * serialized with the shared object mapper.
     */
    private fun openSlideshow(slideshow: Slideshow) {
        startActivity(
            Intent(
                applicationContext,
                SlideShowActivity::class.java,
            ).putExtra("slideshow", AppModule.objectMapper.writeValueAsString(slideshow))
        )
    }

    /**
     * Check if a URL matches the live video pattern and intercept it with
     * the embedded or native live video player.
     * @return true if the URL was intercepted, false if it should load normally
     */
    private fun interceptWithLiveVideoPlayer(url: String): Boolean {
        // Check if this is a live video URL
        if (!NBCStringUtils.isLiveVideoUrl(url)) return false

        // Intercept live video — use embed player if available, otherwise native player
        val shouldIntercept = embedVideoDisplayManager.isActive()
                || logAndGetFeatureValue(ConfigManager, Features.liveVideoOpenNatively)

        // With neither an active embed nor the open-natively flag, the URL loads as normal
        // content.
        if (!shouldIntercept) return false

        // Try to extract PID from config
        val pid = getLiveVideoStream()?.pid ?: return false

        // If the embed is already showing, that player only switches to fullscreen. Otherwise the
        // pid opens a live player, and the lambda passed in resolves the URL through loadItem as
        // non-notification content.
        if (embedVideoDisplayManager.isActive()) {
            embedLiveVideoViewModel.setFullscreenMode()
        } else {
            embedLiveVideoViewModel.openLiveVideoByPid(pid) {
                loadItem(url, false)
            }
        }
        return true
    }

    /**
     * Opens a story. Local stories first get the local referrer parameter added to their URI. The
     * browser is used when the story is marked external and has a non-empty id, or when UriHelper
     * says the URI should not open in-app, and such opens always track the exit link. Otherwise a
     * web fragment is pushed under webTag after the previous one is removed.
     */
    private fun loadWeb(contentItem: Story) {
        var uri = Uri.parse(contentItem.url)
        uri = if (contentItem.isLocal == true) {
            UriHelper.addLocalReferrerParameter(uri)
        } else {
            uri
        }
        val shouldLoadExternally = (contentItem.external == true && !contentItem.id.isNullOrEmpty())
                || !UriHelper.shouldOpenInternally(uri)
        if (shouldLoadExternally) {
            ActivityStarter.startBrowser(this, uri, true)
        } else {
            if (WebViewUtils.isPackageInstalled(true)) {
                removeDuplicateFragment(webTag)
                launchFragment(NBCWebFragment(contentItem), webTag)
            }
        }
    }

    /**
     * Opens any URL in the external browser with trackExitLink passed through; the callers here
     * pass false for notification links.
     */
    internal fun loadWeb(url: String, trackExitLink: Boolean) {
        ActivityStarter.startBrowser(this, Uri.parse(url), trackExitLink)
    }

    /**
     * Manages visibility of non-active players. Only one player can be accessible at a time.
     * @param playerType - The player type to KEEP visible, all others will be closed. Refer to [PlayerType].
     */
    fun closeOtherPlayersFor(playerType: PlayerType) {
        // Example: LiveVideo closes the docked player and the playlist overlay but keeps the live
        // embed, while LiveAudio resets the embed and closes the overlay but leaves the docked
        // player alone.
        when (playerType) {
            PlayerType.LiveVideo -> {
                closeDockedPlayer()
                pipManager.getManager(PlaylistOverlayManager::class) {
                    closeContent()
                }
                pipManager.closeManager(PlaylistOverlayManager::class)
            }
            PlayerType.VOD -> {
                closeDockedPlayer()
                embedLiveVideoViewModel.resetToInitialState()
            }
            PlayerType.VerticalVideo -> {
                closeDockedPlayer()
                pipManager.getManager(PlaylistOverlayManager::class) {
                    closeContent()
                }
                pipManager.closeManager(PlaylistOverlayManager::class)
                embedLiveVideoViewModel.resetToInitialState()
            }
            PlayerType.LiveAudio -> {
                embedLiveVideoViewModel.resetToInitialState()
                pipManager.getManager(PlaylistOverlayManager::class) {
                    closeContent()
                }
                pipManager.closeManager(PlaylistOverlayManager::class)
            }
        }
    }

    /**
     * Called when a live embed tile is authenticated.
     */
    fun onLiveEmbedTileAuthenticated(liveModuleBinding: TileLiveVideoModuleBinding, embedConfig: EmbedLiveVideoConfig) {
        // The binding is stored before the preference check, so it is kept even when playback is
        // disabled below.
        embedLiveVideoModuleBinding = liveModuleBinding

        // The preference defaults to true, so a missing key leaves the player enabled. When it is
        // false, both the tile and its play button only show a warning, and the method stops
        // before any player setup.
        if (!AppModule.sharedPreferences.getBoolean(getString(R.string.pref_key_drm_enabled), true)) {
            val disabledToastPopup = View.OnClickListener {
                PopupUtils.showMessage(
                    this, "Warning",
                    "Live embed player is disabled.\n" +
                            "Go to Settings -> Debug -> toggle on Live Embed Player Enabled."
                )
            }
            embedLiveVideoModuleBinding?.root?.setOnClickListener(disabledToastPopup)
            embedLiveVideoModuleBinding?.embed?.embedVideoPlay?.setOnClickListener(disabledToastPopup)
            return
        }

        // The config is checked and loaded into the view model before a display mode is chosen
        // below.
        checkIfAutoPlayWasFlipped(embedConfig)

        embedLiveVideoViewModel.setLiveVideoOptionsFrom(embedConfig)

        // If another player is already showing, docked or in PiP, the embed only syncs its display
        // mode; otherwise the auto-play and display-mode check runs.
        if (isDockedPlayerActive() || pipManager.isVisible) {
            syncLiveEmbedDisplayModeOnBind()
        } else {
            checkLiveAutoPlayAndDisplayMode()
        }

        // Set up the click listener for the embedded package
        if (embedLiveVideoViewModel.currentDisplayMode != VideoDisplayMode.PIP) {
            // While the embed is in PiP mode, the tile gets no click listener from here.
            setEmbeddedPackageClickListener()
        }
    }

    /**
     * Called when a live embed tile is not authenticated.
     */
    fun onLiveEmbedTileNotAuthenticated() {
        // Resets the live view model only when the embed display is active; an inactive embed is
        // left untouched.
        if (embedVideoDisplayManager.isActive()) {
            embedLiveVideoViewModel.resetToInitialState()
        }
    }
}
