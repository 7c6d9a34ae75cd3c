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
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.api.ApiManager
import com.cylara.model.structures.Config
import com.cylara.podcasts.PodcastViewModel
import com.cylara.utils.InAppUpdateManager
import com.cylara.utils.applyNavigationBarInsetPadding
import com.cylara.utils.setPaddingBottom
import com.cylara.video.StreamSentryClient
import com.cylara.views.EmbedLiveOverlayManager
import com.cylara.views.EmbedLiveView
import com.cylara.views.PipManager
import com.cylara.views.PlayerControllerActions
import com.cylara.views.PlaylistVideoOverlay
import com.sky.core.player.addon.common.ads.FriendlyObstructionView
import com.sky.core.player.addon.common.ads.ObstructionViewPurposeType
import kotlinx.coroutines.launch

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
    private var embedLiveVideoModuleBinding: TileLiveVideoModuleBinding? = null
    private lateinit var binding: BentoMainBinding
    private val webTag = "webFragment"
    private var alertDialog: AlertDialog? = null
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
    private var intentToProcess: Intent? = null
    internal var externalLinkHandled = false
    private var launchListenFragmentFromPlayer = false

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
    private val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()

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
     * Returns null when the featuredPocast flag is off. When it is on, ViewModelProvider(this)
     * hands back the same activity-scoped instance on every call, and each call logs the flag read
     * again.
     */
    internal fun getPodcastViewModel(): PodcastViewModel? {
        return if (ConfigManager.logAndGetFeatureValue(Features.featuredPocast)) {
            ViewModelProvider(this)[PodcastViewModel::class.java]
        } else {
            null
        }
    }

    private var enteredSystemPipBeforeResume: Boolean = false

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
     * Applies the navigation bar inset only while bottom padding is 0, so repeated calls do not
     * stack insets; removeBottomPadding resets it to 0, which lets the next call apply it again.
     */
    private val applyBottomPadding: () -> Unit = {
        if (binding.mainView.paddingBottom == 0) {
            binding.mainView.applyNavigationBarInsetPadding()
        }
    }

    private val removeBottomPadding: () -> Unit = {
        binding.mainView.setPaddingBottom(0)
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
                                if (audioViewModel.guideId != null || (isActiveState(playbackStateValue) && isDockedPlayerActive())) {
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

    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {}
    /**
     * Registered during construction, like the update launcher; each answer is posted on eventBus
     * as a NotificationPermissionResult holding the grant flag.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { isGranted: Boolean ->
            eventBus.post(
                NotificationPermissionResult(
                    isGranted,
                ),
            )
        }

    companion object SystemPipActions
}
