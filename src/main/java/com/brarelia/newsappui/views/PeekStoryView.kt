/*
 * Shows one story as the content of a vertical peek view, with the previous and next stories of
 * its storyline as the top and bottom peeks. The list starts with the given item. On the first
 * resume whose story isn't loaded, the section's other stories are fetched and appended, and the
 * peeks are rebuilt. The resumed and visible fields mirror the lifecycle, so content built later
 * starts in the same state.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View

import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.rx.LogAndReturnNull
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.component.ComponentBinder
import com.brarelia.newsappui.adapters.component.ImageComponent
import com.brarelia.newsappui.adapters.component.TextComponent
import com.brarelia.newsappui.injection.D

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import kotlin.math.max
import kotlin.math.min

class PeekStoryView(
        context: Context,
        private val sectionId: String,
        private val newsItem: NewsItem,
        @LayoutRes peekLayout: Int)
    : VerticalPeekView(context), LifecyclePagerAdapter.Item {

    private val modelStore = D.I().nbcModelStore
    private val eventTracker = D.I().eventTracker
    /**
     * Each holder is inflated once and rebound whenever a new peek manager is made for its side.
     */
    private val topPeekViewHolder: ComponentBinder
    private val bottomPeekViewHolder: ComponentBinder
    private var resumed = false
    private var visible = false
    private var storylineSubscription: Subscription? = null
    /**
     * Index 0 is always the item the view was built for; entries are only ever appended.
     */
    private val storylineItems = mutableListOf(newsItem)
    private var contentIndex = 0

    private val storyView get() = contentManager as? StoryView

    init {
        topPeekViewHolder = ComponentBinder(LayoutInflater.from(context).inflate(peekLayout, this, false), 0)
        bottomPeekViewHolder = ComponentBinder(LayoutInflater.from(context).inflate(peekLayout, this, false), 0)
    }

    override fun shiftContent(direction: Int) {
        // The index is clamped to the list: with three items at index 2, a shift of +1 stays at 2,
        // and the event is still tracked for that item's storyline, or an empty string if it has
        // none.
        contentIndex = max(0, min(storylineItems.size - 1, contentIndex + direction))
        if(direction < 0) eventTracker.trackEventStorylinePrevious(storylineItems[contentIndex].storyline ?: "")
        else eventTracker.trackEventStorylineNext(storylineItems[contentIndex].storyline ?: "")
    }

    /**
     * getOrNull yields no peek before the first item or after the last one.
     */
    override fun makeTopPeekManager(): PeekManager? = peekForNewsItem(storylineItems.getOrNull(contentIndex - 1), topPeekViewHolder)

    override fun makeBottomPeekManager(): PeekManager? = peekForNewsItem(storylineItems.getOrNull(contentIndex + 1), bottomPeekViewHolder)

    /**
     * A fresh story view is built for the current item and brought to the saved resume and
     * visibility state.
     */
    override fun makeContentManager(): ContentManager = StoryViewContentManager(context, storylineItems[contentIndex]).apply {
        if (resumed) onResume()
        setVisibleHint(visible)
    }

    private fun peekForNewsItem(newsItem: NewsItem?, peekHolder: ComponentBinder): PeekManager? {
        return when (newsItem) {
            null -> null
            else -> object : PeekManager {
                override val view: View

                init {
                    peekHolder.bindComponents(listOf(TextComponent(newsItem.title), ImageComponent(newsItem.coverArtUrl)))
                    view = peekHolder.parentView
                }

                // Before snapping, the peek fades at half its fraction, so 0.6 gives alpha 0.3; a
                // peek that will snap is fully opaque.
                override fun setPeekFraction(fraction: Float, willSnap: Boolean) = view.setAlpha(if (willSnap) 1f else fraction / 2)

                override fun destroy() = peekHolder.unbind()
            }
        }
    }

    override fun setVisibleHint(isVisible: Boolean) {
        visible = isVisible
        storyView?.setVisibleHint(isVisible)
    }

    override fun onStop() {
    }

    override fun onPause() {
        resumed = false
        storyView?.onPause()
    }

    override fun onResume() {
        resumed = true

        // A loaded story just resumes; otherwise the content is rebuilt, and the section stories
        // are fetched on the first such resume only, so they are not appended again.
        when (storyView?.isLoaded) {
            true -> {
                storyView?.onResume()
            }

            else -> {
                updateContentManager()
                // Errors are logged and turned into null, which orEmpty treats as no items. The
                // current item is filtered out by id so it does not appear twice.
                if (storylineSubscription == null) storylineSubscription = modelStore.storiesForSectionid(sectionId)
                        .onErrorReturn(LogAndReturnNull("peeksForStoryline:$sectionId"))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { newsItems: List<NewsItem>? ->
                            val otherItems = newsItems.orEmpty().filter { it.id != newsItem.id }
                            if (otherItems.isNotEmpty()) {
                                storylineItems.addAll(otherItems)
                                updatePeekManagers()
                            }
                        }
            }
        }
    }

    override fun onDestroy() {
        storylineSubscription?.unsubscribe()
        storyView?.onDestroy()
    }

    private class StoryViewContentManager(context: Context, newsItem: NewsItem) : StoryView(context, newsItem), ContentManager {
        override val view = this

        /**
         * An unloaded story reports neither top nor bottom; otherwise the web scroll position is
         * compared with 0 and with its maximum.
         */
        override val isAtTop get() = isLoaded && webScrollY <= 0

        override val isAtBottom get() = isLoaded && webScrollY >= webScrollMaxY

        override fun destroy() {
            // A content manager that is destroyed pauses its story before destroying it.
            super.onPause()
            super.onDestroy()
        }

        override fun setAppearanceFraction(fraction: Float) {
            alpha = fraction
        }
    }
}
