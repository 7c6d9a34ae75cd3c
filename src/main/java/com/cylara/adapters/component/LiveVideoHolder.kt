/*
 * Renders a live-video tile and switches between its loading, sign-in and error overlays as the
 * streaming client reports initialization, authentication, playback and error events. bind fills
 * in the static content: text, logo, image and headline overlay. On large screens it may also
 * rearrange the layout with a ConstraintSet. It then starts a fresh main-thread coroutine scope
 * that collects init events into setupLiveBindings, which subscribes to the playback, error and
 * auth streams in that same scope. The shared State field lets each handler skip repeated
 * transitions. View changes are posted to the root view, and the constructor callbacks report
 * outcomes to the owner.
 */
package com.cylara.adapters.component

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.cylara.R
import com.cylara.databinding.TileLiveVideoModuleBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.LiveVideoModule
import com.cylara.model.structures.LiveVideo
import com.cylara.model.structures.VideoInfo
import com.cylara.model.structures.getAccessibilityType
import com.cylara.model.structures.toLinear
import com.cylara.utils.UserConfigs
import com.cylara.utils.setNonEmptyTextOrGone
import com.cylara.utils.setTextOrGone
import com.cylara.video.StreamSentryClient
import com.cylara.views.setGone
import com.calrara.streamsentrycore.auth.SSAuthManager
import com.calrara.streamsentrycore.model.MVPD
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorObserver
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSErrorSeverity
import com.calrara.streamsentrycore.shared.StreamSentryShared.SSPlaybackStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The item id is the module id's hash code widened to Long, or 0 when the module has no id, so
 * modules with equal id strings get equal item ids.
 */
