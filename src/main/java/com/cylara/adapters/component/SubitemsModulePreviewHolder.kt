/*
 * Base for module tiles whose nested subitems list can host video previews, handing all preview
 * control to a PreviewHelper. Playing first attaches the helper's scroll listener to the subitems
 * list and then asks the helper to check for a preview. Stopping runs in the reverse order.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.views.PreviewHelper

abstract class SubitemsModulePreviewHolder(@LayoutRes layoutId: Int, private val previewHelper: PreviewHelper) : ComponentItem(0L, 0L, layoutResId = layoutId), ComponentBinding, VideoPreviewBinding {

    override val isPlaying: Boolean
        get() = previewHelper.currentPlayingComponent?.isPlaying == true

    protected var itemView: View? = null

    override fun bind(view: View) { }

    override fun playPreviewIfPossible(): Boolean {
        itemView?.let { view ->
            view.findViewById<RecyclerView>(R.id.subitems)?.let {
                previewHelper.setupScrollListenerForPreview(it)
            }
        }

        // The helper's answer is returned unchanged.
        val hasPlayed = previewHelper.checkForPreview()
        return hasPlayed
    }

    override fun stopPreview() {
        previewHelper.stopPreview()

        itemView?.let { view ->
            view.findViewById<RecyclerView>(R.id.subitems)?.let {
                previewHelper.removeScrollListenerForPreview(it)
            }
        }
    }

    override fun resumePreview() { }

    override fun pausePreview() { }
}
