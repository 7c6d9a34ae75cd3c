/*
 * Hosts the app's main screen and wires several features into its lifecycle: in-app updates, cast,
 * docked audio, the embedded live video player with picture-in-picture, surveys and deep links.
 * onCreate registers receivers, callbacks and observers and builds the update manager. onStart
 * restores the embed display, processes the launch intent and connects the audio media browser
 * once. onResume, onPause and onUserLeaveHint forward events to PipManager. Back presses go
 * through PipManager first, then the fragment back stack, then the embed video view model, which
 * picks the player's display mode.
 */
package com.cylara.activities

import android.annotation.SuppressLint
import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Rational
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.amazon.android.Kiwi
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.play.core.install.model.InstallStatus
import com.seldalio.iterate.Iterate
import com.seldalio.iterate.model.InteractionEventTypes
import com.cylara.R
import com.cylara.activities.embedlivevideo.EmbedVideoState
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.LaunchTracker
import com.cylara.analytics.OneTrustComponent
import com.cylara.analytics.SurveyManager
import com.cylara.branch.BranchComponent
import com.cylara.composables.DockedAudioPlayerMetadata
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.databinding.BentoMainBinding
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.LiveEmbedContainingFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.InAppUpdateManager
import com.cylara.video.StreamSentryClient
import com.cylara.views.PipManager
import com.cylara.views.PlayerControllerActions

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    /**
     * When true, both onStart and onBackPressed re-select the current bottom navigation item
     * instead of leaving the screen as it is.
     */
    internal var externalLinkHandled = false
    /**
     * Passed to pipManager.onResume and then reset to false, so any value set here affects only
     * the next resume.
     */
    private var enteredSystemPipBeforeResume = false
    private lateinit var binding: BentoMainBinding
    private lateinit var inAppUpdateManager: InAppUpdateManager

    private var castMiniController: ViewGroup? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null
    /**
     * Set on the first onStart and never cleared here, so the fetch, audio setup and media browser
     * connect in onStart run only once per activity instance.
     */
    private var isConnecting = false
    /**
     * Holds the launch intent from onCreate; onStart processes it whenever it is non-null.
     */
    private var intentToProcess: Intent? = null

    private val newsApiManager = ApiManager()
    private val pipManager: PipManager = PipManager()

    /**
     * Receives the result of the in-app update flow; any result other than RESULT_OK is reported
     * as a nonfatal error, and a log entry is added.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        if (result.resultCode != RESULT_OK) {
            getCrashManager().reportNonfatal(
                Exception("Google Play In App Update Failed!"),
                "Update failed"
            )
            getCrashManager().log("Start In App Update")
        }
    }

    /**
     * When the update finishes downloading, the in-progress flag is cleared, but the install is
     * completed only while the app is in the background. A non-null errorCode is reported no
     * matter which status came with it.
     */
    private val appUpdateListener: AppUpdateListener = { status, errorCode ->

        if (status == InstallStatus.DOWNLOADED) {
            getApplication().isPlayStoreUpdateInProgress = false
            if (getApplication().isInBackground()) {
                inAppUpdateManager.completeUpdate()
            }
        }

        errorCode?.let {
            getCrashManager().reportNonfatal(
                Exception("Google Play In App Update Failed!"),
                "errorCode: $it"
            )
            getCrashManager().log("Start In App Update")
        }
    }

    /**
     * commitAllowingStateLoss lets the chooser dialog be added even after the activity's state has
     * been saved, where a plain commit would throw.
     */
    private fun castAudio() {
        val castChooserFragment = getCastManager().chooserDialogFragment
        supportFragmentManager.beginTransaction()
            .add(castChooserFragment, "CastFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Other players are closed first. Playback starts only if a media controller exists, the
     * stream is LIVE and its URL is non-empty. The stream is stored and the docked player metadata
     * is updated whether or not playback started.
     */
    private fun playLiveAudio(stream: Stream) {
        closeOtherPlayersFor(PlayerType.LiveAudio)
        val mediaController = MediaControllerCompat.getMediaController(this)
        // Without a controller nothing can play, so the audio view model is moved to STATE_NONE to
        // keep the docked player consistent.
        if (mediaController == null) {
            getAudioViewModel().updateState(
                PlaybackStateCompat.STATE_NONE
            )
        }
        if (mediaController != null && stream.state == StreamState.LIVE) {
            stream.streamUrl?.let {
                if (it.isNotEmpty()) {
                    mediaController.registerCallback(mediaControllerCompatCallback)
                    mediaController.transportControls.playFromUri(Uri.parse(stream.streamUrl), null)
                }
            }
        }
        // An empty or null URL falls back to the previously stored live stream's URL. For example,
        // a stream with streamUrl "" is stored as a copy that carries the old stream's URL, or
        // null if nothing was stored before.
        val streamToSet =
            if (stream.streamUrl.isNullOrEmpty()) stream.copy(streamUrl = AppModule.modelStore.getLiveStream()?.streamUrl)
            else stream
        AppModule.modelStore.setLiveStream(streamToSet)
        getAudioViewModel().updateMetadata(
            DockedAudioPlayerMetadata(
                formattedTitle = stream.program?.title.orEmpty(),
                formattedDescription = stream.station.orEmpty(),
                showCast = stream.isCastable == true,
                isPodcastContent = stream.isPodcast,
                liveVideoDescription = stream.program?.tease
            )
        )
    }

    /**
     * Unlike playPodcastAudio's live counterpart, there is no LIVE check here. Passing shouldPlay
     * = false skips playback but still closes other players, and the model store and metadata are
     * not touched.
     */
    private fun playPodcastAudio(stream: Stream, shouldPlay: Boolean = true) {
        closeOtherPlayersFor(PlayerType.LiveAudio)
        val mediaController = MediaControllerCompat.getMediaController(this)
        if (mediaController == null) {
            getAudioViewModel().updateState(
                PlaybackStateCompat.STATE_NONE
            )
        }
        stream.streamUrl?.let {
            if (it.isNotEmpty()) {
                if (mediaController != null && shouldPlay) {
                    mediaController.registerCallback(mediaControllerCompatCallback)
                    mediaController.transportControls.playFromUri(Uri.parse(stream.streamUrl), null)
                }
            }
        }
    }

    /**
     * The mini controller stub is inflated only when casting is supported and Google Play Services
     * reports SUCCESS. Any exception is reported, and castMiniController then stays null.
     */
    private fun initializeCast() {
        if (getCastManager().isCastSupported) {
            try {
                val googleApiAvailability = GoogleApiAvailability.getInstance()
                if (googleApiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                    val castMiniController: ViewGroup = binding.castMiniController.inflate() as ViewGroup
                    val viewTreeObserver = castMiniController.viewTreeObserver
                    if (viewTreeObserver != null) {
                        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            // Both start at -1, so the first layout pass always positions the
                            // controller.
                            private var lastVisibility: Int = -1
                            private var lastOrientation: Int = -1

                            override fun onGlobalLayout() {
                                // Reads the activity field, which is assigned only after this
                                // listener is registered. Layout passes that come before that
                                // assignment are ignored.
                                if (this@MainActivity.castMiniController != null) {
                                    val controller: View = this@MainActivity.castMiniController!!
                                    val root: View = castMiniController

                                    // The controller is repositioned only when its visibility or
                                    // the orientation changes, not on every layout pass.
                                    if (controller.visibility != lastVisibility || root.resources.configuration.orientation != lastOrientation) {
                                        // Keeps the controller just above the bottom navigation:
                                        // with navigation.y = 1800 and a height of 120, y becomes
                                        // 1680.
                                        controller.y = (this@MainActivity.binding.navigation.y - controller.height)
                                        lastVisibility = controller.visibility
                                        lastOrientation = root.resources.configuration.orientation
                                    }
                                }
                            }
                        })
                    }
                    this.castMiniController = castMiniController

                }
            } catch (e: Exception) {
                getCrashManager().reportNonfatal(e, "MainActivity initializeCast")
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // PipManager gets the back press first. If it consumes the press, the back stack is not
        // popped, but the checks below still run.
        val pipHandledWithBack = pipManager.handleBackPress()
        if (!pipHandledWithBack) {
            // With one entry left, the pop returns to a root tab. The theme is set before popping:
            // the watch tab uses the feature-flag value and the shorts tab is always dark.
            if (supportFragmentManager.backStackEntryCount == 1) {
                if (binding.navigation.selectedItemId == R.id.bottom_nav_watch) {
                    DarkThemeUtil.setDarkTheme(logAndGetFeatureValue(ConfigManager, Features.darkModeLiveTab) as Boolean)
                } else if (R.id.bottom_nav_shorts == binding.navigation.selectedItemId) {
                    DarkThemeUtil.setDarkTheme(true)
                }
            }
            super.onBackPressed()
        }
        // After an external link, once the back stack is empty and the video is not fullscreen,
        // the current nav item is re-selected and the embed handling below is skipped.
        if (externalLinkHandled && supportFragmentManager.backStackEntryCount == 0 &&
            getEmbedLiveVideoViewModel().currentDisplayMode != VideoDisplayMode.FULLSCREEN
        ) {
            selectNavItem(binding.navigation.selectedItemId)
            return
        }
        // Applies only while the embed is managed but not in PIP. The player is either reset or
        // put back into error or embed mode, and then the fragment and the default orientation are
        // restored.
        if (pipManager.isManagerActive(getEmbedManager()) &&
            getEmbedLiveVideoViewModel().currentDisplayMode != VideoDisplayMode.PIP
        ) {
            if (shouldStopLiveVideoOnBackNav()) {
                getEmbedLiveVideoViewModel().resetToInitialState()
            } else if (getEmbedVideoDisplayManager().isActive()) {
                if (getEmbedLiveVideoViewModel().currentDisplayMode == VideoDisplayMode.ERROR) {
                    getEmbedLiveVideoViewModel().setWithError()
                } else {
                    getEmbedLiveVideoViewModel().setEmbedMode()
                }
            }
            ensureFragmentLoaded()
            setDefaultOrientation()
        }
    }

    /**
     * The toolbar home button behaves the same as system back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.getItemId()) {
        android.R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pipManager.onConfigurationChanged(newConfig)
        // The argument is the inverse of the current night-mode state.
        applyDayNightManually(!DarkThemeUtil.isInNightMode(this))

        // The player window is not resized while in system PIP. Otherwise its size follows whether
        // the display mode is FULLSCREEN.
        if (!isInSystemPip()) {
            getSsEmbedView().resizePlayerWindow(
                getEmbedLiveVideoViewModel().currentDisplayMode == VideoDisplayMode.FULLSCREEN
            )
        }
    }

    @SuppressLint("InlinedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        Kiwi.onCreate(this, true)
        // The theme and light mode are set before super.onCreate so they apply to the views
        // inflated during creation.
        setTheme(R.style.Theme_NBCActionBar)
        DarkThemeUtil.setDarkTheme(false)
        super.onCreate(savedInstanceState)

        newsApiManager.loadConfig()
        // RECEIVER_NOT_EXPORTED restricts the "SPD_BG" receiver to broadcasts from this app.
        ContextCompat.registerReceiver(
            this,
            OneTrustComponent.ccpaBroadcastReceiver,
            IntentFilter("SPD_BG"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        AppModule.branch?.setBranchEventCallback(this)
        // Deferred to onStart, which is where processIntent runs.
        intentToProcess = intent
        LaunchTracker.appLaunchedFromClosed()
        // The navigation state is restored only when the activity is recreated with saved state.
        savedInstanceState?.let {
            restoreNavigationState(it)
        }
        restoreDockedAudioPlayer()
        SurveyManager.refreshIdentity()
        // A completed survey reconfigures SurveyManager with this activity's fragment manager, and
        // a displayed survey refreshes the identity. Other event types are ignored.
        Iterate.onEvent { type, _ ->
            when (type) {
                InteractionEventTypes.SURVEY_COMPLETE -> SurveyManager.configure(supportFragmentManager)
                InteractionEventTypes.DISPLAYED -> SurveyManager.refreshIdentity()
                else -> {}
            }
        }
        // false means only fragments directly under supportFragmentManager trigger the callbacks,
        // not nested child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)

        if (StreamSentryClient.isEnabledForLivePlayback) {
            getEmbedLiveVideoViewModel().state.observe(
                this,
                onCreateObserver(this@MainActivity)
            )
        }
        lifecycleScope.launch {
            // collectLatest cancels the handling of one auth event when a newer one arrives.
            // lifecycleScope stops collection when the activity is destroyed.
            StreamSentryClient.authEvents.collectLatest {
                onAuthEvent(this@MainActivity)
            }
        }
        // Built last, after the launcher field is registered. onResume uses this lateinit, so it
        // must be set here.
        inAppUpdateManager = InAppUpdateManager(this, activityResultLauncher, appUpdateListener)
    }

    /**
     * Null states are ignored. Only EMBED and TEASE set the package click listener, ERROR maps to
     * the controller's Error mode, and every other mode maps to Embed.
     */
    internal fun handleEmbedPlayerState(uiState: EmbedVideoState?) {
        if (uiState == null) return

        if (uiState.displayMode == VideoDisplayMode.EMBED || uiState.displayMode == VideoDisplayMode.TEASE) {
            setEmbeddedPackageClickListener()
        }

        val controllerState = when (uiState.displayMode) {
            VideoDisplayMode.ERROR -> PlayerControllerActions.DisplayMode.Error
            else -> PlayerControllerActions.DisplayMode.Embed(playerControllerDisplayMode(getEmbedLiveVideoViewModel()))
        }
        getEmbedVideoDisplayManager().handleStateChanged(
            manager = getEmbedManager(),
            view = getSsEmbedView(),
            state = uiState,
            embedBinding = embedLiveVideoModuleBinding,
            controllerState = controllerState
        )
    }

    /**
     * Returns false when there is no current pid, because the null from let does not equal true.
     */
    internal fun fragmentContainsEmbedLive(fragment: Fragment): Boolean {
        val isEmbedPlayerFragment = fragment is LiveEmbedContainingFragment
        return isEmbedPlayerFragment &&
            getEmbedLiveVideoViewModel().currentPid?.let {
                fragment.containsMatchingLiveEmbed(it)
            } == true
    }

    override fun onStart() {
        Kiwi.onStart(this)
        super.onStart()
        pipManager.onStart()
        // The embed display is restored before intents are processed, so that any deep link sees
        // the player in its restored state.
        getEmbedVideoDisplayManager().restore()
        if (externalLinkHandled &&
            !getApplication().isInBackground()
        ) {
            selectNavItem(binding.navigation.selectedItemId)
        }
        intentToProcess?.let {
            processIntent(it)
        }

        // FetchData is sent and the docked player is set up only on the first start. Later starts
        // leave the media browser as it is.
        if (isConnecting.not()) {
            isConnecting = true
            getListenTabViewModel().onEventReceived(ListenTabEvents.FetchData)
            if (mediaBrowser == null) {
                setupDockedAudioPlayer()
            }
            // A failed connect throws IllegalStateException; it is reported as a nonfatal error
            // rather than crashing the start.
            try {
                mediaBrowser?.let {
                    if (!it.isConnected) {
                        it.connect()
                    }
                }
            } catch (e: IllegalStateException) {
                getCrashManager().reportNonfatal(e, "MediaBrowserConnection: ${e.message}")
            }
        }
        toggleShortsOrDiscoverTab()
    }

    override fun onResume() {
        Kiwi.onResume(this)
        super.onResume()
        // The PIP flag applies to this resume only, so it is cleared right after use.
        pipManager.onResume(enteredSystemPipBeforeResume)
        enteredSystemPipBeforeResume = false
        inAppUpdateManager.resumeUpdateCheck()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // PipManager decides whether to enter PIP. If it does, the player window is resized before
        // the system PIP request.
        pipManager.onUserLeaveHint {
            getSsEmbedView().resizePlayerWindow()
            enterSystemPipMode()
        }
    }

    /**
     * Uses a 16:9 aspect ratio. Below API 26 the builder is null and nothing happens. An
     * IllegalStateException from the system is reported instead of being thrown.
     */
    private fun enterSystemPipMode() {
        try {
            val aspectRatio = Rational(16, 9)
            mPictureInPictureParamsBuilder?.let {
                it.setAspectRatio(aspectRatio)
                enterPictureInPictureMode(it.build())
            }
        } catch (e: IllegalStateException) {
            getCrashManager().reportNonfatal(e, "enterPictureInPictureMode")
        }
    }

    override fun onPause() {
        Kiwi.onPause(this)
        super.onPause()
        // PipManager is told whether the pause comes from entering system PIP.
        pipManager.onPause(isInSystemPip())
        // stop fetching any listen tab data
        getListenTabViewModel().onEventReceived(ListenTabEvents.StopFetchingData)
        // The podcast view model may be null, in which case there are no updates to stop.
        getPodcastViewModel()?.stopUpdates()
    }

    /**
     * Passed to closeOtherPlayersFor to name the player that is about to start. Both audio paths
     * here pass LiveAudio.
     */
    enum class PlayerType {
        LiveVideo,
        VOD,
        VerticalVideo,
        LiveAudio
    }

    /**
     * PictureInPictureParams exists only on API 26 (O) and above, so the builder is null on older
     * devices.
     */
    private val mPictureInPictureParamsBuilder: PictureInPictureParams.Builder? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) PictureInPictureParams.Builder()
        else null

    /**
     * Registered on the media controller before each playFromUri call. It overrides no methods.
     */
    private var mediaControllerCompatCallback = object : MediaControllerCompat.Callback() {}
    /**
     * Every fragment attached to the activity is passed to the display manager with the current
     * embed binding, which may be null.
     */
    private val fragmentLifecycleCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
                getEmbedVideoDisplayManager().handleFragmentAttached(fragment, embedLiveVideoModuleBinding)
            }
        }
}
