/*
 * Pages a shared list of news swatches into groups for a ViewPager, with one playlist-control tile
 * per page. getCount picks the page size from orientation and layout size, stores it in
 * videosPerPage and tells the pager when it changes. getItem then slices the shared list using
 * that size. Each tile built is tracked in tileViews, so destroyItem or clearViews can unregister
 * it from events.
 */
package com.renravel.msnbc.adapters;

import android.content.res.Configuration;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.renravel.msnbc.R;
import com.renravel.msnbc.views.NewsAppPlaylistControlItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaylistControlPagerAdapter extends PagerAdapter {
	
	/**
	 * Tiles currently alive; each is added when its page is built and must be unregistered from
	 * events before it is dropped.
	 */
	private Set<NewsAppPlaylistControlItem> tileViews = new HashSet<NewsAppPlaylistControlItem>();
	private CopyOnWriteArrayList<NewsItemSwatch> swatchCache;
	/**
	 * Swatches per page; it stays zero until getCount first runs, so getItem returns empty lists
	 * before then.
	 */
	private int videosPerPage = 0;
	
	public PlaylistControlPagerAdapter(CopyOnWriteArrayList<NewsItemSwatch> swatchCacheToUse) {
		swatchCache = swatchCacheToUse;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.playlist_control_item, container, false);
        container.addView(layout);
        
        ArrayList<NewsItemSwatch> currItem = getItem(position);
        if(currItem != null) {
	        NewsAppPlaylistControlItem detailsView = new NewsAppPlaylistControlItem(layout, currItem, swatchCache);
	        tileViews.add(detailsView);
	        
	        detailsView.setup();
	        // The tile is stored as the page view's tag so destroyItem can reach it from the page
	        // object alone.
	        layout.setTag(detailsView);
        }
        
        return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((NewsAppPlaylistControlItem)((View)view).getTag()).unregisterFromEvents();
		tileViews.remove(((NewsAppPlaylistControlItem)((View)view).getTag()));
        ((ViewPager)container).removeView(((View)view));
	}
	
	/**
	 * cleanly unregisters all playlist control tiles from events
	 */
	public void clearViews() {
		for(NewsAppPlaylistControlItem viewWrapper : tileViews) {
			viewWrapper.unregisterFromEvents();
		}
		
		tileViews.clear();
	}

	@Override
	public int getCount() {
		
		int count;
		if(NBCApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// if this is x-large, show 5 swatches per page
			count = GlobalVals.isXLargeLayout ? 5 : 4;
		} else {
			// in portrait, show 3 swatches per page
			count = 3;
		}
		
		// A new page size reshuffles every page, so the pager is told to rebuild; getItemPosition
		// returning POSITION_NONE makes it recreate all pages.
		if(videosPerPage != count) {
			videosPerPage = count;
			this.notifyDataSetChanged();
		}
		
		int numPages = 0 + swatchCache.size();
		// Example: 10 swatches in portrait give ceil(10 / 3) = 4 pages, and an empty list still
		// yields one page.
		numPages = (int)Math.ceil((double)numPages / videosPerPage);
		numPages = Math.max(1, numPages);
		
		return numPages;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	
	/**
	 * retrieves all swatches associated with the requested page
	 * @param position	the page position to retrieve swatches for
	 * @return			the list of swatches
	 */
	public ArrayList<NewsItemSwatch> getItem(int position) {
		ArrayList<NewsItemSwatch> result;
		result = new ArrayList<NewsItemSwatch>();
		
		// Page 2 with 3 per page covers indices 6 to 8; indices past the end of the list are
		// skipped, so the last page may be short.
		int start = position * videosPerPage;
		for(int i=start; i<videosPerPage+start; i++) {
			if(i < swatchCache.size()) {
				result.add(swatchCache.get(i));
			}
		}
		
		return result;
	}
	
}
