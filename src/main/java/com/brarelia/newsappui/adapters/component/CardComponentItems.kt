/*
 * Factory functions that assemble ComponentItems for image, video, tweet and YouTube cards from
 * the components each layout binds. The item id is the hash code of the string id widened to Long.
 * Click handlers go on view id 0, the item's root view.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View
import com.brarelia.newsappui.R

public fun cardImageItem(
	id: String,
	order: Int,
	imageCaption: CharSequence,
	imageUrl: String?,
	placeholder: Int,
	layout: Int,
	slideshowSize: CharSequence = "",
	clicked: (view: View) -> Unit
): ComponentItem {
	// Caption, image, slideshow-size text and the click action are bound in that order within the
	// given layout.
	return ComponentItem(
		id.hashCode().toLong(),
		order.toLong(),
		layout,
		listOf(
			TextComponent(imageCaption),
			ImageComponent(imageUrl, placeholder),
			TextComponent(slideshowSize, true, R.id.itemview_slideshowsize),
			ClickActionComponent(0, clicked)
		)
	)
}

public fun cardVideoItem(
	id: String,
	order: Int,
	videoTitle: String?,
	videoDuration: String,
	imageUrl: String?,
	placeholder: Int,
	layout: Int,
	clicked: (view: View) -> Unit
): ComponentItem {
	return ComponentItem(
		id.hashCode().toLong(),
		order.toLong(),
		layout,
		listOf(
			TextComponent(videoTitle),
			TextComponent(videoDuration, true, R.id.itemview_videoduration),
			ImageComponent(imageUrl, placeholder),
			ClickActionComponent(0, clicked)
		)
	)
}

/**
 * Tweet and YouTube cards take no order argument and always use order 0.
 */
public fun cardTweetItem(id: String, tweetId: Long, layoutId: Int): ComponentItem {
	return ComponentItem(
		id.hashCode().toLong(),
		0L,
		layoutId,
		TweetComponent(tweetId = tweetId)
	)
}

public fun cardYoutubeItem(
	id: String,
	youtubeVideoId: String,
	layoutId: Int,
	clicked: (view: View) -> Unit
): ComponentItem {
	// A drawable overlay is placed over the YouTube thumbnail, and taps are sent to the caller's
	// handler.
	return ComponentItem(
		id.hashCode().toLong(),
		0L,
		layoutId,
		listOf(
			YouTubeComponent(youtubeVideoId = youtubeVideoId),
			DrawableComponent(R.drawable.cover_video_button_overlay, R.id.itemview_icon_overlay),
			ClickActionComponent(0, clicked)
		)
	)
}
