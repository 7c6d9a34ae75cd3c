/*
 * Pages a list of story swatches in a ViewPager, building one vertical story view per page from
 * the cached news item for that page's swatch. When the item is not cached, instantiateItem
 * fetches it by the swatch's originalId on a background task and builds the page afterwards.
 * loadPage staggers page builds by one second for each build still pending, tracked in the shared
 * instantiatingViews counter. Loads started while notifyDataSetChanged runs leave that counter
 * alone. Built views are tagged on their layout and stored in storyViews by position.
 */
package com.brarelia.newsappcommon.adapters;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewPhone;
import com.brarelia.newsappcommon.views.StoryLineDetailsReaderView;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The Adapter that will create views on the StoryFragment ViewPagers Each view will be set to the appropriate component of the ViewHolder
 *
 */
public class StoryPagerSwatchAdapter extends NBCStoryPagerAdapter{

    /**
     * The caller's list is kept as given, so setSwatches clears and refills that same list.
     */
    private CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;
	/**
	 * Number of scheduled page builds that have not yet run. Each new load waits that many
	 * seconds, so three pages loaded at once get delays of 0, 1000 and 2000 ms.
	 */
	private double instantiatingViews = 0;
	/**
	 * True only for the span of notifyDataSetChanged.
	 */
	private boolean isRefreshing = false;

	public StoryPagerSwatchAdapter(CopyOnWriteArrayList<NewsItemSwatch> swatchesStories, NBCActivity activity, ThumbnailFactory thumbnailFactory) {
		super(activity, thumbnailFactory);
		this.swatchesStories = swatchesStories;
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position){
		// Inflated without attaching, so the layout joins the pager only once, through addView
		// below.
		final ViewGroup layout = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.story_vertical_list, container, false);
		final NewsItem currItem = getItem(position);
		if(currItem != null){
			EventTracker.trackEventStoryOpen();
			loadPage(currItem, layout, container, position);
		} else {
			EventTracker.trackEventStoryOpenError();
			// Item not in cache: fetch it off the main thread, then read the cache again and build
			// the page in onPostExecute. The empty layout is still added to the pager right away.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The list may have been cleared or refilled while the task waited, so the
					// position is checked again.
					if(position < swatchesStories.size()){
						NewsItemSwatch swatch = swatchesStories.get(position);
						if(swatch != null){
							new ModelLoader().retrieveAndParseNewsItemId(swatch.originalId);
						}
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void v) {
					super.onPostExecute(v);
					NewsItem currItem = getItem(position);
					loadPage(currItem, layout, container, position);
				}

			}.execute();
		}
		((ViewPager) container).addView(layout);
		return layout;
	}

    private void loadPage(final NewsItem currItem, final ViewGroup layout, final ViewGroup container, final int position) {
        // Snapshot, so the delayed runnable decrements the counter only when this call incremented
        // it.
        final boolean refreshing = isRefreshing;
        // Delay is 1000 ms times the builds still pending at the time of the call.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Local one-item list for this item only, so the details view is built at index 0
                // of it.
                CopyOnWriteArrayList<NewsItemSwatch> swatchesStories = new CopyOnWriteArrayList<NewsItemSwatch>();
                swatchesStories.add(new NewsItemSwatch(currItem));
                final StoryDetailsReaderViewPhone detailsView = new StoryLineDetailsReaderView(layout, container.getContext(), position, 0, swatchesStories, thumbnailFactory);
                detailsView.setHidden(false);
                detailsView.setSelected(0, false);
                detailsView.showStoryComponents();
                addStorylines(currItem, swatchesStories, detailsView);

                layout.setTag(R.id.tagId_viewHolder, detailsView);
                StoryPagerSwatchAdapter.this.storyViews.put(position, detailsView);
                if(!refreshing) {
                    instantiatingViews--;
                }
                // setParams is deferred to a later message on the layout's queue, after the setup
                // above has run.
                layout.post(new Runnable() {
                    @Override
                    public void run() {
                        detailsView.setParams();
                    }
                });
            }
        }, (int)(1000*instantiatingViews));
        // Incremented after scheduling, so this page's own delay does not count itself.
        if(!refreshing) {
            instantiatingViews += 1;
        }
    }

	@Override
	public int getCount() {
		return swatchesStories.size();
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		super.destroyItem(collection, position, view);
	}
	
	/**
	 * Views are cleared before the list is replaced. Because getItemPosition returns
	 * POSITION_NONE, the refresh makes the pager rebuild every page.
	 */
	public void setSwatches(Collection<NewsItemSwatch> swatchesStories){
		clearViews();
		this.swatchesStories.clear();
		this.swatchesStories.addAll(swatchesStories);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		isRefreshing = true;
		super.notifyDataSetChanged();
		isRefreshing = false;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so each notifyDataSetChanged destroys and re-creates all
		// pages.
		return POSITION_NONE;
	}
	
	@Override
	public NewsItem getItem(int position){
		// Returns null for an out-of-range position or a null swatch. Otherwise it looks up the
		// swatch's id in the model cache, which can also miss.
		if(position < swatchesStories.size()){
			NewsItemSwatch swatch = swatchesStories.get(position);
			if(swatch != null){
				return model.getNewsItemCached(swatch.id);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
}
