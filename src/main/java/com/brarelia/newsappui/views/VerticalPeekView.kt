/*
 * Abstract frame that shows one content pane with optional peek views placed just above and below
 * it. When the pane sits at its top or bottom edge, a vertical drag pulls it and reveals a peek.
 * On release past the threshold, the view animates to the next pane, calls shiftContent, and
 * rebuilds the peeks. Subclasses build the managers, and updateContentManager must run before
 * touch handling, which dereferences contentManager with !!.
 */
package com.brarelia.newsappui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.brarelia.newsappui.R

abstract class VerticalPeekView(context: Context) : FrameLayout(context) {
  /**
   * These three are set only while a snap animation runs and are cleared when it ends.
   */
  internal var disappearingPeek: PeekManager? = null
  internal var appearingContentPane: ContentManager? = null
  /**
   * The value is -1 or 1: it places the incoming pane one full height above or below the current
   * offset.
   */
  private var appearingContentSign: Float = 0.toFloat()
  internal var disappearingContentPane: ContentManager? = null
  protected var contentManager: ContentManager? = null
    private set
  private var bottomPeekManager: PeekManager? = null
  private var topPeekManager: PeekManager? = null
  private val animator: ValueAnimator

  private var snapThreshold = 0.8f
  private val mPeekPadding: Int

  // Last offset applied by setOffset
  var currentOffset: Float = 0.toFloat()

  init {
    this.mPeekPadding = resources.getDimensionPixelSize(R.dimen.peek_padding)
    // The values are replaced before every start, so 100 to 0 is never played as is.
    this.animator = ValueAnimator.ofFloat(100f, 0f)
    animator.interpolator = DecelerateInterpolator(1.5f)
    // During a settle-back animation the three optional managers are null, so only the offset
    // moves.
    animator.addUpdateListener { animation ->
      setOffset(animation.animatedValue as Float)

      disappearingPeek?.setPeekFraction(1f - animation.animatedFraction.toFloat(), false)

      appearingContentPane?.setAppearanceFraction(animation.animatedFraction.toFloat())

      disappearingContentPane?.setAppearanceFraction(1f - animator.animatedFraction.toFloat())
    }
  }

  fun updateContentManager() {
    if (contentManager != null)
      // The new pane goes in at child index 0, so it draws beneath the peek views.
      finish(contentManager!!)
    contentManager = addNewContentPane()
  }

  private fun addNewContentPane(): ContentManager {
    val contentManager = makeContentManager()
    addView(contentManager.view, 0)
    return contentManager
  }

