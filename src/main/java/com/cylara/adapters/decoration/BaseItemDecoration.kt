/*
 * Computes the vertical gap above and below each module of a component list. For every child,
 * RecyclerView calls getItemOffsets, which finds the module type of the item and of the item
 * before it from their holder classes. On the first call it loads the pixel sizes from resources
 * into shared Rects, then asks the subclass hooks for the top and bottom values. Subclasses read
 * defaultOffset and offsets only from inside those hooks, which run after the load.
 */
package com.cylara.adapters.decoration

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.adapters.component.BannerHolder
import com.cylara.adapters.component.ComponentAdapter
import com.cylara.adapters.component.ComponentItem
import com.cylara.adapters.component.HeroHolder
import com.cylara.adapters.component.MarqueeHolder
import com.cylara.adapters.component.WebHolder

/**
 * Space between the modules of a front: each module type has its top and bottom offset (px), the
 * others the default module spacing; subclasses choose which applies where.
 */
abstract class BaseItemDecoration : RecyclerView.ItemDecoration() {

    /**
     * DEFAULT covers any item that is none of the four holder types checked in moduleType.
     */
    enum class ModuleType { MARQUEE, BANNER, WEB, HERO, DEFAULT }

    protected val defaultOffset = Rect()
    /**
     * An empty map means the offsets are not loaded yet; WEB and DEFAULT never get an entry here.
     */
    protected val offsets = HashMap<ModuleType, Rect>()

    /**
     * previousType is null for position 0, and inThirdRow is true only for adapter position 2.
     */
    abstract fun getBottomOffset(type: ModuleType?, previousType: ModuleType?, inThirdRow: Boolean): Int

    /**
     * inSecondRow is true only for adapter position 1.
     */
    abstract fun getTopOffset(type: ModuleType?, inSecondRow: Boolean): Int

    private fun loadOffsets(res: Resources) {
        val spacing = res.getDimensionPixelSize(R.dimen.modules_spacing)
        defaultOffset.set(0, spacing, 0, spacing)
        // Marquee modules get an empty Rect, so they have zero space above and below.
        offsets[ModuleType.MARQUEE] = Rect()
        offsets[ModuleType.BANNER] = Rect(0, res.getDimensionPixelSize(R.dimen.banner_spacing_top), 0, res.getDimensionPixelSize(R.dimen.banner_spacing_bottom))
        // A hero takes its top from the first-module spacing and its bottom from the shared module
        // spacing.
        offsets[ModuleType.HERO] = Rect(0, res.getDimensionPixelSize(R.dimen.hero_first_module_spacing), 0, spacing)
    }

    /**
     * The first matching check wins, so an item that matches several holder types is classed by
     * the earliest one in this order.
     */
    protected fun moduleType(item: ComponentItem?): ModuleType? = when (item) {
        null -> null
        is MarqueeHolder -> ModuleType.MARQUEE
        is BannerHolder -> ModuleType.BANNER
        is WebHolder -> ModuleType.WEB
        is HeroHolder -> ModuleType.HERO
        else -> ModuleType.DEFAULT
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // If the adapter is not a ComponentAdapter, outRect is left untouched.
        val adapter = parent.adapter as? ComponentAdapter ?: return
        // A view with no adapter position, for example one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        // Loading needs a Resources object, and the first view passed in is where one is
        // available; the empty map works as the not-loaded flag.
        if (offsets.isEmpty()) loadOffsets(view.resources)
        val type = moduleType(adapter.getItem(position))
        val previousType = if (position > 0) moduleType(adapter.getItem(position - 1)) else null
        outRect.top = getTopOffset(type, position == 1)
        // At position 2, inThirdRow is true and previousType is the type of the item at position
        // 1.
        outRect.bottom = getBottomOffset(type, previousType, position == 2)
    }
}
