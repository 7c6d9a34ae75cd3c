/*
 * Hosts the app's main screen: fragments in main_container, an embedded live video view, a
 * playlist overlay, a docked audio player, in-app update prompts and the notification permission
 * request. Audio state moves from a media browser session into the view models. When the browser
 * connects, connectionCallbacks builds a MediaControllerCompat, sets the docked player's state and
 * registers mediaControllerCompatCallback to keep it in step. That callback forwards later
 * playback changes to audioViewModel and stops playback once the docked player is closed. The init
 * blocks and property initializers run in declaration order during construction, which is why the
 * activity result launchers can be registered there.
 */
package com.cylara.activities

import org.koin.androidx.viewmodel.ext.android.getViewModel
import android.app.PictureInPictureParams
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.cylara.R
import com.cylara.activities.embedlivevideo.EmbedLiveViewModel
import com.cylara.activities.embedlivevideo.EmbedStateHandler
import com.cylara.activities.embedlivevideo.EmbedStateHandlerImpl
import com.cylara.branch.BranchComponent
import com.cylara.composables.DockedAudioPlayerState
import com.cylara.composables.DockedAudioPlayerViewModel
import com.cylara.composables.listentab.ui.ListenTabViewModel
import com.cylara.composables.listentab.ui.ListenTabViewModelFactory
import com.cylara.composables.listentab.ui.models.ListenTabEvents
import com.cylara.composables.media.VerticalVideoViewModel
import com.cylara.databinding.BentoMainBinding
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.ListenFragment
import com.cylara.fragments.PodcastDetailsFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.model.structures.Config
import com.cylara.podcasts.PodcastViewModel
import com.cylara.utils.InAppUpdateManager
import com.cylara.utils.applyNavigationBarInsetPadding
import com.cylara.video.StreamSentryClient
import com.cylara.views.EmbedLiveOverlayManager
import com.cylara.views.EmbedLiveOverlayListener
import com.cylara.views.EmbedLiveView
import com.cylara.views.PipManager
import com.cylara.views.PlayerControllerActions
import com.cylara.views.PlaylistVideoOverlay
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import kotlinx.coroutines.launch
import android.content.ComponentName
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cylara.analytics.AnalyticsAction
import com.cylara.composables.listentab.ui.models.ListenTabError
import com.cylara.composables.audiostreams.ui.models.Podcast
import com.cylara.composables.audiostreams.ui.models.PodcastEpisode
import com.cylara.composables.listentab.ui.models.StreamState
import com.cylara.fragments.OnboardingFragment
import com.cylara.model.structures.SearchResponse
import com.cylara.model.structures.Video
import com.cylara.ui.theme.NewsTheme
import com.cylara.utils.LiveAudioService
import com.cylara.utils.PopupUtils
import com.cylara.views.PlaylistOverlayManager
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.cylara.composables.DockedAudioPlayerEvent
import com.cylara.composables.DockedAudioPlayerMetadata
import com.cylara.composables.DockedAudioPlayerContent
import com.cylara.composables.listentab.ui.models.ListenTabState
import com.cylara.composables.listentab.ui.models.Stream
import com.cylara.composables.listentab.ui.models.TrackingType
import com.cylara.fragments.ShortsFragment
import com.cylara.model.structures.CuratorPreviewHelper
import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.MenuItem
import android.widget.Toast
import androidx.annotation.StringRes
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.amazon.android.Kiwi
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.seldalio.iterate.Iterate
import com.seldalio.iterate.model.InteractionEventTypes
import com.cylara.activities.embedlivevideo.EmbedVideoState
import com.cylara.activities.embedlivevideo.VideoDisplayMode
import com.cylara.analytics.LaunchTracker
import com.cylara.analytics.OneTrustComponent
import com.cylara.analytics.SurveyManager
import com.cylara.fragments.LiveEmbedContainingFragment
import com.cylara.utils.DarkThemeUtil
import kotlinx.coroutines.flow.collectLatest
import com.mparticle.MParticle
import com.cylara.fragments.DiscoverFragment
import com.cylara.fragments.HomeFragment
import com.cylara.fragments.NBCFragment
import com.cylara.fragments.NBCWebFragment
import com.cylara.fragments.ProfileFragment
import com.cylara.fragments.v3.WatchFragment
import com.cylara.utils.NBCStringUtils
import com.cylara.utils.isDeepLink
import org.json.JSONObject
import com.cylara.adapters.component.EmbedLiveVideoConfig
import com.cylara.fragments.CoverWebFragment
import com.cylara.fragments.FastChannelHubFragment
import com.cylara.fragments.FrontFragment
import com.cylara.fragments.SearchTextFragment
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.FastChannelItem
import com.cylara.model.structures.PlaylistResponse
import com.cylara.model.structures.Slideshow
import com.cylara.model.structures.Story
import com.cylara.rx.ReportErrorObserver
import com.cylara.utils.ActivityStarter
import com.cylara.utils.UriHelper
import com.cylara.utils.WebViewUtils
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import com.cylara.activities.embedlivevideo.PlayingMode
import com.cylara.fragments.VerticalVideoPlaylistFragment
import com.cylara.utils.UserConfigs
import com.cylara.views.LiveVideoOverlay
import com.cylara.views.LiveVideoPlaybackEvent
import com.cylara.views.NBCBottomNavigationView
import com.cylara.views.PipOverlayManager
import com.cylara.views.PipView
import android.app.PendingIntent
import android.app.RemoteAction
import android.graphics.drawable.Icon
import com.cylara.composables.listentab.data.domain.DockedPlayerBusEvent
import com.cylara.model.api.BaseApiManager
import com.cylara.views.VideoPipView
import com.cylara.views.copy
import com.cylara.web.NBCWebViewClient
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.fragments.BaseProfileFragment
import com.cylara.fragments.ManageContentPreferencesRequest
import com.cylara.fragments.ManageNewslettersFragment
import com.cylara.fragments.ManageNewslettersRequest
import com.cylara.fragments.ManageProfileFragment
import com.cylara.fragments.ManageProfileRequest
import com.cylara.fragments.SubscribingExplorationFragment
import com.cylara.fragments.SubscriptionManagementFragment
import com.cylara.fragments.SubscriptionManagementRequest
import com.cylara.fragments.v2.SavedArticlesFragment
import com.cylara.fragments.v2.ViewSavedArticles
import rx.Subscriber
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.edit
import com.cylara.auth.AuthZErrorDialogue
import com.cylara.utils.hideKeyboard

open class MainActivity : BaseActivity(), BranchComponent.BranchEvents {
    var homePageLastLayoutManagerState: Parcelable? = null
    /**
     * Lateinit: the update-cancel result and the snackbar Restart action both read it, so it must
     * be assigned before either can fire or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var inAppUpdateManager: InAppUpdateManager

    /**
     * Carries the user's answer from requestPermissionLauncher to eventBus subscribers.
     */
    class NotificationPermissionResult(private val granted: Boolean)
    private val newsApiManager: ApiManager
    private val pipManager: PipManager
    private val webTag = "webFragment"
    /**
     * Assigned in init; only a RESULT_CANCELED result reaches
     * inAppUpdateManager.handleUpdateCancel, and every other result code is ignored.
     */
    private val activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private val appUpdateListener: InAppUpdateManager.Listener
    /**
     * Constant key strings; changing one means values stored under the old key are no longer
     * found.
     */
    private val intentHashPrefKey = "intentHash"
    private val branchLinkPrefKey = "branchLink"
    private val nonBranchLinkPrefKey = "nonBranchLink"
    private val selectedFragmentKey = "selectedFragment"
    private val homePageStateKey = "homePageState"
    /**
     * Read through AppModule.context because, during construction, the activity has no base
     * context attached yet for its own getString.
     */
    private val activeStreamGuideIdKey: String

    internal val embedVideoDisplayManager: EmbedStateHandler by lazy { EmbedStateHandlerImpl() }
    internal val embedLiveVideoViewModel: EmbedLiveViewModel by viewModels {
        EmbedLiveViewModel.factory
    }
    private val verticalVideoViewModel: VerticalVideoViewModel by viewModels()
    private val embedManager: EmbedLiveOverlayManager by lazy {
        createEmbedLiveOverlayManager()
    }

    /**
     * Lazy, so the first access must come after binding is assigned, since it reads
     * binding.pipContainer. The pip container is reported to the player as a friendly obstruction
     * with purpose OTHER.
     */
    private val ssEmbedView: EmbedLiveView by lazy {
        EmbedLiveView(this).apply {
            addOrReplaceFriendlyView(
                FriendlyObstructionView(
                    binding.pipContainer,
                    ObstructionViewPurposeType.OTHER,
                    "pipContainer",
                ),
            )
            // Embed mode sends the player's events to embedLiveVideoViewModel.onEventReceived, so
            // the view model sees user actions on the embedded player.
            setMode(
                PlayerControllerActions.DisplayMode.Embed(
                    embedLiveVideoViewModel::onEventReceived,
                ),
            )
            // Inside apply, this is the EmbedLiveView, so the view itself is wired to uiState; the
            // lifecycle owner is qualified explicitly as the activity.
            initializeEmbedView(this)
            setLifecycleOwner(this@MainActivity)
        }
    }

