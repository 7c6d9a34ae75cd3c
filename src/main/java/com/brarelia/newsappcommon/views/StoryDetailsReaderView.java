/*
 * Declares what a story reader view offers its host: loading a collection of story swatches,
 * selecting a page and reporting the selected position and story, and showing, hiding or
 * hiding-state tracking of story components. It also covers snapped-position notices and pause,
 * resume and destroy hooks.
 */
package com.brarelia.newsappcommon.views;

import android.view.Menu;
import android.view.View;

import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

import java.util.Collection;

public interface StoryDetailsReaderView {
	public void setStories(Collection<NewsItemSwatch> story);

	public void setMenu(Menu itemMenu);

	public void setSelected(int pagePos);

	public View getRootView();

	public void notifySnappedPosition();

	public void showStoryComponents();

	public void hideStoryComponents(boolean finished);

	public void setParams();

	public void setVisibilityOnViews(int visibility);

	void onDestroy();

	void onResume();

	void onPause();

	public boolean isHidden();

	void setHidden(boolean isHidden);

	int getSelectedPosition();

	public NewsItem getSelectedStory();
}
