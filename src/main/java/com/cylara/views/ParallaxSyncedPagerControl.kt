package com.cylara.views

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.max

/**
 * Keeps the watch tab's two pagers in step: the playlist tiles above ([playlistWidth] wide) and
 * the video lists below ([videoListWidth] wide), each page centred with its neighbours peeking in.
 * Dragging either pager scrolls the other by the same number of pages (so the narrower one moves
 * less: parallax), and both settle on the same page.
 */
class ParallaxSyncedPagerControl(
    private val playlistsPager: ViewPager,
    private val videoLists: ViewPager,
    private val playlistWidth: Float,
    private val videoListWidth: Float,
    private val root: View
) {
    /** The pager the user is dragging; the other one follows it. */
    private var leader: ViewPager? = null

    init {
        follow(playlistsPager, videoLists)
        follow(videoLists, playlistsPager)
    }

    private fun follow(source: ViewPager, target: ViewPager) {
        source.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) leader = source
                if (state == ViewPager.SCROLL_STATE_IDLE && leader === source) {
                    leader = null
                    if (target.currentItem != source.currentItem) target.setCurrentItem(source.currentItem, false)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (leader !== source) return
                target.scrollTo(((position + positionOffset) * pageStride(target)).toInt(), 0)
            }

            override fun onPageSelected(position: Int) {
                if (leader !== source && target.currentItem != position) target.setCurrentItem(position, true)
            }
        })
    }

    private fun pageStride(pager: ViewPager) = pager.width - pager.paddingLeft - pager.paddingRight + pager.pageMargin

    /** Centres one page of each pager in the screen's width, with room for the neighbours at the sides. */
    fun adjustPagerChildWidth() {
        centre(playlistsPager, playlistWidth)
        centre(videoLists, videoListWidth)
    }

    private fun centre(pager: ViewPager, pageWidth: Float) {
        val side = max(0, ((root.width - pageWidth) / 2).toInt())
        pager.clipToPadding = false
        pager.setPadding(side, pager.paddingTop, side, pager.paddingBottom)
    }
}
