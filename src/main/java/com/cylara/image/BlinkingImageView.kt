/*
 * An image view that runs the blink animation from creation and starts it again each time it
 * becomes visible. Both are skipped in the layout editor. A listener marks the view as having
 * transient state while the animation runs.
 */
package com.cylara.image

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import com.cylara.R

class BlinkingImageView : AppCompatImageView {
    private val blinkAnimation: Animation by lazy {
        AnimationUtils.loadAnimation(context, R.anim.blink)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // Must be initialized before the init block starts the animation
    private val animationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
            // Marking transient state asks parents such as RecyclerView not to recycle the view in
            // the middle of the animation.
            setHasTransientState(true)
        }

        override fun onAnimationEnd(animation: Animation?) {
            setHasTransientState(false)
        }

        override fun onAnimationRepeat(animation: Animation?) {}
    }

    init {
        if (!isInEditMode) {
            setAndStartAnimation()
        }
    }

    private fun setAndStartAnimation() {
        blinkAnimation.setAnimationListener(animationListener)
        // Setting the view's animation lets it run on the next draw; the animation resource is
        // loaded lazily on the first call.
        animation = blinkAnimation
    }

    /**
     * This also fires when an ancestor's visibility changes, and the animation is restarted only
     * when the new state is VISIBLE.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (isInEditMode) return
        if (visibility == VISIBLE) {
            setAndStartAnimation()
        }
    }
}
