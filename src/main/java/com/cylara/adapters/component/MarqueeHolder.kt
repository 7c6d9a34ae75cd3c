/*
 * Shows a marquee banner in one of two layouts, chosen by item count. Exactly one item uses the
 * single layout with a tappable headline; any other count uses a pager with page dots. The layout
 * id given to `ComponentItem` and the `type` field apply the same `size == 1` test, so the view
 * handed to `bind` always matches the binding class `bindData` uses. Taps and close clicks are
 * posted to the event bus. The close event carries the marquee's index in the component list and
 * that list for the subscriber that removes the marquee.
 */
package com.cylara.adapters.component

import android.view.View
import com.cylara.R
import com.cylara.adapters.MultipleMarqueeAdapter
import com.cylara.databinding.MarqueeMultipleBinding
import com.cylara.databinding.MarqueeSingleBinding
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.logAndGetFeatureValue
import com.cylara.model.modules.Marquee
import com.cylara.model.modules.MarqueeItem
import com.cylara.utils.adjustViewForScreenCutout
import com.cylara.utils.setPaddingTop

class MarqueeHolder(
    private val marquee: Marquee,
    private val hasCutout: Boolean,
    private val moduleComponents: ArrayList<ComponentItem>,
    private val moduleIndex: Int
) : ComponentItem(
    marquee.items?.hashCode()?.toLong() ?: 0L,
    0L,
    if (marquee.items?.size == 1) R.layout.marquee_single else R.layout.marquee_multiple,
), ComponentBinding {

    /**
     * This must stay in step with the layout choice above, or `bindData` would bind the wrong
     * layout class.
     */
    private val type: MarqueeType = if (marquee.items?.size == 1) MarqueeType.SINGLE else MarqueeType.MULTIPLE

    override fun bind(view: View) {
        // Applies only to layouts that are not large. With the shorts tab feature on, the top
        // padding is set to zero; otherwise the cutout adjustment runs only when `hasCutout` is
        // true.
        if (!AppModule.resources.getBoolean(R.bool.isLargeLayout)) if (ConfigManager.logAndGetFeatureValue(Features.shortsTab) as Boolean) {
            view.setPaddingTop(0)
        } else if (hasCutout) view.adjustViewForScreenCutout(true)
        bindData(view)
    }

    private fun bindData(view: View) {
        when (type) {
            MarqueeType.SINGLE -> {
                val binding = MarqueeSingleBinding.bind(view)

                marquee.items?.firstOrNull()?.let { contentItem ->
                    binding.marqueeTextItem.itemviewText.text = contentItem.headline
                    // Video items get the video label in front of the headline; other items get an
                    // empty prefix.
                    binding.marqueeTextItem.itemviewText.contentDescription = (if (contentItem.video != null) AppModule.context.getString(R.string.accessibility_label_video) else "") + contentItem.headline
                    binding.root.setOnClickListener {
                        AppModule.eventBus.post(BaseFrontFragment.MarqueeItemEvent(contentItem))
                    }
                }
                binding.close.root.setOnClickListener { closeMarquee() }
            }
            MarqueeType.MULTIPLE -> {
                val binding = MarqueeMultipleBinding.bind(view)
                // Nulls are dropped so pager positions index straight into this list.
                val items: List<MarqueeItem>? = marquee.items?.filterNotNull()
                val adapter = items?.let { marqueeItems ->
                    MultipleMarqueeAdapter(marqueeItems) {
                        // get the currently selected item in the viewpager
                        val item = marqueeItems[binding.itemviewGalleryPager.currentItem]
                        AppModule.eventBus.post(BaseFrontFragment.MarqueeItemEvent(item))
                    }
                }
                binding.itemviewGalleryPager.adapter = adapter
                // Page dots are hidden when there are fewer than two pages, for example two items
                // where one is null.
                binding.pageDots.visibility = if (adapter!!.count < 2) View.GONE else View.VISIBLE
                binding.pageDots.setupWithViewPager(binding.itemviewGalleryPager, true)

                binding.close.root.setOnClickListener { closeMarquee() }
                // The page count is placed into the accessibility label.
                binding.root.contentDescription = AppModule.context.getString(R.string.accessibility_label_multiple_marquee_module, adapter.count)
            }
        }
    }

    private fun closeMarquee() {
        // Nothing is posted when the marquee has no id.
        marquee.id?.let { AppModule.eventBus.post(BaseFrontFragment.MarqueeCloseEvent(it, moduleIndex, moduleComponents)) }
    }

    enum class MarqueeType {
        SINGLE, MULTIPLE
    }
}
