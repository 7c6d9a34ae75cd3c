/*
 * Receives selections from category lists: a video together with its whole playlist and position,
 * a story with its list type and position, or a position in the search, saved or history list.
 */
package com.brarelia.newsappcommon.listeners;

import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;

import java.util.ArrayList;

public interface CategorySelectorListener {

	public void onPlaylistItemSelected(NewsItemSwatch newsItem,
			ArrayList<VideoNewsItem> fullPlaylist, int selectedPosition);
	public void onStoryItemSelected(NewsItemSwatch newsItem,
			int listType, int selectedPosition);
	public void onSearchItemSelected(int position);
	public void onSavedItemSelected(int position);
	public void onHistroyItemSelected(int position);
}