class LiveVideoHolder(
    private val module: LiveVideoModule,
    private val isNightMode: Boolean,
    private val onHeadlineOverlayClick: (String) -> Unit,
    private val onErrorBinding: (StreamSentryError) -> Unit,
    private val onLoginSuccess: (EmbedLiveVideoConfig) -> Unit,
    private val onNotAuthenticatedBinding: () -> Unit,
    private val onReloadVideo: () -> Unit,
    private val onAuthenticatedBinding: (TileLiveVideoModuleBinding, EmbedLiveVideoConfig) -> Unit,
) : ComponentItem(
    module.id?.hashCode()?.toLong() ?: 0L, 0L, R.layout.tile_live_video_module
),
    ComponentBinding {

    companion object

    /**
     * Replaced on every bind and cancelled in destroy; the init collector and every subscription
     * made for this tile run inside it.
     */
    private var viewHolderScope: CoroutineScope? = null

    private var liveBindingsScope: CoroutineScope? = null

    enum class State {
        LOADING, SIGN_IN, LIVE_VIDEO, ERROR
    }

    /**
     * Last overlay transition requested; handlers compare against it to return early on repeats,
     * and it is set before the matching view change is posted.
     */
    private var state: State = State.LOADING

    override fun bind(view: View) {
        // When the module has no item, the whole tile is hidden instead.
        module.item?.apply {
            view.setGone(false)

            state = State.LOADING
            // Cancelling the previous scope stops collectors from an earlier bind of a recycled
            // view before new ones start against the same views.
            viewHolderScope?.cancel()
            viewHolderScope = CoroutineScope(Dispatchers.Main)

            with(TileLiveVideoModuleBinding.bind(view)) {
                // On large layouts a tile with neither headline nor summary centers its embed; for
                // example, headline null and summary "" gives CENTER, while any text keeps RIGHT.
                val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)
                var embedAlignment = EmbedAlignment.RIGHT
                val isTextEmpty = headline.isNullOrEmpty() && summary.isNullOrEmpty()
                if (isLargeLayout && isTextEmpty) {
                    embedAlignment = EmbedAlignment.CENTER
                }
                if (isLargeLayout) {
                    adjustLayout(this, embedAlignment)
                }
                bindLabel(labelTextView, liveDot, this@apply)
                val stream = AppModule.modelStore.appConfig.liveVideoStream
                // A missing stream config yields a null URL, which hides the logo below.
                val logoUrl = if (isNightMode) stream?.darkLogoUrl else stream?.lightLogoUrl
                logo.setImage(logoUrl)
                // The logo shows only when the theme's URL is non-empty and the item's showLogo
                // flag is exactly true; a null flag hides it.
                val showLogo = !logoUrl.isNullOrEmpty() && this@apply.showLogo == true
                logo.setGone(!showLogo)
                setNonEmptyTextOrGone(liveVideoHeadlineTextView, headline)
                setNonEmptyTextOrGone(summaryTextView, summary)

                relatedContentContainer.bind(relatedContent)
                embed.teaseImageView.setImage(imageURL?.url)
                // The overlay can only be clickable when there is headline or summary text to
                // describe it.
                bindOverlay(headlineOverlay, this@apply, !isTextEmpty)
                // Every bind starts in the loading overlay; the sign-in and error overlays are
                // revealed later by the event handlers.
                root.setOnClickListener(null)
                root.isClickable = false
                liveVideoSignIn.root.setGone(true)
                tileLiveVideoLoading.root.setGone(false)
                tileLiveVideoError.root.setGone(true)
                // Resetting state to LOADING before reloading lets a later error or playing event
                // pass the repeat checks instead of being skipped.
                tileLiveVideoError.root.setOnClickListener {
                    state = State.LOADING
                    onReloadVideo()
                }

                val linear = this@apply.toLinear()
                val autoplay = this@apply.autoplay
                val canAutoPlayVideo = UserConfigs.canAutoPlayVideo
                NBCLog.i("NGANDR-5370","autoplay: $autoplay, canAutoPlayVideo: $canAutoPlayVideo")

                // Each new init event restarts setupLiveBindings through collectLatest, which
                // replaces the subscriptions it made for the previous event.
                viewHolderScope?.launch {
                    state = State.LOADING
                    StreamSentryClient.initEvents.collectLatest {
                        setupLiveBindings(
                            it,
                            this@apply,
                            linear,
                            this@with
                        )
                    }
                }
            }
        } ?: view.setGone(true)
    }

    /**
     * Shows the uppercased label only when the eyebrow flag is true and the label is non-empty;
     * the live dot is shown or hidden together with the label.
     */
    private fun bindLabel(labelTextView: TextView, liveDot: View, item: LiveVideo) {
        with(labelTextView) {
            if (item.showEyebrow == true && !item.label.isNullOrEmpty()) {
                setTextOrGone(item.label?.uppercase())
                liveDot.setGone(false)
            } else {
                this.setGone(true)
                liveDot.setGone(true)
            }
        }
    }

    enum class EmbedAlignment {
        CENTER, RIGHT;
    }

    /**
     * Reads the embed's left guideline percent to tell which arrangement is already applied: 0.5
     * is the value alignRightEmbedView sets, and 0.225 is the value centerEmbedView sets in
     * landscape. When the guideline is absent from the layout, nothing changes.
     */
    private fun adjustLayout(
        binding: TileLiveVideoModuleBinding,
        embedAlignment: EmbedAlignment,
    ) {
        val guidelineEmbedLayoutParams =
            binding.guidelineEmbedLeft?.layoutParams as? ConstraintLayout.LayoutParams
        val stackedGuidelinePercent = 0.5f
        val landscapeGuidelinePercent = 0.225f
        guidelineEmbedLayoutParams?.let {
            val percent = it.guidePercent
            val isStackedGuidePercent = percent == stackedGuidelinePercent
            val isLandscapeGuidePercent = percent == landscapeGuidelinePercent
            val isLandscape =
                AppModule.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            // CENTER is skipped when landscape already has 0.225, or when portrait has neither
            // value. For example, CENTER in landscape with 0.5 falls through to centerEmbedView,
            // and RIGHT with 0.5 does nothing.
            if (((embedAlignment == EmbedAlignment.CENTER) && !isStackedGuidePercent && isLandscapeGuidePercent && isLandscape) ||
                ((embedAlignment == EmbedAlignment.CENTER) && !isStackedGuidePercent && !isLandscapeGuidePercent && !isLandscape)
            ) {
                // do nothing
            } else if (embedAlignment == EmbedAlignment.RIGHT) {
                if (!isStackedGuidePercent) {
                    alignRightEmbedView(binding)
                }
            } else {
                centerEmbedView(binding)
            }
        }
    }

    /**
     * Splits the tile into halves. The text runs from the gutter to the 50% line, and the embed
     * runs from the 50% line to a gutter at the end, with an extra start margin.
     */
    private fun alignRightEmbedView(binding: TileLiveVideoModuleBinding) {
        val constraintSet = ConstraintSet()
        val embed = binding.embed.root.id
        val infoTextView = binding.liveVideoHeadlineTextView.id
        val summaryTextView = binding.summaryTextView.id
        val guidelineLeft = binding.guidelineInfoLeft?.id
        val guidelineRight = binding.guidelineInfoRight?.id
        val guidelineEmbedLeft = binding.guidelineEmbedLeft?.id
        val guidelineEmbedRight = binding.guidelineEmbedRight?.id
        val barrier = binding.barrier?.id
        val gutter = AppModule.context.resources.getDimensionPixelSize(R.dimen.gutter)

        // Cloning copies the current constraints, so applying the set changes only the values set
        // below.
        constraintSet.clone(binding.root)

        // Reset guidelines
        guidelineLeft?.let { constraintSet.setGuidelineBegin(it, gutter) }
        guidelineRight?.let { constraintSet.setGuidelinePercent(it, 0.5f) }

        // Move the embed view guidelines to the right half
        guidelineEmbedLeft?.let { constraintSet.setGuidelinePercent(it, 0.5f) }
        guidelineEmbedRight?.let { constraintSet.setGuidelineEnd(it, gutter) }

        // Add margin to embed view
        val embedMarginLeft = AppModule.context.resources.getDimensionPixelSize(R.dimen.live_video_embed_margin_start)
        constraintSet.setMargin(embed, ConstraintSet.START, embedMarginLeft)

        // Chain the text content up to the barrier, without the embed view
        constraintSet.removeFromVerticalChain(embed)
        barrier?.let {
            constraintSet.addToVerticalChain(summaryTextView, infoTextView, it)
            constraintSet.setVerticalChainStyle(summaryTextView, ConstraintSet.CHAIN_PACKED)
        }

        // Apply constraints to view
        constraintSet.applyTo(binding.root)
    }

    /**
     * Centers the embed under the text. Landscape confines text and embed to the band from 22.5%
     * to 77.5% of the width, while portrait spans gutter to gutter. The vertical chain runs
     * headline, summary, embed, then barrier.
     */
    private fun centerEmbedView(binding: TileLiveVideoModuleBinding) {
        val constraintSet = ConstraintSet()
        val embed = binding.embed.root.id
        val infoTextView = binding.liveVideoHeadlineTextView.id
        val summaryTextView = binding.summaryTextView.id
        val guidelineLeft = binding.guidelineInfoLeft?.id
        val guidelineRight = binding.guidelineInfoRight?.id
        val guidelineEmbedLeft = binding.guidelineEmbedLeft?.id
        val guidelineEmbedRight = binding.guidelineEmbedRight?.id
        val barrier = binding.barrier?.id
        val gutter = AppModule.context.resources.getDimensionPixelSize(R.dimen.gutter)
        val isLandscape =
            AppModule.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        constraintSet.clone(binding.root)

        // Reset guidelines
        val landscapeGuidelinePercent = 0.225f
        if (isLandscape) {
            guidelineLeft?.let { constraintSet.setGuidelinePercent(it, landscapeGuidelinePercent) }
            guidelineEmbedLeft?.let { constraintSet.setGuidelinePercent(it, landscapeGuidelinePercent) }
            guidelineRight?.let { constraintSet.setGuidelinePercent(it, 0.775f) }
            guidelineEmbedRight?.let { constraintSet.setGuidelinePercent(it, 0.775f) }
        } else {
            guidelineLeft?.let { constraintSet.setGuidelineBegin(it, gutter) }
            guidelineRight?.let { constraintSet.setGuidelineEnd(it, gutter) }
            guidelineEmbedLeft?.let { constraintSet.setGuidelineBegin(it, gutter) }
            guidelineEmbedRight?.let { constraintSet.setGuidelineEnd(it, gutter) }
        }

        // Chain the text content and the embed view up to the barrier
        barrier?.let {
            // Summary goes between headline and embed, and embed goes between summary and barrier;
            // both links are needed to close the chain.
            constraintSet.addToVerticalChain(summaryTextView, infoTextView, embed)
            constraintSet.addToVerticalChain(embed, summaryTextView, it)
            // Pack elements within chain
            constraintSet.setVerticalChainStyle(summaryTextView, ConstraintSet.CHAIN_PACKED)
            constraintSet.setVerticalChainStyle(embed, ConstraintSet.CHAIN_PACKED)
        }

        // Reset embed margin
        constraintSet.setMargin(embed, ConstraintSet.START, 0)

        // Apply constraints to view
        constraintSet.applyTo(binding.root)
    }

    /**
     * When clickable, the overlay carries the link label and text, and the root is excluded from
     * accessibility so only the overlay is announced. Otherwise the overlay is gone and the root
     * is announced with the item's type prefix. For example, headline "A" and summary "B" give
     * label + "A\nB"; a null summary adds no newline.
     */
    private fun bindOverlay(view: View, item: LiveVideo, shouldBeClickable: Boolean) {
        val url: String = item.url ?: ""
        val headline = item.headline ?: ""
        val summary = item.summary?.let { "\n$it" } ?: ""
        val listener =
            if (url.isNotBlank() && shouldBeClickable) View.OnClickListener {
                onHeadlineOverlayClick(url)
            } else null
        view.setOnClickListener(listener)
        if (listener != null) {
            view.visibility = View.VISIBLE
            view.contentDescription =
                AppModule.context.getString(R.string.accessibility_label_link) + headline + summary
            view.rootView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        } else {
            view.visibility = View.GONE
            view.rootView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            view.rootView.contentDescription = item.getAccessibilityType() + headline + summary
        }
    }

    /**
     * Returns before subscribing anything until an event reports initialization. Auth items switch
     * to the video when the authentication check reports onAuthenticated and to the sign-in
     * overlay when it reports onNotAuthenticated, while other items switch immediately. Every initialized event then replaces the playback, error and auth subscriptions
     * with new ones in a child scope of viewHolderScope.
     */
    internal fun setupLiveBindings(
        event: StreamSentryClient.InitStatusChange,
        item: LiveVideo,
        linear: VideoInfo.Linear,
        binding: TileLiveVideoModuleBinding
    ) {
        if (item.isAuth == true) {
            if (!event.isInitialized) {
                return
            }
            StreamSentryClient.checkAuthenticationStatus(object :
                    SSAuthManager.CheckAuthenticationStatusCallback {
                override fun onAuthenticated(mvpd: MVPD) {
                    setOnAuthenticatedUI(item, linear, binding)
                }

                override fun onNotAuthenticated(errorCode: String) {
                    setOnNotAuthenticatedUI(item, linear, binding)
                }
            })
        } else {
            if (!event.isInitialized) {
                return
            }
            setOnAuthenticatedUI(item, linear, binding)
        }
        // With no scope, no subscriptions are made and the overlays stay as bind left them.
        liveBindingsScope?.cancel()
        liveBindingsScope = viewHolderScope?.let { CoroutineScope(it.coroutineContext + Job(it.coroutineContext[Job])) }
        liveBindingsScope?.let {
            StreamSentryClient.subscribeToPlaybackEvents(it) {
                // Paused maps to the same LIVE_VIDEO transition as Playing; all other statuses are
                // ignored.
                when (it.event) {
                    SSPlaybackStatus.SSPlaybackStatusLoading ->
                        handlePlaybackEventLoading(binding)

                    SSPlaybackStatus.SSPlaybackStatusReady ->
                        handlePlaybackEventReady(binding)

                    SSPlaybackStatus.SSPlaybackStatusPlaying ->
                        handlePlaybackEventPlaying(binding)

                    SSPlaybackStatus.SSPlaybackStatusPaused ->
                        handlePlaybackEventPaused(binding)

                    else -> {}
                }
            }
            // Errors whose data is not a StreamSentryError are ignored; only fatal errors other
            // than authentication errors switch to the error overlay.
            StreamSentryClient.subscribeToErrorEvents(it) { event ->
                (event.data as? StreamSentryError)?.let { error ->
                    val isVideoFatallyError = error.errorSeverity == SSErrorSeverity.Fatal
                    val errorType = error.errorType
                    // Authentication errors are not shown as a playback error
                    val shouldCaptureError =
                        errorType != SSErrorObserver.StreamSentryErrorAuthentication

                    if (isVideoFatallyError && shouldCaptureError) {
                        handleError(binding, error)
                    }
                }
            }
            // Show the sign-in UI once the user is logged out
            it.launch {
                // Null events and logged-in events are ignored; only an explicit logout switches
                // to sign-in.
                StreamSentryClient.authEvents.collectLatest { event ->
                    if (event != null && !event.isLoggedIn) {
                        setOnNotAuthenticatedUI(item, linear, binding)
                    }
                }
            }
        }
    }

    /**
     * Hides all overlays so the embedded player shows, once per entry into LIVE_VIDEO.
     */
    private fun handlePlaybackEventPlaying(binding: TileLiveVideoModuleBinding) {
        if (state == State.LIVE_VIDEO) {
            return
        }
        state = State.LIVE_VIDEO
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(true)
            binding.liveVideoSignIn.root.setGone(true)
            binding.tileLiveVideoError.root.setGone(true)
        }
    }

    /**
     * Paused is treated like Playing, keeping the tile in LIVE_VIDEO with every overlay hidden.
     */
    private fun handlePlaybackEventPaused(binding: TileLiveVideoModuleBinding) {
        if (state == State.LIVE_VIDEO) {
            return
        }
        state = State.LIVE_VIDEO
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(true)
            binding.liveVideoSignIn.root.setGone(true)
            binding.tileLiveVideoError.root.setGone(true)
        }
    }

    /**
     * Returns to the loading overlay unless state is already LOADING.
     */
    private fun handlePlaybackEventLoading(binding: TileLiveVideoModuleBinding) {
        if (state == State.LOADING) {
            return
        }
        state = State.LOADING
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(false)
            binding.liveVideoSignIn.root.setGone(true)
            binding.tileLiveVideoError.root.setGone(true)
        }
    }

    /**
     * Unlike the other handlers, this one does not check state. It shows the loading overlay and
     * records LOADING, so a following Playing hides it; the sign-in overlay is left as it is.
     */
    private fun handlePlaybackEventReady(binding: TileLiveVideoModuleBinding) {
        state = State.LOADING
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(false)
            binding.tileLiveVideoError.root.setGone(true)
        }
    }

    /**
     * Every call is logged, but onErrorBinding fires only on entry into ERROR. Further errors are
     * dropped until a retry tap or another transition changes state.
     */
    private fun handleError(binding: TileLiveVideoModuleBinding, error: StreamSentryError) {
        NBCLog.e("NGGOOG-6402","-> LiveVideoHolder::handleError(error: ${error}) <-")
        if (state == State.ERROR) {
            return
        }
        onErrorBinding(error)
        state = State.ERROR
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(true)
            binding.liveVideoSignIn.root.setGone(true)
            binding.tileLiveVideoError.root.setGone(false)
        }
    }

    /**
     * Cancelling the scope ends the init collector and every subscription tied to this tile.
     */
    override fun destroy() {
        super.destroy()
        viewHolderScope?.cancel()
    }

    /**
     * State is set before the post, so a second call that arrives before the posted block runs
     * still returns early. A null autoplay flag becomes false in the config.
     */
    private fun setOnAuthenticatedUI(item: LiveVideo, linear: VideoInfo.Linear, binding: TileLiveVideoModuleBinding) {
        if (state == State.LIVE_VIDEO) {
            return
        }
        state = State.LIVE_VIDEO
        binding.root.post {
            binding.tileLiveVideoLoading.root.setGone(true)
            binding.liveVideoSignIn.root.setGone(true)
            binding.tileLiveVideoError.root.setGone(true)
            binding.root.setOnClickListener(null)
            binding.root.isClickable = false
            onAuthenticatedBinding(binding, EmbedLiveVideoConfig(item.autoplay == true, linear))
        }
    }

    /**
     * Makes both the sign-in overlay and the whole root launch the MVPD flow. On completion the
     * tile switches to the video and onLoginSuccess receives the same config.
     * onNotAuthenticatedBinding runs at once, before the posted view changes.
     */
    internal fun setOnNotAuthenticatedUI(
        item: LiveVideo, linear: VideoInfo.Linear,
        binding: TileLiveVideoModuleBinding,
    ) {
        if (state == State.SIGN_IN) {
            return
        }
        state = State.SIGN_IN
        binding.root.post {
            val listener = View.OnClickListener {
                StreamSentryClient.launchMvpdFlow {
                    setOnAuthenticatedUI(item, linear, binding)
                    onLoginSuccess(EmbedLiveVideoConfig(item.autoplay == true, linear))
                }
            }
            binding.root.setOnClickListener(listener)
            binding.liveVideoSignIn.root.setOnClickListener(listener)
            binding.tileLiveVideoLoading.root.setGone(true)
            binding.liveVideoSignIn.root.setGone(false)
            binding.tileLiveVideoError.root.setGone(true)
        }
        onNotAuthenticatedBinding()
    }
}
