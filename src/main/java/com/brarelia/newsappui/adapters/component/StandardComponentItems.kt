/*
 * Turns Feed and NewsItem data into ComponentItem rows, each built from a numeric id, an order
 * value, a layout resource and a list of components that bind text, images, clicks, selection or a
 * nested list. Every id is the hash of a string id converted to Long, so two different string ids
 * can collide. Click lambdas pass back the string id, not the Feed or NewsItem object.
 */
package com.brarelia.newsappui.adapters.component

import android.support.v7.widget.RecyclerView
import android.view.View
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import java.util.Locale

/**
 * The visible title is parentTitle when that is non-null; the feed's own title is used only as the
 * fallback.
 */
fun feedComponentItem(
    feed: Feed, layout: Int, clicked: (String) -> Unit = {}, selected: (String) -> Boolean = { false }
): ComponentItem {
    // toplevel title
    return ComponentItem(
        feed.id.hashCode().toLong(),
        feed.feedOrder.toLong(),
        layout,
        listOf(
            TextComponent(feed.parentTitle ?: feed.title),
            ImageComponent(feed.imageUrl, R.drawable.image_placeholder_primary),
            ClickActionComponent { clicked(feed.id) },
            SelectionComponent { selected(feed.id) }
        )
    )
}

fun multiFrontComponentItem(
    feed: Feed,
    subitemAdapter: RecyclerView.Adapter<*>,
    layoutManagerConfig: (RecyclerView.LayoutManager) -> Unit,
    layout: Int,
    clicked: (String) -> Unit = {},
    isAllShown: Boolean
): ComponentItem {
    // Locale.US keeps the uppercasing independent of the device locale; a null title stays null.
    val title = feed.title?.uppercase(Locale.US)
    // The text is empty when everything is already shown or there is no title, and hideIfEmpty
    // then hides more_view. The text uses the title as stored, not the uppercased one.
    val moreOnText = if (isAllShown || feed.title == null) "" else "MORE ON ${feed.title}"
    // Both the more view and the title text call clicked with the same feed id.
    return ComponentItem(
        feed.id.hashCode().toLong(),
        feed.feedOrder.toLong(),
        layout,
        mutableListOf(
            TextComponent(title),
            TextComponent(moreOnText, hideIfEmpty = true, viewId = R.id.more_view),
            SublistComponent(subitemAdapter, layoutManagerConfig),
            ClickActionComponent(R.id.more_view) { clicked(feed.id) },
            ClickActionComponent(R.id.itemview_text) { clicked(feed.id) }
        )
    )
}

fun basicImageItem(
    id: String,
    order: Int,
    imageUrl: String?,
    placeholder: Int,
    layout: Int,
    clicked: (String) -> Unit
): ComponentItem {
    return ComponentItem(
        id.hashCode().toLong(),
        order.toLong(),
        layout,
        listOf(
            ImageComponent(
                imageUrl,
                placeholder
            ),
            ClickActionComponent {
                clicked(id)
            }
        )
    )
}

/**
 * Returns bare components for callers that build their own ComponentItem.
 */
fun newsItemViewComponents(newsItem: NewsItem): List<Component<out View>> {
    return listOf(
        TextComponent(newsItem.title),
        ImageComponent(newsItem.coverArtUrl)
    )
}

fun tickerNewsItemComponentItem(
    newsItem: NewsItem,
    layout: Int,
    clicked: (String) -> Unit
): ComponentItem {
    // Order is the published time in milliseconds; an item with no published date gets order 0.
    return ComponentItem(
        newsItem.id.hashCode().toLong(),
        newsItem.published?.time ?: 0,
        layout,
        listOf(TextComponent("${newsItem.title}  \u2022"), ClickActionComponent { clicked(newsItem.id) })
    )
}
