/*
 * Declares a factory for cover tiles built from a news item and its list position, with two
 * overloads that set the tile's look either by two color resource ids or by a TileView size. Both
 * take the selection listener and a Thumbnail for the image.
 */
package com.brarelia.newsappcommon.interfaces;

import android.view.View;

import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.CoverTileView;
import com.brarelia.newsappcommon.views.TileView;

public interface ICoverTileViewFactory {

	CoverTileView createCoverTileView(View parentView, NewsItemSwatch newsItem,
									  int listType, int position, CategorySelectorListener parentListener,
									  int colorResourceId, int colorAccentId, Thumbnail thumbnail);

	CoverTileView createCoverTileView(View parentView, NewsItemSwatch newsItem,
									  int listType, int position, CategorySelectorListener parentListener,
									  TileView.TileSize tileSize, Thumbnail thumbnail);

}
