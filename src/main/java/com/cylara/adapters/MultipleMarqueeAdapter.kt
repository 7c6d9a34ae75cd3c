/*
 * Pages MarqueeItem headlines in a ViewPager, inflating a text view for each page on demand and
 * removing it when the pager drops it. The inflated root view doubles as the page key, which is
 * why isViewFromObject only compares the view with that object.
 */
package com.cylara.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.cylara.R
import com.cylara.databinding.MarqueeTextItemBinding
import com.cylara.injection.AppModule
import com.cylara.model.modules.MarqueeItem

class MultipleMarqueeAdapter(private val itemsList: List<MarqueeItem>,private val itemClick: () -> Unit): PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return itemsList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val binding: MarqueeTextItemBinding
        val headerItem = itemsList[position]
        binding = MarqueeTextItemBinding.inflate(LayoutInflater.from(container.context), container, false)
        binding.itemviewText.text = headerItem.headline
        // Video items get the video accessibility label prepended, while others read the headline
        // alone. Every page calls the same itemClick, which receives no position.
        binding.itemviewText.contentDescription = (if (headerItem.video != null) { AppModule.context.getString(R.string.accessibility_label_video) } else { "" }) + headerItem.headline
        binding.root.setOnClickListener { itemClick() }
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
