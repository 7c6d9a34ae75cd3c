/*
 * Runs a tablet story reader in which a ViewPager backed by StoryPagerSwatchAdapter pages through
 * stories. Each page selection cancels and reschedules a timer that slides a "next story" peek
 * tile into peekAnchor, and tapping that tile advances the pager. A selection also records
 * history, tracks a page view and ad update, refreshes the favourite icons and posts
 * StoryPageChangeEvent on the application event bus. The peek timer is coordinated by a static
 * Handler and the nextPeekRunnable field, and a pending runnable must be removed before it is
 * replaced. Showing or hiding storyComponents posts StoryShownEvent or StoryHiddenEvent, and
 * hiding clears firstAdEventFired so the next setSelected tracks again.
 */
package com.brarelia.newsappcommon.views;

import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.activities.NBCActivity;
import com.brarelia.newsappcommon.adapters.NBCStoryPagerAdapter;
import com.brarelia.newsappcommon.adapters.StoryPagerSwatchAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.StoryPageChangeEvent;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.utils.GlobalVals;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoryDetailsReaderViewTablet implements StoryDetailsReaderView {

	/**
	 * Static, so every instance posts to the same Handler; removeCallbacks only removes the
	 * runnable this instance currently holds in nextPeekRunnable.
	 */
	private static Handler handler = new Handler();
	private NewsItem currItem;
	
	private StoryPagerSwatchAdapter storyPagerAdapter;
	
	private ViewPager pager;
	private ViewGroup peekAnchor;
	private FixedSpeedScroller pagerScroller;
	private Runnable nextPeekRunnable;
	private ViewGroup storyComponents;
	private ImageView typeIcon;
	/**
	 * Becomes true once a page view has been tracked; setSelected tracks only while it is false,
	 * and hideStoryComponents resets it.
	 */
	private boolean firstAdEventFired;
	/**
	 * Delay in milliseconds before the peek appears; the constructor overwrites this default with
	 * the preference value.
	 */
	private int nextPeekNotificationTime = 15;
	private final Model model = new Model();
	private final View root;
	/**
	 * Last selected page; onSelected compares it with the new position before overwriting it, to
	 * decide between next and previous tracking.
	 */
	protected int currPosition = 0;
	private final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;
	private final ThumbnailFactory thumbnailFactory;
	
	// Menus items
	private MenuItem menuItemSaveFavorite;
	private MenuItem menuItemRemoveFavorite;

	private ImageView splitMenuSaveFavorite;
	private ImageView splitMenuRemoveFavorite;
	
	/**
	 * Only stored and returned through setHidden and isHidden; it is not derived from
	 * storyComponents' visibility.
	 */
	private boolean isHidden = true;

	public StoryDetailsReaderViewTablet(View root, CopyOnWriteArrayList<NewsItemSwatch> swatchesStories, ThumbnailFactory thumnailFactory) {
		this.root = root;
		this.swatchesStories = swatchesStories;
		this.thumbnailFactory = thumnailFactory;
		// findViews must run before setupAdapters, which sets the adapter on the pager it finds.
		findViews(root);
		setupAdapters();
		
		ApplicationConfiguration configuration = new ApplicationConfiguration();
		// With the default "15" the string becomes "15000", giving 15000 ms; a non-numeric
		// preference makes parseInt throw out of the constructor.
		SharedPreferences appPrefs = configuration.getAppPrefs();
		// preference holds seconds; appending "000" turns it into milliseconds
		nextPeekNotificationTime = Integer.parseInt(appPrefs.getString("tabletStoryPeekDelayTime","15") + "000");
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Set when a drag starts and cleared at idle, so only swipes reach onSelected as user
			// drags; setCurrentItem calls from setSelected and showNext never enter the dragging
			// state and pass false.
			boolean isUserDragged = false;
			
			@Override
			public void onPageSelected(int pos) {
				onSelected(pos, isUserDragged);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int scrollState) {

				switch (scrollState) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					isUserDragged = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					isUserDragged = false;
					break;
				}
			}

		});

		// The layout may lack the peek anchor, so every use of peekAnchor is null-checked.
		if (peekAnchor != null) {
			peekAnchor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showNext(pager.getCurrentItem());
				}
			});
		}
	}

	private void setupAdapters() {
		storyPagerAdapter = new StoryPagerSwatchAdapter(swatchesStories, (NBCActivity) root.getContext(), thumbnailFactory);
		pager.setAdapter(storyPagerAdapter);
	}

	private void findViews(View root) {
		storyComponents = (ViewGroup) root
				.findViewById(R.id.storyComponents);
		pager = (ViewPager) root.findViewById(R.id.storyPager);
		typeIcon = (ImageView) root.findViewById(R.id.gridItemTypeIcon);
		peekAnchor = (ViewGroup) root.findViewById(R.id.storyPeekAnchor);
	}

	@Override
	public void onResume() {
		// Re-tracks on resume only when the reader is visible and a story has already been
		// selected.
		if (storyComponents.getVisibility() == View.VISIBLE && currItem != null) {
			trackPageView();
		}

		if(pager!=null && pager.getAdapter()!=null) {
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void setSelected(int pos) {
		pager.setCurrentItem(pos);
		currItem = storyPagerAdapter.getItem(pos);
		currPosition = pos;

		// The last page has no following story, so no peek is scheduled; with 5 stories and pos 4,
		// the check 4 < 4 fails.
		if (pos < storyPagerAdapter.getCount() - 1) {
			handler.removeCallbacks(nextPeekRunnable);
			scheduleNextPeek(nextPeekNotificationTime, new NewsItemSwatch(storyPagerAdapter.getItem(pos + 1)));
		}

		// Tracks and records history only for the first selection after construction or after
		// hideStoryComponents; a later call with the flag still set skips this.
		if (currItem != null && !firstAdEventFired) {
			trackPageView();
			updateHistory(currItem, new Date().getTime());
			firstAdEventFired = true;
		}
	}

	@Override
	public void setMenu(Menu menu) {
		if (menu != null) {
			// Save favorite items
			this.menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
			this.menuItemRemoveFavorite = menu.findItem(R.id.menu_remove_favorite);
		}
	}

	@Override
	public NewsItem getSelectedStory() {		
		// Returns null when the pager or its adapter is missing; otherwise returns the item at the
		// pager's current page, which onSelected copies into currItem.
		return (pager == null || pager.getAdapter() == null ? null : ((NBCStoryPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()));
	}
	
	@Override
	public int getSelectedPosition() {
		return currPosition;
	}

	@Override
	public void hideStoryComponents(boolean sendEvent) {
		// Any exception, including one from the bus post, is printed and swallowed; if the post
		// throws, firstAdEventFired stays unchanged.
		try {
			storyComponents.setVisibility(View.INVISIBLE);
			if (sendEvent) {
				NBCApplication.getEventBus().post(new StoryHiddenEvent());
			}
			firstAdEventFired = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showStoryComponents() {
		storyComponents.setVisibility(View.VISIBLE);
		// Dispatches storyComponents' own click listener, if it has one, as though the view had
		// been tapped.
		storyComponents.performClick();
		if (peekAnchor != null) {
			peekAnchor.setVisibility(View.GONE);
		}
		// The peek is removed and its pending timer cancelled while the full reader is shown.
		handler.removeCallbacks(nextPeekRunnable);
		try {
			NBCApplication.getEventBus().post(new StoryShownEvent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty marker types posted on the bus; subscribers tell them apart only by type.
	 */
	public class StoryHiddenEvent {}

	public class StoryShownEvent {}

	@Override
	public View getRootView() {
		return storyComponents;
	}

	/**
	 * Replaces ViewPager's private mScroller through reflection with a FixedSpeedScroller; on any
	 * of the caught failures the pager keeps its default scroller.
	 */
	private void setupPagerScoller() {
		try {
			Field f;
			f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			pagerScroller = new FixedSpeedScroller(pager.getContext(), new DecelerateInterpolator());
			f.set(pager, pagerScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Handles every page change: it resets the peek for the new page, updates currItem, tracking,
	 * history and favourite icons, then posts StoryPageChangeEvent.
	 */
	private void onSelected(int pos, boolean userDrag) {
		// The old peek disappears without animation so it never shows the wrong next story while
		// the new timer runs.
		hideNextPeek(false);
		handler.removeCallbacks(nextPeekRunnable);
		if (pos < storyPagerAdapter.getCount() - 1) {
			NewsItem nextUp = storyPagerAdapter.getItem(pos + 1);
			if (nextUp != null) {
				scheduleNextPeek(nextPeekNotificationTime, new NewsItemSwatch(nextUp));
			}
		}
		NBCStoryPagerAdapter adapt = (NBCStoryPagerAdapter) pager.getAdapter();
		currItem = adapt.getItem(pos);

		// Show the Ad! Wherever we are
		if (currItem != null) {
			trackPageView();
			updateHistory(currItem, new Date().getTime());
			firstAdEventFired = true;
		}
		
		if (null != currItem) {

			// In the top snapped position the action bar menu items are updated; otherwise the
			// split-screen icon views are updated.
			if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
				Model model = new Model();
				setFavouriteIcon(model.getFavourites().isFavourite(currItem.getId()));
			} else {
				setSplitFavouriteIcon(new Model().getFavourites().isFavourite(currItem.getId()));
			}
			
		}

		if (userDrag) {
			EventTracker.trackEventPageChange();
			if (currItem != null) {
				// currPosition still holds the previous page here; for example, moving from 2 to 3
				// tracks "next" and moving from 3 to 2 tracks "previous".
				if (currPosition < pos) {
					// Passes the storyline tag's label, or an empty string when the item has no
					// tag.
					EventTracker.trackEventPageNext((currItem.getStoryLineTag() != null?currItem.getStoryLineTag().label:""));
				} else if (currPosition > pos) {
					EventTracker.trackEventPagePrevious((currItem.getStoryLineTag() != null?currItem.getStoryLineTag().label:""));
				}
			}
		}
		currPosition = pos;
		NBCApplication.getEventBus().post(new StoryPageChangeEvent(currItem));
	}

	/**
	 * Builds a runnable that shows the given swatch as the peek and keeps it in nextPeekRunnable
	 * for later cancellation.
	 */
	private void scheduleNextPeek(int durationInMillis, final NewsItemSwatch swatch) {
		nextPeekRunnable = new Runnable() {
			@Override
			public void run() {
				showNextPeek(swatch);
			}
		};
		// Only the newest runnable is kept, so callers remove any earlier one first; once replaced
		// it can no longer be cancelled through nextPeekRunnable.
		handler.postDelayed(nextPeekRunnable, durationInMillis);
	}

	/**
	 * Does nothing on the last page, so tapping the peek can never move past the end.
	 */
	private void showNext(int position) {
		if (position + 1 < storyPagerAdapter.getCount()) {
			pager.setCurrentItem(position + 1, true);
		}
	}

	/**
	 * Acts only while the peek is visible; the animated path slides it left by the root's width
	 * and fades it out over 500 ms, with GONE applied as the animation starts.
	 */
	private void hideNextPeek(boolean doAnimation) {
		if (peekAnchor != null && peekAnchor.getVisibility() == View.VISIBLE) {
			if (doAnimation) {
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new TranslateAnimation(0, -root.getMeasuredWidth(), 0, 0));
				set.addAnimation(new AlphaAnimation(1, 0));
				set.setDuration(500);
				peekAnchor.startAnimation(set);
				peekAnchor.setVisibility(View.GONE);
			} else {
				peekAnchor.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Inflates a new tile on each call and replaces the anchor's children, so only one peek exists
	 * at a time; the tile then slides in from the right by one tile width over 300 ms.
	 */
	private void showNextPeek(NewsItemSwatch swatch) {
		if (peekAnchor != null) {
			View next = LayoutInflater.from(peekAnchor.getContext()).inflate(R.layout.cover_peek_small, peekAnchor, false);
			// Without main art the large centred title is used; with art the smaller title
			// overlays the image.
			if(TextUtils.isEmpty(swatch.mainArtUrl)) {
				setTitleVisibility(next, true, swatch.title);
			} else {
				setTitleVisibility(next, false, swatch.title);
			}
			// Updates the typeIcon found on the root view, not an icon inside the inflated tile.
			setTypeIcon(swatch);
			int width = (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_width);
			int height = (int) peekAnchor.getResources().getDimension(R.dimen.tile_small_block_height_four_three);
			PeekView peek = new PeekView(next, swatch, width, height);
			peek.setup(true);
			peekAnchor.removeAllViews();
			peekAnchor.addView(next);
			TranslateAnimation anim = new TranslateAnimation(peekAnchor.getResources().getDimension(R.dimen.tile_small_block_width), 0, 0, 0);
			anim.setInterpolator(new DecelerateInterpolator());
			anim.setDuration(300);
			peekAnchor.startAnimation(anim);
			peekAnchor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the video or slideshow icon; for any other type the image is cleared and the icon is
	 * made invisible while keeping its space.
	 */
	private void setTypeIcon(NewsItemSwatch newsItem) {
		if (typeIcon != null) {
			if (newsItem.type == NewsItemType.video) {
				typeIcon.setImageResource(R.drawable.icon_video);
				typeIcon.setVisibility(View.VISIBLE);
			} else if (newsItem.type == NewsItemType.slideshow) {
				typeIcon.setImageResource(R.drawable.icon_slideshow_medium);
				typeIcon.setVisibility(View.VISIBLE);
			} else {
				typeIcon.setImageDrawable(null);
				typeIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Makes exactly one of the bigText and title views visible and fills only that one; either
	 * view may be absent from the layout.
	 */
	private void setTitleVisibility(View v, boolean bigTitleVisible, String titleString) {

		TextView t = (TextView) v.findViewById(R.id.bigText);

		if (null != t) {
			t.setVisibility(bigTitleVisible ? View.VISIBLE : View.INVISIBLE);
			if(bigTitleVisible){
				setTitleText(titleString, t);
			}
		}

		t = (TextView) v.findViewById(R.id.title);

		if (null != t) {
			t.setVisibility(bigTitleVisible ? View.INVISIBLE : View.VISIBLE);

			if(!bigTitleVisible){
				setTitleText(titleString, t);
			}
		}
	}

	/*******
	 *  Change the menu options whether added as a favourite or not
	 ******/ 
	private void setFavouriteIcon(boolean isFavourite) {
		// Only the save item is null-checked; setMenu assigns both items from the same menu.
		if (this.menuItemSaveFavorite != null) {
			if (isFavourite) {
				this.menuItemSaveFavorite.setVisible(false);
				this.menuItemRemoveFavorite.setVisible(true);
			} else {
				this.menuItemSaveFavorite.setVisible(true);
				this.menuItemRemoveFavorite.setVisible(false);
			}
		}
	}
	
	/**
	 * Toggles the save and remove split-screen icons the same way the menu variant does, using
	 * GONE so the hidden icon takes no space.
	 */
	private void setSplitFavouriteIcon(boolean isFavourite) {
		if(splitMenuSaveFavorite != null) {
			if(isFavourite) {
				this.splitMenuSaveFavorite.setVisibility(View.GONE);
				this.splitMenuRemoveFavorite.setVisibility(View.VISIBLE);
			}
			else{
				this.splitMenuSaveFavorite.setVisibility(View.VISIBLE);
				this.splitMenuRemoveFavorite.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds HTML of the form <font color=C>N</font> title, where C and N are the
	 * todayOrangePlainText and next string resources; the title is inserted unescaped, so any
	 * markup in it is interpreted.
	 */
	public static void setTitleText(String titleString, TextView t) {

		String nextWord = "<font color=" + t.getResources().getString(R.string.todayOrangePlainText) + ">"
				+ t.getResources().getString(R.string.next)
				+ "</font> "
				+ titleString;

		t.setText(Html.fromHtml(nextWord));
	}

	/**
	 * Each call adds a history entry for the item stamped with the given time in milliseconds.
	 */
	private void updateHistory(NewsItem newsItem, long timestamp) {
		if (newsItem != null) {
			model.getHistory().addHistory(new NewsItemSwatch(newsItem), new ObservedState(timestamp));
		}
	}

	@Override
	public void setParams() {

	}

	/**
	 * The action bar title is set later on the UI thread through root.post and reads currItem when
	 * it runs, so it shows whatever story is current at that moment.
	 */
	private void trackPageView() {
		EventTracker.trackPageView(currItem, true);
		NBCApplication.getEventBus().post(new AdUpdateEvent(currItem));

		if ((root.getContext() instanceof MagnifiedListActivity) && currItem != null && currItem.getSection() != null) {
			root.post(new Runnable() {			
				@Override
				public void run() {
					try {
						((MagnifiedListActivity)root.getContext()).setActionBarTitle(currItem.getSection().toUpperCase(Locale.US));
					} catch (NullPointerException n) {
						n.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		// Because the Handler is static, a pending peek runnable would otherwise fire after the
		// view is destroyed.
		handler.removeCallbacks(nextPeekRunnable);
		storyPagerAdapter.clearViews();
	}

	@Override
	public void notifySnappedPosition() {
		storyPagerAdapter.notifySnappedPosition();
	}

	@Override
	public void setVisibilityOnViews(int visibility) {
		storyPagerAdapter.setVisibilityOnViews(visibility);
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean hidden) {
		this.isHidden = hidden;
	}

	/**
	 * Replaces the adapter's swatches; the pager's position and currPosition are not adjusted
	 * here.
	 */
	@Override
	public void setStories(Collection<NewsItemSwatch> collections) {
		storyPagerAdapter.setSwatches(collections);
	}
	
	public void refreshAdapter() {
		storyPagerAdapter.notifyDataSetChanged();
	}

}
