/*
 * Hosts the bottom-navigation shell and routes incoming intents and Branch session results to the
 * right tab or content. Intents pass through onNewIntent and processIntent, which remove the
 * extras they consume and pick one route: deep link, live audio, plain URL, settings, or a
 * nonfatal report. Branch results arrive separately in onBranchInitialized, which may divert to
 * onboarding and park the pending links in shared preferences. Tab changes go through
 * selectNavItem and selectNavFragmentById, which set the theme and either launch, reset or pop a
 * fragment. externalLinkHandled links intent handling to tab selection and is cleared on every tab
 * switch.
 */
package com.cylara.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.amazon.android.Kiwi
import com.mparticle.MParticle
import com.cylara.R
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.OneTrustComponent
import com.cylara.analytics.SurveyManager
import com.cylara.branch.BranchComponent
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.databinding.BentoMainBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.OnboardingFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.fragments.ShortsFragment
import com.cylara.fragments.v2.WatchFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.instrumentation.NBCLog
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.InAppUpdateManager
import com.cylara.utils.NBCStringUtils
import com.cylara.utils.isDeepLink
import com.cylara.views.PipManager
import org.json.JSONObject

/**
 * Besides the BaseActivity lifecycle, this receives Branch session callbacks through
 * BranchComponent.BranchEvents.
 */
