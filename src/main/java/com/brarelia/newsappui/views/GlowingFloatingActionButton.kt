package com.brarelia.newsappui.views

import android.animation.ObjectAnimator
import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappui.R

class GlowingFloatingActionButton @JvmOverloads constructor(context: Context,
                                                            attrs: AttributeSet? = null,
                                                            defStyleAttr: Int = 0) :
        FloatingActionButton(context, attrs, defStyleAttr) {
    /**
     * Whether the glow animation follows this button being shown and hidden.
     */
    private var isActive: Boolean = false

    /**
     * View to animate with fading visibility, its id passed in XML.
     */
    private var fabGlow: View? = null
    private var glowViewId: Int = 0
    private var glowAnimation: ObjectAnimator? = null

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs,
                    R.styleable.GlowingFloatingActionButton, defStyleAttr, 0)
            glowViewId = a.getResourceId(R.styleable.GlowingFloatingActionButton_glowViewId, 0)
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (glowViewId != 0) {
            // The glow view is looked up in the parent, so it must be a sibling. It stays null
            // without an id or a match.
            fabGlow = (parent as? ViewGroup)?.findViewById(glowViewId)
        }
    }

    override fun show(listener: OnVisibilityChangedListener?) {
        // The glow is only tied to show and hide while isActive is true.
        super.show(listener)
        if (isActive) {
            startGlowAnimation()
        }
    }

    override fun hide(listener: OnVisibilityChangedListener?) {
        super.hide(listener)
        if (isActive) {
            stopGlowAnimation()
        }
    }

    /**
     * Shows the glow view and starts its pulsing alpha animation.
     */
    private fun startGlowAnimation() {
        // Only start when this button is visible and the glow view isn't already shown.
        post {
            // This check runs after posting, once the button's visibility is settled. The glow's
            // own visibility prevents a second animator from starting.
            if (visibility == View.VISIBLE && fabGlow != null && fabGlow!!.visibility != View.VISIBLE) {
                fabGlow!!.visibility = View.VISIBLE
                // Alpha goes from 0.25 to 1 and back, one second each way, so a full pulse takes
                // two seconds and never stops on its own.
                glowAnimation = ObjectAnimator.ofFloat(fabGlow, "alpha", 0.25f, 1f).apply {
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    duration = 1000

                    start()
                }
            }
        }
    }

    /**
     * Ends the glow animation and hides the glow view.
     */
    private fun stopGlowAnimation() {
        post {
            if (visibility == View.VISIBLE && fabGlow != null && fabGlow!!.visibility != View.GONE) {
                // The animator is ended before the glow view is hidden, so it stops repeating.
                glowAnimation?.end()
                fabGlow?.visibility = View.GONE
            }
        }
    }
}
