/*
 * Binds a videos module tile: it sets the header text, hides the inner list when there are no
 * non-null videos, installs a new VideosModuleAdapter and scrolls to the middle of its repeating
 * range. On non-large layouts it also adds a scroll listener that shrinks and dims tiles by their
 * distance from the centre, plus a LinearSnapHelper. A posted correction then scrolls by the snap
 * distance so that a tile sits centred. bind sets itemView first, because every helper finds the
 * inner list through it.
 */
package com.cylara.adapters.component

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.cylara.R
import com.cylara.injection.AppModule
import com.cylara.model.modules.VideosModule
import com.cylara.views.CenteredPreviewHelper
import com.cylara.views.setGone

class VideosModuleHolder(private val module: VideosModule) : SubitemsModulePreviewHolder(R.layout.tile_videos_module, CenteredPreviewHelper()) {

    private val isLargeLayout: Boolean = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)

    private var onScrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Twice the spacing over the tile width is the largest shrink. For example, a spacing of 8 and
     * a width of 160 give 0.1, so a tile never goes below 90% size.
     */
    private val scaleFactor: Float = AppModule.context.resources.getDimension(R.dimen.tile_videos_item_spacing) * 2 / AppModule.context.resources.getDimension(R.dimen.tile_videos_width)

    private var snapHelper: SnapHelper? = null

    override fun bind(view: View) {
        itemView = view
        view.findViewById<AppCompatTextView>(R.id.itemview_text).text = module.header
        val tiles = module.videos?.filterNotNull()
        // Hidden both when the module has no video list and when every entry was null.
        view.findViewById<RecyclerView>(R.id.subitems).setGone(tiles == null || tiles.isEmpty())
        tiles?.let {
            if(tiles.isNotEmpty()) {
                ViewCompat.setNestedScrollingEnabled(view.findViewById<RecyclerView>(R.id.subitems), false)
                // A fresh adapter is made on every bind, and a missing header falls back to an
                // empty string.
                view.findViewById<RecyclerView>(R.id.subitems).swapAdapter(VideosModuleAdapter(it, module.header ?: ""), false)
                if(!isLargeLayout) setScrollListenerAndSnapHelper()
                // Start in the middle of the endless list, aligned to its first item
                scrollAndSnapToPosition(Int.MAX_VALUE / tiles.size / 2 * tiles.size, snapHelper)
            }
        }
    }

    private fun setScrollListenerAndSnapHelper() {
        // Removes the listener from the previous bind so that rebinding does not stack scroll
        // listeners.
        onScrollListener?.let { itemView?.findViewById<RecyclerView>(R.id.subitems)?.removeOnScrollListener(it) }
        onScrollListener = object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerview: RecyclerView, dx: Int, dy: Int) {
                recyclerview.children.forEach {
                    val halfOfItemX = it.width / 2
                    val x = it.x + halfOfItemX
                    val itemDistanceFromCenter = Math.abs(x - recyclerview.width / 2)
                    val percentageOfItemExposed = itemDistanceFromCenter / it.width
                    // Scaling grows with the offset measured in tile widths and is capped. With
                    // width 200 and scaleFactor 0.1, an offset of 100 gives scale 0.95, and an
                    // offset of 200 or more gives 0.9.
                    val scaleOffset = Math.min(percentageOfItemExposed * scaleFactor, scaleFactor)
                    it.animate().scaleX(1 - scaleOffset)
                    it.animate().scaleY(1 - scaleOffset)
                    // A tile is fully opaque only when its left edge lies within one tile width
                    // left of centre, meaning it spans the centre line; all other tiles drop to
                    // 0.6.
                    val alpha = if(it.x < recyclerview.width/2 && it.x >= recyclerview.width/2 - it.width) 1f else 0.6f
                    it.animate().alpha(alpha)
                }
                super.onScrolled(recyclerview, dx, dy)
            }
        }
        itemView?.findViewById<RecyclerView>(R.id.subitems)?.addOnScrollListener(onScrollListener!!)
        // Cleared first because attachToRecyclerView throws if an OnFlingListener is already set.
        itemView?.findViewById<RecyclerView>(R.id.subitems)?.onFlingListener = null
        snapHelper = LinearSnapHelper()
        snapHelper?.attachToRecyclerView(itemView?.findViewById(R.id.subitems))
    }

    /**
     * Jumps to the position straight away; the snap adjustment runs only when a snap helper exists
     * and the target view was laid out.
     */
    private fun scrollAndSnapToPosition(position: Int, snapHelper: SnapHelper?) {
        val layoutManager = itemView?.findViewById<RecyclerView>(R.id.subitems)?.layoutManager ?: return
        layoutManager.scrollToPosition(position)

        snapHelper?.let {
            // Posted so that it runs after layout has placed the view at the target position. Only
            // the horizontal snap distance is applied.
            itemView?.findViewById<RecyclerView>(R.id.subitems)?.post {
                val largeItem = layoutManager.findViewByPosition(position)
                val snapDistance = largeItem?.let { largeItem -> snapHelper.calculateDistanceToFinalSnap(layoutManager, largeItem) } ?: return@post
                val distance = snapDistance[0]
                if(distance != 0) itemView?.findViewById<RecyclerView>(R.id.subitems)?.scrollBy(distance, 0)
            }
        }
    }
}
