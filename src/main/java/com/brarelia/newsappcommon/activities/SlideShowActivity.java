/*
 * Shows a news slideshow. A background task loads the item named by the intent's data string, from
 * cache or by fetching and parsing it, plus an optional ad item. Back on the UI thread it builds a
 * SlideShowView when the item is a SlideShowNewsItem. The activity and the view listen on the
 * app's Otto event bus only while resumed, and onPause undoes the registration. The registered
 * flag stops onResume and the load callback from both registering the view. Play posts a
 * self-repeating runnable that advances one slide per interval, page events update the title and
 * share item, and taps toggle the action bar and captions.
 */
package com.brarelia.newsappcommon.activities;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem;
import com.brarelia.newsappcommon.views.SharePopup;
import com.brarelia.newsappcommon.views.ShareSlidePopup;
import com.brarelia.newsappcommon.views.SlideShowView;
import com.squareup.otto.Subscribe;

public class SlideShowActivity extends NBCActivity {
	public static final String AD_NEWSITEM_ID = "AdNewsItemId";
	public static final String AD_TITLE = "Advertisement";
	/**
	 * Default slide interval in milliseconds, used when "slideInterval" is not stored.
	 */
	private static final long CHROME_HIDE_DELAY = 3000L;

	private MenuItem menuItemPlay;
	private MenuItem menuItemPause;
	private MenuItem menuItemShare;

	/**
	 * registered tracks bus registration of the view, and resumed records whether the load
	 * callback may register.
	 */
	private boolean registered = false;
	private boolean resumed = false;

	private Runnable nextSlideRunnable;
	private long nextSlideInterval;
	private NewsItem slideShowItem;
	private NewsItem adNewsItem;
	private int currPage;
	private ViewGroup slideView;
	private SlideShowView slideShowView;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableActionBarHome();

		handler = new Handler();

