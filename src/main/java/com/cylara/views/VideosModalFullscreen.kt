/*
 * Fullscreen videos modal: inflates its layout, pads its toolbar below the status bar, and keeps a
 * picture-in-picture player aligned with an item in the videos list. syncPlayer scrolls the list
 * to the requested position, smoothly or instantly, unless that item is already the reference
 * visible one; in that case it posts a runnable that syncs the player with the item's view. show
 * and hide fade the view and record open and close events. attachToolbarToActivity makes the
 * toolbar the activity's action bar and wires up or hides the cast button.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.BaseActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.chromecast.CastManager
import com.cylara.injection.AppModule
import com.cylara.utils.applyStatusBarInsetPadding
import com.cylara.utils.setPaddingTop
import java.util.Locale

class VideosModalFullscreen @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : VideosModal(context, attrs, defStyleAttr), ToolbarContainingView {

  private val eventTracker: AnalyticsEventTracker = AppModule.getEventTracker()
  override fun getHeaderSize() = resources.getDimension(R.dimen.video_modal_fullscreen_header_size)
  override val toolbarContainer: ViewGroup by lazy {
    findViewById<ViewGroup>(R.id.videos_toolbar)
  }

  private val smoothScroller: RecyclerView.SmoothScroller
  private val castManager: CastManager


  /**
   * The layout must be inflated before setup() and applyInset(), because the lazy toolbarContainer
   * looks up a view inside it.
   */
  init {
    FrameLayout.inflate(context, R.layout.videos_modal_fullscreen, this)
    setup()
    applyInset()

    smoothScroller = VideosModalFullscreenSmoothScroller(context, context)
    castManager = AppModule.getCastManager()
  }

  fun applyInset() {
    toolbarContainer.applyStatusBarInsetPadding()
  }

  fun removeInset() {
    toolbarContainer.setPaddingTop(0)
  }


  fun syncPlayer(position: Int, playerView: PipPlayerView, smooth: Boolean) {
    // Prefers the first fully visible item, falls back to the first partly visible one when that
    // is -1, and is null if the layout manager is not linear.
    val visibleItemPosition = if (videosList.layoutManager is LinearLayoutManager && (videosList.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: -1 >= 0) {
      (videosList.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()
    } else {
      (videosList.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
    }

    // Scroll only when the target differs from the reference item; otherwise its view should exist
    // and the player can be synced directly.
    if (visibleItemPosition == null || position != visibleItemPosition) {
      if (smooth) {
        smoothScroller.targetPosition = position
        (videosList.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
        // The flag is cleared after a fixed 1000 ms rather than when the smooth scroll actually
        // ends.
        isScrolling = true
        videosList.postDelayed({
          isScrolling = false
        }, 1000)

      } else {
        (videosList.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
      }
    } else {
      // Does nothing if no view holder is bound at that position; posting defers the sync to the
      // player view's message queue.
      getVideoItemView(position)?.let { playerView.post(SyncPlayerRunnable(it, playerView)) }
    }
  }

  fun getVideoItemView(position: Int): View? {
    return videosList.findViewHolderForAdapterPosition(position)?.itemView
  }

  fun show() {
    visibility = View.VISIBLE
    animate().alpha(1f)
    adjustToOrientation(resources.configuration)
    eventTracker.trackPageEventAction(AnalyticsAction.MODAL_OPEN)
  }

  fun hide() {
    animate()
            .alpha(0f)
            .withEndAction {
              // Hiding and the close event happen only once the fade-out finishes, so the view
              // stays laid out while it animates.
              visibility = View.GONE
              eventTracker.trackPageEventAction(AnalyticsAction.MODAL_CLOSE)
            }
  }

  fun adjustToOrientation(configuration: Configuration) {
    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Side padding makes the list content as wide as the view is tall, e.g. 1920x1080 gives 420
      // px on each side.
      val offset = Math.abs((height - width)) / 2
      videosList.setPadding(offset, paddingTop, offset, paddingBottom)

    } else {
      videosList.setPadding(0, paddingTop, 0, paddingBottom)
    }
  }


  override fun attachToolbarToActivity(activity: BaseActivity, title: String?) {
    // Without cast support the cast button is removed from layout instead of being associated with
    // the cast manager.
    if(castManager.isCastSupported) {
      val castButton: MediaRouteButton = findViewById(R.id.cast_button)
      castManager.associateWithButton(castButton)
    } else {
      val castButton: MediaRouteButton = findViewById(R.id.cast_button)
      castButton.visibility = View.GONE
    }
    activity.setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    activity.actionBarHelper.onCreate()
    activity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.btn_back)
    val titleTextView: TextView = findViewById<AppCompatTextView>(R.id.title)
    // Upper-casing with Locale.US keeps the title independent of the device locale; a null title
    // sets null text.
    titleTextView.text = title?.toUpperCase(Locale.US)
  }

}
