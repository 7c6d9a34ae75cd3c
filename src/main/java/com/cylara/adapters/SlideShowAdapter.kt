package com.cylara.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.cylara.R
import com.cylara.adapters.component.ComponentBinding
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.core.BasicPagerCollector

/**
 * The pages of a photo slideshow (its title page, then one page per photo), built from
 * [collector]'s rows. Each page view is tagged with its position (the activity finds the current
 * page by it); the photos' texts are shown or hidden together with the screen's toolbar
 * ([setShowText]).
 */
class SlideShowAdapter(
    private val collector: BasicPagerCollector<ComponentItem>,
    private var showText: Boolean
) : PagerAdapter() {

    private val pages = HashMap<Int, View>()

    fun setShowText(showText: Boolean) {
        this.showText = showText
        pages.values.forEach { applyShowText(it) }
    }

    private fun applyShowText(page: View) {
        page.findViewById<View>(R.id.slideshow_header)?.visibility = if (showText) View.VISIBLE else View.GONE
    }

    override fun getCount(): Int = collector.itemCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = collector.getItem(position)
        val view = LayoutInflater.from(container.context).inflate(item.layoutResId, container, false)
        (item as? ComponentBinding)?.bind(view)
        item.components.forEach { c -> (if (c.viewId == 0) view else view.findViewById<View>(c.viewId))?.let { c.bind(it) } }
        view.tag = position
        applyShowText(view)
        container.addView(view)
        pages[position] = view
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        pages.remove(position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
