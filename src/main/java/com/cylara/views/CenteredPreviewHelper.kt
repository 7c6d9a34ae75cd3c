/*
 * Picks the list item under the RecyclerView's centre point and asks the inherited
 * findAndPlayVideoComponent to play its video.
 */
package com.cylara.views

import com.cylara.adapters.core.BasicAdapter

class CenteredPreviewHelper : PreviewHelper() {

    override fun checkForPreview(): Boolean {
        recyclerView?.let {
            // For a 1080 by 1920 list this probes (540, 960). A missing list, no child at that
            // point or an adapter that is not a BasicAdapter gives false.
            val x = (it.width / 2).toFloat()
            val y = (it.height / 2).toFloat()
            val centeredView = it.findChildViewUnder(x, y)
            if (centeredView != null) {
                val position = it.getChildAdapterPosition(centeredView)
                val adapter = it.adapter as? BasicAdapter<*, *>
                return (adapter != null) && findAndPlayVideoComponent(position, adapter)
            }
        }
        return false
    }
}
