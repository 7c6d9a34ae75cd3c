/*
 * Binds a videos module: a branded header, whose description and the video count make up the
 * root's accessibility label, and a horizontal list of the non-null videos. When the isLargeLayout
 * resource is false, the list also snaps to items and, on every scroll, shrinks and fades each
 * child by its distance from the centre. scaleFactor, read from dimension resources when the
 * holder is built, sets the largest shrink.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.cylara.R
import com.cylara.application.NBCApplication
import com.cylara.databinding.TileVideosModuleBinding
import com.cylara.model.modules.VideosModule
import com.cylara.model.structures.Video
import com.cylara.views.setGone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.math.abs

class VideosHolder(
    private val module: VideosModule,
    private val accentColor: String?
) : ComponentItem(0L, 0L, R.layout.tile_videos_module), ComponentBinding, KoinComponent {

    private lateinit var binding: TileVideosModuleBinding
    private val nbcApplication: NBCApplication by inject()
    /**
     * For each visible child, value is the distance of its centre from the list's centre measured
     * in child widths, times scaleFactor and capped at scaleFactor; the child is then scaled to 1
     * - value.
     */
    private var onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerview: RecyclerView, dx: Int, dy: Int) {
            val itemViewList: MutableList<View> = ArrayList()
            for (i in 0 until recyclerview.childCount) {
                itemViewList.add(recyclerview.getChildAt(i))
            }
            for (child in itemViewList) {
                // Example: spacing 8 and width 160 give a scaleFactor of 0.1; a child centred 80
                // px off gives 80 / 160 * 0.1 = 0.05, so scale 0.95, and a child 400 px off is
                // capped at 0.1, so scale 0.9.
                val value = Math.min(
                    abs(child.x + child.width / 2 - recyclerview.width / 2) / child.width * scaleFactor,
                    scaleFactor
                )
                child.animate().scaleX(1 - value)
                child.animate().scaleY(1 - value)
                // Full opacity only when the child's left edge lies less than one child width to
                // the left of the centre, which is roughly when it covers the centre; every other
                // child gets 0.6.
                child.animate()
                    .alpha(if (child.x >= recyclerview.width / 2 - child.width && child.x < recyclerview.width / 2) 1f else 0.6f)
            }
            super.onScrolled(recyclerview, dx, dy)
        }
    }

    private var snapHelper: SnapHelper = LinearSnapHelper()

    private val isLargeLayout: Boolean = nbcApplication.resources.getBoolean(R.bool.isLargeLayout)
    private val scaleFactor = 2 * nbcApplication.resources.getDimension(R.dimen.tile_videos_item_spacing) / nbcApplication.resources.getDimension(R.dimen.tile_videos_width)
    private val headerBinder: BrandingHeaderBinder = BrandingHeaderBinder()

    override fun bind(view: View) {
        binding = TileVideosModuleBinding.bind(view)
        val accessibilityValue: String? =
            headerBinder.bindAndReturnHeaderDescription(
                binding.tileHorizontalList.header.itemviewText,
                module.header,
                binding.tileHorizontalList.header.logo,
                module.brandingData,
                binding.tileHorizontalList.header.decoration.primaryLine,
                accentColor
            )
        val videos = module.videos
        val size = videos?.size ?: 0
        this.binding.root.contentDescription =
            nbcApplication.getString(R.string.accessibility_label_videos_module, accessibilityValue ?: "", size)
        val videoItems: List<Video>? = module.videos?.filterNotNull()
        binding.tileHorizontalList.subitems.setGone(videoItems.isNullOrEmpty())

        if (!videoItems.isNullOrEmpty()) {
            binding.tileHorizontalList.subitems.let {
                ViewCompat.setNestedScrollingEnabled(it, false)
                it.swapAdapter(VideosAdapter(videoItems, module.header?:""), false)
                if (!isLargeLayout)
                    setScrollListenerAndSnapHelper()
            }
        }
    }

    private fun setScrollListenerAndSnapHelper(){
        binding.tileHorizontalList.subitems.let {
            // Clearing the listeners first stops a re-bind from adding a second copy of the same
            // listener.
            it.clearOnScrollListeners()
            it.addOnScrollListener(onScrollListener)
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
            // OnFlingListener, so it is cleared before attaching.
            it.onFlingListener = null
            snapHelper.attachToRecyclerView(it)
        }
    }
}