    // Keeps the embed view in sync with the view model while the activity is resumed
    private fun initializeEmbedView(embedView: EmbedLiveView) {
        // repeatOnLifecycle cancels the collection when the activity drops below RESUMED and
        // starts it again on resume. States emitted while paused are therefore not pushed to the
        // view at that moment.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                embedLiveVideoViewModel.uiState.collect { state ->
                    embedView.setContentState(state)
                }
            }
        }
    }

    private val playlistVideoOverlayBinding: PlaylistVideoOverlay by lazy {
        inflatePlaylistOverlay()
    }
    /**
     * Bound to the main looper, so loadingRunnable runs ensureFragmentLoaded on the UI thread
     * whenever it is posted here.
     */
    private var loadingHandler: Handler = Handler(Looper.getMainLooper())
    private var loadingRunnable: Runnable = object : Runnable {
        override fun run() {
            ensureFragmentLoaded()
        }
    }

    internal val listenTabViewModel: ListenTabViewModel by viewModels {
        ListenTabViewModelFactory.factory
    }
    internal val audioViewModel: DockedAudioPlayerViewModel by viewModels()

    /**
     * Null whenever StreamSentryClient is disabled for live playback, even if the app config holds
     * a stream, so callers must handle null.
     */
    val liveVideoStream: Config.LiveVideoStream?
        get() {
            if (StreamSentryClient.isEnabledForLivePlayback()) {
                return AppModule.modelStore.appConfig.liveVideoStream
            }
            return null
        }

    /**
     * True only when the fragment currently in main_container is a ListenFragment; a
     * ListenFragment elsewhere on the back stack does not count.
     */
    internal fun isListenTabVisible(): Boolean = supportFragmentManager.findFragmentById(R.id.main_container) is ListenFragment

    /**
     * Returns null when the featuredPocast flag is off. When it is on, Koin's getViewModel
     * hands back the same activity-scoped instance on every call, and each call logs the flag read
     * again.
     */
    internal fun getPodcastViewModel(): PodcastViewModel? {
        return if (ConfigManager.logAndGetFeatureValue(Features.featuredPocast)) {
            getViewModel<PodcastViewModel>()
        } else {
            null
        }
    }

    /**
     * registerForActivityResult must be called before the activity is started, so registering here
     * during construction is valid.
     */
    init {
        newsApiManager = AppModule.apiManager
        pipManager = AppModule.pipManager

        activityResultLauncher =
            registerForActivityResult(
                ActivityResultContracts.StartIntentSenderForResult(),
            ) { result ->
                if (result.resultCode == RESULT_CANCELED) {
                    inAppUpdateManager.handleUpdateCancel()
                }
            }

        appUpdateListener = object : InAppUpdateManager.Listener {
            override fun onAppUpdateDownload() {
                // Shown on binding.root, so binding must be inflated before the update manager
                // reports a download; the indefinite duration keeps the snackbar up until it is
                // dismissed or Restart is tapped.
                val snackbar = Snackbar.make(
                    binding.root,
                    "An update has just been downloaded",
                    Snackbar.LENGTH_INDEFINITE,
                )
                snackbar.setAction("Restart") {
                    inAppUpdateManager.completeUpdate()
                }
                snackbar.show()
            }
        }

        activeStreamGuideIdKey =
            AppModule.context.getString(R.string.pref_key_stream_guide_id)
    }

    /**
     * Pops the top back-stack entry when its name equals fragmentNameToCheck, so adding that
     * fragment again does not leave two copies on the stack. For example, with a top entry named
     * webTag and "webFragment" passed, that entry is popped; with an empty stack or a different
     * top name, nothing is popped.
     */
    private fun removeDuplicateFragment(fragmentNameToCheck: String) {
        val ft = supportFragmentManager.beginTransaction()
        if (supportFragmentManager.backStackEntryCount != 0) {
            val fragmentName =
                supportFragmentManager.getBackStackEntryAt(
                    supportFragmentManager.backStackEntryCount - 1,
                ).name
            if (fragmentNameToCheck == fragmentName) {
                try {
                    supportFragmentManager.popBackStackImmediate()
                } catch (e: IllegalStateException) {
                    crashManager.reportNonfatal(e, "removeDuplicateFragment")
                }
            }
        }
        ft.commit()
    }

    private var castMiniController: ViewGroup? = null

    private lateinit var mediaControllerCompatCallback: MediaControllerCompat.Callback
    private lateinit var connectionCallbacks: MediaBrowserCompat.ConnectionCallback
    /**
     * Cleared in both onConnected and onConnectionFailed.
     */
    private var isConnecting: Boolean = false
    private var mediaBrowser: MediaBrowserCompat? = null
    /**
     * The stream is marked active only for PLAYING, BUFFERING or CONNECTING; any other state, or
     * null, attaches it as inactive.
     */
    private fun attachStream(
        guideId: String,
        @PlaybackStateCompat.State playbackState: Int?,
    ) {
        if (isActiveState(playbackState)) {
            listenTabViewModel.onEventReceived(ListenTabEvents.AttachStream(guideId, true))
        } else {
            listenTabViewModel.onEventReceived(ListenTabEvents.AttachStream(guideId, false))
        }
    }

    /**
     * For example, STATE_PAUSED or a null state gives false, and STATE_BUFFERING gives true.
     */
    private fun isActiveState(
        @PlaybackStateCompat.State
        playbackState: Int?,
    ): Boolean {
        return playbackState == PlaybackStateCompat.STATE_PLAYING ||
            playbackState == PlaybackStateCompat.STATE_BUFFERING ||
            playbackState == PlaybackStateCompat.STATE_CONNECTING
    }

    init {
        // Registered only from onConnected, and only when the sync condition there holds.
        mediaControllerCompatCallback = object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                super.onPlaybackStateChanged(state)
                state?.let {
                    // Once the docked player is CLOSED, any state change stops playback through
                    // the controller set in onConnected, so audio does not carry on with no player
                    // showing.
                    if (audioViewModel.playerState.value == DockedAudioPlayerState.CLOSED) {
                        MediaControllerCompat.getMediaController(this@MainActivity).transportControls?.stop()
                    }

                    // State is mirrored only when there is an active listen-tab stream or a
                    // guideId, and never while casting is connected.
                    if ((
                            listenTabViewModel.uiState.value?.activeStream != null ||
                                audioViewModel.guideId != null
                            ) && !castManager.isConnected
                    ) {
                        audioViewModel.updateState(it.state)
                    }
                }
            }

            override fun onSessionDestroyed() {
                super.onSessionDestroyed()
                // A destroyed session disconnects the browser; the safe call skips this when
                // mediaBrowser is null.
                mediaBrowser?.disconnect()
            }
        }
    }

    init {
        connectionCallbacks = object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                super.onConnected()
                isConnecting = false
                NBCLog.v(
                    "NGANDR-4734",
                    "mediaBrowser connected",
                )
                mediaBrowser?.let {
                    // A null session token leaves the controller unset and no callback registered.
                    it.sessionToken?.also { token ->
                        try {
                            // Create a MediaControllerCompat
                            val mediaController =
                                MediaControllerCompat(
                                    this@MainActivity,
                                    token,
                                )
                            // Makes the controller available through
                            // MediaControllerCompat.getMediaController, which the playback
                            // callback relies on.
                            MediaControllerCompat.setMediaController(this@MainActivity, mediaController)
                            mediaController.playbackState?.let { playbackState ->
                                val playbackStateValue = playbackState.state
                                // The docked player is synced if a guideId is already known, or if
                                // playback is active while the docked player is active. Otherwise
                                // the callback is never registered, and later state changes are
                                // not mirrored.
                                if (audioViewModel.guideId != null || (isActiveState(playbackStateValue) && isDockedPlayerActive)) {
                                    audioViewModel.updateState(playbackStateValue)
                                    // Register a Callback to stay in sync
                                    mediaController.registerCallback(mediaControllerCompatCallback)
                                    // A stream is attached to the listen tab only when
                                    // audioViewModel holds a guideId.
                                    audioViewModel.guideId?.let {
                                        attachStream(it, playbackStateValue)
                                    }
                                }
                            }
                        } catch (e: RemoteException) {
                            // Constructing the controller can throw RemoteException; in that case
                            // no controller is set and no callback is registered.
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onConnectionFailed() {
                super.onConnectionFailed()
                // A failed connection only clears isConnecting and logs; no controller or callback
                // is set up.
                isConnecting = false
                NBCLog.v(
                    "NGANDR-4734",
                    "mediaBrowser onConnectionFailed",
                )
            }
        }
    }

    /* ---------- Lambdas ---------- */
    private val applyBottomPadding: () -> Unit = {
        if (binding.dockedAudioPlayerContainer.visibility == View.VISIBLE) {
            // Both padding lambdas act only while the docked player container is visible. They are
            // handed to pipManager, which decides when to call them, and a missing navigation view
            // is skipped.
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation)
            bottomNav?.let { resetPadding(it, applyBottomInset = true) }
        }
    }

    /** The view's bottom padding: the navigation bar's inset, or none. */
    private fun resetPadding(view: View, applyBottomInset: Boolean) {
        val bottom = if (applyBottomInset) {
            ViewCompat.getRootWindowInsets(view)?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
        } else 0
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
    }

    /**
     * Also called once by the onboarding insets listener in setContentView.
     */
    private val removeBottomPadding: () -> Unit = {
        if (binding.dockedAudioPlayerContainer.visibility == View.VISIBLE) {
            val bottomNav = findViewById<BottomNavigationView>(R.id.navigation)
            bottomNav?.let { resetPadding(it, applyBottomInset = false) }
        }
    }

    /**
     * setContentView compares contextOrigin(intent) against HISTORY to decide whether to select
     * the default tab.
     */
    enum class IntentContext { EXTERNAL, WIDGET, HISTORY, NONE }

    /* -------------------------------
     * UI Setup & Lifecycle
     * ------------------------------- */
    override fun setContentView() {
        // Must be assigned before pipManager can call the padding lambdas, since both read
        // binding.dockedAudioPlayerContainer.
        binding = BentoMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The action bar height is converted from a float dimension to whole pixels by truncation.
        pipManager.initializeViews(binding.pipContainer, resources.getDimension(R.dimen.actionBarHeight).toInt())
        pipManager.setBottomPaddingCallbacks(applyBottomPadding, removeBottomPadding)
        initializeCast()
        applyNavigationBarInsetPadding(binding.mainView)

        // Remove the inset listener after the first pass
        ViewCompat.setOnApplyWindowInsetsListener(binding.navigation) { v, insets ->
            ViewCompat.setOnApplyWindowInsetsListener(v, null) // one-time listener
            // The listener replaces the navigation view's own inset handling for the first pass
            // only, and passes the insets on unchanged. Because it clears itself, later passes use
            // the default behaviour.
            insets
        }

        binding.navigation.setOnItemSelectedListener {
            // Returning true accepts the selection so the tapped item is shown as selected.
            selectFragmentOnNavClick(it); true
        }

        when {
            // Branch order matters: onboarding wins over everything. Otherwise a HISTORY origin,
            // or an intent with no link, selects the current tab; any other intent selects nothing
            // here.
            shouldLaunchOnboarding() -> {
                ViewCompat.setOnApplyWindowInsetsListener(binding.mainView) { v, insets ->
                    ViewCompat.setOnApplyWindowInsetsListener(v, null)
                    // Has an effect only if the docked player container is visible at that moment.
                    removeBottomPadding()
                    insets
                }
                launchFragment(OnboardingFragment())
            }
            contextOrigin(intent) == IntentContext.HISTORY ||
                    (extractLink(intent) == null && !externalLinkHandled) ->
                selectNavItem(binding.navigation.selectedItemId)
        }

        // Runs on every path, after navigation has been configured.
        setupDockedAudioPlayer()
    }

    private fun onDockedPlayerStateChanged(activity: MainActivity, state: DockedAudioPlayerState?) {
        // While a cast session is connected, only CLOSED is handled locally; every other state is
        // ignored.
        if (AppModule.castManager.isConnected && state != DockedAudioPlayerState.CLOSED) return

        // Without a media controller the whole state change is dropped, CLOSED included.
        val mediaController = MediaControllerCompat.getMediaController(activity) ?: return

        when (state) {
            DockedAudioPlayerState.CLOSED -> {
                val uiState = activity.listenTabViewModel.uiState.value
                val activeStream = uiState?.activeStream
                // An empty station name is reported when there is no active stream.
                activity.eventTracker.trackAudioPlayerEvents(
                    AnalyticsAction.AUDIO_PLAYER_CLOSE,
                    activeStream?.station ?: "",
                    activeStream?.type
                )
                // Clearing guideId means later PLAYING or BUFFERING states cannot attach or reload
                // a stream.
                activity.audioViewModel.guideId = null
                mediaController.transportControls?.stop()
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.StopStream)
            }

            DockedAudioPlayerState.PAUSED -> {
                // PAUSED sends pause to the transport controls.
                mediaController.transportControls?.pause()
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
            }
            DockedAudioPlayerState.ERROR -> {
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
                activity.showErrorAlert()
            }

            DockedAudioPlayerState.PLAYING -> {
                val guideId = activity.audioViewModel.guideId
                val mainState = activity.listenTabViewModel.uiState.value
                val streamState = mainState?.activeStream?.state

                // Only call AttachStream if the active stream is not a podcast
                if (streamState == StreamState.NOT_PLAYING && guideId != null
                    && mainState?.activeStream?.isPodcast != true) {
                    // isPodcast being null counts as not a podcast. For example, a NOT_PLAYING
                    // live stream with guideId set is reattached, with true passed as the second
                    // argument.
                    activity.listenTabViewModel.onEventReceived(
                        ListenTabEvents.AttachStream(guideId,true)
                    )
                    return
                }
            }

            DockedAudioPlayerState.BUFFERING -> {
                // A null playback state matches neither constant, so nothing is reloaded.
                val playbackState = mediaController.playbackState?.state
                
                // The stream is reloaded only when the service reports STOPPED or ERROR while the
                // UI shows buffering, and only if a guideId is known.
                if (playbackState == PlaybackStateCompat.STATE_STOPPED ||
                    playbackState == PlaybackStateCompat.STATE_ERROR) {
                    val guideId = activity.audioViewModel.guideId
                    if (guideId != null) {
                        activity.listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(guideId))
                    }
                }
            }

            else -> {}
        }
    }

    private fun handleListenTabError(activity: MainActivity, e: ListenTabError?) {
        // A null error means it was cleared; only non-null errors are logged.
        if (e != null) {
            NBCLog.e("DOCKED_AUDIO_PLAYER", "handleListenTabError(error: ${e.javaClass.simpleName})")
        }

        when (e) {
            is ListenTabError.NonCastableStreamError -> {
                // Only this case clears the error, in the popup's dismissal callback, and the
                // popup title is empty.
                PopupUtils.showMessage(
                    activity,
                    "",
                    activity.getString(R.string.noncastable_stream_error_message)
                ) { activity.listenTabViewModel.clearError() }
            }

            is ListenTabError.LoadStreamError, is ListenTabError.FetchStreamsError ->
                activity.showErrorAlert()

            else -> {}
        }
    }

    private fun onFeaturedPodcastChanged(activity: MainActivity, podcast: Podcast?) {
        // A null podcast is ignored. Otherwise it is shown when there is no active stream, or when
        // the player is CLOSED or STOPPED; in both cases the player state is then set to STOPPED.
        podcast?.let {
            NBCLog.d("PodcastExperiment", "Featured Podcast: $it")

            val currentActiveStream = activity.listenTabViewModel.uiState.value?.activeStream
            if (currentActiveStream == null) {
                activity.listenTabViewModel.onEventReceived(ListenTabEvents.ShowFeaturedPodcast(it))
                activity.audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
            } else {
                when (activity.audioViewModel.playerState.value) {
                    DockedAudioPlayerState.CLOSED,
                    DockedAudioPlayerState.STOPPED,
                    -> {
                        activity.listenTabViewModel.onEventReceived(ListenTabEvents.ShowFeaturedPodcast(it))
                        activity.audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
                    }
                    else -> { /* do nothing */ }
                }
            }
        }
    }

    private fun onShortsSearchResponse(tag: String, activity: MainActivity, payload: ViewShortPayload, response: SearchResponse) {
        // The count logs as 0 when items is null.
        NBCLog.i(tag, "$$$ Received response with ${response.items?.size ?: 0} items")

        // Order follows packageVideoIds. For example, IDs [b, a, x] with returned videos a and b
        // give [b, a]: x is dropped, and a repeated ID repeats its video.
        response.items?.filterNotNull()?.let { items ->
            val videos = items.filterIsInstance<Video>()
            // Preserve the original order from packageVideoIds
            val orderedVideos = payload.packageVideoIds.mapNotNull { videoId ->
                videos.find { it.id == videoId }
            }

            if (orderedVideos.isNotEmpty()) {
                // An activeVideoId missing from the list gives -1, which is clamped to position 0.
                val activePosition = orderedVideos.indexOfFirst { it.id == payload.activeVideoId }
                    .coerceAtLeast(0)

                NBCLog.i(tag, "$$$ Posting RouteVerticalVideoPlaylistEvent with ${orderedVideos.size} videos, active position $activePosition")
                activity.eventBus.post(
                    MainActivity.RouteVerticalVideoPlaylistEvent(orderedVideos, activePosition)
                )
            } else {
                // Also reached when items is non-null but contains no matching Video.
                NBCLog.e(tag, "$$$ No videos found for the provided IDs")
                activity.eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
            }
        } ?: run {
            // Reached when items is null.
            NBCLog.e(tag, "$$$ Failed to fetch videos, falling back to single video")
            activity.eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
        }
    }

    /* -------------------------------
     * Docked Audio Player Management
     * ------------------------------- */
    private fun setupDockedAudioPlayer() {
        // The fourth argument, the root hints bundle, is null.
        mediaBrowser = MediaBrowserCompat(
            this,
            ComponentName(this, LiveAudioService::class.java),
            connectionCallbacks,
            null
        )

        /* ---------- Player state → media controller and stream events ---------- */
        audioViewModel.playerState.observe(this) { onDockedPlayerStateChanged(this, it) }

        /* ---------- ViewModel error → UI popup or showErrorAlert ---------- */
        listenTabViewModel.error.observe(this) { handleListenTabError(this, it) }

        (logAndGetFeatureValue(ConfigManager, Features.featuredPocast) as Boolean).let { isPodcastActive ->
            if (isPodcastActive) {
                // Removing existing observers first leaves a single featured-podcast observer for
                // this owner if setup runs again.
                getPodcastViewModel()?.featuredPodcast?.removeObservers(this)
                getPodcastViewModel()?.featuredPodcast?.observe(this) { onFeaturedPodcastChanged(this, it) }
            }
        }

        // These observers, together with the earlier ones, all use this activity as lifecycle
        // owner, so they stop when it is destroyed.
        listenTabViewModel.uiState.observe(this) { setupDockedAudioPlayerState(this, it) }

        listenTabViewModel.currentStream.observe(this) { setupDockedAudioPlayerStream(this, it) }

        listenTabViewModel.startNetworkMonitor()

        /* ---------- Attach docked-audio-player UI (exactly once) ---------- */
        if (binding.dockedAudioPlayerContainer
                .findViewById<ComposeView>(R.id.docked_audio_player) == null
        ) {

            // The id lookup above prevents a second ComposeView being added if setup runs again on
            // the same binding.
            val dockView = ComposeView(this).apply {
                id = R.id.docked_audio_player
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }

                setContent {
                    NewsTheme {
                        DockedAudioPlayerContent(activity = this@MainActivity)
                    }
                }
            }
            // The dock is added to dockedAudioPlayerContainer, whose visibility the padding
            // lambdas check.
            binding.dockedAudioPlayerContainer.addView(dockView)
        }
    }

    /**
     * Posted by onShortsSearchResponse with the ordered videos and the index of the active one.
     */
    class RouteVerticalVideoPlaylistEvent(val playlists: List<Video>, val position: Int)

    /**
     * Holds the error dialog only while it exists; showErrorAlert builds a new one only when this
     * is null, so at most one error dialog is shown at a time, and the pause hook sets it back to
     * null.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * The companion's setup methods reach the bottom navigation menu through this, so it must be
     * assigned before they run or access throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BentoMainBinding

    /**
     * The player is closed whatever showDialog is. The default message serves the empty-streams
     * case, while a stream marked NotAvailable passes the stream-specific message.
     */
    private fun unsupportedRegion(showDialog: Boolean, messageResource: Int = R.string.unsupported_region_error_message) {
        closeDockedPlayer()

        if (showDialog) {
            PopupUtils.showMessage(this,"",getString(messageResource))
        }

    }

    /**
     * Skips close for a player that is already closed or was never initialized.
     */
    private fun closeDockedPlayer() {
        val playerState = audioViewModel.playerState.value
        if (playerState != DockedAudioPlayerState.CLOSED &&
            playerState != DockedAudioPlayerState.NOT_INITIALIZED) {
            audioViewModel.close()
        }
    }

    /**
     * Does nothing when a dialog already exists, or when the player is not open and the Listen
     * screen is not in the main container.
     */
    private fun showErrorAlert() {
        if (alertDialog == null) {
            val playerState = audioViewModel.playerState.value
            val fragment = supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
            val isListenFragment = fragment != null
            val isPlayerOpen = playerState != DockedAudioPlayerState.CLOSED &&
                               playerState != DockedAudioPlayerState.NOT_INITIALIZED

            if (isPlayerOpen || isListenFragment) {
                // STOPPED then RETRY, in that order, leaves an open player in RETRY; when only the
                // Listen screen is showing, the player state is not touched.
                if (isPlayerOpen) {
                    audioViewModel.emitState(DockedAudioPlayerState.STOPPED)
                    audioViewModel.emitState(DockedAudioPlayerState.RETRY)
                }

                val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.generic_listen_tab_error_title)
                    .setMessage(R.string.generic_listen_tab_error_message)
                    .setPositiveButton(R.string.generic_audio_stream_error_retry) { _, _ ->
                        val data = listenTabViewModel.uiState.value
                        val guideId = data?.activeStream?.guideId

                        // Retry reloads the active stream by guide id only for a Completed state
                        // with an active stream; any other state restarts fetching by stopping and
                        // then starting it, with TrackingType.NONE.
                        if (data is ListenTabState.Completed && guideId != null) {
                            audioViewModel.emitState(DockedAudioPlayerState.LOADING)
                            listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(guideId))
                        } else {
                            listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
                            listenTabViewModel.onEventReceived(ListenTabEvents.StartFetchingData(TrackingType.NONE))
                        }
                    }
                    .setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                        dialogInterface.cancel()
                    }
                    .create()

                // Drop the dialog reference once the activity pauses
                alertDialog = PopupUtils.attachToLifecycleEvent(builder, this, Lifecycle.Event.ON_PAUSE) {
                    alertDialog = null
                }

                alertDialog?.show()
                // The view-model error is cleared as soon as the dialog is shown, before the user
                // answers it.
                listenTabViewModel.clearError()
            }
        }
    }

    internal val isDockedPlayerActive: Boolean
        get() = audioViewModel.playerState.value != DockedAudioPlayerState.CLOSED &&
                audioViewModel.playerState.value != DockedAudioPlayerState.NOT_INITIALIZED

    /**
     * The host picks the route. For example, a link with host tab and path /shorts/abc123 gives
     * pathSegment "shorts/abc123", tabId "shorts" and shortsId "abc123", which opens
     * ShortsFragment when the shortsTab flag is on.
     */
    private fun routeDeepLink(uri: Uri, fallbackUrl: String?, isExternal: Boolean? = false, fromNotification: Boolean = false) {
        // Encoding '#' as %23 before parsing keeps it inside the path or query instead of starting
        // a URI fragment, which would cut it out of the path.
        val updatedUri = Uri.parse(uri.toString().replace("#", "%23"))
        val pathSegment = updatedUri.path?.removePrefix("/") ?: ""
        // When getQueryIfPreviewLink returns null, the id falls back to the path without its
        // leading slash, or "" when the link has no path; the second argument says whether the
        // host is tab.
        val itemId = CuratorPreviewHelper.getQueryIfPreviewLink(updatedUri, updatedUri.host == "tab") ?: pathSegment

        when (updatedUri.host) {
            "tab" -> {
                pipManager.hideOverlay()
                val tabId = pathSegment.substringBefore("/")
                // The "" default means a path without "shorts/" yields an empty id and skips the
                // first branch, e.g. "home" gives "" while "shorts/abc" gives "abc".
                val shortsId = pathSegment.substringAfter("shorts/", "")

                when {
                    // Both shorts branches need the shortsTab flag; with it off every tab link,
                    // shorts paths included, goes to routeTab.
                    ConfigManager.logAndGetFeatureValue(Features.shortsTab) && shortsId.isNotEmpty() -> {
                        // Deep link with specific shorts ID
                        selectNavItem(R.id.bottom_nav_shorts)
                        launchNavFragment(ShortsFragment(shortsId))
                    }
                    // Tests itemId, which can differ from the path when the helper returned a
                    // query value.
                    ConfigManager.logAndGetFeatureValue(Features.shortsTab) && itemId.endsWith("discover") -> {
                        routeDiscoverPopup()
                    }
                    else -> {
                        routeTab(tabId)
                    }
                }
            }
            "item" -> {
                loadItemById(itemId, fallbackUrl, true)
            }
            "story", "channel" -> {
                // If a deeplink includes a "url" parameter then it should be used to find the item
                val urlKey = updatedUri.queryParameterNames.singleOrNull { it.equals("url", ignoreCase = true) }
                val url = urlKey?.let { updatedUri.getQueryParameter(it) } ?: ""
                if(url.isNotEmpty()){
                    loadItemByUrl(url, isExternal, fromNotification)
                } else {
                    loadItemById(itemId, fallbackUrl, fromNotification)
                }
            }
            "video" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                // Item, video, slideshow and playlist-free links pass true as the last argument,
                // while story and channel pass fromNotification.
                loadItemById(itemId, fallbackUrl, true)
            }
            "slideshow" -> loadItemById(itemId, fallbackUrl, true)
            "playlist" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                // A missing or non-numeric start parameter gives 0.
                loadPlaylist(itemId, updatedUri.getQueryParameter("start")?.toIntOrNull() ?: 0)
            }
            "section" -> {
                reselectNavItem(fromNotification || externalLinkHandled)
                pipManager.hideOverlay()
                routeFront(itemId)
            }
            else -> {
                // Unknown hosts, and a link with no host, are only reported as nonfatal; nothing
                // is opened.
                crashManager.reportNonfatal(Throwable("Failed deeplink to route an alert to open the article"), "deepLinkToArticle")
            }
        }
    }

    private fun handleDockedPlayerCloseEvent() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.main_container)

        // Recheck live autoplay when the current fragment embeds live content
        if (currentFragment != null && fragmentContainsEmbedLive(currentFragment)) {
            checkLiveAutoPlayAndDisplayMode()
        }

        // Fetching stops only when the Listen screen is not showing; on that screen it carries on
        // after the player closes.
        if(currentFragment !is ListenFragment){
            listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
            eventBus.post(Unit)
        }

        // Notify model that featured podcast player has closed
        audioViewModel.guideId?.let {
            // A guide id containing "Podcast -" triggers the record; with a null podcastViewModel
            // nothing is recorded.
            if (it.contains("Podcast -")) {
                getPodcastViewModel()?.recordFeaturedPodcastClosed()
            }
        }

        // The dismiss event is posted on every close, whichever screen is showing.
        eventBus.post(LiveAudioService.DismissNotificationEvent())
    }

    internal fun handlePlayerEvent(event: DockedAudioPlayerEvent) {
        NBCLog.i("DOCKED_AUDIO_PLAYER", "handlePlayerEvent(event: ${event::class.java.simpleName})")

        when (event) {
            is DockedAudioPlayerEvent.Select -> {
                // Selecting the player while a podcast is loaded does nothing; other audio asks
                // for the Listen screen through LaunchListenFragmentFromPlayer.
                if (audioViewModel.metadata?.isPodcast == true) return
                eventBus.post(LaunchListenFragmentFromPlayer)
            }
            is DockedAudioPlayerEvent.Close -> handleDockedPlayerCloseEvent()
            is DockedAudioPlayerEvent.Retry -> {
                // Without a guide id, Retry does nothing.
                audioViewModel.guideId?.let {
                    listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(it))
                }
            }
            is DockedAudioPlayerEvent.Cast -> {
                if (audioViewModel.metadata?.isStreamCastable == true) {
                    castAudio()
                } else {
                    PopupUtils.showMessage(this,"", getString(R.string.noncastable_stream_error_message))
                }
            }
            is DockedAudioPlayerEvent.Play -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Null when this activity has no media controller or the controller has no
                // playback state; that case falls into the first branch below.
                val playbackState = controller?.playbackState?.state

                // Without a state, or when stopped, errored or paused, play either a station or a podcast
                if (playbackState == null || playbackState == PlaybackStateCompat.STATE_STOPPED || playbackState == PlaybackStateCompat.STATE_ERROR || playbackState == PlaybackStateCompat.STATE_PAUSED) {
                    audioViewModel.guideId?.let {
                        if (audioViewModel.metadata?.isPodcast == true) {
                            val activeStream = listenTabViewModel.uiState.value?.activeStream
                            // Resume a paused podcast, otherwise start it
                            activeStream?.let { stream ->
                                if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                                    // controller is non-null here, since playbackState could only
                                    // be PAUSED if it was read from it.
                                    controller.transportControls.play()
                                    audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
                                } else {
                                    playPodcastAudio(stream)
                                }
                            }
                        } else {
                            listenTabViewModel.onEventReceived(ListenTabEvents.LoadStreamBy(it))
                        }
                    }
                }
                if (playbackState == PlaybackStateCompat.STATE_PLAYING) {
                    controller.transportControls.play()
                    audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
                }
            }
            is DockedAudioPlayerEvent.Stop -> {
                // No-op
            }
            is DockedAudioPlayerEvent.Pause -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Pause acts only while playing; in any other state neither the controller nor the
                // emitted state changes.
                if (controller?.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                    controller.transportControls.pause()
                    audioViewModel.emitState(DockedAudioPlayerState.PAUSED)
                }
            }
            is DockedAudioPlayerEvent.Rewind -> {
                val controller = MediaControllerCompat.getMediaController(this)
                // Position falls back to 0 when there is no controller or playback state.
                val currentPosition = controller?.playbackState?.position ?: 0L
                val currentStation = listenTabViewModel.uiState.value?.activeStream
                // Tracking runs before the seek, with an empty station name and null type when
                // there is no active stream.
                eventTracker.trackAudioPlayerEvents(AnalyticsAction.AUDIO_PLAYER_SEEK_BACK, currentStation?.station ?: "", currentStation?.type)
                eventTracker.trackActionAudioSeekBack()
                // Steps back 30000 ms clamped at zero: position 95000 seeks to 65000, position
                // 12000 seeks to 0.
                controller?.transportControls?.seekTo((currentPosition - 30000).coerceAtLeast(0L))
            }
            is DockedAudioPlayerEvent.SeekToEnd -> {
                val controller = MediaControllerCompat.getMediaController(this)
                controller?.metadata?.let {
                    it.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                    // Uses Int.MAX_VALUE milliseconds as the target; nothing happens when the
                    // controller or its metadata is null.
                    controller.transportControls.seekTo(Int.MAX_VALUE.toLong())
                }
            }
        }
    }

    /**
     * Posted on the event bus when the player is selected for non-podcast audio.
     */
    object LaunchListenFragmentFromPlayer

    companion object SystemPipActions {

        /**
         * Completed shows the Live item, starts podcast updates, then reattaches or plays a
         * stream; Offline closes the player; EmptyStreams hides Live, leaves the Listen screen for
         * home and closes the player; other states are ignored.
         */
        private fun setupDockedAudioPlayerState(mainActivity: MainActivity, currentState: ListenTabState?) {
            when (currentState) {
                is ListenTabState.Completed -> {
                    if (!mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible) {
                        mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible = true
                    }

                    // Start podcast updates
                    mainActivity.getPodcastViewModel()?.startUpdates()

                    val currentGuideId = mainActivity.audioViewModel.guideId
                    // Reattaching is chosen when a guide id is already held but the new state has
                    // no active stream; the current controller state, or null without a
                    // controller, is passed along.
                    if (currentGuideId != null && currentState.activeStream == null) {
                        // Reattach the stream that was playing before
                        val playbackState = MediaControllerCompat.getMediaController(mainActivity)?.playbackState?.state
                        mainActivity.attachStream(currentGuideId, playbackState)
                    } else {
                        val activeStream = currentState.activeStream
                        if (activeStream == null) {
                            // No active stream. Do nothing.
                        } else if (!activeStream.isPodcast && activeStream.state == StreamState.NotAvailable) {
                            mainActivity.unsupportedRegion(true, R.string.unsupported_stream_error_message)
                        } else {
                            mainActivity.playLiveAudio(activeStream)
                            // The guide id is stored after playback starts, so later Retry, Play
                            // and close events use this stream.
                            mainActivity.audioViewModel.guideId = activeStream.guideId
                        }
                    }
                }
                is ListenTabState.Offline -> {
                    mainActivity.closeDockedPlayer()
                }
                is ListenTabState.EmptyStreams -> {
                    // Stop fetching data
                    mainActivity.listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
                    mainActivity.eventBus.post(Unit)
                    mainActivity.binding.navigation.menu.findItem(R.id.bottom_nav_live).isVisible = false

                    val currentFragment = mainActivity.supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
                    // Only when the Listen screen is showing are both the home menu item and the
                    // home fragment selected.
                    if (currentFragment != null) {
                        mainActivity.selectNavItem(R.id.bottom_nav_home)
                        mainActivity.selectNavFragmentById(R.id.bottom_nav_home)
                    }
                    val playbackState = MediaControllerCompat.getMediaController(mainActivity)?.playbackState?.state
                    // The region dialog appears when the Listen screen was showing or playback
                    // counts as active; the player is closed either way.
                    val isActive = (currentFragment != null || mainActivity.isActiveState(playbackState))
                    mainActivity.unsupportedRegion(isActive)
                }
                else -> Unit
            }
        }

        /**
         * A null stream changes nothing. Otherwise the player shows LOADING with metadata where
         * missing title and station become "", a null isCastable counts as false, and the last
         * value falls back from program tease to background to "".
         */
        private fun setupDockedAudioPlayerStream(mainActivity: MainActivity, selectedStream: Stream?) {
            selectedStream?.let { stream ->
                mainActivity.audioViewModel.emitState(DockedAudioPlayerState.LOADING)
                mainActivity.audioViewModel.updateMetadata(DockedAudioPlayerMetadata(stream.program?.title ?: "", stream.station ?: "", stream.isCastable == true, stream.isPodcast, stream.program?.tease ?: stream.background ?: ""))
            }
        }

        /** Each new state of the live embed is applied to the embed views. */
        private fun onCreateObserver(mainActivity: MainActivity) =
            androidx.lifecycle.Observer<EmbedVideoState> { mainActivity.handleEmbedPlayerState(it) }

        /** The live player's sign-in state changed (the newest value of StreamSentryClient.authEvents). */
        private fun onAuthEvent(mainActivity: MainActivity) =
            mainActivity.onSSClientAuthEvent(StreamSentryClient.authEvents.value)

        /** A tap on the embedded player's controller takes it fullscreen. */
        private fun playerControllerDisplayMode(viewModel: EmbedLiveViewModel): () -> Unit = viewModel::onEventReceived
    }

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
    /**
     * Holds the launch intent from onCreate; onStart processes it whenever it is non-null.
     */
    private var intentToProcess: Intent? = null

    /**
     * commitAllowingStateLoss lets the chooser dialog be added even after the activity's state has
     * been saved, where a plain commit would throw.
     */
    private fun castAudio() {
        val castChooserFragment = castManager.chooserDialogFragment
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
            audioViewModel.updateState(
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
            if (stream.streamUrl.isNullOrEmpty()) stream.copy(streamUrl = AppModule.modelStore.liveStream?.streamUrl)
            else stream
        AppModule.modelStore.liveStream = streamToSet
        audioViewModel.updateMetadata(
            DockedAudioPlayerMetadata(
                showName = stream.program?.title.orEmpty(),
                channelName = stream.station.orEmpty(),
                isStreamCastable = stream.isCastable == true,
                isPodcast = stream.isPodcast,
                teaserUrl = stream.program?.tease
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
            audioViewModel.updateState(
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
        if (castManager.isCastSupported) {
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
                crashManager.reportNonfatal(e, "MainActivity initializeCast")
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
            embedLiveVideoViewModel.currentDisplayMode != VideoDisplayMode.FULLSCREEN
        ) {
            selectNavItem(binding.navigation.selectedItemId)
            return
        }
        // Applies only while the embed is managed but not in PIP. The player is either reset or
        // put back into error or embed mode, and then the fragment and the default orientation are
        // restored.
        if (pipManager.isManagerActive(embedManager) &&
            embedLiveVideoViewModel.currentDisplayMode != VideoDisplayMode.PIP
        ) {
            if (shouldStopLiveVideoOnBackNav()) {
                embedLiveVideoViewModel.resetToInitialState()
            } else if (embedVideoDisplayManager.isActive()) {
                if (embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.ERROR) {
                    embedLiveVideoViewModel.setWithError()
                } else {
                    embedLiveVideoViewModel.setEmbedMode()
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
            ssEmbedView.resizePlayerWindow(
                embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.FULLSCREEN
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
        // The live player starts once its configuration is loaded (on the main thread).
        untilDestroy(
            newsApiManager.getLoadSSConfigObs()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ StreamSentryClient.create(application, it) }, { crashManager.reportNonfatal(it, "MainActivity live player config") })
        )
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

        if (StreamSentryClient.isEnabledForLivePlayback()) {
            embedLiveVideoViewModel.state.observe(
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
            else -> PlayerControllerActions.DisplayMode.Embed(playerControllerDisplayMode(embedLiveVideoViewModel))
        }
        embedVideoDisplayManager.handleStateChanged(
            manager = embedManager,
            view = ssEmbedView,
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
            embedLiveVideoViewModel.currentPid?.let {
                fragment.containsMatchingLiveEmbed(it)
            } == true
    }

    override fun onStart() {
        Kiwi.onStart(this)
        super.onStart()
        pipManager.onStart()
        // The embed display is restored before intents are processed, so that any deep link sees
        // the player in its restored state.
        embedVideoDisplayManager.restore()
        if (externalLinkHandled &&
            !nbcApplication.isInBackground()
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
            listenTabViewModel.onEventReceived(ListenTabEvents.FetchData)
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
                crashManager.reportNonfatal(e, "MediaBrowserConnection: ${e.message}")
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
            ssEmbedView.resizePlayerWindow()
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
            crashManager.reportNonfatal(e, "enterPictureInPictureMode")
        }
    }

    override fun onPause() {
        Kiwi.onPause(this)
        super.onPause()
        // PipManager is told whether the pause comes from entering system PIP.
        pipManager.onPause(isInSystemPip())
        // stop fetching any listen tab data
        listenTabViewModel.onEventReceived(ListenTabEvents.StopFetchingData)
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
     * Every fragment attached to the activity is passed to the display manager with the current
     * embed binding, which may be null.
     */
    private val fragmentLifecycleCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
                embedVideoDisplayManager.handleFragmentAttached(fragment, embedLiveVideoModuleBinding)
            }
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
        crashManager.reportNonfatal(throwable, "MainActivity: unableToReturnToTheArticle")
    }

    /**
     * Reloads the persisted guide id and starts listen-tab fetching if the media controller
     * reports STATE_PLAYING or a guide id exists; for example, with playback stopped but a saved
     * guide id, fetching still starts.
     */
    private fun restoreDockedAudioPlayer() {
        audioViewModel.guideId = AppModule.sharedPreferences.getString(activeStreamGuideIdKey, null)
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
        if (isFromSettings != true && AppModule.branch != null && (uri == null || !uri.isDeepLink())) {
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
        if (uri != null && uri.isDeepLink() && intentContext != IntentContext.HISTORY) {
            closeFullscreenPlayerOnDeeplink()
            routeDeepLink(uri, fallbackUrl, isExternal, fromNotification = true)
        } else if (intent.getBooleanExtra("launch_live_audio", false)) {
            launchNavFragment(getListenFragment())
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
            crashManager.reportNonfatal(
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
                if (uri.isDeepLink()) {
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
        if (embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.FULLSCREEN) {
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
                    getHomeFragment()
                } else {
                    val fragment = supportFragmentManager.findFragmentById(R.id.main_container)
                    if (fragment is HomeFragment) {
                        fragment.resetFrag()
                        null
                    } else {
                        getHomeFragment()
                    }
                }
            } else {
                when (id) {
                    // The newWatchTab flag picks the v2 WatchFragment over the one in
                    // com.cylara.fragments; unknown ids give null and nothing is launched.
                    R.id.bottom_nav_watch -> if (logAndGetFeatureValue(ConfigManager, Features.newWatchTab) == true) WatchFragment() else com.cylara.fragments.WatchFragment()
                    R.id.bottom_nav_live -> getListenFragment()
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

    /**
     * Binding of the most recently authenticated live embed tile; stays null until
     * onLiveEmbedTileAuthenticated runs.
     */
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null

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
        val pid = liveVideoStream?.pid ?: return false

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
        if (isDockedPlayerActive || pipManager.isVisible) {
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

    // UI initialization functions

    private fun createEmbedLiveOverlayManager() =
            pipManager.initializeManager(EmbedLiveOverlayManager::class, this) {
                // Inflate overlay stub
                binding.liveVideoOverlayStub.setLayoutResource(R.layout.overlay_video_live_stub)
                // A ViewStub can be inflated only once, so this builder must not run a second time
                // for the same binding.
                val embedVideoOverlay = binding.liveVideoOverlayStub.inflate() as LiveVideoOverlay
                // Prepare manager
                val listener = EmbedLiveOverlayListener(this)
                val bottomNavigationView = binding.navigation
                val constraintLayout = binding.pipContainer
                EmbedLiveOverlayManager(
                        embedVideoOverlay,
                        listener,
                        bottomNavigationView,
                        constraintLayout
                )
            }

    /**
     * Resets the embed only when all four checks hold: the playing mode is known, the autoplay
     * flag disagrees with the config, and the display is neither PIP nor ERROR. For example,
     * isAutoPlay true against shouldAutoPlay false while in EMBED resets, but the same mismatch in
     * PIP keeps the running player.
     */
    private fun checkIfAutoPlayWasFlipped(embedConfig: EmbedLiveVideoConfig) {
        with(embedLiveVideoViewModel) {
            val displayMode = currentDisplayMode
            if (
                currentPlayingMode != PlayingMode.UNDETERMINED &&
                isAutoPlay != embedConfig.shouldAutoPlay &&
                displayMode != VideoDisplayMode.PIP && displayMode != VideoDisplayMode.ERROR
            ) resetToInitialState()
        }
    }

    /**
     * Autoplay needs both the user setting and the view model's isAutoPlay, and the display
     * manager must not already be active. If any check fails, nothing is started and the view
     * model is only synced to the current display and playing mode.
     */
    private fun checkLiveAutoPlayAndDisplayMode() {
        val isVideoAutoPlay = UserConfigs.canAutoPlayVideo
        val shouldStartAutoPlay = with(embedLiveVideoViewModel) {
            isAutoPlay && !embedVideoDisplayManager.isActive()
        }
        NBCLog.d("NGGOOG-6402",
                "checkLiveAutoPlayAndDisplayMode(canAutoPlayVideo: $isVideoAutoPlay, " +
                "beginAutoPlay: $shouldStartAutoPlay)")
        if (isVideoAutoPlay && shouldStartAutoPlay) embedLiveVideoViewModel.apply {
            startAutoPlay()
            setEmbedMode()
        } else {
            // Sync live embed display & playing mode to view model
            embedLiveVideoViewModel.syncLiveEmbedToDisplayAndPlayingMode()
        }
    }

    /**
     * Re-applies the current display mode so a rebound tile matches it; TEASE resets to the
     * initial state, and any other mode, such as FULLSCREEN, is left as it is.
     */
    private fun syncLiveEmbedDisplayModeOnBind() {
        val displayMode = embedLiveVideoViewModel.currentDisplayMode
        when (displayMode) {
            VideoDisplayMode.TEASE -> embedLiveVideoViewModel.resetToInitialState()
            VideoDisplayMode.PIP -> embedLiveVideoViewModel.setPipMode()
            VideoDisplayMode.EMBED -> embedLiveVideoViewModel.setEmbedMode()
            VideoDisplayMode.ERROR -> embedLiveVideoViewModel.setWithError()
            else -> {} // Do nothing by default
        }
    }

    private fun inflatePlaylistOverlay(): PlaylistVideoOverlay {
        binding.playlistVideoOverlayStub.setLayoutResource(R.layout.overlay_video_playlist_stub)
        return binding.playlistVideoOverlayStub.inflate() as PlaylistVideoOverlay
    }

    /**
     * Builds the playlist manager from the playlist overlay binding plus the same navigation bar
     * and pip container used by the live manager.
     */
    private fun createPlaylistOverlayManager() =
            pipManager.initializeManager(PlaylistOverlayManager::class, this) {
                val pvob = playlistVideoOverlayBinding
                val bn = binding.navigation
                val cl = binding.pipContainer
                PlaylistOverlayManager(pvob, bn, cl)
            }

    fun loadPlaylist(header: String?, playlists: List<Video>, position: Int) {
        createPlaylistOverlayManager().loadPlaylistOverlay(header, playlists, position)
    }

    fun loadVerticalVideoPlaylist(playlists: List<Video>, position: Int) {
        // A single video first fetches its associated playlist, with that video prepended, and the
        // fragment opens only in onSuccess. Two or more videos are used as given.
        if (playlists.size == 1) untilDestroy(
            newsApiManager.loadAssociatedPlaylistAndPrependVideo(playlists.first(), onSuccess = { videos ->
                verticalVideoViewModel.setVideoPlaylist(position, videos)
                launchFragment(VerticalVideoPlaylistFragment(), "VerticalVideo")
            })
        ) else {
            verticalVideoViewModel.setVideoPlaylist(position, playlists)
            launchFragment(VerticalVideoPlaylistFragment(), "VerticalVideo")
        }
    }

    /**
     * Returns the intent's data URI, or else one parsed from its "id" extra.
     */
    fun extractLink(intent: Intent): Uri? {
        // The extras may be absent, which gives null, and a missing key gives an empty string, so
        // both cases fall through to null below.
        val id: String? = intent.extras?.getString("id", "")
        // The intent's data URI always takes priority, and the id extra is trimmed before parsing.
        return intent.data ?: if (id.isNullOrEmpty()) null else Uri.parse(id.trim())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result only when a local news manager exists.
        AppModule.localNewsManager
                ?.requestPermissionResult(this, requestCode, grantResults)
    }

    /**
     * Registration happens as a property initializer, so the launcher is created when the activity
     * is constructed, before it is started.
     */
    /** A toast of [message] shown for this duration (Toast.LENGTH_SHORT or Toast.LENGTH_LONG). */
    private infix fun Int.showToast(@StringRes message: Int): Toast =
        Toast.makeText(this@MainActivity, message, Toast.LENGTH_LONG).also { it.duration = this }

    private val requestPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(RequestPermission()) { isGranted: Boolean ->
            if (!isGranted) {
                (Toast.LENGTH_LONG showToast R.string.notifications_disabled).show()
            }
        }

    // Event bus functions:

    class RouteFrontEvent(val query: String?)

    data class RouteContentItemEvent(val item: ContentItem)

    class NotificationPermissionRequest
    /**
     * The result comes back to requestPermissionLauncher, which shows a toast only on denial.
     */
    fun onEventMainThread(e: NotificationPermissionRequest) {
        requestPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
    }

    /**
     * While an overlay covers the screen, main-container content is hidden from accessibility
     * services so they do not read through to it.
     */
    fun onEventMainThread(e: PipOverlayManager.PipOverlayShownEvent) {
        ViewCompat.setImportantForAccessibility(
                binding.mainContainer,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        )
        pipManager.onOverlayShownEvent(this, e)
        binding.navigation.hide()
    }

    fun onEventMainThread(e: PipOverlayManager.PipOverlayHiddenEvent) {
        ViewCompat.setImportantForAccessibility(
                binding.mainContainer,
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_AUTO
        )
        // Once the overlay is hidden, the nav bar stays hidden for FrontFragment and for
        // NBCWebFragment unless it is a CoverWebFragment; every other screen shows it.
        val screenSlug: Fragment? =
                supportFragmentManager.findFragmentById(R.id.main_container)
        if (screenSlug is FrontFragment ||
                screenSlug is NBCWebFragment && screenSlug !is CoverWebFragment) hideBottomNav()
        else showBottomNav()
    }

    fun onEventMainThread(e: NBCBottomNavigationView.OnHiddenChangeEvent) {
        castMiniController?.let {
            // Places the cast mini controller just above the nav bar's target position; a targetY
            // of 1800 and a height of 120 animate it to y = 1680.
            it.animate().y((binding.navigation.targetY - it.height).toFloat())
        }
    }

    fun onEventMainThread(e: PipView.PipStateChangeEvent) {
        // Padding is adjusted for the new mode and orientation before any mode-specific work.
        pipManager.adjustBottomPadding(
                e.state.mode,
                resources.configuration.orientation
        )
        when (e.state.mode) {
            PipView.Mode.PIP -> {
                // Only a linear stream with live StreamSentry playback enabled drops the tile's
                // click listener and switches the view model to PIP.
                if (
                    StreamSentryClient.isEnabledForLivePlayback() &&
                    e.pipViewTag == PipView.PipViewTag.LINEAR
                ) with(embedLiveVideoViewModel) {
                    embedLiveVideoModuleBinding?.root?.setOnClickListener(null)
                    setPipMode()
                }
                setDefaultOrientation()
            }
            PipView.Mode.FULLSCREEN, PipView.Mode.OVERLAY -> {
                // Fullscreen and overlay restore the user's original orientation; any other mode
                // goes back to the default.
                requestedOrientation = originalUserOrientation
                if (
                    StreamSentryClient.isEnabledForLivePlayback() &&
                    e.pipViewTag == PipView.PipViewTag.LINEAR &&
                    embedLiveVideoViewModel.currentDisplayMode != VideoDisplayMode.FULLSCREEN
                ) embedLiveVideoViewModel.apply {
                    setFullscreenMode()
                }
            }
            else -> setDefaultOrientation()
        }
    }

    fun onEventMainThread(e: LiveVideoPlaybackEvent.Play) {
        // Starting live video stops the other player types, and the picture-in-picture action
        // becomes a pause button.
        closeOtherPlayersFor(PlayerType.LiveVideo)
        updatePictureInPictureActions(R.drawable.btn_pause, getString(R.string.pause), 2, 2, false)
    }

    fun onEventMainThread(e: PipView.PipCloseEvent) {
        setDefaultOrientation()
        when (e.pipViewTag) {
            // A closed live PiP returns to the embed if the current screen still hosts it;
            // otherwise the live embed is reset.
            PipView.PipViewTag.LINEAR -> {
                if (!shouldStopLiveVideoOnBackNav()) {
                    embedLiveVideoViewModel.setEmbedMode()
                } else embedLiveVideoViewModel.resetToInitialState()
            }
            PipView.PipViewTag.VOD -> {
                val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)
                val containsEmbedLive = fragment != null && fragmentContainsEmbedLive(fragment)
                var isPlaylistModeNone = false
                var isPlaylistOverlayVisible = false
                // Both flags start false, so if this block does not run they keep that value and
                // the checks below read as not NONE and not visible.
                pipManager.getManager(PlaylistOverlayManager::class) {
                    isPlaylistModeNone = pipContent?.mode == PipView.Mode.NONE
                    isPlaylistOverlayVisible = isOverlayVisible()
                }
                // Auto-play the live embed only if the playlist player is not in NONE mode,
                // nothing is casting and the playlist overlay is hidden
                if (!isPlaylistModeNone && !castManager.isConnected && containsEmbedLive &&
                        !isPlaylistOverlayVisible) {
                    checkLiveAutoPlayAndDisplayMode()
                }
            }
        }
    }

    private fun shouldStopLiveVideoOnBackNav(): Boolean {
        // With no fragment in the main container, this returns false, so a closed live PiP returns
        // to embed mode.
        val frag: Fragment = supportFragmentManager.findFragmentById(R.id.main_container) ?: return false
        // FULLSCREEN_ONLY playback never falls back to an embed, even on a screen that has one.
        return !fragmentContainsEmbedLive(frag)
                || embedLiveVideoViewModel.currentPlayingMode == PlayingMode.FULLSCREEN_ONLY
    }

    private fun setEmbeddedPackageClickListener() {
        // In ERROR a tap reloads the video; any other state posts Play, which stops other players,
        // and then switches to fullscreen.
        val onClickListener = View.OnClickListener {
            if (embedLiveVideoViewModel.currentDisplayMode == VideoDisplayMode.ERROR) {
                onReloadVideo()
                return@OnClickListener
            } else {
                AppModule.eventBus.post(LiveVideoPlaybackEvent.Play)
                embedLiveVideoViewModel.setFullscreenMode()
            }
        }
        // The same listener is set on the whole tile and on its play button, so both act the same
        // way.
        embedLiveVideoModuleBinding?.root?.setOnClickListener(onClickListener)
        embedLiveVideoModuleBinding?.embed?.embedVideoPlay?.setOnClickListener(onClickListener)
    }

    fun onEventMainThread(e: PlaylistOverlayManager.PlaySingleVideoEvent) {
        loadItemById(e.videoId)
    }

    fun onEventMainThread(e: SlideShowActivity.SlideshowShownEvent) {
        loadItemById(e.slideshowId)
    }

    fun onEventMainThread(e: NBCFragment.HideNavBar) {
        hideBottomNav()
        // System-bar padding is removed only when the event asks to hide the system bar as well.
        if (e.hideSystemBar) removeBottomPadding()
    }

    fun onEventMainThread(e: NBCFragment.ShowNavBar) {
        // Padding is applied before the nav bar is shown, the reverse of the order used when
        // hiding.
        applyBottomPadding()
        showBottomNav()
    }

    fun onEventMainThread(e: RouteContentItemEvent) {
        routeContentItem(e.item)
    }

    fun onEventMainThread(e: RouteFrontEvent) {
        routeFront(e.query)
    }

    /**
     * Set to true when a LaunchListenFragmentFromPlayer event has to switch to the Live tab.
     */
    private var launchListenFragmentFromPlayer = false
    /**
     * Event handler forwards isPlaying to the Listen tab as an attach or a pause of the current
     * guideId.
     */
    class PlayPauseCastedStream(val isPlaying: Boolean)
    /**
     * The home query only switches to the home tab. Any other query clears the whole back stack
     * and then pushes a FrontFragment for that query with no tag.
     */
    fun onEventMainThread(event: RouteToHomeOrFrontFragmentEvent) {
        if (event.query == BaseApiManager.HOME_PAGE_QUERY) {
            selectNavItem(R.id.bottom_nav_home)
            selectNavFragmentById(R.id.bottom_nav_home)
        } else {
            try {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. If the pop throws
                // IllegalStateException, it is reported as nonfatal and the FrontFragment is still
                // launched.
                supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } catch (e: IllegalStateException) {
                // Report the failed back stack pop and continue
                crashManager.reportNonfatal(e, "launchFrontFragment")
            }
            launchFragment(FrontFragment(event.query), null)
        }
    }

    /**
     * Selecting the nav item and showing its fragment are separate calls, and both use the profile
     * id.
     */
    fun onEventMainThread(event: RouteToSettingsEvent) {
        selectNavItem(R.id.bottom_nav_profile)
        selectNavFragmentById(R.id.bottom_nav_profile)
    }

    fun onEventMainThread(event: RouteToProfileEvent) {
        selectNavItem(R.id.bottom_nav_profile)
        selectNavFragmentById(R.id.bottom_nav_profile)
    }

    /**
     * The entry to every sign-in and subscription flow: the flow opens over the current screen at
     * the requested route; the content it came from is passed on for attribution.
     */
    fun onEventMainThread(event: BaseProfileFragment.Subscriptions) {
        val attributionId = event.videoId ?: event.currentScreen
        launchSubscriptionFlow(SubscribingExplorationFragment.newInstance(event.route, event.flow, attributionId != null, attributionId))
    }

    /** The flow covers the whole screen (main_view); it pops itself by its back-stack name on close. */
    private fun launchSubscriptionFlow(frag: SubscribingExplorationFragment) {
        pipManager.hideOverlay()
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_view, frag)
            .addToBackStack("SubscribingExplorationFragment")
            .commitAllowingStateLoss()
    }

    fun onEventMainThread(event: ManageProfileRequest) {
        launchFragment(ManageProfileFragment.newInstance(), "ManageProfileFragment")
    }

    fun onEventMainThread(event: ManageContentPreferencesRequest) {
        launchSubscriptionFlow(
            SubscribingExplorationFragment.newInstance(SubscriptionScreen.ContentPreferencesScreen.route, null, false, null)
        )
    }

    fun onEventMainThread(event: ManageNewslettersRequest) {
        launchFragment(ManageNewslettersFragment.newInstance(), "ManageNewslettersFragment")
    }

    fun onEventMainThread(event: SubscriptionManagementRequest) {
        launchFragment(SubscriptionManagementFragment.newInstance(event.subscriptionId), null)
    }

    fun onEventMainThread(event: ViewSavedArticles) {
        launchFragment(SavedArticlesFragment.newInstance(), null)
    }

    fun onEventMainThread(event: SessionExpiredEvent) {
        PopupUtils.showMessage(this, getString(R.string.session_expired_title), getString(R.string.session_expired_message), null, null)
    }

    fun onEventMainThread(event: TokenExceptionEvent) {
        PopupUtils.showMessage(this, getString(R.string.token_exception_title), getString(R.string.token_exception_message), null, null)
    }

    fun onEventMainThread(event: LoadItemByUrl) {
        loadItemByUrl(event.url)
    }

    fun onEventMainThread(event: RoutePlaylistEvent) {
        loadPlaylist(event.header, event.playlists, event.position)
    }

    fun onEventMainThread(event: RouteVerticalVideoPlaylistEvent) {
        loadVerticalVideoPlaylist(event.playlists, event.position)
    }

    /**
     * A payload with package IDs loads those videos and reposts them as a vertical playlist. An
     * empty ID list plays only activeVideoId. A null payload is only logged.
     */
    fun onEventMainThread(event: RouteShortsCollectionEvent) {
        val tag = "MainActivity"
        val payload = event.payload
        if (payload != null) {
            if (payload.packageVideoIds.isNotEmpty()) {
                NBCLog.i(tag, "$$$ Fetching videos and posting RouteVerticalVideoPlaylistEvent with activeVideoId=${payload.activeVideoId} and ${payload.packageVideoIds.size} package IDs")
                val observable = AppModule.apiManager.loadItemsByIds(payload.packageVideoIds)
                // Only onNext navigates. An error is logged and no event is posted, so the user
                // stays where they were.
                untilDestroy(observable.subscribe(object : Subscriber<SearchResponse>() {
                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        NBCLog.e(tag, "$$$ Failed to load package videos for activeVideoId=${payload.activeVideoId}")
                    }

                    override fun onNext(response: SearchResponse) {
                        onShortsSearchResponse(tag, this@MainActivity, payload, response)
                    }
                }))
            } else {
                NBCLog.i(tag, "$$$ Fallback: Posting PlaySingleVideoEvent with videoId=${payload.activeVideoId} (no package IDs)")
                eventBus.post(PlaylistOverlayManager.PlaySingleVideoEvent(payload.activeVideoId))
            }
        } else {
            NBCLog.e(tag, "$$$ RouteShortsCollectionEvent received with null payload")
        }
    }

    /**
     * Shows Discover under its tag, hides the bottom nav and switches the theme to light with
     * setDarkTheme(false).
     */
    private fun routeDiscoverPopup() {
        launchFragment(DiscoverFragment(), "DiscoverFragment")
        hideBottomNav()
        DarkThemeUtil.setDarkTheme(false)
    }

    /**
     * Removing any existing fragment with webTag first means repeated events replace the hub
     * instead of stacking copies.
     */
    fun onEventMainThread(event: RouteFastChannel) {
        //remove fast channel fragment from backstack if present
        removeDuplicateFragment(webTag)

        launchFragment(FastChannelHubFragment(event.fastChannel), webTag)
    }

    fun onEventMainThread(event: RouteToPodcastDetail) {
        launchFragment(PodcastDetailsFragment(event.podcast), "PodcastDetailsFragment")
    }

    fun onEventMainThread(event: RouteToPodcastEpisodeDetail) {
        launchFragment(PodcastDetailsFragment(event.podcast, event.podcastEpisode), "PodcastEpisodeDetailsFragment")
    }

    fun onEventMainThread(event: RoutePodcastAudioEvent) {
        listenTabViewModel.onEventReceived(ListenTabEvents.ShowFeaturedPodcast(event.podcast.copy(episode = event.episode)))
        // the stream is set by a posted value: play it once that has run
        binding.root.post { listenTabViewModel.uiState.value?.activeStream?.takeIf { it.streamUrl == event.episode.sourceURL }?.let { playPodcastAudio(it) } }
    }

    fun onEventMainThread(event: RouteDiscoverPopup) {
        routeDiscoverPopup()
    }

    fun onEventMainThread(event: PopupLoadingUrlMessage) {
        // Outside the PROD tier, this shows whether the URL loads externally or internally. On
        // PROD it does nothing.
        if (AppModule.modelStore.appConfig.currentTier != Config.Tier.PROD)
            PopupUtils.showMessage(
                this, "Loading ${if (event.external) "EXTERNALLY" else "INTERNALLY"}", event.url
            )
    }

    class PopupLoadingUrlMessage(val url: String, val external: Boolean)

    fun onEventMainThread(event: PopupMessage) {
        PopupUtils.showMessage(this, event.title, event.text, event.themeResId, event.completion)
    }

    fun onEventMainThread(event: NBCWebViewClient.RouteDeepLinkFromWebView) {
        routeDeepLink(event.uri, null)
    }

    class LoadItemByUrl(val url: String)
    class RouteToHomeOrFrontFragmentEvent(val query: String)
    class RouteToSettingsEvent()
    class ResetHomePageState()
    class RoutePlaylistEvent(val header: String, val playlists: List<Video>, val position: Int)
    class RouteShortsCollectionEvent(val payload: ViewShortPayload?)
    class RouteDiscoverPopup()
    class RouteFastChannel(val fastChannel: FastChannelItem)
    object RouteToProfileEvent
    class RouteToPodcastDetail(val podcast: Podcast)
    class RouteToPodcastEpisodeDetail(val podcast: Podcast, val podcastEpisode: PodcastEpisode)
    class RoutePodcastAudioEvent(val podcast: Podcast, val episode: PodcastEpisode, val trackTapDuration: Boolean)
    object SessionExpiredEvent
    object TokenExceptionEvent
    class OnOnboardingFlowFinished
    class OnOnboardingV2FlowFinished

    /**
     * Dropping the saved layout state means the home list is not restored to its old scroll
     * position from this value.
     */
    fun onEventMainThread(event: ResetHomePageState) {
        homePageLastLayoutManagerState = null
    }

    /**
     * Acts only when the Live tab is not selected or the main container is not showing a
     * ListenFragment. If the Listen tab is already on screen, the event is ignored.
     */
    fun onEventMainThread(event: LaunchListenFragmentFromPlayer) {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_container) as? ListenFragment
        if (binding.navigation.selectedItemId != R.id.bottom_nav_live || fragment == null) {
            launchListenFragmentFromPlayer = true
            selectNavItem(R.id.bottom_nav_live)
        }
    }

    /** Passes play or pause of a casted stream along to the Listen Tab [ListenTabViewModel]  */
    fun onEventMainThread(event: PlayPauseCastedStream) {
        // With no guideId, the event is dropped, because both stream events need a known stream.
        val guideId = audioViewModel.guideId
        if (guideId != null) {
            if (event.isPlaying) {
                listenTabViewModel.onEventReceived(ListenTabEvents.AttachStream(guideId, true))
            } else {
                listenTabViewModel.onEventReceived(ListenTabEvents.PauseStream)
            }
        }
    }

    /**
     * One handler covers all docked-player events. After any branch runs, the event is removed as
     * sticky so it is not delivered again to later subscribers.
     */
    fun onEventMainThread(event: DockedPlayerBusEvent) {
        when (event) {
            is DockedPlayerBusEvent.CastConnected -> {
                // When cast connects, the local audio notification is dismissed before the view
                // model learns the new cast state.
                if (event.isConnected) eventBus.post(LiveAudioService.DismissNotificationEvent())
                audioViewModel.changeCastState(event.isConnected)

                // The docked player closes only when cast disconnects while an audio stream was
                // being cast.
                if (castManager.isPlayingAudioStream && !event.isConnected) {
                    closeDockedPlayer()
                }
            }

            is DockedPlayerBusEvent.Stop -> closeDockedPlayer()

            is DockedPlayerBusEvent.Start -> audioViewModel.emitState(DockedAudioPlayerState.PLAYING)
        }

        eventBus.removeStickyEvent(event)
    }

    /**
     * Only an explicit logged-out status resets the live embed. A null event or a logged-in status
     * changes nothing.
     */
    internal fun onSSClientAuthEvent(event: StreamSentryClient.AuthStatusChange?) {
        if (event?.isLoggedIn == false) {
            embedLiveVideoViewModel.resetToInitialState()
        }
    }

    private fun hideBottomNav() {
        if (binding.navigation.shown) {
            binding.navigation.hide()
        }
        // Layout params are copied, edited and reassigned so the container lays out again with no
        // bottom margin.
        val params = binding.mainContainer.layoutParams.copy()
        (params as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        binding.mainContainer.layoutParams = params
    }

    private fun showBottomNav() {
        if (!binding.navigation.shown) {
            binding.navigation.show()
        }
        // If the copy is null, the margin is left unchanged.
        binding.mainContainer.layoutParams.copy()?.let { params ->
            (params as? ViewGroup.MarginLayoutParams)?.bottomMargin =
                resources.getDimension(R.dimen.bottom_nav_height).toInt()
            binding.mainContainer.layoutParams = params
        }
    }
    // Determines where did the intent come from/context:
    // - History
    // - Widget
    // - External
    // - ... (None)
    private fun contextOrigin(intent: Intent): IntentContext {
        // Checks run in order. A history flag wins even with a link. CLEAR_TOP plus a link means
        // WIDGET. A link alone means EXTERNAL. Anything else is NONE, so CLEAR_TOP without a link
        // is NONE.
        return if ((intent.flags and (Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            IntentContext.HISTORY
        } else if ((intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP) == Intent.FLAG_ACTIVITY_CLEAR_TOP && extractLink(
                intent
            ) != null
        ) {
            IntentContext.WIDGET
        }
        else if (extractLink(intent) != null) {
            IntentContext.EXTERNAL
        }
        else { IntentContext.NONE }
    }

    /**
     * Called on both entry to and exit from system PiP. The embed player moves first, then the
     * padding, the PiP container and the player window are updated.
     */
    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        // Transfer the embed player and media player window to system PiP or back
        if (isInPictureInPictureMode) {
            // Entering system PiP
            enteredSystemPipBeforeResume = true
            embedVideoDisplayManager.enterSystemPip()
        } else {
            embedVideoDisplayManager.exitSystemPip()

            // STARTED or later counts as resumed here. If the activity is not started on exit, the
            // current embed state is handled at once instead of waiting for resume.
            val isResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
            embedLiveVideoViewModel.exitSystemPip(activityPaused = !isResumed)

            if (!isResumed) {
                handleEmbedPlayerState(embedLiveVideoViewModel.state.value)
            }
        }

        // Runs on both entry and exit, so the bottom padding is removed either way.
        removeBottomPadding()

        // The large-layout flag comes from resources, so it follows the current configuration.
        val isLargeLayout = resources.getBoolean(R.bool.isLargeLayout)
        pipManager.onPictureInPictureModeChanged(
            hostActivity = this,
            pipContainer = binding.pipContainer,
            isLargeLayout = isLargeLayout,
            isInPictureInPictureMode = isInPictureInPictureMode,
            newConfig = newConfig
        )

        // The player window is resized only when leaving PiP, because the argument is true only
        // then.
        ssEmbedView.resizePlayerWindow(!isInPictureInPictureMode)
    }

    /**
     * Actions are added in the order previous, play/pause, next. Previous and next use request
     * code 0 and fixed action strings. Play/pause carries control_type as an extra under the
     * caller's requestCode. PendingIntents that differ only in extras are matched as the same one,
     * so each control type needs its own requestCode.
     */
    internal fun updatePictureInPictureActions(iconId: Int, title: String, controlType: Int, requestCode: Int, showPrevNext: Boolean) {
        val items = mutableListOf<RemoteAction>()

        // Previous video (if applicable)
        if (showPrevNext) {
            val prevIntent = PendingIntent.getBroadcast(this, 0, Intent("previous_video_action"),
                PendingIntent.FLAG_IMMUTABLE)
            val prevIcon = Icon.createWithResource(this, R.drawable.video_previous)
            items.add(RemoteAction(prevIcon, getString(R.string.prev), getString(R.string.prev_description), prevIntent))
        }

        // Play/Pause
        val controlIntent = PendingIntent.getBroadcast(this, requestCode, Intent("media_control")
            .putExtra("control_type", controlType), PendingIntent.FLAG_IMMUTABLE)
        val pauseIcon = Icon.createWithResource(this, iconId)
        items.add(RemoteAction(pauseIcon, title, title, controlIntent))

        // Next video (if applicable)
        if (showPrevNext) {
            val nextIntent = PendingIntent.getBroadcast(this, 0, Intent("next_video_action"),
                PendingIntent.FLAG_IMMUTABLE)
            val nextIcon = Icon.createWithResource(this, R.drawable.video_next)
            items.add(RemoteAction(nextIcon, getString(R.string.next), getString(R.string.next_description), nextIntent))
        }

        // Below API 26 the builder is null, so the list is built but never applied.
        mPictureInPictureParamsBuilder?.run {
            setActions(items)
            setPictureInPictureParams(build())
        }
    }

    /**
     * Reports the platform's current PiP mode directly, with no local flag.
     */
    private fun isInSystemPip() : Boolean {
        return isInPictureInPictureMode
    }

    /**
     * Updates PiP icon and title when player is paused
     */
    fun onEventMainThread(event: VideoPipView.PauseEvent) {
        // On pause, the PiP control becomes a play button with control type 1 and request code 1,
        // with previous and next shown only if the event asks for them.
        updatePictureInPictureActions(
            R.drawable.btn_play,
            getString(R.string.play),
            1,
            1,
            event.showPrevNextInSystemPip
        )
    }

    fun onEventMainThread(event: VideoPipView.PlayEvent) {
        // The video has just started playing, so the system picture-in-picture action becomes
        // pause, and previous and next show only when the event asks for them.
        updatePictureInPictureActions(
            R.drawable.btn_pause,
            getString(R.string.pause),
            2,
            2,
            event.showPrevNextInSystemPip
        )
        // A linear tag leaves other players open; every other tag closes the others in favour of
        // VOD playback.
        if (event.pipViewTag != PipView.PipViewTag.LINEAR) {
            closeOtherPlayersFor(PlayerType.VOD)
        }
    }

    fun onEventMainThread(event: OnOnboardingFlowFinished) {
        UserConfigs.updateOnboardingKey()
        routeLinksAfterOnboarding()
    }

    fun onEventMainThread(event: OnOnboardingV2FlowFinished) {
        UserConfigs.updateOnboardingKey()
        routeLinksAfterOnboarding()
    }

    // for onboarding flow
    private fun routeLinksAfterOnboarding() {
        val branchLink = AppModule.sharedPreferences.getString(branchLinkPrefKey, "") ?: ""
        val nonBranchLink = AppModule.sharedPreferences.getString(nonBranchLinkPrefKey, "") ?: ""

        // The non-branch link wins: if both keys hold a link, only the non-branch one is routed,
        // and the branch link is then cleared without being used.
        if (nonBranchLink.isNotEmpty()) {
            routeNonBranchLink(nonBranchLink)
        } else if (branchLink.isNotEmpty()) {
            routeBranchLink(branchLink)
        } else {
            // With no pending link, the tab already selected in the bottom navigation is selected
            // again through selectNavItem.
            selectNavItem(binding.navigation.selectedItemId)
        }

        // Removes whatever fragment occupies main_view; commitAllowingStateLoss lets the removal
        // run even after the activity state has been saved.
        supportFragmentManager.findFragmentById(R.id.main_view)?.let {
            supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commitAllowingStateLoss()
        }

        // Clearing both keys stops the same link from being replayed when onboarding finishes
        // again.
        AppModule.sharedPreferences.edit {
            putString(branchLinkPrefKey, "")
            putString(nonBranchLinkPrefKey, "")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Unmuting happens only while picture in picture is visible, and the key still reaches
        // super, so normal volume handling is kept.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && pipManager.isVisible) {
            pipManager.unMute()
        }
        return super.onKeyDown(keyCode, event)
    }

    // dismiss keyboard as soon as user touch any other position
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Only the first touch-down of a gesture is checked, and the event is always passed on to
        // super afterwards.
        if (action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let { v ->
                if (v is EditText) {
                    val outRect = Rect()
                    v.getGlobalVisibleRect(outRect)
                    // A touch inside the field's visible rectangle keeps focus; anywhere else
                    // clears focus and closes the keyboard.
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        v.clearFocus()
                        hideKeyboard(v)

                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun getListenFragment(): NBCFragment {
        // The default reports a return from the navigation bar; the player flag switches this once
        // and is cleared at the same time.
        var action = AnalyticsAction.AUDIO_RETURN_FROM_NAVBAR
        if (launchListenFragmentFromPlayer) {
            launchListenFragmentFromPlayer = false
            action = AnalyticsAction.AUDIO_RETURN_FROM_PLAYER
        }

        val activeStream = listenTabViewModel.uiState.value?.activeStream
        eventTracker.trackAudioPlayerEvents(
            action,
            streamName = activeStream?.station ?: "",
            streamType = activeStream?.type
        )

        return ListenFragment()
    }

    private fun applyDayNightManually(dayTime: Boolean) {
        // Both views are redrawn before the navigation bar colour is taken again from primary_bg,
        // so the bar matches the new mode.
        playlistVideoOverlayBinding.redrawOnUIModeChange()
        binding.navigation.redrawOnUIModeChange(dayTime)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.primary_bg)
        DarkThemeUtil.updateSystemNavIconTheme(window, binding.mainView)
    }

    private fun toggleShortsOrDiscoverTab() {
        // The flag is read once for each item; while it stays the same, exactly one of shorts or
        // discover is visible.
        binding.navigation.menu.findItem(R.id.bottom_nav_shorts).isVisible =
            logAndGetFeatureValue(ConfigManager, Features.shortsTab)
        binding.navigation.menu.findItem(R.id.bottom_nav_discover).isVisible =
            !logAndGetFeatureValue(ConfigManager, Features.shortsTab)

    }

    fun interceptDeepLink(uri: Uri?): Boolean {
        // Routes and returns true only for a non-null URI that passes isDeepLink; otherwise it
        // returns false and routes nothing.
        if (uri != null && uri.isDeepLink()) {
            routeDeepLink(uri, null)
            return true
        }
        return false
    }
    data class ViewShortPayload(
        val activeVideoId: String,
        val packageVideoIds: List<String>
    )
    /**
     * Popup with an optional theme resource and an optional completion callback, both null by
     * default.
     */
    class PopupMessage(val title: String, val text: String, val themeResId: Int? = null, val completion: (() -> Unit)? = null)
    fun onReloadVideo() {
        /**
         * Lets the authorization error dialog show again before the embedded live video is put in
         * embed mode and restarted.
         */
        AuthZErrorDialogue.canShow = true
        embedLiveVideoViewModel.setEmbedMode()
        embedLiveVideoViewModel.restartVideo()
    }
}
