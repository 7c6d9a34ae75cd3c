/*
 * A frame layout that meets the fullscreen toolbar overlay contract with no toolbar and no-op
 * inset, attach and configuration hooks; it only fades itself in and out.
 */
package com.cylara.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cylara.activities.BaseActivity

class LiveVideoOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), FullscreenToolbarOverlay {

    override val toolbarContainer: Nothing? = null

    override fun visibility(): Int = visibility

    override fun applyInset() {}

    override fun removeInset() {}

    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) {}

    override fun onNewConfiguration(newConfig: Configuration) {}

    /**
     * Made visible first so the fade-in can be seen.
     */
    override fun show() {
        visibility = View.VISIBLE
        animate().alpha(1f)
    }

    /**
     * Set to GONE only when the fade ends, so the view stays visible while it animates out.
     */
    override fun hide() {
        animate().alpha(0f).withEndAction {
            visibility = View.GONE
        }
    }
}
