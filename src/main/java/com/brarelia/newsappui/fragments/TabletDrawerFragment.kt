/*
 * Shows a navigation drawer as a list in which each entry of sections owns one group in the
 * collector, at the same index. On resume every section reloads its feeds from the model store,
 * and a section-changed event reloads only the sections whose feed type or playlist type matches
 * the changed feed. Feeds with no stories are dropped before they become drawer items. Items check
 * selectedId when asked, so setSelected only needs to redraw. A click goes to onItemClick, which
 * opens that feed's front unless a subclass overrides it.
 */
package com.brarelia.newsappui.fragments

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.ComponentAdapter
import com.brarelia.newsappui.adapters.component.ComponentItem
import com.brarelia.newsappui.adapters.component.feedComponentItem
import com.brarelia.newsappui.adapters.core.GroupedListCollector

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

open class TabletDrawerFragment: NBCFragment() {
    private val sections = ArrayList<Section>()
    /**
     * Group indices here match positions in sections, and the adapter reads its rows from this
     * collector.
     */
    protected val collector = GroupedListCollector<ComponentItem>()
    private val adapter = ComponentAdapter(collector)
    var selectedId = ""
        private set

    open override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): RecyclerView {
        val list = RecyclerView(inflater.context)
        list.setBackgroundColor(ContextCompat.getColor(inflater.context, R.color.navmenu_background))
        list.setVerticalScrollBarEnabled(false)
        list.setHorizontalScrollBarEnabled(false)
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as RecyclerView).adapter = adapter
        (view as RecyclerView).layoutManager = LinearLayoutManager(activity)
    }

    override fun onResume() {
        super.onResume()
        // The index i becomes the group number, so groups appear in the same order as sections.
        for ((i, section) in sections.withIndex()) {
            updateSection(section, i)
        }
    }

    /**
     * A Me section gets an empty observable, which completes without calling onNext, so its group
     * is never set here.
     */
    private fun updateSection(section: Section, group: Int) {
        (when (section) {
            is Section.Me -> Observable.empty<List<Feed>>()
            is Section.TypeSection -> modelStore.feedsByType(section.type)
            is Section.PlaylistSection -> modelStore.feedsByPlaylistType(section.type)
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(object: ReportErrorObserver<List<Feed>>("updateSection:$section") {
            // observeOn means this runs on the main thread. It replaces the whole group, so a
            // reload that returns fewer feeds also removes the stale items.
            override fun onNext(t: List<Feed>) {
                collector.setList(group, makeDrawerItems(t))
            }
        })
    }

    fun makeDrawerItems(feeds: List<Feed>): List<ComponentItem> {
        // For feeds with story counts 0, 3 and 5, only the last two become items.
        return feeds.filter { it.storyCount > 0 }.map {
            feedComponentItem(feed = it,
                    layout = R.layout.drawer_item,
                    clicked = { id -> onItemClick(id) },
                    selected = { id -> id == selectedId })
        }
    }

    open fun onItemClick(id: String) {
        getNbcActivity().showFront(id)
    }

    /**
     * A Me section never reloads here. A feed matching several sections reloads each of them.
     */
    fun onEventMainThread(event: FeedsService.Event.OnSectionChanged) {
        val feed = event.feedResult.feed
        for ((i, section) in sections.withIndex()) {
            when (section) {
                is Section.TypeSection -> if (feed.type == section.type) updateSection(section, i)
                is Section.PlaylistSection -> if (feed.playlistType == section.type) updateSection(section, i)
                else -> {}
            }
        }
    }

    fun setSelected(sectionId: String) {
        selectedId = sectionId
        // Redraws every row, because the old and new selected items can sit in any group.
        adapter.notifyDataSetChanged()
    }

    /**
     * The type of a TypeSection or PlaylistSection must be assigned before updateSection reads it,
     * or the lateinit access throws.
     */
    sealed class Section {
        class TypeSection: Section() { lateinit var type: Feed.Type }
        class PlaylistSection: Section() { lateinit var type: Feed.PlaylistType }
        class Me: Section()
    }
}
