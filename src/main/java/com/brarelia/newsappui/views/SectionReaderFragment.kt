/*
 * Shows the stories of one section in a pager, starting from a given story. The section id is kept
 * in the fragment arguments. The story query asks the model store for the section's stories,
 * including the starting one, with Unknown and Promo passed as the excluded types.
 */
package com.brarelia.newsappui.views

import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.StoryViewPagerAdapter
import rx.Observable

open class SectionReaderFragment : StoryReaderFragment {

    private val ARGS_SECTION_ID = "sectionId"

    private val excludedSet = setOf(NewsItem.Type.Unknown, NewsItem.Type.Promo)

    var sectionId: String
        get() = arguments!!.getString(ARGS_SECTION_ID)
        private set(sectionId) {
            arguments!!.putString(ARGS_SECTION_ID, sectionId)
        }

    override fun getPrimarySectionId(): String? = sectionId

    /**
     * Subclasses should have a no-arg constructor.
     */
    constructor() : super()

    constructor(sectionId: String, storyId: String, startTitle: String?) : super(storyId, startTitle) {
        this.sectionId = sectionId
    }

    protected override fun getStoryQuery(): Observable<List<NewsItem>> =
            modelStore.storiesForSectionIdIncludingStory(arguments!!.getString(ARGS_SECTION_ID), storyId, excludedSet)
                .map{ items -> items.filter{ it.linkOut == null || it.isBreaking } }

    override fun getAdapter(items: List<NewsItem>): LifecyclePagerAdapter<NewsItem, *> {
        return StoryViewPagerAdapter(items)
    }
}
