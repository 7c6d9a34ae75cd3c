package com.cylara.adapters.component

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.cylara.adapters.core.BasicPagerCollector

/**
 * Pager adapter over [component]'s rows that wraps around: it reports a very large page count and
 * page n shows row n modulo the row count, so the pager scrolls endlessly both ways from a page in
 * the middle. Each page view is kept in [views] by page number and tagged with it; pages start at
 * [initialAlpha].
 */
class InfiniteComponentPagerAdapter(
    private val component: BasicPagerCollector<ComponentItem>,
    private val initialAlpha: Float = 1f
) : PagerAdapter() {

    /** Told about touches on a page (page number, page view). */
    fun interface ItemTouchListener {
        fun onItemTouch(position: Int, view: View, event: MotionEvent): Boolean
    }

    val views = HashMap<Int, View>()

    private var itemTouchListener: ItemTouchListener? = null

    fun setItemTouchListener(listener: ItemTouchListener?) {
        itemTouchListener = listener
    }

    override fun getCount(): Int = if (component.itemCount == 0) 0 else Int.MAX_VALUE / 2

    @SuppressLint("ClickableViewAccessibility")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = component.getItem(position % component.itemCount)
        val view = LayoutInflater.from(container.context).inflate(item.layoutResId, container, false)
        (item as? ComponentBinding)?.bind(view)
        item.components.forEach { c -> (if (c.viewId == 0) view else view.findViewById<View>(c.viewId))?.let { c.bind(it) } }
        view.tag = position
        view.alpha = initialAlpha
        view.setOnTouchListener { v, event -> itemTouchListener?.onItemTouch(position, v, event) ?: false }
        container.addView(view)
        views[position] = view
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
        views.remove(position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
