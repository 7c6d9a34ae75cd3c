/*
 * Supplies ViewPager pages for one show: page 0 is the show plate and each following page is one
 * of its stories, so story i sits on page i + 1. Story tiles are inflated and initialised once,
 * and one destroyed story tile is held as a spare for the next story page instead of inflating a
 * new one. Each page's width is a fixed tile width in dp divided by the screen width, with the
 * tile width chosen by layout size.
 */
package com.renravel.msnbc.adapters;

import android.annotation.SuppressLint;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.data.Show;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.renravel.msnbc.views.helpers.ShowTileHelper;

import java.util.HashMap;

public class ShowTileAdapter extends PagerAdapter {
	private static final int VIEW_TYPE_SHOWPLATE = 0;
	private static final int VIEW_TYPE_STORY = 1;
	private static final int TILE_WIDTH_DP = 294;
	private static final int TILE_LARGE_WIDTH_DP = 441;
	private static final int TILE_XLARGE_WIDTH_DP = 600;
	
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, View> views = new HashMap<Integer, View>();
	
	private final Show show;
	private final ShowTileHelper helper;
	/**
	 * Fraction of the pager width per page; for example 294 dp on a 588 dp screen gives 0.5, so
	 * two tiles fit per screen.
	 */
	private final float pageWidthPercentage;
	private View spareStoryTile;
	
	public ShowTileAdapter(Show s, ShowTileHelper.ShowClickHandler handler, int screenWidthDP) {
		show = s;
		helper = new ShowTileHelper(new ImageViewThumbnailFactory(), handler);
		if (GlobalVals.isXLargeLayout) {
			pageWidthPercentage = (float) TILE_XLARGE_WIDTH_DP / (float) screenWidthDP;
		} else if (GlobalVals.isLargeLayout) {
			pageWidthPercentage = (float) TILE_LARGE_WIDTH_DP / (float)screenWidthDP;
		} else {
			pageWidthPercentage = (float) TILE_WIDTH_DP / (float) screenWidthDP;
		}
	}
	
	private int getItemViewType(int position) {
		if (position == 0) {
			return VIEW_TYPE_SHOWPLATE;
		} else {
			return VIEW_TYPE_STORY;
		}
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// Only one destroyed story tile is kept, uncleaned, for reuse; the show plate and any
		// further tiles are cleaned up and their map entry cleared.
		if (spareStoryTile == null && position > 0) {
			spareStoryTile = (View) object;
		} else {
			helper.cleanUp((View) object);
			views.put(position, null);
		}
    }
	
	public void cleanUpViews() {
		for (View view : views.values()) {
			cleanUp(view);
		}
		views.clear();
	}
	
	private void cleanUp(View v) {
		if (v != null) {
			helper.cleanUp(v);
		}
	}
	
	private View inflateViewIfNecessary(View convertView, int type, ViewGroup parent, int position) {
		View view = null;
		if (type == VIEW_TYPE_SHOWPLATE) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(helper.getShowplateTileResource(), parent, false);
		} else if (type == VIEW_TYPE_STORY) {
			// A reused spare skips initTile and is not recorded in views again; only freshly
			// inflated story tiles are stored by position.
			if (spareStoryTile != null) {
				view = spareStoryTile;
				spareStoryTile = null;
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(helper.getShowStoryTileResource(),
						parent, false);
				helper.initTile(view);
				views.put(position, view);
			}
		}
		return view;
	}
	
	@Override
	public float getPageWidth(int position) {
		 // With no stories the show plate is the only page, so it fills the whole width.
		 if (getCount() == 1) {
			return 1f;
		} else {
			return pageWidthPercentage;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		int type = getItemViewType(position);
		View view = inflateViewIfNecessary(null, type, container, position);
		if (type == VIEW_TYPE_SHOWPLATE) {
			helper.initShowplate(view, show);
		} else if (type == VIEW_TYPE_STORY) {
			int storyIndex = position - 1;
			helper.initStory(view, storyIndex, show);
		}
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getCount() {
		// One extra page for the show plate ahead of the stories.
		return show.getStories().size() + 1;
	}
	
	public Show getShow() {
		return show;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    // Makes every page be recreated whenever the data set changes.
	    return POSITION_NONE;
	}
}