		slideView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.slideshow, null, false);

		setContentView(slideView);
		
		new AsyncTask<Void, Void, Void>(){
			@Override
			@SuppressWarnings("CheckResult")
			protected Void doInBackground(Void... params) {
				String originalId = getIntent().getDataString();
				// Null if the intent carries no extras; the ad item is optional.
				String adNewsItemId = getIntent().getStringExtra(AD_NEWSITEM_ID);

				slideShowItem = new Model().getNewsItemCached(DataHelpers.toNewsItemId(originalId));

				if (adNewsItemId != null)
					adNewsItem = new Model().getNewsItemCached(DataHelpers.toNewsItemId(adNewsItemId));

				// On a cache miss the item is fetched and parsed, then read from the cache again.
				// It can still be null, and then the screen stays empty.
				if (slideShowItem == null) {
					new ModelLoader().retrieveAndParseNewsItemId(originalId);
					slideShowItem = new Model().getNewsItemCached(DataHelpers.toNewsItemId(originalId));
				}
				return null;
			}
			
			@Override
			@SuppressWarnings("CheckResult")
			protected void onPostExecute(final Void param){
				super.onPostExecute(param);
				// A failed load or a non-slideshow item builds nothing. slideShowView then stays
				// null, and onResume, onPause, share and onDestroy skip it.
				if (slideShowItem != null) {
					if (slideShowItem instanceof SlideShowNewsItem) {
						// Set up the slideshow view
						slideShowView = new SlideShowView(slideView, (SlideShowNewsItem) slideShowItem, adNewsItem);
						slideShowView.setViews();

						// Listen for events on the event bus
						if (resumed)
							NBCApplication.getEventBus().register(SlideShowActivity.this);

						nextSlideInterval = getNextSlideInterval();
						nextSlideRunnable = new Runnable() {
							@Override
							public void run() {
								slideShowView.nextSlide();
								// Reposts itself, so slides keep advancing until removeCallbacks
								// is called.
								handler.postDelayed(this, nextSlideInterval);
							}
						};

						// If the load finishes before onResume, registration is left for onResume,
						// which checks slideShowView.
						if (resumed && !registered) {
							try {
								NBCApplication.getEventBus().register(slideShowView);
								registered = true;
							}
							catch (IllegalArgumentException e) {
								// An IllegalArgumentException from the bus still counts as
								// registered, so onResume does not try again.
								registered = true;
							}
						}
					}
				}
			}
		}.execute();

		enableActionBarHome();
		setActionBarTextColor(getResources().getColor(android.R.color.white));
	}

	@Override
	protected void onDestroy() {
		if (slideShowView != null)
			slideShowView.onDestroy();

		super.onDestroy();
	}

	@SuppressWarnings("CheckResult")
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Registers here only when the view already exists, meaning the load finished first.
		if (slideShowView != null && !registered) {
			NBCApplication.getEventBus().register(this);
			NBCApplication.getEventBus().register(slideShowView);
			slideShowView.onResume();
			registered = true;
		}
	}

	@Override
	protected void onPause() {
		// Stops auto-advance on pause, so Play must be pressed again after returning.
		handler.removeCallbacks(nextSlideRunnable);
		if (slideShowView != null) {
			NBCApplication.getEventBus().unregister(this);
			NBCApplication.getEventBus().unregister(slideShowView);
			slideShowView.onPause();
			// Cleared so the next onResume registers again.
			registered = false;
		}
		resumed = false;
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.slideshow, menu);
		menuItemPlay = menu.findItem(R.id.menu_play);
		menuItemPause = menu.findItem(R.id.menu_pause);
		menuItemShare = menu.findItem(R.id.menu_share);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == R.id.menu_play) {
			startPlayTask();
			setPlayVisible(false);
		}
		else if (item.getItemId() == R.id.menu_pause) {
			stopPlayTask();
			setPlayVisible(true);
		}
		else if (item.getItemId() == R.id.menu_share) {
			shareClick();
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the new configuration on the event bus so subscribers can adapt their layout.
		NBCApplication.getEventBus().post(newConfig);
	}

	private void shareClick() {
		if (slideShowView != null) {
			NewsItemSwatch slideItem = slideShowView.getSlideSwatch();
			// Sharing needs the current slide's swatch and a slideshow item. currPage comes from
			// the last PageSelectedEvent.
			if (slideItem != null && slideShowItem instanceof SlideShowNewsItem) {
				SharePopup popup = new ShareSlidePopup(slideView, slideItem, (SlideShowNewsItem) slideShowItem,
						currPage);
				popup.onCreate();
				popup.showAtLocation(slideView, Gravity.CENTER, 0, 0);
			}
		}
	}

	private void stopPlayTask() {
		handler.removeCallbacks(nextSlideRunnable);
	}

	private void startPlayTask() {
		handler.postDelayed(nextSlideRunnable, nextSlideInterval);
	}

	private void setPlayVisible(boolean isPlayVisible) {
		if (menuItemPlay != null && menuItemPause != null) {
			menuItemPlay.setVisible(isPlayVisible);
			menuItemPause.setVisible(!isPlayVisible);
		}
	}

	private void setShareVisible(boolean isShareVisible) {
		if (menuItemShare != null)
			menuItemShare.setVisible(isShareVisible);
	}

	private long getNextSlideInterval() {
		// Read in milliseconds because the value is passed to postDelayed.
		return new ApplicationConfiguration().getAppPrefs().getLong("slideInterval", CHROME_HIDE_DELAY);
	}

	private void showChrome() {
		showActionBar();
		slideShowView.setCaptionsVisible(true);
	}

	private void hideChrome() {
		hideActionBar();
		slideShowView.setCaptionsVisible(false);
	}

	@Subscribe
	public void pageSelected(SlideShowView.PageSelectedEvent pse) {
		this.currPage = pse.pageNum;
		setActionBarTitle(pse.title, false);
		// Hides sharing on the ad page, which is recognised by its title "Advertisement".
		setShareVisible(!TextUtils.equals(pse.title, AD_TITLE));
	}

	@Subscribe
	public void slideshowClicked(SlideShowView.ClickEvent ce) {
		// Each tap flips between full chrome and a bare slide, keeping the action bar and captions
		// in step.
		if (isActionBarVisible())
			hideChrome();
		else
			showChrome();
	}
}
