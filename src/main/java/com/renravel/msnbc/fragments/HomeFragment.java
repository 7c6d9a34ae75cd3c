/*
 * Shows the home cover. onCreateView inflates the layout into root, which the base class reads
 * once the activity is created. loadContent builds the jagged cover view and fills it with the
 * stories of the cover section. setSwatchesForSection can later load another section, replacing
 * the swatches shown and recording that section's id.
 */
package com.renravel.msnbc.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.renravel.msnbc.R;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the content for the app home, or cover.
 */
public class HomeFragment extends CoverPagerFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		root = (ViewGroup) inflater.inflate(R.layout.cover_fragment, container, false);
		
		return root;
	}
	
	
	/**
	 * set the swatches for the given section
	 * @param sectionId     the id of the section of the swatches to set
	 */
	public void setSwatchesForSection(int sectionId) {
		
        CopyOnWriteArrayList<NewsItemSwatch> swatches = new CopyOnWriteArrayList<NewsItemSwatch>();
        Model model = new Model();
        model.addStoriesFromSectionId(swatches, sectionId);
        
        currentSectionId = sectionId;
        
        // jaggedCoverView must already exist, so this works only after setupJaggedCoverView has
        // run.
        jaggedCoverView.setSwatches(swatches, currentSectionId, true);
	}
	
	
	/**
	 * setup the jagged coverview
	 */
	private void setupJaggedCoverView() {
		
	    SwipeRefreshLayout storyRefreshWrapper = (SwipeRefreshLayout) root.findViewById(R.id.listViewRefresher);
        jaggedCoverView = new NewsAppJaggedCoverView(storyRefreshWrapper, getActivity(), false);       

        // Pushes the content below the tab bar, rounding the dimension up to whole pixels.
        root.setPadding(0, (int)Math.ceil(getResources().getDimension(R.dimen.sidemenu_tabheight)), 0, 0);
        
	    setSwatchesForSection(DataHelpers.toNewsItemId("cover"));

	}
	
	@Override
	public void loadContent() {		
	    // The cover view is built with the activity, so nothing is set up while the fragment is
	    // detached.
	    if (getActivity() != null) {         
	        setupJaggedCoverView();
	    }
	}
	
}