  fun updatePeekManagers() {
    if (topPeekManager != null)
      finish(topPeekManager!!)
    if (bottomPeekManager != null)
      finish(bottomPeekManager!!)
    topPeekManager = makeTopPeekManager()
    bottomPeekManager = makeBottomPeekManager()

    if (topPeekManager != null) {
      addView(topPeekManager!!.view)
    }

    if (bottomPeekManager != null) {
      addView(bottomPeekManager!!.view)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    // View.y is stored relative to the child's laid-out top, so the offset is reapplied after each
    // layout pass.
    setOffset(currentOffset)
  }

  private fun finish(manager: Manager) {
    removeView(manager.view)
    manager.destroy()
  }

  private var lastY = java.lang.Float.NaN
  private var initialY = java.lang.Float.NaN

  /**
   * Example: with height 1000, padding 20, top peek 200 tall and offset 100, the content sits at
   * 100, the top peek at -120, and the bottom peek at 1120.
   */
  fun setOffset(offset: Float) {
    currentOffset = offset
    if (contentManager != null)
      contentManager!!.view.y = offset
    if (topPeekManager != null)
      topPeekManager!!.view.y = offset - topPeekManager!!.view.height - mPeekPadding
    if (bottomPeekManager != null)
      bottomPeekManager!!.view.y = offset + height + mPeekPadding
    if (appearingContentPane != null)
      appearingContentPane!!.view.y = offset + height * appearingContentSign
  }

  /**
   * Example: start 150 with height 1000 animates 150 to 1000 over 1000 ms. The incoming pane sits
   * at offset - 1000, from -850 to 0.
   */
  private fun snapToNextFrom(start: Float) {
    val sign = Math.signum(start)
    animator.duration = 1000
    animator.setFloatValues(start, height * sign)

    // This runs before addNewContentPane, so makeContentManager is called after the shift.
    shiftContent(if (start > 0) -1 else 1)

    disappearingContentPane = contentManager
    appearingContentPane = addNewContentPane()
    appearingContentSign = -sign

    disappearingPeek = if (start > 0) topPeekManager else bottomPeekManager

    setOffset(start)

    // The listener removes itself, so later settle-back animations do not repeat this swap.
    animator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        animator.removeListener(this)
        // contentManager still holds the outgoing pane here.
        removeView(contentManager?.view)
        contentManager?.destroy()
        contentManager = appearingContentPane
        disappearingPeek = null
        appearingContentPane = null
        disappearingContentPane = null
        updatePeekManagers()
        setOffset(0f)
      }
    })
  }

  override fun onTouchEvent(ev: MotionEvent): Boolean {
    if (animator.isRunning) {
      return false
    }
    val DRAG_SLOWDOWN_FACTOR = 2.0f
    // Half the finger travel since the intercept, or 0 when no drag is being tracked.
    val dragY = if (java.lang.Float.isNaN(initialY)) 0f else (ev.rawY - initialY) / DRAG_SLOWDOWN_FACTOR
    val dragView: View? = if (dragY > 0) topPeekManager?.view else bottomPeekManager?.view
    val dragViewHeight = dragView?.measuredHeight ?: 0

    // With no peek in the drag direction, the touch is not consumed.
    if (dragViewHeight <= 0) {
      return false
    }

    val dragMax = height * 0.5f
    val dragDistanceY = Math.min(dragMax, Math.abs(dragY))
    val interpolation = animator.interpolator.getInterpolation(dragDistanceY / dragMax)
    // Example: height 1000, finger down 600, so dragY is 300 and the fraction is 0.6. The
    // interpolator gives 1-(0.4)^3 = 0.936, and with padding 20 and a 200 tall peek the offset is
    // 0.936*240 ≈ 224.6.
    val currentDragY = interpolation * Math.signum(dragY) * (mPeekPadding * 2 + dragViewHeight)

    when (ev.action) {
      MotionEvent.ACTION_UP -> {
        // Below the threshold the pane springs back to 0 over 250 ms.
        if (interpolation < snapThreshold) {
          animator.duration = 250
          animator.setFloatValues(currentDragY, 0f)
        } else {
          snapToNextFrom(currentDragY)
        }
        // Start animating the layout change.
        animator.start()

        // We are done tracking all touch events.
        initialY = java.lang.Float.NaN
      }
      MotionEvent.ACTION_MOVE -> {

        // The drag moves the pane only while it sits at the edge the drag pulls away from.
        if (contentManager!!.isAtTop && dragY > 0 ||
            contentManager!!.isAtBottom && dragY < 0) {
          setOffset(currentDragY)
          val peekManager = if (dragY > 0) topPeekManager else bottomPeekManager
          peekManager?.setPeekFraction(interpolation, interpolation >= snapThreshold)
          return true
        }
      }
      MotionEvent.ACTION_CANCEL -> {
        // Cancel drops back to 0 with no animation.
        setOffset(0f)
        initialY = java.lang.Float.NaN
      }
    }
    return false
  }

  /**
   * lastY is updated on every event, and a move is intercepted as soon as the pane is at an edge
   * and the finger moves away from it. While animating, everything is intercepted and onTouchEvent
   * then ignores it.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
    if (animator.isRunning) {
      return true
    }
    val deltaY = if (java.lang.Float.isNaN(lastY)) 0f else ev.rawY - lastY
    lastY = ev.rawY

    when (ev.action) {
      MotionEvent.ACTION_MOVE -> {

        if (contentManager!!.isAtTop && deltaY > 0) {
          initialY = ev.rawY
          return true
        } else if (contentManager!!.isAtBottom && deltaY < 0) {
          initialY = ev.rawY
          return true
        }
      }
    }

    return false
  }

  protected abstract fun makeContentManager(): ContentManager

  /**
   * A null result means there is no peek in that direction, so drags that way are refused.
   */
  protected abstract fun makeTopPeekManager(): PeekManager?

  protected abstract fun makeBottomPeekManager(): PeekManager?

  // Direction will be either -1 or 1
  protected abstract fun shiftContent(direction: Int)

  /**
   * VerticalPeekView adds and removes the view; destroy is called after removal.
   */
  interface Manager {
    val view: View

    fun destroy()
  }

  interface ContentManager : Manager {
    /**
     * Runs during a snap with values from 0 to 1, rising for the incoming pane and falling for the
     * outgoing one.
     */
    fun setAppearanceFraction(fraction: Float)

    val isAtTop: Boolean

    val isAtBottom: Boolean
  }

  interface PeekManager : Manager {
    /**
     * Receives the interpolated drag fraction; ready is true once a release would snap.
     */
    fun setPeekFraction(fraction: Float, ready: Boolean)
  }
}
