/*
 * Drives the main tabbed news screen. It builds a four-page cover pager kept in step with a tab
 * host, a secondary cover for saved, history, section and search lists, a story details reader,
 * and a video pane split against the content at snap positions. onCreate runs the setup steps in a
 * fixed order, and the tab list must exist before the pager and tabs are built. Shared state lives
 * in GlobalVals (selected section, snap position, large layout) and in flags that event-bus
 * handlers set and that menu, split and overlay code read. Back and home presses close the
 * innermost open layer first, and a null playlistControl marks the phone layout throughout.
 */
package com.renravel.msnbc.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.amazon.motiongestures.Gesture;
import com.amazon.motiongestures.GestureEvent;
import com.amazon.motiongestures.GestureListener;
import com.amazon.motiongestures.GestureManager;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.FreewheelAdEvent;
import com.brarelia.newsappcommon.busevents.HelpHintDataEvent;
import com.brarelia.newsappcommon.busevents.OptionsMenuEvent;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.busevents.VideoPlaylistEvent;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.AnimatedThreePartLogo;
import com.brarelia.newsappcommon.views.NBCTabHost;
import com.brarelia.newsappcommon.views.NBCViewPager;
import com.brarelia.newsappcommon.views.SplitScreenPosition;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewTablet;
import com.brarelia.newsappcommon.widget.BronzeWidgetManager;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.adapters.CoverPagerAdapter;
import com.renravel.msnbc.busevents.VideoSelectedEvent;
import com.renravel.msnbc.views.FirstRunPopup;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;
import com.renravel.msnbc.views.NewsAppThumbnailFactory;
import com.renravel.msnbc.views.NewsAppVideoPlayerControl;
import com.renravel.msnbc.views.NewsAppVideoPlaylistControl;
import com.renravel.msnbc.views.OptionsMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class TabbedMainActivity extends MagnifiedListActivity implements GestureListener {
	
	/**
	 * When true, onShowPlaylist stops toggling the playlist control and top overlay.
	 * adjustToPortrait sets it; adjustToLandscape and the snap methods clear it.
	 */
	private boolean lockPlaylistControlVisibility = false;
	/**
	 * Set between preroll start and end ad events; onCreateOptionsMenu reads it to pick the ad
	 * variant of the split-open menu.
	 */
	private boolean isPlayingPreroll = false;
	/**
	 * True for one media controller timeout after a playlist event without overlay. snapToMiddle
	 * and onShowPlaylist read it to decide whether to re-show the playlist.
	 */
	private boolean mediaControllerVisible = false;
	private final Handler handler = new Handler();
	/**
	 * Guards the theme switches so the split bar's transition runs only once per change in each
	 * direction.
	 */
	private boolean darkThemeShowing = false;
	
	private NewsAppVideoPlaylistControl playlistControl;
	private ViewGroup tabContainer;
	private ViewGroup pagerContainer;
	private ViewGroup secondaryCoverContainer;
	private NBCViewPager coverPager;
	private SwipeRefreshLayout storyRefreshWrapper;
	private NBCTabHost tabHost;
	private NewsAppJaggedCoverView secondaryCover;
	private View snapLineAnchor;
	private View coverTileOverlay;
	private ImageView snapShotList;
	private View splitBarOverlay;
	private View topPaneOverlay;
	private View storyComponents;
	private View topPaneClose;
	private ImageView textLogoImage;
	
	private CoverPagerAdapter coverPagerAdapter;
	private CoverPagerAdapter.CoverTab[] coverTabs;
	
	private OptionsMenu optionsMenu;
	private Gesture tiltGesture;
	private GestureManager gestureManager;
	/**
	 * Self-rescheduling tick: run calls updateUpdatedLabel, which posts this same runnable again,
	 * so it must be removed by identity from handler to stop.
	 */
	private final Runnable updateDateLabel = new Runnable() {
		public void run()
		{
			updateUpdatedLabel();
		}
	};
	
	/**
	 * The steps depend on each other: generateTabList fills coverTabs before setupCoverPager and
	 * setupTabs read it, and setupCoverPager needs coverPager and storyRefreshWrapper from
	 * findViews. setupGetures runs last; failure there only leaves gestureManager null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Selected section and requested orientation are set before the superclass creates the
		// screen, so later setup already sees the cover section and the locked orientation.
		resetSelectedSection();
		setDefaultOrientation();
		super.onCreate(savedInstanceState);
		// The inherited split flag starts open.
		splitOpened = true;
		
		setupFactories();
		generateTabList();
		checkForFeatures();
		adjustToOrientation(getResources().getConfiguration().orientation);
		setupCoverPager();
		setupTabs();
		setupDetailsView();
		setupOverlays();
		setupVideoPlayer();
		firstRun();
		setupClippables();
		setupGetures();
	}

	@Override
	protected void findViews()
	{
		super.findViews();

		// Only the large layout has a playlist control; on phones the field stays null, and every
		// later use checks for that.
		if (GlobalVals.isLargeLayout)
			playlistControl = (NewsAppVideoPlaylistControl)findViewById(R.id.videoNav);
		
		topPaneOverlay = findViewById(R.id.topPaneOverlay);
		storyComponents = findViewById(R.id.storyComponents);
		splitBarOverlay = findViewById(R.id.splitBar_overlay);
		snapShotList = (ImageView) findViewById(R.id.snapShotList);
		snapLineAnchor = findViewById(R.id.popupAnchor);
		coverTileOverlay = findViewById(R.id.coverTileOverlay);
		coverPager = (NBCViewPager) findViewById(R.id.cover_pager);
		pagerContainer = (ViewGroup)findViewById(R.id.pager_container);
		tabHost = (NBCTabHost) findViewById(R.id.cover_tab_host);
		tabContainer = (ViewGroup)findViewById(R.id.tabContainer);
		secondaryCoverContainer = (ViewGroup) findViewById(R.id.secondaryCoverContainer);
		storyRefreshWrapper = (SwipeRefreshLayout)secondaryCoverContainer.findViewById(R.id.listViewRefresher);
		
		// Finds the action bar container in the window's decor view, choosing the resource package
		// by platform version. If it isn't found, textLogoImage stays null and setLogoImages skips
		// it.
		View v = getWindow().getDecorView(); 
		final int resId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			resId = getResources().getIdentifier("action_bar_container", "id", "android");
		else
			resId = getResources().getIdentifier("action_bar_container", "id", "com.renravel.msnbc.beta");
		final ViewGroup actionBar = (ViewGroup) v.findViewById(resId);
		if (actionBar != null)	
			textLogoImage = (ImageView) actionBar.findViewById(R.id.logo);
	}
	
	/**
	 * Returns whether the press was consumed, trying each layer in order: text sizer, left drawer,
	 * help hint, open search, a landscape split that isn't at the top, the details view, the
	 * secondary cover, then the current cover page's own back stack. Example: portrait, snapped
	 * top, nothing open, and the page cannot go back, so it returns false.
	 */
	@Override
	protected boolean doOnBackPress()
	{
		boolean handled = true;
		
		if (textSizer != null && textSizer.isShown())
		{
			textSizer.hide();
		}
		else if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer))
		{
			drawerLayout.closeDrawers();
		}
		else if (helpHintOverlay != null && helpHintOverlay.getVisibility() == View.VISIBLE)
		{
			helpHintOverlay.setVisibility(View.GONE);
		}
		else if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch())	
		{
			// Only in landscape does an open split take priority over the story and cover layers.
			if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				snapToTop(false, true);
				handled = true;
			}
			else if (detailsView != null && !detailsView.isHidden())
			{
				hideDetails();
				EventTracker.trackEventBackButton("From Story");
				handled = true;
			}
			else if (isSecondaryCoverVisible())
			{
				hideSecondaryCover();
				EventTracker.trackEventBackButton("From Front");
				handled = true;
			}
			else
			{
				// The pager adapter gets first try at the current page; if it can't go back, an
				// open split is collapsed before the press is released.
				if (!this.coverPagerAdapter.doBackPress(this.coverPager.getCurrentItem(), true))
				{
					if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
					{
						snapToTop(false, true);
						handled = true;
					}
					else // Already snapped to top and still couldn't go back
					{
						handled = false;
					}
				}
				else // the cover pager handled the back press
				{
					handled = true;
				}
			}
		}
		
		return handled;
	}
	
	@Override
	protected void setupValues()
	{
		super.setupValues();
	}
	
	@Override
	protected void setParams()
	{
		super.setParams();
		
		// let the split bar wrap its content
		splitBar.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	private void setupFactories()
	{
		thumbnailFactory = new NewsAppThumbnailFactory();
	}
	
	private void setupClippables()
	{
		BronzeWidgetManager.getInstance().onCreate();
	}
	
	/**
	 * GestureManager.createInstance throws where motion gestures are unsupported; the catch leaves
	 * gestureManager null, and onResume and onPause skip it.
	 */
	private void setupGetures()
	{
		try {
			gestureManager = GestureManager.createInstance(this);
		} catch (Exception e) {
			// motion gestures are not available; gestureManager stays null
		}
	}
	
	/**
	 * Event bus handler for the left drawer's options. In landscape the split is forced to the top
	 * first, and the drawer is always closed at the end, whatever item was chosen.
	 */
	@Subscribe
	public void onOptionsMenuEvent(OptionsMenuEvent event)
	{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			this.snapToTop(true, true);
		
		if (event.itemSelected.equals(OptionsMenuEvent.OptionsMenuItem.HOME))
		{
			// Home unwinds every layer (details, secondary cover, the page's back stack via
			// doBackPress without tracking), turns the drawer indicator back on and returns to
			// page 0.
			if (detailsView != null && !detailsView.isHidden())
			{
				this.hideDetails();
			}
			if (isSecondaryCoverVisible())
			{
				this.hideSecondaryCover();
			}
			coverPagerAdapter.doBackPress(coverPager.getCurrentItem(), false);
			leftDrawerToggle.setDrawerIndicatorEnabled(true);
			coverPager.setCurrentItem(0);
		}
		else if (event.itemSelected.equals(OptionsMenuEvent.OptionsMenuItem.SAVED))
		{
			// section id -2 is the saved stories cover
			showOptionsMenuCover(-2, "Saved");
		}
		else if (event.itemSelected.equals(OptionsMenuEvent.OptionsMenuItem.HISTORY))
		{
			// section id -1 is the history cover
			showOptionsMenuCover(-1, "History");
		}
		
		this.drawerLayout.closeDrawers();
	}
	
	public NBCTabHost getTabHost()
	{
		return (this.tabHost);
	}
	
	/**
	 * Builds the cover pager over coverTabs and the secondary cover over storyRefreshWrapper, so
	 * findViews and generateTabList must have run first.
	 */
	private void setupCoverPager()
	{
		coverPagerAdapter = new CoverPagerAdapter(getSupportFragmentManager(), coverTabs);
		
		// An offscreen limit equal to the page count keeps every cover page alive, so switching
		// tabs keeps each page's scroll and back state.
		coverPager.setOffscreenPageLimit(coverPagerAdapter.getCount());
		coverPager.setAdapter(coverPagerAdapter);
		
		coverPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
		{
			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			// Swipes move the tab host to match. TabHost fires its change listener when the tab
			// changes, so the theme switch in setupTabs also runs for swipes; analytics are sent
			// per tab type.
			public void onPageSelected(int position)
			{
				tabHost.setCurrentTab(position);
				coverPagerAdapter.updateSelectedSection(position);
				
				if(coverTabs[position] == CoverPagerAdapter.CoverTab.HOME)
				{
					EventTracker.trackEventTabFeature("Home");
					trackCoverPageView();
				}
				else if (coverTabs[position] == CoverPagerAdapter.CoverTab.INDEPTH)
				{
					EventTracker.trackEventTabFeature("In-Depth");
					EventTracker.trackTabPage("in-depth");
				}
				else if (coverTabs[position] == CoverPagerAdapter.CoverTab.SECTIONS)
				{
					EventTracker.trackEventTabFeature("Sections");
					EventTracker.trackTabPage("sections");
				}
				else if (coverTabs[position] == CoverPagerAdapter.CoverTab.SHOWS) //On Shows
				{
					EventTracker.trackEventTabFeature("Shows");
					EventTracker.trackTabPage("shows");
				}
			}
		});
		
		// The secondary cover is created once here and reused for saved, history, section and
		// search lists; setSecondaryCover only swaps its swatches.
		secondaryCover = new NewsAppJaggedCoverView(storyRefreshWrapper, this, false);
		secondaryCover.setShowCoverDividers(false);
	}
	
	/**
	 * Titles are added in coverTabs order 0 to 3, which must match the pager pages because tab
	 * tags are parsed back into page indexes. Home, Sections and Shows show their enum names; only
	 * In-Depth uses a string resource.
	 */
	private void setupTabs()
	{
		tabHost.setup();

		List<String> tabTitles = new ArrayList<String>();

		// On Home
		tabTitles.add(coverTabs[0].name());
		// on Indepth
		tabTitles.add(getResources().getString(R.string.in_depth));
		// On Sections
		tabTitles.add(coverTabs[2].name());
		// On Shows
		tabTitles.add(coverTabs[3].name());

		setTabs(tabHost,tabTitles, R.layout.tabview);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
		{
			// The tag is the position string from setTabs, so tag "3" selects page 3 and, with the
			// current tab order, the Shows page and its dark theme.
			@Override
			public void onTabChanged(String position) {
				final int pos = Integer.parseInt(position);
				coverPager.setCurrentItem(pos, true);

				// use the dark theme on the shows tab
				if (coverTabs[pos].equals(CoverPagerAdapter.CoverTab.SHOWS))
				{
					TabbedMainActivity.this.showDarkTheme();
				}
				else
				{
					TabbedMainActivity.this.showLightTheme();
				}
			}

		});
	}
	
	/**
	 * Tags each tab with its list index as a string ("0", "1", ...) so onTabChanged can turn it
	 * back into a page index. Every tab shares R.id.tabTemp as content, because the pager, not the
	 * tab host, shows the pages.
	 */
	private void setTabs(TabHost tabHost, List<String> tabTitles, int tabResourceId)
	{
		int position = 0;
		
		for (String tabTitle : tabTitles) {
			TabHost.TabSpec tab = tabHost.newTabSpec("" + position);
			
			View theShowTabView = initTabView(tabTitle, tabResourceId);
			
			tab.setIndicator(theShowTabView);
			
			tab.setContent(R.id.tabTemp);
			tabHost.addTab(tab);
			position++;
		}
	}
	
	private View initTabView(CharSequence label, int tabResourceId)
	{
		ViewGroup tabView = (ViewGroup)getLayoutInflater().inflate(tabResourceId, null, false);
		TextView result = (TextView)tabView.findViewById(R.id.tabText);
		result.setText(label);
		return tabView;
	}
	
	/**
	 * Fixes the page order; setupTabs, onPageSelected and the ordinal comparisons in hideDetails
	 * and the tracking methods all assume this order.
	 */
	private void generateTabList()
	{
		coverTabs = new CoverPagerAdapter.CoverTab[4];
		coverTabs[0] = CoverPagerAdapter.CoverTab.HOME;
		coverTabs[1] = CoverPagerAdapter.CoverTab.INDEPTH;
		coverTabs[2] = CoverPagerAdapter.CoverTab.SECTIONS;
		coverTabs[3] = CoverPagerAdapter.CoverTab.SHOWS;
	}
	
	private void resetSelectedSection()
	{
		// Points the selected section back at the main cover; called on create and whenever the
		// secondary cover or details fall back to Top Stories.
		GlobalVals.selectedSectionId = DataHelpers.toNewsItemId("cover");
	}
	
	private void checkForFeatures()
	{
		// The right drawer is taken out of the drawer layout at startup.
		drawerLayout.removeView(rightDrawer);
	}
	
	/**
	 * Shows the update popup only on a first run where the notification preference already exists
	 * in the default preferences. The popup is posted to root so it opens after the view hierarchy
	 * is attached.
	 */
	private void firstRun()
	{
		if (isFirstRun())
		{
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(NBCApplication.getInstance());
			String notificationKey = getResources().getString(R.string.pref_key_notifications);
			if (defaultPrefs.contains(notificationKey))
			{			
				root.post(new Runnable() 
				{ 
					@Override
					public void run()
					{ 
						showUpdatePopup();
					}
				});
			}
		}
	}
	
	/**
	 * Either logo view may be absent; each is updated only if it exists.
	 */
	private void setLogoImages(int drawableId)
	{
		if (textLogoImage != null)
		{
			textLogoImage.setImageResource(drawableId);
		}
		
		if (splitMenuLogo != null)
		{
			splitMenuLogo.setImageResource(drawableId);
		}
	}
	
	/**
	 * Colors the split bar's title view and, through the inherited setter, the main action bar.
	 */
	public void setBothActionBarsTextColor(int color)
	{
		((TextView) splitBar.findViewById(R.id.title)).setTextColor(color);
		setActionBarTextColor(color);
	}
	
	/**
	 * Casts the split bar background to TransitionDrawable, so that background must be a
	 * transition drawable. startTransition and reverseTransition run over 125 ms.
	 */
	public void showDarkTheme()
	{
		if (!darkThemeShowing)
		{
			tabHost.showDarkTheme();
			setBothActionBarsTextColor(getResources().getColor(android.R.color.white));
			((TransitionDrawable) splitBar.getBackground()).startTransition(125);
			setLogoImages(R.drawable.logo_title_only);
			darkThemeShowing = true;
		}
	}
	
	public void showLightTheme()
	{
		if (darkThemeShowing)
		{
			tabHost.showLightTheme();
			setBothActionBarsTextColor(getResources().getColor(android.R.color.black));
			((TransitionDrawable) splitBar.getBackground()).reverseTransition(125);
			setLogoImages(R.drawable.logo_title_only_black);
			darkThemeShowing = false;
		}
	}
	
	/**
	 * Opens or closes the left drawer once, 4000 ms after the call, through the activity's
	 * handler.
	 */
	private void showLeftMenuHint()
	{
		handler.postDelayed(new Runnable() 
		{
			
			public void run (){
				toggleLeftDrawer();
			}
		},4000);
	}
	
	
	/**
	 * Shows the popup only when the anchor view was found; it is centred in root.
	 */
	private void showUpdatePopup()
	{
		if (snapLineAnchor != null)
		{
			FirstRunPopup popup = new FirstRunPopup(snapLineAnchor, R.style.Animation_Popdown, R.style.Animation_Popup);
			popup.onCreate();
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * The playlist control receives bus events only while the activity is resumed, matching the
	 * unregister in onPause. The overlay is reset to invisible and transparent each time the
	 * screen returns.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if (playlistControl != null)
			NBCApplication.getEventBus().register(playlistControl);
		
		if (coverTileOverlay != null)
		{
			coverTileOverlay.setVisibility(View.INVISIBLE);
			coverTileOverlay.setBackgroundColor(Color.TRANSPARENT);
		}
		
		if (gestureManager != null)
		{
			// Registers for gesture id 0 with sensitivity argument 15 only when that gesture
			// exists on the device.
			tiltGesture = Gesture.getGestureFromId(0);
			if (tiltGesture != null)
				gestureManager.registerListener(this, tiltGesture, 15);
		}
	}
	 

	@Override
    public void onPause() {
		
		// Gesture delivery stops before the superclass pause runs.
		if (gestureManager != null)
			gestureManager.unregisterListener(this);
		
        super.onPause();
        if (playlistControl != null)
        	NBCApplication.getEventBus().unregister(playlistControl);
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// Stops the update-label tick so it doesn't keep running after the activity is gone.
    	handler.removeCallbacks(updateDateLabel);
    	
    	if (playlistControl != null)
    		playlistControl.cleanUp();
    	
    	if (secondaryCover != null)
    		secondaryCover.cleanUp();
    }
	
    /**
     * Picks the menu by split state: with the split open, the ad menu during a preroll and the
     * split menu otherwise; snapped top with a story open, the general menu; otherwise the
     * stripped menu. While search is shown nothing is inflated, but the menu is still passed on
     * and true is returned.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	if (!baseActivityHelper.getActionBarHelper().isSearchShown())
    	{
	    	if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
	    	{
	    		if (isPlayingPreroll)
	    			getMenuInflater().inflate(R.menu.menu_phone_split_open_ad, menu);
	    		else
	    			getMenuInflater().inflate(R.menu.menu_phone_split_open, menu);
	    	}
	    	else if (detailsView != null && !detailsView.isHidden())
	    	{
	    		getMenuInflater().inflate(R.menu.menu_general, menu);
	    	}
	    	else
	    	{
	    		getMenuInflater().inflate(R.menu.menu_stripped, menu);
	    	}
    	}
    	
    	setMainMenu(menu);
    	setupChromecast(menu);
    	
    	
    	return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		
		// The visit-ad item is sent to the player, which is cast to NewsAppVideoPlayerControl.
		if (item.getItemId() == R.id.menu_visit_ad)
		{
			((NewsAppVideoPlayerControl) player).visitAd();
			handled = true;
		}
		else if (item.getItemId() == R.id.closeButton)
		{
			this.snapToTop(true, true);
			handled = true;
		}
		else
			handled = super.onOptionsItemSelected(item);
		
		return handled;
	}
    
    /**
     * Swaps the pager for the secondary list and hides the tab strip without animation.
     */
    private void showSecondaryCover()
    {
    	this.secondaryCoverContainer.setVisibility(View.VISIBLE);
    	this.coverPager.setVisibility(View.GONE);
    	setViewVisibility(tabContainer, false, false);
    }
    
    /**
     * Undoes showSecondaryCover and resets the state it changed: clears the list, unwinds the
     * current page's back stack without tracking, restores tabs and drawer indicator, sets the
     * title back to Top Stories and resets the selected section.
     */
    private void hideSecondaryCover()
    {
    	this.secondaryCoverContainer.setVisibility(View.GONE);
    	this.secondaryCover.clearAdapterContent();;
    	this.coverPagerAdapter.doBackPress(this.coverPager.getCurrentItem(), false);
    	setViewVisibility(tabContainer, true, false);
    	toggleLeftDrawerIndicator(true);
		setActionBarTitle("Top Stories");
		resetSelectedSection();
		this.coverPager.setVisibility(View.VISIBLE);
    }
    
    private boolean isSecondaryCoverVisible()
    {
    	return (this.secondaryCoverContainer.getVisibility() == View.VISIBLE);
    }
	
	@Override
	protected AsyncTask<String, Void, Void> getSearchResulthandler()
	{
		// doInBackground copies cached search results into swatchesStories on a worker thread;
		// queryString carries the query to onPostExecute, which shows it on the UI thread under
		// section id -3.
		return new AsyncTask<String, Void, Void>()
		{
			private String queryString;
			
			@Override
			protected Void doInBackground(String... params) 
			{
				queryString = params[0];
				
				swatchesStories.clear();
				swatchesStories.addAll(model.getCachedSearchResults());
				
				return null;
			}
			
			@Override
			protected void onPostExecute (Void v)
			{
				super.onPostExecute(v);
				// section id -3 marks search results
				setSecondaryCover(-3, queryString);
			}
		};
	}
	
	/**
	 * sectionId and title are stored before the background load, so fadeInLists can match the
	 * "Saved" and "History" titles when onPostExecute calls setSecondaryCover. The progress bar
	 * shows until setSecondaryCover hides it.
	 */
	private void showOptionsMenuCover(final int sectionId, final String sectionTitle)
	{	
		GlobalVals.selectedSectionId = sectionId;
		actionBarTitle = sectionTitle;
		listProgressBar.setVisibility(View.VISIBLE);
		
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params) 
			{
				swatchesStories.clear();
				model.addStoriesFromSectionId(swatchesStories, sectionId);
				return null;
			}
			
			@Override
			protected void onPostExecute (Void v)
			{
				super.onPostExecute(v);
				setSecondaryCover(sectionId, sectionTitle);
			}
		}.execute(new Void[0]);
	}
	
	/**
	 * Final step for every secondary list: it loads the swatches into the cover, updates the empty
	 * notice through fadeInLists, shows the cover, tracks a Search page for id -3 or a Cover page
	 * otherwise, and disables the drawer indicator.
	 */
	private void setSecondaryCover(int sectionId, String sectionTitle)
	{
		// Uses the stored title field, which callers set first ("Search" for search results).
		setActionBarTitle(actionBarTitle);
		secondaryCover.setSwatches(swatchesStories, sectionId, true);
		fadeInLists();
		showSecondaryCover();
		EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
		if (sectionId == -3)
		{
			opts.pageType = "Search";
		}
		else
		{
			opts.pageType = "Cover";
		}
		opts.pageSection = sectionTitle;
		EventTracker.trackPageView(opts);
		listProgressBar.setVisibility(View.GONE);
		leftDrawerToggle.setDrawerIndicatorEnabled(false);
	}
	
	@Override
	protected void setupCCButton()
	{
		// Reads the "VideoCaptionsEnabled" preference, defaulting to off, and sets the captions
		// item's title and icon to match.
		if (prefs.getBoolean("VideoCaptionsEnabled", false))
		{
			menuItemCC.setTitle(getResources().getString(R.string.closed_captions_on));
			menuItemCC.setIcon(getResources().getDrawable(R.drawable.icon_video_cc));
		}
		else
		{
			menuItemCC.setTitle(getResources().getString(R.string.closed_captions_off));
			menuItemCC.setIcon(getResources().getDrawable(R.drawable.icon_video_cc_down));
		}
	}
	
	/**
	 * Stops the animated logo once the first-priority data has loaded; null when no logo was set
	 * up.
	 */
	@Override
	public void onModelPriorityOneLoadComplete()
	{
		if (animatedLogo != null)
			animatedLogo.stopAnimation(false);
	}
	

	@Override
	public void onModelLoadBegin() 
	{
		super.onModelLoadBegin();
		// A new load stops the label tick; onModelLastLoadComplete starts it again.
		handler.removeCallbacks(updateDateLabel);
	}

	@Override
	public void onModelFirstLoadComplete(String sectionName)
	{
		super.onModelFirstLoadComplete(sectionName);
	}
	public void onModelLastLoadComplete()
	{
		super.onModelLastLoadComplete();
		// Starts a loop: updateUpdatedLabel schedules the same runnable again every 5000 ms until
		// onModelLoadBegin or onDestroy removes it.
		handler.post(updateDateLabel);
	}

	@Override
	protected void setupAnimatedLogo()
	{
		animatedLogo = new AnimatedThreePartLogo();
		animatedLogo.setupViews(this);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
        if (player != null)
        	((NewsAppVideoPlayerControl)player).setMenu(menu);
        
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Only re-posts updateDateLabel 5000 ms later (5 seconds converted to milliseconds); nothing
	 * else is done on each tick.
	 */
	private void updateUpdatedLabel() 
	{
		handler.postDelayed(updateDateLabel, TimeUnit.MILLISECONDS.convert(5, TimeUnit.SECONDS));
	}
	
	@Override
	protected void setupDetailsView()
	{
		// Starts with an empty concurrent list of swatches; showDetails supplies the stories
		// later.
		detailsView = new StoryDetailsReaderViewTablet(root, new CopyOnWriteArrayList<NewsItemSwatch>(), thumbnailFactory);
	}
	
	/**
	 * A null id does nothing. Otherwise the cached item is shown alone as a one-item list at
	 * position 0.
	 */
	@Override
	public void loadNewsItem(Integer id)
	{
		if (id != null)
		{
			NewsItemSwatch item = new NewsItemSwatch(model.getNewsItemCached(id));
			ArrayList<NewsItemSwatch> items = new ArrayList<NewsItemSwatch>();
			items.add(item);
			showDetails(0, item, items);
		}
	}
	
	@Override
	protected void goToStoryDetails(int sectionId, int position) 
	{
		// The title is set on every call, but the lists are refreshed only when the section
		// actually changes.
		setActionBarTitleFromSectionId(sectionId, GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE);

		if (GlobalVals.selectedSectionId != sectionId)
		{	
			GlobalVals.selectedSectionId = sectionId;
			fadeInLists();
        }
	}	
	
	@Override
	protected void setupSectionItems(ViewGroup container) 
	{
		// nothing to do in this overridden method.
	}
	
	/**
	 * Refreshes the saved and history counts each time the drawer opens and tracks it as the Me
	 * page.
	 */
	@Override
	protected void doOnDrawerOpen()
	{
		if (optionsMenu != null)
			optionsMenu.setupSavedAndHistory();
		
		EventTracker.trackTabPage("me");
		EventTracker.trackEventTabFeature("Me");
	}
	
	@Override
	protected void doOnDrawerSlide(float slideOffset)
	{
		super.doOnDrawerSlide(slideOffset);
	}
	
	@Override
	protected void resetStoryBrowserAdapter(int resetOffset) 
	{
		// intentionally empty
	}
	
	private void setupOverlays()
	{
		// Tapping the overlay only acts on the tablet layout, where it hides the overlay and the
		// playlist control together.
		topPaneOverlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (playlistControl != null)
				{
					toggleTopPaneOverlayVisibility(false);
					playlistControl.toggleVisibility(false, false);
				}
			}
		});
		
		// make the snapshot image as tall as the longest screen side and
		// push it below its position using a negative margin
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) snapShotList.getLayoutParams();
		// Example: a 1080x1920 device gives height 1920 and bottomMargin -1920, so the image sits
		// fully below its anchor in either orientation.
		params.height = Math.max(GlobalVals.deviceHeight, GlobalVals.deviceWidth);
		params.bottomMargin = -params.height;
		snapShotList.setLayoutParams(params);
	}

	private void setupVideoPlayer()
	{
		// Uses the first feed meta of playlist type and stops there; if none exists, the player's
		// clips are left untouched.
		Collection<FeedMeta> metas = ModelLoader.getFeedMetas(); 
		
		for (FeedMeta meta : metas)
		{
			if (meta.type == NewsItemType.playlist.ordinal())
			{
				final Model model = new Model();
				
				// On tablets the playlist control loads the playlist's clips directly and the
				// player starts at clip 0.
				if (playlistControl != null)
				{
					Collection<NewsItemSwatch> clips = playlistControl.loadVideosForPlaylist(new NewsItemSwatch(model.getNewsItemCached(meta.id)));
					player.setClips(model.getVideoNewsItemsFromSwatches(clips), 0, false);
				}
				else // phone
				{	
					// On phones 20 videos load in the background. onPostExecute keeps them only if
					// the player still has no clips, so anything the user started meanwhile is
					// kept.
					new AsyncTask<Void, Void, Void>()
					{
						ArrayList<VideoNewsItem> videos;
						
						@Override
						protected Void doInBackground(Void... params) 
						{
							videos = model.getVideos(20);
							
							return null;
						}
						
						@Override
						protected void onPostExecute(Void v)
						{
							super.onPostExecute(v);
							if (player.getClips() == null || player.getClips().size() == 0)
								player.setClips(videos, 0, false);
						}
					}.execute(new Void[0]);
					
				}
				
				break;
			}
		}
		
		// Hands the current main menu to the player so it can update its menu items.
		if (player != null)
			((NewsAppVideoPlayerControl) player).setMenu(this.getMainMenu());
		
		if (topPaneClose != null)
		{
			topPaneClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					TabbedMainActivity.this.snapToTop(false, true);
				}
			});
		}
		
	}
	
	/**
	 * Computes the split snap lines. Example portrait, 1080 px wide: midY = int(1080 * 0.5625) =
	 * 607, and on phones quarterY = 607 * 2 / 3 = 404; tablets subtract the playlist pager height
	 * instead. In landscape both lines sit at heightPixels - 1, e.g. 1199 for 1200 px, so quarter
	 * and middle coincide.
	 */
	@Override
	protected void setSnapPoints()
	{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			midY = getResources().getDisplayMetrics().heightPixels - 1;
			quarterY = midY;
		}
		else
		{
			midY = (int) (getResources().getDisplayMetrics().widthPixels * 0.5625f);  // 16:9
			
			if (GlobalVals.isLargeLayout)
				quarterY = (int) (midY - getResources().getDimension(R.dimen.playlist_pager_height));
			else
				quarterY = (midY * 2) / 3; 
		}
		
		((NewsAppVideoPlayerControl) player).setDesiredHeight(midY);
	}
	
	/**
	 * Shows a scaled-down snapshot of the story or cover content in place
	 * of the live views.
	 */
	@Override
	protected void showTempBottomView()
	{
		// Example: a 1000x800 story area makes a 750x600 RGB_565 bitmap, 2 bytes per pixel, about
		// 900,000 bytes. The canvas is scaled by 0.75 so the whole view fits. The view is laid out
		// before drawing so the capture uses its layout params.
		if (snapShotList != null)
		{
			Bitmap temp = null;
			
			if (detailsView != null && !detailsView.isHidden())
			{
				if (storyComponents.getMeasuredWidth() > 0 && storyComponents.getMeasuredHeight() > 0)
				{
					temp = Bitmap.createBitmap(storyComponents.getMeasuredWidth() * 3 / 4, storyComponents.getMeasuredHeight() * 3 / 4, Bitmap.Config.RGB_565);
		
					Canvas c = new Canvas(temp);
					c.scale(.75f, .75f);
					storyComponents.layout(storyComponents.getLeft(), storyComponents.getTop(), storyComponents.getLayoutParams().width, storyComponents.getLayoutParams().height);
					storyComponents.draw(c);
				}
			}
			else if (pagerContainer.getMeasuredWidth() > 0 && pagerContainer.getMeasuredHeight() > 0)
			{	
				temp = Bitmap.createBitmap(pagerContainer.getMeasuredWidth() * 3 / 4, pagerContainer.getMeasuredHeight() * 3 / 4, Bitmap.Config.RGB_565);
				
				Canvas c = new Canvas(temp);
				c.scale(.75f, .75f);
				pagerContainer.layout(coverPager.getLeft(), pagerContainer.getTop(), pagerContainer.getLayoutParams().width, pagerContainer.getLayoutParams().height);
				pagerContainer.draw(c);
			}
			
			// With no measured size the image is cleared, yet the snapshot still shows and the
			// live views are still hidden.
			if (temp != null)
				snapShotList.setImageBitmap(temp);
			else
				snapShotList.setImageBitmap(null);
				
			snapShotList.setVisibility(View.VISIBLE);
			pagerContainer.setVisibility(View.GONE);
			if (detailsView != null)
				storyComponents.setVisibility(View.GONE);
		}
	}

	@Override
	protected void hideTempBottomView()
	{
		// Live views come back first; hiding and clearing the snapshot is posted to a later pass
		// of the message loop, so the snapshot stays up while the restored views get drawn.
		if (snapShotList != null) 
		{
			pagerContainer.setVisibility(View.VISIBLE);
			if (detailsView != null && !detailsView.isHidden())
				storyComponents.setVisibility(View.VISIBLE);
			
			handler.post(new Runnable() 
			{
				public void run() 
				{
					snapShotList.setVisibility(View.GONE);
					snapShotList.setImageBitmap(null);
				}
			});
		}
	}
	
	/**
	 * display true means a page is showing a front: the tab strip is hidden, the drawer indicator
	 * turned off and swiping between pages disabled; false reverses all three.
	 */
	public void onDisplayFront(boolean display, boolean animate)
	{
		setViewVisibility(tabContainer, !display, animate);
		toggleLeftDrawerIndicator(!display);
		coverPager.togglePaging(!display);
	}
	
	/**
	 * Does nothing when the view is already in the requested state. Animated changes set
	 * backPressDisabled for the length of the fade. Fading in makes the view visible when the
	 * animation starts, and fading out sets it GONE only when the animation ends.
	 */
	private void setViewVisibility(final View view, boolean show, boolean animate)
	{
		if (show)
		{
			if (view.getVisibility() != View.VISIBLE)
			{
				if (animate)
				{
					Animation anim = AnimationUtils.loadAnimation(TabbedMainActivity.this, R.anim.quick_fade_in);
				
					anim.setAnimationListener(new Animation.AnimationListener()
					{
						public void onAnimationEnd(Animation animation)
						{
							TabbedMainActivity.this.backPressDisabled = false;
						}
	
						public void onAnimationRepeat(Animation animation) {}
	
						public void onAnimationStart(Animation animation)
						{
							view.setVisibility(View.VISIBLE);
							TabbedMainActivity.this.backPressDisabled = true;
						}
					});
					
					view.startAnimation(anim);
				}
				else
					view.setVisibility(View.VISIBLE);
			}
		}
		else if (view.getVisibility() != View.GONE)
		{
			if (animate)
			{
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.quick_fade_out);
				
				anim.setAnimationListener(new Animation.AnimationListener()
				{
					public void onAnimationEnd(Animation animation)
					{
						view.setVisibility(View.GONE);
						TabbedMainActivity.this.backPressDisabled = false;
					}

					public void onAnimationRepeat(Animation animation) {}

					public void onAnimationStart(Animation animation) 
					{
						TabbedMainActivity.this.backPressDisabled = true;
					}
				});
				
				view.startAnimation(anim);
			}
			else
				view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Plain entries with no link-out hide the tab strip and pager with a fade, so the reader takes
	 * the screen; other item types keep them.
	 */
	public void showDetails(int position, NewsItemSwatch swatch, Collection<NewsItemSwatch> stories)
	{
		this.drawerLayout.closeDrawers();
		super.showDetails(position, swatch, stories);
		invalidateOptionsMenuInternal();
		
		if (swatch.type == NewsItemType.entry && TextUtils.isEmpty(swatch.getLinkOut()))
		{
			setViewVisibility(tabContainer, false, true);
			setViewVisibility(pagerContainer, false, true);
		}
	}
	
	public void hideDetails()
	{
		// The tab strip comes back only when the current page isn't showing a front and no
		// secondary cover is open.
		boolean showActionBar = this.coverPagerAdapter.isShowingFront(this.coverPager.getCurrentItem());
		if (!showActionBar && !isSecondaryCoverVisible())
		{
			setViewVisibility(tabContainer, true, false);
		}
	
		super.hideDetails();
		
		// only the home tab and the in-depth tab's list reset the title;
		// everywhere else the drawer indicator is disabled
		if ((coverPager.getCurrentItem() != CoverPagerAdapter.CoverTab.HOME.ordinal() &&
			(coverPager.getCurrentItem() != CoverPagerAdapter.CoverTab.INDEPTH.ordinal() ||
			coverPagerAdapter.isShowingFront(coverPager.getCurrentItem()))) ||
			isSecondaryCoverVisible())
		{
			leftDrawerToggle.setDrawerIndicatorEnabled(false);
		}
		else
		{
			resetSelectedSection();
			actionBarTitle = "Top Stories";
			setActionBarTitle(actionBarTitle);
		}
		
		invalidateOptionsMenuInternal();
		
		setViewVisibility(pagerContainer, true, false);
	}
	
	/**
	 * Any exception while building the tracking call is printed and swallowed so tracking never
	 * stops the cover from showing. A secondary cover is tracked first; a front, or the Home page,
	 * goes through trackCoverPageView.
	 */
	@Override
	protected void trackOnDisplayCover()
	{
		try
		{
			if (isSecondaryCoverVisible())
			{
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "Cover";
				opts.pageSection =  EventTracker.getPageSectionById(GlobalVals.selectedSectionId);
				EventTracker.trackPageView(opts);
			}
			else if (coverPagerAdapter.isShowingFront(coverPager.getCurrentItem()) ||
					coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.HOME.ordinal())
			{
				trackCoverPageView();
			}
			else if (coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.INDEPTH.ordinal()) //On IndepthPage
			{
				EventTracker.trackTabPage("in-depth");
			}
			else if (coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.SECTIONS.ordinal()) //On Sections
			{
				EventTracker.trackTabPage("sections");
			}
			else if (coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.SHOWS.ordinal()) //On Shows
			{
				EventTracker.trackTabPage("shows");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the page index with enum ordinals, which holds only while coverTabs lists the tabs
	 * in enum order. Example: page 3 is SHOWS, giving pageType "Show".
	 */
	private void trackCoverPageView()
	{
		EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
		
		if (coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.INDEPTH.ordinal())
		{
			opts.pageType = "Storyline";
		}
		else if (coverPager.getCurrentItem() == CoverPagerAdapter.CoverTab.SHOWS.ordinal())
		{
			opts.pageType = "Show";
		}
		else
		{
			opts.pageType = "Cover";
		}
		
		opts.pageSection =  EventTracker.getPageSectionById(GlobalVals.selectedSectionId);
		EventTracker.trackPageView(opts);
	}
	
	/**
	 * In landscape with the split open the home button only toggles the drawer. Otherwise it
	 * closes details or the secondary cover, or lets the page go back, and opens the drawer when
	 * there is nothing to go back from; the text sizer is hidden in every non-drawer case.
	 */
	protected void doHomeButtonPress()
	{
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
		{
			toggleLeftDrawer();
		}
		else
		{
			if (detailsView != null && !detailsView.isHidden())
			{
				hideDetails();
				EventTracker.trackEventBackButton("From Story");
			}
			else if (isSecondaryCoverVisible())
			{
				hideSecondaryCover();
				EventTracker.trackEventBackButton("From Front");
			}
			else if (!coverPagerAdapter.doBackPress(this.coverPager.getCurrentItem(), true))
			{
				toggleLeftDrawer();
			}
			
			if (textSizer != null)
				textSizer.hide();
		}
	}
	
	public void snapToMiddle(boolean forceSnap, boolean animate)
	{
		super.snapToMiddle(forceSnap, animate);
		
		lockPlaylistControlVisibility = false;
		
		// Waits one split animation, then brings the playlist control back if the media controller
		// was showing when the split moved.
		root.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				// show the playlist control again if the media controller is visible
				if (mediaControllerVisible && playlistControl != null)
					playlistControl.toggleVisibility(true, true); 
			}
		}, animDuration);
	}
	
	/**
	 * Collapsing the split hides the close button, split-bar overlay, playlist control and top
	 * overlay, and keeps the drawer indicator off while a story is open.
	 */
	public void snapToTop(boolean forceSnap, boolean animate)
	{
		super.snapToTop(forceSnap, animate);
		
		lockPlaylistControlVisibility = false;
		
		if (topPaneClose != null)
			topPaneClose.setVisibility(View.GONE);
		
		splitBarOverlay.setVisibility(View.GONE);
		if (leftDrawerToggle != null && detailsView != null && !detailsView.isHidden())
			leftDrawerToggle.setDrawerIndicatorEnabled(false);
		
		if (playlistControl != null)
		{	
			playlistControl.toggleVisibility(false, true);
			toggleTopPaneOverlayVisibility(false);
		}
	}
	
	@Override
	protected void snapToSplitBase(int snapToMargin, boolean animate)
	{
		super.snapToSplitBase(snapToMargin, animate);
		
		if (topPaneClose != null)
			this.topPaneClose.setVisibility(View.GONE);
		splitBarOverlay.setVisibility(View.GONE);
		
		// In landscape an open split shows the close button and split-bar overlay and turns the
		// drawer indicator on; in portrait the indicator stays off while a story is open.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) // on Landscape
		{
			leftDrawerToggle.setDrawerIndicatorEnabled(true);
			if (topPaneClose != null)
				topPaneClose.setVisibility(View.VISIBLE);
			splitBarOverlay.setVisibility(View.VISIBLE);
		}
		else
		{
			if (detailsView != null && !detailsView.isHidden())
				leftDrawerToggle.setDrawerIndicatorEnabled(false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		// Tracking and ad refresh use the open story if there is one, otherwise the cached item
		// for the selected section.
		if (detailsView != null && !detailsView.isHidden())
		{
			EventTracker.trackEventOrientationChange(detailsView.getSelectedStory());
			updateAd(detailsView.getSelectedStory());
		}
		else
		{
			EventTracker.trackEventOrientationChange(model.getNewsItemCached(GlobalVals.selectedSectionId));
			updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
		}
		
		if (secondaryCover != null)
			secondaryCover.reLayoutCover();
	}
	
	@Override
	protected void adjustToOrientation(int orientation)
	{	
		// The orientation handlers are followed by a menu refresh, because menu choice depends on
		// layout state.
		setupAdapters();
		
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			adjustToLandscape();
		else 
			adjustToPortrait();
		
		invalidateOptionsMenuInternal();
	}
	
	@Override
	protected void trackSplitChange()
	{
		// In landscape both middle and quarter positions count as a full split, since
		// setSnapPoints puts them on the same line there.
		if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE)
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				EventTracker.trackEventSplitFull();
			else
				EventTracker.trackEventSplit();
		}
		else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_QUARTER)
		{
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				EventTracker.trackEventSplitFull();
			else
				EventTracker.trackEventSplitQuarter();
		}
		else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP)
		{
			EventTracker.trackEventSplitClosed();
		}
	}
	
	@Override
	protected Collection<NewsItemSwatch> getVideosForCurrentPlaylist()
	{
		// The current playlist is the cached collection for the selected section id.
		return model.getNewsItemSwatchesByCollectionCached(GlobalVals.selectedSectionId);
	}
	
	/**
	 * Portrait keeps the window out of fullscreen and stacks the story below the split bar. It
	 * also locks the playlist control so bus events don't toggle it.
	 */
	private void adjustToPortrait()
	{
		lockPlaylistControlVisibility = true;
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) storyComponents.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, splitBar.getId());
		params.topMargin = 0;
	}
	
	/**
	 * Landscape goes fullscreen. The story's BELOW rule is cleared by setting anchor 0, and an
	 * action-bar-height top margin stands in for it.
	 */
	private void adjustToLandscape()
	{	
		lockPlaylistControlVisibility = false;
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) storyComponents.getLayoutParams();
		params.addRule(RelativeLayout.BELOW, 0);
		params.topMargin = (int) getResources().getDimension(R.dimen.actionBarHeight);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void setupAdapters()
	{
		if (NBCApplication.getInstance().getPackageManager().hasSystemFeature("com.amazon.software.motiongestures"))
		{
		
		}
	}
	
	@Override
	protected void fadeInLists()
	{	
		// An empty list shows a notice only for the "Saved" and "History" titles, picked by layout
		// size; any other empty list, or a non-empty one, hides it. An open story is closed
		// afterwards.
		if (swatchesStories.isEmpty())
		{
			if (actionBarTitle != null && actionBarTitle.equals("Saved"))
			{
				if (GlobalVals.isLargeLayout)
					noStories.setImageResource(R.drawable.nosaved_notice_tablet);
				else
					noStories.setImageResource(R.drawable.nosaved_notice_phone);
				
				noStories.setVisibility(View.VISIBLE);
			}	
			else if (actionBarTitle != null && actionBarTitle.equals("History"))
			{
				if (GlobalVals.isLargeLayout)
					noStories.setImageResource(R.drawable.plate_nohistory_tablet);
				else
					noStories.setImageResource(R.drawable.plate_nohistory_phone);
				
				noStories.setVisibility(View.VISIBLE);
			}
			else
			{
				noStories.setVisibility(View.GONE);
			}
		}
		else
		{
			noStories.setVisibility(View.GONE);
		}
		
		if (detailsView != null && !detailsView.isHidden())
		{
			hideDetails();
		}
	}
	
	/**
	 * The menu is rebuilt after every ad event, not just at preroll start and end.
	 */
	@Subscribe
	public void onFreewheelAdEvent(FreewheelAdEvent event)
	{
		if (event.getEvent().equals(FreewheelAdEvent.Event.prerollStart))
		{
			isPlayingPreroll = true;
		}
		else if (event.getEvent().equals(FreewheelAdEvent.Event.prerollEnd))
		{
			isPlayingPreroll = false;
		}

		invalidateOptionsMenuInternal();
	}
	
	@Subscribe
	public void onVideoSelected(VideoSelectedEvent event)
	{
		// Converts the playlist swatches to videos and starts playback at the selected video's
		// original id.
		Model model = new Model();
		ArrayList<VideoNewsItem> videos = model.getVideoNewsItemsFromSwatches(event.playlistItems);
		this.playVideos(event.selectedVideo.originalId, videos, null, false);
	}
	
	@Subscribe
	public void onShowPlaylist(VideoPlaylistEvent event)
	{
		// Ignored while the split is at the top, where the video pane is closed.
		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP)
		{
			if (!event.showOverlay)
			{
				mediaControllerVisible = event.showPlaylist;
				// reset the flag once the media controller timeout has passed
				root.postDelayed(new Runnable() 
				{
					public void run() 
					{
						mediaControllerVisible = false;
					}
				}, NBCApplication.getInstance().getAppVals().getMediaControllerTimeout());
			}
			if (!lockPlaylistControlVisibility && playlistControl != null)
			{	
				playlistControl.toggleVisibility(event.showPlaylist, false);	
				// The overlay is left alone while the media controller flag is set.
				if (!mediaControllerVisible)
				{
					toggleTopPaneOverlayVisibility(event.showOverlay);
				}
			}
			
			// Action bar buttons lock only when the event asks for neither buttons nor overlay.
			lockActionBarButtons = (!event.showActionBarButtons && !event.showOverlay) ? true : false;
		}
	}
	
	private void toggleTopPaneOverlayVisibility(boolean showOverlay)
	{
		if (showOverlay)
			animateFadeIn();
		else
		{
			// Hiding the overlay also asks the player to show the video title.
			animateFadeOut();
			((NewsAppVideoPlayerControl) player).showVideoTitle();
		}
	}
	
	/**
	 * Skips views already gone, so repeated calls don't restart the fade.
	 */
	private void animateFadeOut()
	{
		if (topPaneOverlay.getVisibility() != View.GONE)
		{
			this.topPaneOverlay.startAnimation(AnimationUtils.loadAnimation(TabbedMainActivity.this, R.anim.quick_fade_out));
			this.topPaneOverlay.setVisibility(View.GONE);
		}
	}
	
	private void animateFadeIn()
	{
		if (topPaneOverlay.getVisibility() != View.VISIBLE)
		{
			topPaneOverlay.setVisibility(View.VISIBLE);
			this.topPaneOverlay.startAnimation(AnimationUtils.loadAnimation(TabbedMainActivity.this, R.anim.quick_fade_in));
		}
	}

	@Subscribe
	public void onShowHelpHint(HelpHintDataEvent event)
	{
		super.onShowHelpHint(event);
	}
	
	@Subscribe
	public void onTextSizeChange(TextSizeEvent textSize)
	{
		super.onTextSizeChange(textSize);
	}
	
	/**
	 * Empty body: showMagnifier does nothing on this activity.
	 */
	@Override
	protected void showMagnifier()
	{
	}
	
	@Override
	protected void setDefaultOrientation()
	{
		// Large layouts follow the sensor; phones are locked to portrait.
		if (GlobalVals.isLargeLayout)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
	}
	
	@Override
	protected void playVideos(String originalId, ArrayList<VideoNewsItem> videos, Collection<NewsItemSwatch> videoSwatches, boolean playFromEmbedded)
	{
		super.playVideos(originalId, videos, videoSwatches, playFromEmbedded);
		
		// Tablet only: a given swatch list becomes the playlist. An embedded start instead adds
		// the single video 2000 ms later at the player's current position.
		if (playlistControl != null)
		{
			if (videoSwatches != null && !videoSwatches.isEmpty())
			{
				playlistControl.loadVideos(videoSwatches);
			}
			else if (playFromEmbedded)
			{
				final NewsItem video = model.getNewsItemCached(DataHelpers.toNewsItemId(originalId));
				playlistControl.postDelayed(new Runnable() 
				{
					public void run() 
					{
						playlistControl.addVideo(new NewsItemSwatch(video), player.getCurrentPosition());
					}
				}, 2000);
			}
		}
	}
	
	@Override
	protected void setupLeftDrawerData()
	{
		
		// The home button shows as up, and the left drawer holds the options menu that sends
		// OptionsMenuEvent.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		optionsMenu = new OptionsMenu(leftDrawer);
		optionsMenu.setup();		 
	} 
	
	@Override
	public void onGestureEvent(GestureEvent gestureEvent) {
		// Direction values are matched exactly, so any value other than 1, 2, 4 or 8 does nothing.
		int direction = gestureEvent.direction;
		
		ListView listView = (ListView)rightDrawer.findViewById(R.id.videoBrowser);
		switch (direction) {
			case 1: // left
				// A left gesture closes an open left drawer, otherwise opens the right one if it
				// is closed; a right gesture mirrors this.
				if (isLeftDrawerOpen())
					toggleLeftDrawer();
				else if (!isRightDrawerOpen())
					toggleRightDrawer();

				break;
			case 2: // right
				if (isRightDrawerOpen())
					toggleRightDrawer();
				else if (!isLeftDrawerOpen())
					toggleLeftDrawer();
				break;
			case 4: // up
				// Up and down scroll the video list by 600 px over 1000 ms, skipped when the list
				// isn't found.
				if (listView != null)
					listView.smoothScrollBy(-600, 1000);
				break;
			case 8: // down
				if (listView != null)
					listView.smoothScrollBy(600, 1000);
				break;
		}
		
	}
}
