/*
 * Full-screen playlist overlay that pairs the snapping video list inherited from VideoPlaylistView
 * with a toolbar bound to a host activity. attachToolbarToActivity must run before the toolbar
 * works: it stores the activity, installs the toolbar as the action bar and only then styles the
 * buttons, since the back icon is set through that action bar. show and hide fade the whole view
 * and report open and close events, and show reapplies landscape padding for the current
 * configuration. The item lookup methods let callers find, or scroll to, a video's view in the
 * list.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.chromecast.CastManager
import com.cylara.databinding.OverlayVideoPlaylistBinding
import com.cylara.injection.AppModule
import com.cylara.utils.DarkThemeUtil
import com.cylara.utils.applyStatusBarInsetMargin
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.setPaddingTop
import kotlin.math.abs

/**
 * Scrollable playlist overlay shown on full-screen videos, used both in portrait and landscape
 * modes. Has a scrollable playlist and a fixed toolbar whose box gets a status bar margin.
 */
class PlaylistVideoOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    VideoPlaylistView(context, attrs, defStyleAttr), FullscreenToolbarOverlay {

    /**
     * Inflated with attachToRoot true, so the layout becomes this view's child; videosList and
     * toolbarContainer below are read from it, so it must be initialized first.
     */
    private var binding = OverlayVideoPlaylistBinding.inflate(LayoutInflater.from(context), this, true)

    override val toolbarContainer: ConstraintLayout = binding.videosToolbar.root
    override val videosList: RecyclerView = binding.videosList
    /**
     * Overrides the base header size; VideoPlaylistView passes this value to every item it builds
     * in setItems.
     */
    override val headerSize: Float = resources.getDimension(R.dimen.playlist_video_overlay_header_size)
    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private val castManager: CastManager = AppModule.castManager
    /**
     * Null until attachToolbarToActivity runs; setButtonsTheme reads it with a safe call, so no
     * back icon is set while no activity is attached.
     */
    private var activity: BaseActivity? = null

    init {
        applyStatusBarInsetMargin(toolbarContainer)
        // videosList is already assigned by the initializers above when this runs.
        setGravityPagerSnapHelper()
    }

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {
        // Stored first because setButtonsTheme, called below, reads it.
        this.activity = activity

        binding.videosToolbar.apply {
            // GONE takes the cast button out of layout, so the toolbar reserves no space for it.
            if (castManager.isCastSupported) {
                castManager.associateWithButton(castButton)
            } else {
                castButton.visibility = GONE
            }

            toolbar.apply {
                searchDiscover.button.setOnClickListener {
                    AppModule.eventBus.post(MainActivity.RouteDiscoverPopup())
                }
                // Must come before setButtonsTheme, which sets the back indicator on the action
                // bar installed here.
                activity.setSupportActionBar(this)
                activity.actionBarHelper.onCreate()
            }
            setButtonsTheme()
            title.text = header
        }
    }

