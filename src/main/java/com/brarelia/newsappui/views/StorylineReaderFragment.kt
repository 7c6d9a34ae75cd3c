/*
 * Section reader that keeps SectionReaderFragment's story query and uses a StorylinePagerAdapter,
 * which also receives the section id. The first time the fragment resumes, it shows a short hint
 * toast. The toast is centred at the bottom and built from a padded TextView on a light grey
 * background.
 */
package com.brarelia.newsappui.views

import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.LifecyclePagerAdapter
import com.brarelia.newsappui.adapters.StorylinePagerAdapter

class StorylineReaderFragment : SectionReaderFragment {

    /**
     * Kept only as a field of this instance, so the hint shows once per fragment instance; a newly
     * created fragment shows it again.
     */
    private var hintShown: Boolean = false

    /**
     * Subclasses should have a no-arg constructor.
     */
    constructor() : super()

    constructor(sectionId: String, storyId: String, startTitle: String?) : super(sectionId, storyId, startTitle)

    override fun getAdapter(items: List<NewsItem>): LifecyclePagerAdapter<NewsItem, *> {
        return StorylinePagerAdapter(sectionId, items)
    }

    override fun onResume() {
        super.onResume()
        // Set before showing, so later resumes of the same instance skip the toast.
        if (!hintShown) {
            hintShown = true
            val toast = Toast(activity)
            val view = TextView(activity)
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lighterGray))
            view.text = getString(R.string.continuing_coverage_hint)
            val padding = view.resources.getDimensionPixelSize(R.dimen.spacing_large)
            view.setPadding(padding, padding, padding, padding)
            toast.view = view
            toast.duration = Toast.LENGTH_SHORT
            toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            toast.show()
        }
    }
}