class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    private lateinit var binding: BentoMainBinding
    /**
     * Set when system picture-in-picture was entered before resume; onStop then re-applies the
     * embed player state and clears the flag.
     */
    private var enteredSystemPipBeforeResume = false
    /**
     * While true, reselecting the current tab switches fragments instead of resetting it, and the
     * home tab gets a fresh homeFragment; selectNavFragmentById sets it back to false on every
     * call.
     */
    internal var externalLinkHandled = false
    /**
     * Home list layout state, saved to and read from the instance bundle under homePageStateKey.
     */
    private var homePageLastLayoutManagerState: Parcelable? = null
    private lateinit var inAppUpdateManager: InAppUpdateManager
    private var intentToProcess: Intent? = null
    private var isConnecting = false
    private var mediaBrowser: MediaBrowserCompat? = null
    private val pipManager: PipManager
    private val intentHashPrefKey: String
    private val branchLinkPrefKey: String
    private val nonBranchLinkPrefKey: String
    private val selectedFragmentKey: String
    private val homePageStateKey: String
    private val activeStreamGuideIdKey: String
    private var loadingHandler: Handler
    private var loadingRunnable: Runnable
    private var mediaControllerCompatCallback: MediaControllerCompat.Callback

    /**
     * Origin of an intent as returned by contextOrigin; HISTORY keeps processIntent from routing
     * deep links and URIs.
     */
    enum class IntentContext {
        EXTERNAL, WIDGET, HISTORY, NONE
    }

    /**
     * Stops the embedded video and tears down the media session link: the controller callback is
     * unregistered and the browser disconnected, with isConnecting reset to false alongside it.
     */
    override fun onStop() {
        Kiwi.onStop(this)
        super.onStop()
        embedVideoDisplayManager.stop()
        pipManager.onStop(isFinishing)
        if (enteredSystemPipBeforeResume) {
            handleEmbedPlayerState(embedLiveVideoViewModel.state.value)
        }
        val mediaController = MediaControllerCompat.getMediaController(this)
        mediaController?.unregisterCallback(mediaControllerCompatCallback)
        isConnecting = false
        mediaBrowser?.disconnect()
        enteredSystemPipBeforeResume = false
    }

    /**
     * Restores the home list state and selected tab, then always logs and reports a nonfatal that
     * records whether an article URL was saved, even when one was.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // API 33 added the class-typed getParcelable overload; older releases use the untyped
        // call.
        homePageLastLayoutManagerState = if (Build.VERSION.SDK_INT >= 33) {
            savedInstanceState.getParcelable(
                homePageStateKey, Parcelable::class.java
            )
        } else {
            savedInstanceState.getParcelable(homePageStateKey)
        }
        restoreNavigationState(savedInstanceState)


        val url = savedInstanceState.getString("url")

        val throwable = if (url.isNullOrBlank()) {
            Throwable("URL is missing, can't restore article")
        } else {
            Throwable("POTENTIAL RESTORE: article url is: $url")
        }
        NBCLog.d("MainActivity", "Article restore info", throwable)
        getCrashManager().reportNonfatal(throwable, "MainActivity: unableToReturnToTheArticle")
    }

    /**
     * Reloads the persisted guide id and starts listen-tab fetching if the media controller
     * reports STATE_PLAYING or a guide id exists; for example, with playback stopped but a saved
     * guide id, fetching still starts.
     */
    private fun restoreDockedAudioPlayer() {
        audioViewModel.setGuideId(AppModule.sharedPreferences.getString(activeStreamGuideIdKey, null))
        if (MediaControllerCompat.getMediaController(this)?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING || audioViewModel.guideId != null) {
            listenTabViewModel.onEventReceived(ListenTabEvents.StartFetchingData())
        }
    }

    private fun restoreNavigationState(savedInstanceState: Bundle) {
        selectNavItem(savedInstanceState.getInt(selectedFragmentKey, R.id.bottom_nav_home))
    }

    /**
     * The guide id goes to shared preferences rather than the bundle, so it is readable by
     * restoreDockedAudioPlayer independent of the bundle; the bundle gets the home list state, the
     * contentUrl of the first NBCWebFragment (null when none is attached) and the selected nav
     * item.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        AppModule.sharedPreferences.edit().putString(activeStreamGuideIdKey, audioViewModel.guideId).apply()
        outState.putParcelable(homePageStateKey, homePageLastLayoutManagerState)
        val fragments = supportFragmentManager.fragments
        val fragment = fragments.firstOrNull { it is NBCWebFragment }
        val urlProvider = fragment as? NBCWebFragment
        val contentUrl = urlProvider?.contentUrl
        outState.putString("url", contentUrl)
        NBCLog.d("MainActivity", "attempting to save url for restore: $contentUrl")
        super.onSaveInstanceState(outState)
        outState.putInt(selectedFragmentKey, binding.navigation.selectedItemId)
    }

    override fun onDestroy() {
        Kiwi.onDestroy(this)
        super.onDestroy()
        // Clearing the Branch callback keeps it from reaching this destroyed activity, and the
        // pending loadingRunnable is dropped so it cannot run afterwards.
        AppModule.branch?.setBranchEventCallback(null)
        loadingHandler.removeCallbacks(loadingRunnable)
        pipManager.onDestroy()
        embedVideoDisplayManager.release()

        unregisterReceiver(OneTrustComponent.ccpaBroadcastReceiver)
        inAppUpdateManager.unregisterListener()
    }

    /**
     * setIntent comes first so later reads of intent, such as the debugskiponboarding check in
     * onBranchInitialized, see the new one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        processIntent(intent)

        val isFromSettings = intent.extras?.getBoolean("internal_intent", false) ?: false
        // A new Branch session is started only in multi-window or picture-in-picture mode, never
        // for settings intents, and only when the mParticle kit with id 80 is active.
        if (AppModule.branch != null && (isInMultiWindowMode || isInPictureInPictureMode) && !isFromSettings) {
            val mParticle = MParticle.getInstance()
            if (mParticle != null && mParticle.isKitActive(80)) {
                AppModule.branch?.initBranchNewSession(intent, this)
            }
        }
    }

    /**
     * Consumes an intent once: routes it, strips the used extras and clears intentToProcess on
     * both exits.
     */
    private fun processIntent(intent: Intent) {
        val isFromSettings = intent.extras?.getBoolean("internal_intent", false)
        val uri = extractLink(intent)
        // With Branch present and no deep link outside a settings intent, routing is left to
        // onBranchInitialized and the link counts as handled here.
        if (isFromSettings != true && AppModule.branch != null && (uri == null || !isDeepLink(uri))) {
            externalLinkHandled = true
            intentToProcess = null
            return
        }

        // Extras are read before removal so a later read of the same intent no longer sees them;
        // the data URI was already captured by extractLink before being cleared.
        val fallbackUrl = intent.extras?.getString("fallback", null)
        val isExternal = intent.extras?.getBoolean("external", false)
        intent.removeExtra("id")
        intent.removeExtra("fallback")
        intent.removeExtra("external")
        intent.data = null
        val intentContext = contextOrigin(intent)

        // Action-based tab selection runs before link routing, so any link routed below opens over
        // the watch or live tab.
        if (intent.action == getString(R.string.watch_action)) {
            selectNavItem(R.id.bottom_nav_watch)
            selectNavFragmentById(R.id.bottom_nav_watch)
        } else if (intent.action == getString(R.string.live_action)) {
            selectNavItem(R.id.bottom_nav_live)
            selectNavFragmentById(R.id.bottom_nav_live)
        }

        // Only the first matching branch runs: deep link (not from history), live audio flag, any
        // other URI, settings flag; a non-MAIN action with none of these is reported as a failed
        // alert deep link.
        if (uri != null && isDeepLink(uri) && intentContext != IntentContext.HISTORY) {
            closeFullscreenPlayerOnDeeplink()
            routeDeepLink(uri, fallbackUrl, isExternal, fromNotification = true)
        } else if (intent.getBooleanExtra("launch_live_audio", false)) {
            launchNavFragment(listenFragment)
            selectNavItem(R.id.bottom_nav_live)
            pipManager.hideOverlay()
            intent.removeExtra("launch_live_audio")
        } else if (uri != null && (intentContext != IntentContext.HISTORY || intentContext == IntentContext.WIDGET)) {
            closeFullscreenPlayerOnDeeplink()
            val url = uri.toString()
            loadItemByUrl(url, isExternal, fromNotification = true)
            if (NBCStringUtils.isLiveVideoUrl(uri.toString())) {
                // For live video URLs loadingRunnable fires after 5000 ms unless onDestroy removes
                // it first.
                loadingHandler.postDelayed(loadingRunnable, 5000)
            }
        } else if (intent.getBooleanExtra("openToSettings", false)) {
            selectNavItem(R.id.bottom_nav_profile)
            intent.removeExtra("openToSettings")
        } else if (intent.action != Intent.ACTION_MAIN) {
            getCrashManager().reportNonfatal(
                Throwable("Failed deeplink to route an alert to open the article"),
                "deepLinkToArticle"
            )
        }

        // The flag is removed after tracking so the same notification open is counted once.
        val isNotificationFromOpened = intent.getBooleanExtra("push_notification_open", false)
        if (isNotificationFromOpened) {
            SurveyManager.trackNotification(supportFragmentManager, uri?.toString())
            intent.removeExtra("push_notification_open")
        }
        // Without Branch the intent path alone marks the link as handled; with Branch, settings
        // intents reach here without setting it.
        if (AppModule.branch == null && isFromSettings != true) {
            externalLinkHandled = true
        }
        intentToProcess = null
    }

    /**
     * Onboarding is offered only on non-large layouts, when processOnboardingStatus reports true,
     * and never when the debugskiponboarding extra is present.
     */
    private fun shouldLaunchOnboarding(): Boolean {
        val shouldLaunchOnboarding =
            !resources.getBoolean(R.bool.isLargeLayout) && OnboardingFragment.processOnboardingStatus()
        val skipOnboarding = intent.hasExtra("debugskiponboarding")
        return shouldLaunchOnboarding && !skipOnboarding
    }

    /**
     * Cases are checked in order, so onboarding wins over both link types; its branch stores the
     * canonical and non-Branch links in preferences instead of routing them.
     */
    override fun onBranchInitialized(params: JSONObject) {
        val isFirstSession = params.optBoolean(BranchComponent.BranchKey.IS_FIRST_SESSION.value, false)
        val clickedBranchLink = params.optBoolean(
            BranchComponent.BranchKey.CLICKED_BRANCH_LINK.value, false
        )
        val nonBranchLink = params.optString(BranchComponent.BranchKey.NON_BRANCH_LINK.value, "")
        val canonicalUrl = params.optString(BranchComponent.BranchKey.CANONICAL_URL.value, "")
        when {
            !resources.getBoolean(R.bool.isLargeLayout) &&
                (isFirstSession || OnboardingFragment.processOnboardingStatus()) &&
                !intent.hasExtra("debugskiponboarding") -> {
                NBCLog.i("BRANCH", "Open Onboarding")
                AppModule.sharedPreferences.edit().apply {
                    putString(branchLinkPrefKey, canonicalUrl)
                    putString(nonBranchLinkPrefKey, nonBranchLink)
                    apply()
                }
                launchFragment(OnboardingFragment())
            }

            clickedBranchLink -> {
                closeFullscreenPlayerOnDeeplink()
                routeBranchLink(canonicalUrl)
            }

            nonBranchLink.isNotEmpty() -> {
                // Non-Branch links are deduplicated by the intent hash stored in preferences: a
                // second callback for an intent with the same hash finds it stored and routes
                // nothing.
                val intentHash = intent.hashCode()
                if (AppModule.sharedPreferences.getInt(intentHashPrefKey, 0) != intentHash) {
                    AppModule.sharedPreferences.edit().putInt(intentHashPrefKey, intentHash).apply()
                    closeFullscreenPlayerOnDeeplink()
                    routeNonBranchLink(nonBranchLink)
                }
            }

            nonBranchLink.isEmpty() -> {
                NBCLog.i("BRANCH", "Non Branch link is empty")
            }
        }
    }

    /**
     * Falls back to reselecting the current tab, but only when the lifecycle is at least STARTED.
     */
    override fun onBranchError(message: String) {
        if (this@MainActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            NBCLog.i("BRANCH", "Navigate to home page")
            selectNavItem(binding.navigation.selectedItemId)
        }
    }

    /**
     * Makes sure a content fragment is showing before routing, then treats the URL as a deep link
     * or as an item to load; empty input only logs.
     */
    private fun routeNonBranchLink(url: String) {
        when {
            url.isNotEmpty() -> {
                ensureFragmentLoaded()
                NBCLog.i("BRANCH", "Open Non Branch link $url")
                val uri = Uri.parse(url)
                if (isDeepLink(uri)) {
                    routeDeepLink(uri, "", isExternal = false, fromNotification = false)
                } else {
                    loadItemByUrl(uri.toString(), isExternal = false, fromNotification = false)
                }
            }
            url.isEmpty() -> {
                NBCLog.i("BRANCH", "Non Branch link is empty")
            }
        }
    }

    /**
     * Reselecting the current nav item loads that tab's fragment when the container holds
     * something other than an NBCFragment, such as onboarding.
     */
    private fun ensureFragmentLoaded() {
        if (supportFragmentManager.findFragmentById(R.id.main_container) !is NBCFragment) {
            selectNavItem(binding.navigation.selectedItemId)
        }
    }

    /**
     * Leaves fullscreen after 500 ms on the main looper, backing out through pipManager and
     * switching to embed mode; other display modes are left untouched.
     */
    private fun closeFullscreenPlayerOnDeeplink() {
        if (embedLiveVideoViewModel.getCurrentDisplayMode() == VideoDisplayMode.FULLSCREEN) {
            Handler(Looper.getMainLooper()).postDelayed({
                pipManager.handleBackPress()
                embedLiveVideoViewModel.setEmbedMode()
            }, 500)
        }
    }

    /**
     * A missing canonical URL falls back to reselecting the current tab instead of loading
     * content.
     */
    private fun routeBranchLink(link: String?) {
        when {
            !link.isNullOrEmpty() -> {
                NBCLog.i("BRANCH", "Open Branch deep link $link")
                loadItemByUrl(link, isExternal = false, fromNotification = false)
            }
            link.isNullOrEmpty() -> {
                NBCLog.i("BRANCH", "Branch deep link is not found")
                selectNavItem(binding.navigation.selectedItemId)
            }
        }
    }

    /**
     * Tapping the already-selected tab with no back stack and no pending external link resets the
     * fragment in place, except profile, which is left as is; every other case switches fragments.
     */
    private fun selectFragmentOnNavClick(item: MenuItem) {
        when (val f = supportFragmentManager.findFragmentById(R.id.main_container)) {
            is NBCFragment -> {
                if (binding.navigation.selectedItemId == item.itemId &&
                    !externalLinkHandled && supportFragmentManager.backStackEntryCount == 0
                ) {
                    if (item.itemId != R.id.bottom_nav_profile) {
                        f.resetFrag()
                    }
                } else {
                    selectNavFragmentById(item.itemId)
                }
            }

            else -> selectNavFragmentById(item.itemId)
        }
    }

    private fun selectNavItem(itemId: Int) {
        binding.navigation.selectedItemId = itemId
    }

    /**
     * Sets the theme for the target tab, then resolves a fragment to launch or null when the
     * current one was popped or reset in place.
     */
    private fun selectNavFragmentById(
        id: Int
    ) {
        binding.navigation.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        if (id == R.id.bottom_nav_watch) {
            // Watch follows the darkModeLiveTab flag, shorts is always dark, and every other tab
            // is light.
            val isNewDarkModeForLiveTab = logAndGetFeatureValue(ConfigManager, Features.darkModeLiveTab) == true
            DarkThemeUtil.setDarkTheme(isNewDarkModeForLiveTab)
        } else if (id == R.id.bottom_nav_shorts) {
            DarkThemeUtil.setDarkTheme(true)
        } else {
            DarkThemeUtil.setDarkTheme(false)
        }
        // Reselecting home with a back stack pops to the first entry inclusive, emptying the
        // stack, and launches nothing.
        val frag =
            if (id == R.id.bottom_nav_home &&
                binding.navigation.selectedItemId == id &&
                supportFragmentManager.backStackEntryCount > 0
            ) {
                val entry = supportFragmentManager.getBackStackEntryAt(0)
                supportFragmentManager.popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                null
            } else if (id == R.id.bottom_nav_home) {
                // After an external link home is relaunched; otherwise an attached HomeFragment is
                // reset instead of replaced.
                if (externalLinkHandled) {
                    homeFragment
                } else {
                    val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
                    if (fragment is HomeFragment) {
                        fragment.resetFrag()
                        null
                    } else {
                        homeFragment
                    }
                }
            } else {
                when (id) {
                    // The newWatchTab flag picks the v2 WatchFragment over the one in
                    // com.cylara.fragments; unknown ids give null and nothing is launched.
                    R.id.bottom_nav_watch -> if (logAndGetFeatureValue(ConfigManager, Features.newWatchTab) == true) WatchFragment() else com.cylara.fragments.WatchFragment()
                    R.id.bottom_nav_live -> listenFragment
                    R.id.bottom_nav_shorts -> ShortsFragment()
                    R.id.bottom_nav_discover -> DiscoverFragment()
                    R.id.bottom_nav_profile -> ProfileFragment()
                    else -> null
                }
            }
        externalLinkHandled = false
        if (frag != null) {
            launchNavFragment(frag)
        }
    }
}