    /**
     * Centers the list horizontally in landscape mode by padding it with half the difference
     * between the height and the width of the overlay.
     */
    override fun onNewConfiguration(newConfig: Configuration) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a 2340 by 1080 overlay gives stripWidth 1260 and 630 on each side, leaving
            // a 1080-wide list column. Top and bottom reuse the overlay's own padding, not the
            // list's. Before layout, width and height are both 0, so no side padding is added.
            val stripWidth = abs(height - width)
            videosList.setPadding(stripWidth / 2, paddingTop, stripWidth / 2, paddingBottom)
        } else {
            videosList.setPadding(0, paddingTop, 0, paddingBottom)
        }
    }

    override fun visibility(): Int = visibility

    override fun applyInset() {
        applyStatusBarInsetPadding(toolbarContainer)
    }

    override fun removeInset() {
        toolbarContainer.setPaddingTop(0)
    }

    override fun show() {
        // The view becomes visible before the fade starts so the alpha animation can be seen, and
        // the configuration call refreshes the side padding for the current orientation.
        visibility = View.VISIBLE
        animate().alpha(1f)
        onNewConfiguration(resources.configuration)
        eventTracker.trackPageEventAction(AnalyticsAction.MODAL_OPEN)
    }

    override fun hide() {
        // Visibility becomes GONE and the close event fires only when the fade ends, so the
        // overlay stays in layout and can take touches until then.
        animate().alpha(0f).withEndAction {
            visibility = View.GONE
            eventTracker.trackPageEventAction(AnalyticsAction.MODAL_CLOSE)
        }
    }

    /**
     * Force redraw of the overlay background and list in a new UI mode. The list is redrawn by
     * setting its adapter again.
     */
    fun redrawOnUIModeChange() {
        binding.root.setBackgroundColor(ContextCompat.getColor(context, R.color.video_container_bg))

        // Setting the adapter to null before putting the same one back makes RecyclerView drop its
        // current item views and bind them again with colors for the new mode.
        val adapter = binding.videosList.adapter
        binding.videosList.adapter = null
        binding.videosList.adapter = adapter
    }

    fun getViewAtPositionWithoutScroll(selectedPosition: Int): View? {
        // A view is returned only when selectedPosition is the first completely visible item. When
        // no item is fully shown (position -1), the first partly visible item is used instead.
        // Example: with item 3 cut off at the top and item 4 fully shown, selecting 4 returns its
        // view and selecting 3 returns null. A layout manager that is not linear also gives null.
        var validItemPosition: Int? = (videosList.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
        if (validItemPosition != null && validItemPosition < 0) {
            validItemPosition = (videosList.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
        }

        return if (validItemPosition != null && selectedPosition == validItemPosition) {
            getVideoItemView(selectedPosition)
        } else {
            null
        }
    }

    fun getVideoItemView(position: Int): View? {
        // Null when no laid-out view holder exists for that position, for example when the item is
        // scrolled off screen.
        val holder = videosList.findViewHolderForAdapterPosition(position)
        return holder?.itemView
    }

    /**
     * Offset 0 puts the item's top at the list's start, which matches the top snap gravity.
     */
    fun scrollToPosition(selectedPosition: Int) {
        (videosList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(selectedPosition, 0)
    }

    /**
     * Styles the cast button, the back indicator and the search button for the current night mode.
     */
    private fun setButtonsTheme() {
        binding.videosToolbar.apply {
            // The cast icon is read from the MediaRouter theme's external-route drawable, tinted
            // with the app color and given the button's current drawable state so it shows the
            // right state at once. If the theme has no such drawable, the button keeps its own.
            val mediaRouterTheme = ContextThemeWrapper(context, androidx.mediarouter.R.style.Theme_MediaRouter)
            val styledAttributes = mediaRouterTheme.obtainStyledAttributes(null,
                androidx.mediarouter.R.styleable.MediaRouteButton, androidx.mediarouter.R.attr.mediaRouteButtonStyle, 0)
            val drawable = styledAttributes.getDrawable(
                androidx.mediarouter.R.styleable.MediaRouteButton_externalRouteEnabledDrawable)
            // The attribute array must be recycled once the drawable has been read.
            styledAttributes.recycle()

            drawable?.let {
                DrawableCompat.setTint(it, ContextCompat.getColor(context, R.color.cast_button))
                it.state = castButton.drawableState
                castButton.setRemoteIndicatorDrawable(drawable)
            }

            // Night mode picks the light back arrow and a white search icon; day mode picks the
            // dark arrow and a black icon.
            val inNightMode = DarkThemeUtil.isInNightMode(context)
            val backButtonIcon = if (inNightMode) { R.drawable.btn_back_light } else { R.drawable.btn_back }
            activity?.supportActionBar?.setHomeAsUpIndicator(backButtonIcon)

            val magGlassColor = if (inNightMode) { ContextCompat.getColor(context, android.R.color.white) }
                else { ContextCompat.getColor(context, android.R.color.black) }
            searchDiscover.button.setColorFilter(magGlassColor)
        }
    }
}
