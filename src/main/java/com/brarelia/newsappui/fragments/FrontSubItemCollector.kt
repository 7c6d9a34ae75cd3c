/*
 * Works as a standard front collector that renders items with the cover news-item row layout. It
 * never shows a lede and never moves external links to the bottom, whatever the feed.
 */
package com.brarelia.newsappui.fragments

import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappui.R
import com.brarelia.newsappui.adapters.component.StandardFrontComponentizer

open class FrontSubItemCollector(storyClick: (String) -> Unit) : StandardFrontCollector(
  storyClick
) {
  override val componentizer = object : StandardFrontComponentizer(storyClick) {
    override val itemLayout = R.layout.cover_newsitem_row
  }

  override fun shouldPutExternalLinksAtBottom(feed: Feed?): Boolean {
    return false
  }

  override fun showLede(feed: Feed?): Boolean {
    return false
  }
}
