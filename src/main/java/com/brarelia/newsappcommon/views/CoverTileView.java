/*
 * Tile that shows one news item in a cover grid and turns a tap into a selection callback. The
 * click handler is fixed at construction from the tile's position and section id, but it reads the
 * current item and the saved, history and search flags only at tap time, so setNewsItem and the
 * setters change what a later tap reports. setup shows the content view and showEmptyTile swaps it
 * for the empty view; themeTileDark recolours the tile with colours resolved once in the
 * constructors.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.view.View;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

public class CoverTileView extends TileView {

	private boolean isSaved;
	private boolean isHistory;
	private boolean isSearch;
	private View empty;
	private View nonEmpty;

	/**
	 * Receives every tap; it is never null-checked, so a null listener fails on the first tap.
	 */
	private final CategorySelectorListener categorySelectorListener;
	private final int blackTransparentColor;
	private final int blackColor ;
	private final int whiteColor ;

	/**
	 * Both constructors differ only in the superclass call: this one passes image dimensions it
	 * does not use itself, the other passes a TileSize.
	 */
	public CoverTileView(View view, NewsItemSwatch newsItemSwatch, int position, 
			final int sectionId,
			CategorySelectorListener categorySelectorListener, 
			int imageWidth, int imageHeight, Thumbnail thumbnail) {
		
		super(view, newsItemSwatch, thumbnail);
		this.categorySelectorListener = categorySelectorListener;
		setupCellClick(position, sectionId);

		findViews();
		blackTransparentColor =NBCApplication.getInstance().getResources().getColor(R.color.black_50);
		blackColor = NBCApplication.getInstance().getResources().getColor(android.R.color.black);
		whiteColor = NBCApplication.getInstance().getResources().getColor(android.R.color.white);

	}

	public CoverTileView(View view, NewsItemSwatch newsItemSwatch, int position, 
			final int sectionId, CategorySelectorListener categorySelectorListener, TileSize size,
				 Thumbnail thumbnail) {
		super(view, newsItemSwatch, thumbnail, size);
		this.categorySelectorListener = categorySelectorListener;
		setupCellClick(position, sectionId);

		findViews();
		blackTransparentColor =NBCApplication.getInstance().getResources().getColor(R.color.black_50);
		blackColor = NBCApplication.getInstance().getResources().getColor(android.R.color.black);
		whiteColor = NBCApplication.getInstance().getResources().getColor(android.R.color.white);

	}

	/**
	 * The click handler reads this field at tap time, so a recycled tile reports its newest item.
	 */
	public void setNewsItem(NewsItemSwatch newsItemSwatch) {
		this.newsItemSwatch = newsItemSwatch;

	}

	/**
	 * Turns a reused tile into a placeholder: shows the empty view, removes that view's click
	 * listener, hides the content and clears the thumbnail image.
	 */
	public void showEmptyTile() {
		if (empty != null) {
			empty.setVisibility(View.VISIBLE);
			empty.setOnClickListener(null);
		}
		if (nonEmpty != null) {
			nonEmpty.setVisibility(View.GONE);
		}

		if ( thumbnail != null) { 
			thumbnail.clear();
		}

	}

	public void setIsSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}

	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	public void setIsSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public void themeTileDark() {
		// The loading colour is set first, so images that load after this call use the dark
		// placeholder.
		this.loadingResId =  R.color.darkerGray222222;
		getView().setBackgroundColor(blackColor);
		if (bigText != null) {
			bigText.setBackgroundColor(blackColor);
			bigText.setTextColor(whiteColor);
		}
		if (title != null) {
			title.setBackgroundColor(blackTransparentColor);
			title.setTextColor(whiteColor);
		}

	}

	private void setupCellClick(final int position, final int sectionId) {		
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// section id 0 marks tiles shown in the saved, history or search lists
				if (sectionId != 0) {
					categorySelectorListener.onStoryItemSelected(newsItemSwatch, position, sectionId);

				} else if (isSaved) {
					categorySelectorListener.onSavedItemSelected(position);
					EventTracker.trackEventOpenFromSaved();
 
				} else if (isHistory) {
					// Each list tap also records a matching analytics event after the listener
					// call.
					categorySelectorListener.onHistroyItemSelected(position);
					EventTracker.trackEventOpenFromHistory();
				} else if (isSearch) {
					categorySelectorListener.onSearchItemSelected(position);
					EventTracker.trackEventOpenFromSearch();
				}

			}
		});
	}
	
 

	@SuppressLint("DefaultLocale")
	public  void setup( String section, 
			int rectangleSectionTopImagePercent, int tileImagePixelHeight) {
		
		// The image height must be set before super.setup(true) lays out the tile; the section
		// name is upper-cased with the default locale, and the content view is shown in place of
		// the empty one.
		setImageheight(rectangleSectionTopImagePercent, tileImagePixelHeight);
		super.setup(true);
		if (sectionName != null && section != null) {
			sectionName.setText(section.toUpperCase());
		}
		if (empty != null) {
			empty.setVisibility(View.GONE);
		}

		if (nonEmpty != null) {
			nonEmpty.setVisibility(View.VISIBLE);
		}
	}


	private void findViews() {

		empty = view.findViewById(R.id.empty);
		nonEmpty = view.findViewById(R.id.nonEmpty);
	}

}
