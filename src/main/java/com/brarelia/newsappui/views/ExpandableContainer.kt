package com.brarelia.newsappui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.brarelia.newsappui.R

/**
 * Layout view that takes a child with a fixed maximum height, then applies an effect overlay if that
 * height maximum is reached, providing a button that lets users expand the height monitor up to the measured
 * height of the content.
 *
 * This view is designed for monitoring height changes in a [MaxHeightFrameLayout].
 */
class ExpandableContainer @JvmOverloads constructor(context: Context,
                                                    attrs: AttributeSet? = null,
                                                    defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Grab a copy of the root layout that we care about measuring, which must be a
     * [MaxHeightFrameLayout].
     */
    private lateinit var maxHeightLayout: MaxHeightFrameLayout
    private lateinit var fadingEdge: ImageView
    private lateinit var expandView: ImageView
    private var viewsAttached = false
    /**
     * Listener for size changes to the covered height-constrained view.
     */
    private val listener = object : OnLayoutChangeListener {
        override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int,
                                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Posted, so the overlay visibility changes run after the current layout pass rather
            // than inside it.
            view.post {
                onViewChange()
            }
        }
    }

    private var maxHeightLayoutId: Int = 0

    private val animator = ValueAnimator.ofInt(0).apply {
        addUpdateListener { animation ->
            maxHeightLayout.heightLimitPx = animation.animatedValue as Int
            maxHeightLayout.requestLayout()
        }
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Once expanded, the limit is lifted so the frame measures with its parent's spec
                // and later content growth isn't clipped.
                maxHeightLayout.heightLimitPx = Integer.MAX_VALUE
                maxHeightLayout.requestLayout()
            }
        })
    }

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs,
                    R.styleable.ExpandableContainer, defStyleAttr, 0)
            maxHeightLayoutId = a.getResourceId(R.styleable.ExpandableContainer_contentFrameId, 0)
            a.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (maxHeightLayoutId != 0) {
            // A missing view, or one that is not a MaxHeightFrameLayout, makes this cast throw.
            maxHeightLayout = findViewById<View>(maxHeightLayoutId) as MaxHeightFrameLayout
        } else {
            throw IllegalStateException("contentFrameId attribute is undefined and must match id of MaxHeightFrameLayout content container.")
        }

        val contentsIndex = indexOfChild(maxHeightLayout)
        // Every attach restores the collapsed limit, so an expanded container collapses again when
        // reattached.
        maxHeightLayout.heightLimitPx = resources.getDimension(R.dimen.cover_card_content_max_height).toInt()
        // Removing first keeps repeated attaches from registering the listener twice.
        maxHeightLayout.removeOnLayoutChangeListener(listener)
        maxHeightLayout.addOnLayoutChangeListener(listener)
        post { onViewChange() }

        // The overlay views are created once and reused on later attaches.
        if (!viewsAttached) {
            fadingEdge = ImageView(context).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        resources.getDimension(R.dimen.fading_edge_height).toInt()).apply {
                    gravity = Gravity.BOTTOM
                    bottomMargin = resources.getDimension(R.dimen.fading_edge_margin).toInt()
                }
                visibility = View.INVISIBLE
                id = R.id.fading_edge
                setImageResource(R.drawable.gradient_card_bottom)
            }
            // Index +1 and +2 draw the fade over the content and the button over the fade.
            addView(fadingEdge, contentsIndex + 1)

            expandView = LayoutInflater.from(context).inflate(R.layout.expand_container_button, this, false) as ImageView
            expandView.apply {
                visibility = View.INVISIBLE
                setOnClickListener {
                    expand()
                    expandView.visibility = View.INVISIBLE
                    this@ExpandableContainer.fadingEdge.visibility = View.INVISIBLE
                }
            }
            addView(expandView, contentsIndex + 2)

            viewsAttached = true
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        maxHeightLayout.removeOnLayoutChangeListener(listener)
    }

    private fun expand() {
        // Layout changes during the expand animation must not show the overlay again.
        maxHeightLayout.removeOnLayoutChangeListener(listener)

        var totalHeight = 0
        val contentLayout = maxHeightLayout.getContentLayout()
        for (i in 0..(contentLayout.childCount - 1)) {
            // The target is the largest of the children's bottoms, e.g. 120 and 300 give 300; no
            // children give 0.
            totalHeight = maxOf(totalHeight, contentLayout.getChildAt(i).bottom)
        }

        // The animation starts from the current height, so there is no jump.
        animator.setIntValues(maxHeightLayout.height, totalHeight)
        animator.start()
    }

    /**
     * Called whenever the content inside the height-constrained container changes size.  If needed, we alter
     * the visibility of the view layered over the container.
     */
    internal fun onViewChange() {
        if (!isFullContentsVisible()) {
            fadingEdge.visibility = View.VISIBLE
            expandView.visibility = View.VISIBLE
        } else {
            fadingEdge.visibility = View.INVISIBLE
            expandView.visibility = View.INVISIBLE
        }
    }

    /**
     * True IFF the [MaxHeightFrameLayout] view this class is monitoring is tall enough to include all vertical
     * data.
     */
    private fun isFullContentsVisible(): Boolean {
        val height = maxHeightLayout.bottom
        // A bottom equal to the limit counts as clipped, so the overlay is shown.
        return height < maxHeightLayout.heightLimitPx
    }
}
