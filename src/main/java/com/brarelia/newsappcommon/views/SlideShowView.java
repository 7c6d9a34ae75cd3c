/*
 * Hosts a slideshow in a ViewPager backed by SlideShowPagerAdapter and connects it to the app's
 * Otto event bus. Slide clicks are posted as ClickEvent, and page changes are posted as
 * PageSelectedEvent and tracked for analytics. Configuration changes received from the bus are
 * forwarded to the adapter. setViews must run before the navigation, caption and configuration
 * methods, since it creates the adapter they use. onPause and onResume unregister and re-register
 * that adapter with the bus.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.SlideShowPagerAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.MediaNewsItem;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem;
import com.brarelia.newsappui.views.PagerTransform;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SlideShowView extends NewsItemView {

	/**
	 * Keeps one page on each side of the current one alive; these held pages are the only ones
	 * setCaptionsVisible can reach.
	 */
	public static final int OFFSCREEN_LIMIT = 1;
	private ViewPager slideShowPager;

	private SlideShowPagerAdapter adapter;

	/**
	 * Set true here when media exists, because showSlideShow registers the adapter itself.
	 * onResume then registers again only after onPause has cleared the flag.
	 */
	private boolean registered = false;  // Flag to determine if event bus is already registered for sub-views
	private ArrayList<MediaNewsItem> media;
	private Context context;
	private View.OnClickListener slideClickListener;
	private ViewPager.OnPageChangeListener pageListener;
	private NewsItem adNewsItem;

	public SlideShowView(ViewGroup layout, SlideShowNewsItem story, NewsItem adItem) {
		// Find views.
		findImportantViews(layout);

		this.newsItem = story;

		// Media and the ad item are taken only from a non-null story. Without media, the context
		// and both listeners stay null.
		if (newsItem != null) {
			media = newsItem.getMediaList();
			adNewsItem = adItem;
		}

		if (media != null) {
			context = layout.getContext();

			slideClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBCApplication.getEventBus().post(new ClickEvent(v));
				}
			};

			pageListener = new TitleOnPageChangeListener();

			registered = true;
		}
	}

	@Override
	protected void findImportantViews(ViewGroup layout) {
		slideShowPager = (ViewPager) layout.findViewById(R.id.slideShowPager);

		super.findImportantViews(layout);
	}

	public class ClickEvent {
		public View view;

		public ClickEvent(View v) {
			view = v;
		}
	}

	public class TouchEvent {
		public View view;
		public MotionEvent motionEvent;

		public TouchEvent(View v, MotionEvent motion) {
			view = v;
			motionEvent = motion;
		}
	}

	public void setViews() {
		if (newsItem != null) {
			showSlideShow();
		}
	}

	public void onDestroy() {
		if (adapter != null) {
			adapter.onDestroy();
		}
	}

	public void onResume() {
		if (!registered && adapter != null) {
			NBCApplication.getEventBus().register(adapter);
			registered = true;
		}
	}

	public void onPause() {
		if (adapter != null) {
			NBCApplication.getEventBus().unregister(adapter);
		}
		registered = false;
	}

	private void showSlideShow() {
		// Scroll left / right view.
		if (slideShowPager.getAdapter() == null) {
			adapter = new SlideShowPagerAdapter(context, newsItem, media, slideClickListener, adNewsItem);
			adapter.setSlideShowView(this);
			slideShowPager.setAdapter(adapter);
			slideShowPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
			NBCApplication.getEventBus().register(adapter);
		}

		// Set the page listener on every call, also when the adapter already exists
		slideShowPager.setOnPageChangeListener(pageListener);

		// Page transformers are applied only on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			slideShowPager.setPageTransformer(true, new PagerTransform());
		}
		setupPagerScoller();

		// Each setViews call records both a page view and a slideshow launch.
		EventTracker.trackPageView(newsItem);
		EventTracker.trackEventLaunchSlideshow(newsItem);
	}

	/**
	 * Replaces the pager's scroller with one that scrolls at a fixed duration.
	 */
	private void setupPagerScoller() {
		// If the private field is missing or inaccessible, the empty catch leaves the pager's
		// default scroller in place.
		try {
		    Field mScroller = ViewPager.class.getDeclaredField("mScroller");
		    mScroller.setAccessible(true);
		    FixedSpeedScroller pagerScroller = new FixedSpeedScroller(slideShowPager.getContext(),
                    new DecelerateInterpolator());
		    mScroller.set(slideShowPager, pagerScroller);

		    // Each page change then takes 700 ms, easing out through the decelerate interpolator.
		    int customDuration = 700;
		    pagerScroller.setDuration(customDuration);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {}

	}

	public void setCaptionsVisible(boolean isCaptionVisible) {

		// Only the pages the pager currently holds are animated. The adapter flag set at the end
		// makes pages created later start in the new state.
		for (int i = 0; i < slideShowPager.getChildCount(); i++) {
			View currSlide = slideShowPager.getChildAt(i);
			if (currSlide != null) {
				View captionView = currSlide.findViewById(R.id.summary);
				if (captionView != null) {
					animateVisibility(captionView, isCaptionVisible);
				}
			}
		}

		adapter.setCaptionVisibility(isCaptionVisible);
	}

	private void animateVisibility(View captionView, boolean isCaptionVisible) {
		// Animates only when the state actually changes, so repeated calls do not replay the fade.
		// Visibility switches at once while the 300 ms fade plays.
		if ((isCaptionVisible && captionView.getVisibility() != View.VISIBLE) || (!isCaptionVisible && captionView.getVisibility() != View.GONE)) {
			float startAlpha = isCaptionVisible ? 0 : 1;
			float endAlpha   = isCaptionVisible ? 1 : 0;
			AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
			anim.setDuration(300);
			captionView.startAnimation(anim);
			captionView.setVisibility(isCaptionVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void nextSlide() {
		int current = slideShowPager.getCurrentItem();
		//loop around if we're at the end
		int next = (current + 1) % adapter.getCount();
		//go forward or back?
		boolean forward = (next > current);

		slideShowPager.setCurrentItem(next, forward);
	}

	public NewsItemSwatch getSlideSwatch() {
		int current = slideShowPager.getCurrentItem();
		MediaNewsItem item = getItemForPosition(current);
		// Returns null when the adapter has no media item for the current position.
		return item == null ? null : new NewsItemSwatch(item);
	}

	private MediaNewsItem getItemForPosition(int current) {
		return adapter.getItemForPosition(current);
	}

	private String getTitleForPosition(int position) {
		return adapter.getTitleForPosition(position);
	}

	private int getPageNumForPosition(int position) {
		return adapter.getPageNumForPosition(position);
	}

	public void postPageSelected(int position) {
		String adapterTitle = getTitleForPosition(position);
		int pageNum = getPageNumForPosition(position);

		NBCApplication.getEventBus().post(new PageSelectedEvent(position, adapterTitle, pageNum));
		// Tracks only non-advertisement pages whose 1-based page number maps into media: pageNum 3
		// logs the title of media.get(2), and pageNum 0 is skipped.
		if (!TextUtils.equals(adapterTitle, "Advertisement") && pageNum > 0 && pageNum-1 < media.size())
			EventTracker.trackEventSlideshowPage(newsItem, media.get(pageNum-1).getTitle());
	}

	/**
	 * When this view is registered on the bus, Otto calls this for each new PageSelectedEvent
	 * subscriber, giving it the current page without waiting for a swipe.
	 */
	@Produce
	public PageSelectedEvent producePageSelected() {
		int position = slideShowPager.getCurrentItem();
		String adapterTitle = getTitleForPosition(position);
		int pageNum = getPageNumForPosition(position);

		return new PageSelectedEvent(position, adapterTitle, pageNum);
	}

	public class TitleOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			postPageSelected(position);
		}
	}

	public class PageSelectedEvent {
		public int position;
		public String title;
		public int pageNum;

		public PageSelectedEvent(int position, String title, int pageNum) {
			this.position = position;
			this.title    = title;
			this.pageNum  = pageNum;
		}
	}

	/**
	 * Receives Configuration objects posted on the bus and passes them to the adapter.
	 */
	@Subscribe
	public void onConfigurationChanged(Configuration newConfig) {
		adapter.onRotated(newConfig);
	}

}
