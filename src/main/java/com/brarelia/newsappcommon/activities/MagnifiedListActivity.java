/*
 * Runs the main story screen. Two lists, a magnified top list and a story browser, read one shared
 * story list through two adapters. A split bar can slide down to show a video player above the
 * lists, and a detail reader can cover the lists. Each reload clears and refills the shared list
 * in a background AsyncTask, unbinds both adapters first and rebinds them in onPostExecute. The
 * split position lives in GlobalVals.snappedPosition. snapToTop and snapToMiddle animate the split
 * bar's top margin and keep the menu, player, overlay and detail view in step with it. Event bus
 * registration is paired: onCreate with onDestroy for the activity, onResume with onPause for the
 * two list views.
 */
package com.brarelia.newsappcommon.activities;

import static com.brarelia.newsappcommon.views.SplitScreenPosition.SNAPPED_MIDDLE;
import static com.brarelia.newsappcommon.views.SplitScreenPosition.SNAPPED_TOP;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adapters.StoriesMultiSectionsAdapter;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.HelpHintDataEvent;
import com.brarelia.newsappcommon.busevents.SectionChangeEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.chromecast.ChromecastManager;
import com.brarelia.newsappcommon.interfaces.NewsItemViewer;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.Favourites;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.FeedMeta;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.ShareUtils;
import com.brarelia.newsappcommon.utils.VideoPlayerHelper;
import com.brarelia.newsappcommon.utils.ViewSizer;
import com.brarelia.newsappcommon.views.CalloutPopup;
import com.brarelia.newsappcommon.views.HelpHintOverlay;
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory;
import com.brarelia.newsappcommon.views.MoceanAdView;
import com.brarelia.newsappcommon.views.NBCTextView;
import com.brarelia.newsappcommon.views.SharePopup;
import com.brarelia.newsappcommon.views.StoryDetailsReaderView;
import com.brarelia.newsappcommon.views.StoryDetailsReaderViewPhone;
import com.brarelia.newsappcommon.views.SynchListView;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.views.VideoPlayerControl;
import com.brarelia.newsappcommon.views.VideoPlayerControlPhone;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Also acts as the application's NewsItemViewer while resumed: onResume installs this activity and
 * onPause clears it, so item, video and callout requests reach only the visible screen.
 */
public class MagnifiedListActivity extends NBCLeftDrawerActivity implements NewsItemViewer {

	/**
	 * Passed to setClips in playVideos as the start position; playback then begins through
	 * playFromPosition or playVideo instead.
	 */
	private static final int NO_POSITION = -1;
	
	/**
	 * Static, so it is read once when the class loads and is shared by every instance of this
	 * activity and its subclasses.
	 */
	protected static SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();
	
	/**
	 * Read once at class load, so later changes to this preference only apply after the class is
	 * loaded again; setActionBarTitle consults it on every title change.
	 */
	private static boolean forceSectionLabelsToUpper = prefs.getBoolean("forceSectionLabelsToUpper", true);
	
	/**
	 * Static so the last title outlives activity recreation; onCreate reapplies it, and
	 * hideDetails and the reload paths overwrite it.
	 */
	protected static String actionBarTitle = null;

	protected int quarterY;
	protected ImageView splitMenuLogo;
	private ImageView splitMenuSaveFavorite, splitMenuRemoveFavorite;
	private ImageView splitMenuClose;

	/**
	 * One list backs magnifierAdapter, storyBrowserAdapter and the detail reader. Background tasks
	 * clear and refill it while the UI thread may be iterating it; the copy-on-write list lets
	 * those iterations proceed on a snapshot rather than throwing ConcurrentModificationException.
	 */
	protected CopyOnWriteArrayList<NewsItemSwatch> swatchesStories = new CopyOnWriteArrayList<NewsItemSwatch>();

	protected Model model = new Model();

	private MenuItem menuItemSaveFavorite, menuItemRemoveFavorite;
	private ImageView splitBarShare;
	private ImageView splitBarOverflow;

	protected MenuItem menuItemCC;

	/**
	 * Registered in onResume and unregistered in onPause, so favourite-icon broadcasts are only
	 * handled while the activity is in the foreground.
	 */
	private final MagnifierChangeReceiver magnifierChangeReceiver = new MagnifierChangeReceiver();

	protected ViewGroup rightDrawer;
	protected ViewGroup leftDrawer;

	protected TextSizer textSizer;

	protected ThumbnailFactory thumbnailFactory = new ImageViewThumbnailFactory();

	/**
	 * When true, onBackPressed ignores the back key entirely, including the drawer, search and
	 * split handling in doOnBackPress.
	 */
	protected boolean backPressDisabled = false;

	private TextView splitMenuTitle;

	/**
	 * True from the moment a drawer-triggered reload is posted until its onPostExecute ends;
	 * onSectionUpdateEvent skips its own reload while it is set, so the two loads do not fight
	 * over the shared list.
	 */
	private boolean hasHandlerSectionLoadTask = false;

	/**
	 * When true, the end of a split animation leaves the action bar items hidden instead of
	 * restoring them.
	 */
	protected boolean lockActionBarButtons = false;

	/**
	 * True between the start and end of an animated split move; doOnMeasure waits animDuration
	 * before re-snapping while it is set.
	 */
	private boolean animatingSplit = false;

	protected ViewGroup root;
	private ViewGroup topPane;

	/**
	 * Created with the activity on the main thread, so every runnable posted here runs on the UI
	 * thread after the current callback returns.
	 */
	protected Handler handler = new Handler();

	/**
	 * Set to 500 ms in setupValues; used for split animations, overlay fades and the delayed menu
	 * refresh after a snap.
	 */
	protected int animDuration;

	/**
	 * Adapter for the magnified list; its ViewSizer forces every cell to
	 * GlobalVals.magnifierHeight.
	 */
	protected StoriesMultiSectionsAdapter magnifierAdapter;

	private ShareActionProvider shareActionProvider;
	
	/**
	 * Adapter for the story browser. When it is a StoriesMultiSectionsAdapter its offset is 1
	 * while the magnifier is shown and 0 otherwise.
	 */
	protected BaseAdapter storyBrowserAdapter; 

	protected ViewGroup listsContainer;

	protected ViewGroup splitBar;

	protected SynchListView listViewMagnifier;
	/**
	 * Held as a plain AdapterView; code that needs list-only features checks for SynchListView
	 * first.
	 */
	protected AdapterView storyBrowser;

	private ImageView foot;

	protected ImageView noStories;
	private View searchOverlay;

	/**
	 * The background fill currently running. Each new reload cancels it before replacing it, so a
	 * cancelled task's onPostExecute does not rebind stale results.
	 */
	private AsyncTask<Void, Void, Void> loadSectionTask;
	
	protected HelpHintOverlay helpHintOverlay;
	private TextView helpHintText;

	private View coverTileOverlay;
	private MenuItem menuSplitOpen;
	protected ViewGroup splitBarContents;
	protected View listProgressBar;
	protected View magnifierOverlay;
	/**
	 * Split bar top margin used for the middle snap position. It stays at Integer.MAX_VALUE until
	 * setSnapPoints runs after the first layout.
	 */
	protected int midY = Integer.MAX_VALUE;
	protected VideoPlayerControl player;
	protected StoryDetailsReaderView detailsView;
	protected ViewGroup adView;
	protected MoceanAdView moceanAdView;
	/**
	 * Static, so it is shared across instances. hideMagnifier sets it for the saved, history and
	 * search lists; onResume then keeps the magnifier hidden and skips the twin-list registration.
	 */
	private static boolean noMagnifier = false;

	/**
	 * Tracks whether model loading has finished: cleared by onModelLoadBegin, set by
	 * onModelLastLoadComplete and by onResume when no load is executing.
	 */
	protected boolean loadComplete = false;

	protected DrawerLayout drawerLayout;

	/**
	 * Set by snapToSplitBase and cleared in onDestroy; while false, the split-open menu item is
	 * hidden.
	 */
	protected boolean splitOpened = false;

	/**
	 * Last favourite state shown in the action bar or split bar. setActionBarButtonsVisible uses
	 * it to restore the right save/remove pair after hiding every item.
	 */
	private boolean setAsSaved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ChromecastManager.getInstance().setActivityContext(this);
		
		// Registers the @Subscribe handlers below (help hints, ad updates, text size); onDestroy
		// unregisters them.
		NBCApplication.getEventBus().register(this);

		setContentView(R.layout.list_with_magnifier);
		setActionBarIcon(R.drawable.logo_blank);

		// Only shows the network error dialog; setup continues without a connection.
		checkNetwork();

		// Order matters: findViews must fill root and the split bar views before
		// measureParamsAndHandle and setupSplit use them, and setupAdapters must create
		// loadSectionTask before setupLists checks its status.
		findViews();
		measureParamsAndHandle(true);
		setupValues();
		setupAdapters();
		setupSplit();
		setupLists();
		// Reapplies the static title, which setupValues may just have set to the top-stories
		// title.
		setActionBarTitle(actionBarTitle);
		setupSearch();
		setupAd();
		setupLeftDrawerData();
		setupLeftActionBarToggle();

		setupTextSizer();

		setActionBarIconVisibility(false);
		
		setupAnimatedLogo();
		
		ActivityTasks.checkForUpdate(this);
	}

	/**
	 * Creates the text sizer that doOnBackPress, the menu and onDestroy rely on; it must run in
	 * onCreate before any of them.
	 */
	private void setupTextSizer() {
		textSizer = new TextSizer();
		View layout = findViewById(R.id.textSizer);
		textSizer.init(layout);
	}
	
	public void hideTextSizer() {
		if(textSizer != null) {
			textSizer.hide();
		}
	}
	
	/**
	 * The hint text is updated on every event, but the fade-in and finger animation only start
	 * when the overlay is not already visible, so repeated events while it is shown just replace
	 * the text.
	 */
	@Subscribe
	public void onShowHelpHint(final HelpHintDataEvent event) {
		if (helpHintText != null) {
			helpHintText.setText(event.helpText);			
		}
		
		if(helpHintOverlay!=null && helpHintOverlay.getVisibility()!=View.VISIBLE){
			helpHintOverlay.setVisibility(View.VISIBLE);
			
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.slow_fade_in);
			
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					// no op
				}
				
				public void onAnimationRepeat(Animation animation) {
					// no op
				}
				
				// The gesture animation waits for the fade-in to finish, so the finger appears on
				// a fully visible overlay.
				public void onAnimationEnd(Animation animation) {
					showHintAnimation(event);
				}
			});
			
			helpHintOverlay.startAnimation(fadeIn);			
		}
	}

	/**
	 * Companion ads (paired with video) go to the companion slot; any other event reloads the
	 * adhesion ad through updateAd.
	 */
	@Subscribe
	public void adUpdate(AdUpdateEvent event) {
		int preRollId = event.getPreRollId();

		if (event.getIsCompanion()) {
			// Starts empty, so an event without a news item loads the companion ad with an empty
			// category.
			String adCat = "";
			if (event.getNewsItem() != null) {
				adCat += event.getNewsItem().getSectionName(true);
			}

			if (moceanAdView != null) {
				// A non-zero pre-roll id selects the companion load tied to that id; zero falls
				// back to a plain ad load in the same slot.
				if (preRollId != 0){
					moceanAdView.loadCompanionAd(preRollId, adCat, "Video_Companion");				
				}else {
					moceanAdView.loadAd(adCat, "Video_Companion");				
				}
			}
		} else {
			updateAd(event.getNewsItem());
		}
	}

	@Subscribe
	public void onTextSizeChange(TextSizeEvent textSize) {
		// Only title-text changes are applied here; events for any other text context are ignored
		// by this handler.
		if (textSize.textSizerContext == TextSizer.TextSizerContext.TitleText){
			traverseAndModifyTextViews(root, textSize);
		}
	}
	
	/**
	 * Recurses through all subviews, as a fragment may have inflated views 
	 * which are otherwise not known by the base activity.
	 */
	private void traverseAndModifyTextViews(ViewGroup v, TextSizeEvent textSize) {
		// Scans the whole hierarchy under root, resizing only the registered custom text views and
		// recursing into every other ViewGroup.
		for (int i = 0; i < v.getChildCount(); i++) {
		  View child = v.getChildAt(i);
	      if (child instanceof NBCTextView) {
	    	  NBCTextView textViewChild = (NBCTextView) child;
	    	  if (textViewChild.isRegisteredForTextSizeChange()) {
		    	  // Scales from the view's default size, not its current size, so repeated events
		    	  // do not compound: a default of 20 px with factor 120 gives 24 px, and a later
		    	  // factor of 100 returns it to 20 px.
		    	  float newSize = textViewChild.getDefaultTextSize()*(textSize.factor/100f);
		    	  // Skips setTextSize when the size already matches, which avoids a needless
		    	  // relayout of that view.
		    	  if (textViewChild.getTextSize() != newSize){
		    		  textViewChild.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
		    	  }
	    	  }
	      } else if (child instanceof ViewGroup) {
	          traverseAndModifyTextViews((ViewGroup)child, textSize);
	      }
		}
	}

	/**
	 * Places the overlay hole at the target view's centre plus the event offsets before starting
	 * the finger animation.
	 */
	private void showHintAnimation(final HelpHintDataEvent event) {
		helpHintOverlay.setHoleCenter(event.viewCenterX+event.xOffset, event.viewCenterY+event.yOffset);			
		// A radius of -1 keeps the overlay's current hole radius.
		if (event.holeRadius!=-1) helpHintOverlay.setHoleRadius(event.holeRadius);

		// Gesture names are matched ignoring case; a name that matches none of the four leaves the
		// overlay shown with no finger animation.
		if (event.gesture.compareToIgnoreCase("LongPress")==0) {
			helpHintOverlay.animateFingerLongPress(this);
		} else if (event.gesture.compareToIgnoreCase("SingleTap")==0) {
			helpHintOverlay.animateFingerSinglePress(this);
		} else if (event.gesture.compareToIgnoreCase("DoubleTap")==0) {
			helpHintOverlay.animateFingerDoubleTap(this);
		} else if (event.gesture.compareToIgnoreCase("LeftBezelSwipe")==0) {
			helpHintOverlay.animateFingerDragRightToLeft(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so processIntent, run from the onResume that follows, reads
		// the new extras.
		setIntent(intent);
	}
	

	/**
	 * Handles at most one intent extra per call, in the priority title, originalId, sectionId, id,
	 * and removes the handled key so a later resume does not repeat it. Lower-priority extras stay
	 * on the intent: one carrying both title and id shows the dialog now and opens the item by id
	 * on the next resume.
	 */
	private void processIntent() {
		if(getIntent().hasExtra("title")){
			showNoNotificationUrlDialog(getIntent().getExtras().getString("title"));
			getIntent().removeExtra("title");
		} else if (getIntent().hasExtra("originalId")) {
			loadNewsItem(getIntent().getExtras().getString("originalId"));
			getIntent().removeExtra("originalId");
		} else if (getIntent().hasExtra("sectionId")) {
			// Moves the list to that section and opens the story at that position; position
			// defaults to 0 when the extra is missing.
			goToStoryDetails(getIntent().getExtras().getInt("sectionId"), 
					getIntent().getExtras().getInt("position"));
			getIntent().removeExtra("sectionId");
			getIntent().removeExtra("position");
		} else if (getIntent().hasExtra("id")) {			
			loadNewsItem(getIntent().getExtras().getInt("id"));
			getIntent().removeExtra("id");
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Routes viewer requests to this activity until onPause clears the reference.
		NBCApplication.getInstance().setNewsItemViewer(this);
		
		IntentFilter filter = new IntentFilter(MagnifierChangeReceiver.ACTION);
	
		registerReceiver(magnifierChangeReceiver, filter);

		//register listeners for list twins
		if (!noMagnifier){

			if (storyBrowser != null){
				NBCApplication.getEventBus().register(storyBrowser);
			} 

			if (listViewMagnifier != null){
				NBCApplication.getEventBus().register(listViewMagnifier);
			}
			
			if (storyBrowser != null){ 
				if (storyBrowser instanceof SynchListView){
					((SynchListView)storyBrowser).setHasCompanion(true);
				}
			}
			
			if (listViewMagnifier != null){
				listViewMagnifier.setHasCompanion(true);
			}
		} else {
			// With the magnifier turned off by a saved, history or search list, it stays hidden
			// after resume.
			if (listViewMagnifier != null){
				listViewMagnifier.setVisibility(View.GONE);
			}
		}

		if (storyBrowserAdapter != null) {
			storyBrowserAdapter.notifyDataSetChanged();			
		}

		// magnifierAdapter is created in setupAdapters during onCreate, so it exists whenever the
		// magnifier list does.
		if (listViewMagnifier != null){
			magnifierAdapter.notifyDataSetChanged();
		}

		if (detailsView != null){
			detailsView.onResume();
		}
		
		// The player is resumed only while the split is open, since snapToTop stops videos when
		// the split closes.
		if (player != null && GlobalVals.snappedPosition != SNAPPED_TOP) {
			player.onResume();
		}
		
		// Cover analytics and the adhesion ad are refreshed only when no story details are
		// covering the lists.
		if (detailsView == null || detailsView.isHidden()) {	
			trackOnDisplayCover();
			updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
		}
		
		// Runs after the viewer and receivers are in place, so an item opened from the intent can
		// use them.
		processIntent();

		// Re-enters the loading state if a model load began while paused; otherwise marks loading
		// done and hides the updating indicator.
		if (ModelLoader.isExecuting()) {
			onModelLoadBegin();
		} else {
			loadComplete = true;
			setActionBarUpdatingVisibility(View.GONE, false);
		}
		
		ChromecastManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NBCApplication.getInstance().setNewsItemViewer(null);
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the exception is logged and pause continues.
		try {
			unregisterReceiver(magnifierChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//remove listeners for list twins
		if (storyBrowser != null){
			NBCApplication.getEventBus().unregister(storyBrowser);
		} 

		if (listViewMagnifier != null){
			NBCApplication.getEventBus().unregister(listViewMagnifier);
		}
		
		if (storyBrowser != null){ 
			if (storyBrowser instanceof SynchListView){
				((SynchListView)storyBrowser).setHasCompanion(false);
			}
		}
		
		if (listViewMagnifier != null){
			listViewMagnifier.setHasCompanion(false);
		}

		if (detailsView != null){
			detailsView.onPause();
		}
		
		if (animatedLogo != null) {
			animatedLogo.stopAnimation(false);
		}		
		
		if (player != null) {
			player.onPause();
		}		
		
		// The cast manager is paused only when the activity is finishing, not on ordinary
		// backgrounding.
		if(isFinishing()){
			ChromecastManager.getInstance().onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// splitOpened is cleared here; the static noMagnifier and actionBarTitle are left as they
		// are for the next instance.
		splitOpened = false;
		
		WebViewFactory.onDestroy();
		
		// textSizer was created by setupTextSizer in onCreate, so it is non-null here.
		textSizer.unregisterFromEvents();
		
		if (detailsView != null){
			detailsView.onDestroy();
		} 
		
		if (player != null) {
			player.onDestroy();
		}
		
		NBCApplication.getEventBus().unregister(this);
	}

	protected void findViews() {
		storyBrowser = (AdapterView)findViewById(R.id.listViewBrowser);
		listsContainer = (ViewGroup)findViewById(R.id.listsContainer);
		
		player = (VideoPlayerControl) findViewById(R.id.videoControl);

		noStories = (ImageView)findViewById(R.id.noStories);

		// If the id field is absent from the R class at run time, NoSuchFieldError is caught and
		// splitMenuClose stays null; setupSplit then skips its listener.
		try{
			splitMenuClose = (ImageView)findViewById(R.id.splitBar_menu_close);
		} catch (NoSuchFieldError e){
			
		}
		
		topPane = (ViewGroup) findViewById(R.id.topPane);
		adView = (ViewGroup) findViewById(R.id.ad);

		listProgressBar = findViewById(R.id.listProgressBar);

		searchOverlay = findViewById(R.id.searchOverlay);

		splitBar = (ViewGroup) findViewById(R.id.splitBar);
		splitBarContents = (ViewGroup) findViewById(R.id.splitBarContents);
		// These lookups are scoped to splitBarContents, which the layout must contain or every
		// line below would throw.
		splitBarShare = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_share);
		splitBarOverflow = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_overflow);
		splitMenuTitle = (TextView) splitBarContents.findViewById(R.id.title);
		splitMenuLogo = (ImageView) splitBarContents.findViewById(R.id.logo);
		splitMenuSaveFavorite = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_save_favorite);
		splitMenuRemoveFavorite = (ImageView) splitBarContents.findViewById(R.id.splitBar_menu_remove_favorite);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		leftDrawer = (ViewGroup) findViewById(R.id.left_drawer);
		rightDrawer = (ViewGroup) findViewById(R.id.right_drawer);
		
		helpHintOverlay = (HelpHintOverlay) findViewById(R.id.helpHintOverlay);
		helpHintText = (TextView) findViewById(R.id.helpHintText);
		
		root = (ViewGroup) findViewById(R.id.root);
		coverTileOverlay = findViewById(R.id.coverTileOverlay);
		
		// Hands the player to the cast manager.
		ChromecastManager.getInstance().setPlayer(player);
	}

	protected void setupAdapters() {
		// Gives every magnified cell the magnifier height and sizes its title block to match, so
		// cells line up with the magnifier frame.
		ViewSizer viewSizer = new ViewSizer() {
			@Override
			public void resize(View view) {
				view.getLayoutParams().height = (int) GlobalVals.magnifierHeight;
				//Adjust Superscrollable border bar to center with title tile
				View titleLayout = view.findViewById(R.id.gridItemTitleLayout);
				if (titleLayout != null) titleLayout.getLayoutParams().height = (int) GlobalVals.magnifierTitleHeight;

			}
		};

		// Both adapters wrap the same list, so one refill updates both lists once they are
		// notified or rebound.
		storyBrowserAdapter = new StoriesMultiSectionsAdapter(R.layout.cell_standard, swatchesStories);
		magnifierAdapter = new StoriesMultiSectionsAdapter(R.layout.cell_magnified, viewSizer, swatchesStories);

		// Initial load, started immediately. It fills the list only if it is still empty, using
		// the cover mix for the cover section id and that section's stories otherwise.
		loadSectionTask = new AsyncTask<Void, Void, Void> () {
			@Override
			protected Void doInBackground(Void... params) {
				if (swatchesStories.isEmpty()) {
					if (GlobalVals.selectedSectionId == DataHelpers.toNewsItemId("cover")) {
						model.addStoriesForCoverMix(swatchesStories);
					} else {
						model.addStoriesFromSectionId(swatchesStories, GlobalVals.selectedSectionId);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				if(listProgressBar != null)
					listProgressBar.setVisibility(View.GONE);

				// Binding happens only after the fill, so neither list sees a half-filled list
				// through its adapter.
				bindListAdapters();	
			}
		}.execute();
	}

	private void checkNetwork() {
		ConnectivityManager connectivity = 
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which the check below
        // treats as offline.
        NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

		if(netInfo == null || !netInfo.isConnected()) {
			baseActivityHelper.showNetworkErrorDialog();
		}
	}

	/**
	 * Returns the story the screen is focused on: the story in the detail reader when it is
	 * showing, otherwise the first magnifier cell whose top is below the window's top edge, or
	 * null when neither applies.
	 */
	private NewsItemSwatch getCurrentStory() {
		NewsItemSwatch item = null;
	
		if ( detailsView!=null && !detailsView.isHidden() ) {
			item = new NewsItemSwatch(detailsView.getSelectedStory());			
		} else {			
			if(magnifierAdapter!=null && listViewMagnifier!=null){
				for(int i = 0; i < listViewMagnifier.getChildCount(); i++) {
					View child = listViewMagnifier.getChildAt(i);
					int[] location = new int[2];
					child.getLocationInWindow(location);
					// For example, with first visible position 5, cell 0 scrolled partly above the
					// window (y of 0 or less) and cell 1 at y 40, the result is adapter item 6.
					if (location[1] > 0) { //position y is greater of zero, then we are at the top most cell						
						item = (NewsItemSwatch) magnifierAdapter.getItem(listViewMagnifier.getFirstVisiblePosition()+i);
						break;
					}
				}
			}
		}
		return item;
	}

	/**
	 * Does nothing when there is no current story.
	 */
	private void shareStoryClick() {
		NewsItemSwatch item = getCurrentStory();
		if(item != null){
			SharePopup popup = new SharePopup(root, item);
			popup.onCreate();
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	private void overflowClick() {
		baseActivityHelper.showOverflow(textSizer);
	}

	private void shareVideoPlayerClick() {
		// Shares the video currently loaded in the player rather than the focused story.
		NewsItemSwatch item = new NewsItemSwatch(player.getCurrentVideo());
		if(item != null){
			SharePopup popup = new SharePopup(root, item);
			popup.onCreate();
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		//we don't set the menu items on the action bar if search is on
		if ( !baseActivityHelper.getActionBarHelper().isSearchShown() ) {			
			// With the split open the split menu is used; with it closed the general menu is used.
			if (GlobalVals.snappedPosition != SNAPPED_TOP) {
				getMenuInflater().inflate(R.menu.menu_phone_split_open, menu);
			} else {
				getMenuInflater().inflate(R.menu.menu_general, menu);
			}
		}
		
		//set main menu instance variable in our base activity
		setMainMenu(menu);
		
		setupChromecast(menu);
		
		return true;
	}

	protected void setupChromecast(Menu menu) {
		ChromecastManager.getInstance().setupChromecast(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu can be rebuilt by invalidateOptionsMenuInternal, so item references are looked
		// up again on every prepare.
		menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
		menuItemRemoveFavorite = menu.findItem(R.id.menu_remove_favorite);
		
		menuItemCC = menu.findItem(R.id.menu_cc);
			
		if (detailsView != null){
			detailsView.setMenu(menu);
		}
				
		// As in findViews, a missing id field at run time leaves menuSplitOpen as it was instead
		// of crashing.
		try {
			menuSplitOpen = menu.findItem(R.id.menu_split_open);
		} catch (NoSuchFieldError e) {
		}
		
		// The split-open item stays hidden until the split has been opened at least once in this
		// activity.
		if (!splitOpened && menuSplitOpen != null){
			menuSplitOpen.setVisible(false);
		}
		
		if (menuItemCC != null)
		{
			// Captions are offered only from Jelly Bean up; below that the item is hidden.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				menuItemCC.setVisible(false);
			} else {
				setupCCButton();
			}
		}
		
		//set initial fav state
		if(GlobalVals.snappedPosition != SNAPPED_TOP){ 
			if(player.getCurrentVideo() != null){
				NewsItemSwatch actionBarItem = new NewsItemSwatch(player.getCurrentVideo());
				setFavouriteIcon(model.getFavourites().isFavourite(actionBarItem.id));
			}
		} else {
			 NewsItemSwatch splitBarItem = getCurrentStory();
			 if(splitBarItem != null){
				setFavouriteIcon(model.getFavourites().isFavourite(splitBarItem.id));
			 }
		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void setupCCButton() {
		// The item title shows the current captions state read from preferences, so it must be
		// re-run after toggleCaptions.
		if(prefs.getBoolean("VideoCaptionsEnabled", false))
		{
			menuItemCC.setTitle(getResources().getString(R.string.closed_captions_on));
		}
		else
		{
			menuItemCC.setTitle(getResources().getString(R.string.closed_captions_off));
		}
	}
	
	protected void closeLeftDrawer(boolean delayed) {
		if ( drawerLayout != null) {
			// Always posted, even with no delay; the 500 ms variant lets a reload start before the
			// drawer closes.
			drawerLayout.postDelayed(new Runnable() {				
				@Override
				public void run() {
					drawerLayout.closeDrawers();
				}
			}, delayed ? 500 : 0 );
		}
	}
	
	protected void toggleLeftDrawer() {
		if (drawerLayout!=null && leftDrawer!=null) {	
			if (drawerLayout.isDrawerOpen(leftDrawer)) {
				drawerLayout.closeDrawer(leftDrawer);
			} else {				
				drawerLayout.openDrawer(leftDrawer);
			}
		}
	}
	
	protected void toggleRightDrawer() {
		if (drawerLayout!=null && rightDrawer!=null) {	
			if (drawerLayout.isDrawerOpen(rightDrawer)) {				
				drawerLayout.closeDrawer(rightDrawer);
			} else {
				drawerLayout.openDrawer(rightDrawer);
			}
		}
	}
	
	
	protected boolean isLeftDrawerOpen() {
		if (drawerLayout!=null && leftDrawer!=null) {	
			return ( drawerLayout.isDrawerOpen(leftDrawer) );
		} else {
			return false;
		}
	}
	
	protected boolean isRightDrawerOpen() {
		if (drawerLayout!=null && rightDrawer!=null) {	
			return ( drawerLayout.isDrawerOpen(rightDrawer) );
		} else {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		
		// Home first tries to dismiss search; only when nothing was dismissed does it hide details
		// or toggle the drawer.
		if (item.getItemId() == android.R.id.home) {
			if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()){
				doHomeButtonPress();
			}

		} else {
			// Favourite and share act on the focused story while the split is closed and on the
			// player's video while it is open.
			if (item.getItemId() == R.id.menu_save_favorite) {
				if (GlobalVals.snappedPosition == SNAPPED_TOP){
					setStoryAsFave(true);
				}else{
					setVideoAsFave(true);
				}
				
				// The menu icon is switched without checking the outcome, so on the story path it
				// changes even when there was no current story to save.
				setFavouriteIcon(true);
				
			} else if (item.getItemId() == R.id.menu_remove_favorite) {
				if (GlobalVals.snappedPosition == SNAPPED_TOP){
					setStoryAsFave(false);
				}else{
					setVideoAsFave(false);
				}
				
				setFavouriteIcon(false);
				
			} else if (item.getItemId() == R.id.menu_share) {
				if(GlobalVals.snappedPosition == SNAPPED_TOP){
					shareStoryClick();
				}else{
					shareVideoPlayerClick();
				}
			} else if (item.getItemId() == R.id.menu_cc) {
				VideoPlayerHelper.toggleCaptions();
				if (menuItemCC != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					setupCCButton();
				}
			} else if (item.getItemId() == R.id.menu_search){
				baseActivityHelper.getActionBarHelper().showSearch();
			} else if (item.getItemId() == R.id.menu_split_open) {
				snapToMiddle(false, true);
			} else if (item.getItemId() == R.id.menu_text_sizer){
				textSizer.toggle();
			} else if (item.getItemId() == R.id.menu_overflow) { 
				closeLeftDrawer(false);
			}
			// Every non-home item is also passed to the superclass, whose result becomes the
			// return value.
			returnValue = super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	protected void doHomeButtonPress() {
		// With details showing, home closes them, which matches showDetails turning the drawer
		// indicator off.
		if (detailsView != null && !detailsView.isHidden()){
			hideDetails();
		} else {						
			toggleLeftDrawer();
		}
		
		if (textSizer != null) { 
			textSizer.hide(); 
		}		
	}

	private void setupLeftActionBarToggle() {
		
		if (drawerLayout != null) {
			leftDrawerToggle = new ActionBarDrawerToggle(this, 
					drawerLayout, 
					R.drawable.ic_drawer, 
					R.string.app_name, 
					R.string.app_name) {
		
				// The drawer view is made GONE when closed and VISIBLE when opened, and the menu
				// is rebuilt on both.
				public void onDrawerClosed(View view) {
					ActivityCompat.invalidateOptionsMenu(MagnifiedListActivity.this);
					leftDrawer.setVisibility(View.GONE);
				}
		
				public void onDrawerOpened(View drawerView) {
					ActivityCompat.invalidateOptionsMenu(MagnifiedListActivity.this);
	
					EventTracker.trackEventMenuOpen();
	
					leftDrawer.setVisibility(View.VISIBLE);
					
					doOnDrawerOpen();
				}
				
				public void onDrawerSlide(View drawerView, 
							float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					
					doOnDrawerSlide(slideOffset);
				}			
			};
			
			drawerLayout.setDrawerListener(leftDrawerToggle);
		}
	
		//Set a click on the title when we touch it
		setTitleClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()){
					doHomeButtonPress();
				}
			}
		});
	}
	
	/**
	 * Hook called after the left drawer opens; empty here.
	 */
	protected void doOnDrawerOpen() {
		// to be overriden by subclasses if desired
	}
	
	/**
	 * Hook called on every drawer slide step with the slide offset; empty here.
	 */
	protected void doOnDrawerSlide(float slideOffset) {
		// to be overriden by subclasses if desired
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	
		// Syncs the drawer indicator with the restored drawer state once the activity has finished
		// creating.
		if (leftDrawerToggle != null) {
			leftDrawerToggle.syncState();
		}	
	}

	/**
	 * Does nothing until the options menu has been prepared; setAsSaved is only recorded when the
	 * items exist.
	 */
	private void setFavouriteIcon(boolean setAsSaved) {
		if(menuItemSaveFavorite != null){
			if (setAsSaved){
				menuItemSaveFavorite.setVisible(false);
				// menuItemRemoveFavorite is assumed to be present whenever the save item is, since
				// both come from the same menus.
				menuItemRemoveFavorite.setVisible(true);
			}else{
				menuItemSaveFavorite.setVisible(true);
				menuItemRemoveFavorite.setVisible(false);
			}
			this.setAsSaved = setAsSaved;
		}
	}
	
	/**
	 * Split bar version of the favourite pair; it also records setAsSaved for the action bar.
	 */
	private void setSplitFavouriteIcon(boolean setAsSaved) {
		if (setAsSaved){
			splitMenuSaveFavorite.setVisibility(View.GONE);
			splitMenuRemoveFavorite.setVisibility(View.VISIBLE);
		}else{
			splitMenuSaveFavorite.setVisibility(View.VISIBLE);
			splitMenuRemoveFavorite.setVisibility(View.GONE);
		}
		this.setAsSaved = setAsSaved;
	}

	/**
	 * Does nothing, and shows no toast, when there is no current story.
	 */
	private void setStoryAsFave(boolean isFave) {
		NewsItemSwatch item = getCurrentStory();
		Favourites faves = model.getFavourites();

		if(item != null){
			if (isFave) {
				faves.addFavorite(item.id);
			} else {
				faves.removeFavorite(item.id);
			}
			ShareUtils.showSavedToastInMagnifier(isFave, this);
		}
	}

	private void setVideoAsFave(boolean isFave) {
		// Uses whatever video the player currently holds.
		NewsItemSwatch item = new NewsItemSwatch(player.getCurrentVideo());
		Favourites faves = model.getFavourites();

		if(isFave) {
			faves.addFavorite(item.id);
		} else {
			faves.removeFavorite(item.id);
		}
		ShareUtils.showSavedToastInMagnifier(isFave, this);
	}

	@Override
	public void onBackPressed() {
		if (!backPressDisabled){
			// doOnBackPress returns true when it consumed the press; only otherwise does the
			// default handling finish the activity.
			if (!doOnBackPress()){
				super.onBackPressed();	
			}			
		}
	}

	/**
	 * Each press undoes one layer, in order: text sizer, open left drawer, help overlay, search
	 * box, then split and details. In landscape with the split open the split closes first even if
	 * details are showing; in portrait details close first and the next press closes the split.
	 */
	protected boolean doOnBackPress() {		
		boolean returnValue = true;

		if (textSizer != null && textSizer.isShown()){
			textSizer.hide();
		} else if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {		
			drawerLayout.closeDrawers();
		}else if (helpHintOverlay != null && helpHintOverlay.getVisibility() == View.VISIBLE) {		
			helpHintOverlay.setVisibility(View.GONE);
		} else if (!baseActivityHelper.getActionBarHelper().getSearchView().dismissSearch()) {
			if (GlobalVals.snappedPosition != SNAPPED_TOP && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				snapToTop(false, true);
			}else if (detailsView != null && !detailsView.isHidden()){
				hideDetails();
			} else if (GlobalVals.snappedPosition != SNAPPED_TOP){
				snapToTop(false, true);							
			} else {
				// Nothing was left to close, so the press goes to the default handling.
				returnValue = false;
			}
		}

		return returnValue;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		// Applies the new window size before the orientation-specific views are changed.
		root.requestLayout();

		adjustToOrientation(newConfig.orientation);

		// Re-measures on the next loop pass, after the configuration change has been processed, so
		// midY is recomputed from the new size.
		measureParamsAndHandle(false);
		leftDrawerToggle.onConfigurationChanged(newConfig);
		
		//Handler is needed on code below so it is after the root.requestLayout
		handler.post(new Runnable() {
			@Override
			public void run() {												
				if (detailsView != null) {
					detailsView.notifySnappedPosition();
				}
			}
		});	
	}

	protected void adjustToOrientation(int orientation) {
		// Portrait restores the action bar, split bar, ad and drawer; landscape goes full-screen
		// on black with the drawer locked closed and the animated logo stopped.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			getSupportActionBar().show();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			splitBar.setVisibility(View.VISIBLE);
			adView.setVisibility(View.VISIBLE);
			root.setBackgroundColor(getResources().getColor(android.R.color.white));
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); 

			if (animatedLogo != null){
				animatedLogo.show();
			}
			
		} else {
			getSupportActionBar().hide();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			splitBar.setVisibility(View.INVISIBLE);
			adView.setVisibility(View.INVISIBLE);
			root.setBackgroundColor(getResources().getColor(android.R.color.black));
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); 
			drawerLayout.closeDrawers();
			
			if (animatedLogo != null){
				animatedLogo.stopAnimation(true);
			}
		}		
	}

	
	/**
	 * Routes a tapped story by type: videos and slideshows are posted to the drawer layout's
	 * queue, link-out stories open in the web activity, and all others open in the detail reader,
	 * which is created on first use. A null swatch does nothing.
	 */
	public void showDetails(final int position, final NewsItemSwatch swatch, final Collection<NewsItemSwatch> stories) {
		if(swatch != null){
			if(swatch.type == NewsItemType.video){
				drawerLayout.post(new Runnable() {
						@Override
						public void run() {
						loadVideos(swatch.originalId, false, stories);						
					}
				});

			}else if(swatch.type == NewsItemType.slideshow){
				drawerLayout.post(new Runnable() {
						@Override
						public void run() {
						loadSlideShow(swatch.originalId, false);
					}
				});
			}else if(swatch.getLinkOut() != null) {
			    ActivityStarter.startStoryWebActivity(this, Uri.parse(swatch.getLinkOut()));
			} else{
				if(detailsView == null){
					setupDetailsView(); 
				}
				
				if(stories != null) {
					// Without a collection, the reader keeps the stories it already holds.
					detailsView.setStories(stories);
				}

				showSplitBarStoryButtons();
				detailsView.setHidden(false);
				detailsView.setSelected(position);

				Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.quick_fade_in);

				fadeIn.setAnimationListener(new Animation.AnimationListener() {
					// Story components are shown when the fade starts, so they fade in with the
					// root view.
					public void onAnimationStart(Animation animation) {						
						detailsView.showStoryComponents();
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {}
				});
				
				detailsView.getRootView().startAnimation(fadeIn);

				if(coverTileOverlay!=null){
					coverTileOverlay.setBackgroundColor(0);
					coverTileOverlay.invalidate();
				}

				// Switches text-size handling to story text while details are showing; hideDetails
				// switches it back to title text.
				NBCApplication.getEventBus().post(TextSizer.TextSizerContext.StoryText);
				
				//delay this call so we can get the root view's final width
				ViewTreeObserver obs = root.getViewTreeObserver();
				// One-shot listener: setParams runs after the next layout, when root has its final
				// width, and the listener then removes itself.
				obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				    @Override
				    public void onGlobalLayout() {
				    	detailsView.setParams();
				    	ViewTreeObserver obs = root.getViewTreeObserver();
				    	obs.removeGlobalOnLayoutListener(this);
				    }
				});
				
				// on open let's show the details, so disable left drawer toggle
				if (leftDrawerToggle != null) {
					leftDrawerToggle.setDrawerIndicatorEnabled(false);
				}
			}
		}
	}

	public void hideDetails(){		
		if(detailsView != null){
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.quick_fade_out);
	
			// Marked hidden before the fade so isHidden checks, such as in getCurrentStory, switch
			// to the lists immediately.
			detailsView.setHidden(true);
	
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// Story components are removed and the lists shown only after the fade-out
					// ends.
					detailsView.hideStoryComponents(false);
					if(listsContainer != null){
						listsContainer.setVisibility(View.VISIBLE);
					}
				}
			});
	
			detailsView.getRootView().startAnimation(fadeOut);
	
			hideSplitBarStoryButtons();
			
			trackOnDisplayCover();
			updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
	
			//Show drawer toggle home button
			leftDrawerToggle.setDrawerIndicatorEnabled(true);
			
			if(storyBrowserAdapter != null){
				storyBrowserAdapter.notifyDataSetChanged();
			}
			
			if(magnifierAdapter != null){
				magnifierAdapter.notifyDataSetChanged();
			}
	
			// Negative ids name the built-in lists: -2 saved, -1 history, -3 search. Any other id
			// is looked up in the feed metadata, and if no entry matches the previous title is
			// kept.
			if(GlobalVals.selectedSectionId == -2) {
				actionBarTitle = "Saved";
			} else if(GlobalVals.selectedSectionId == -1) {
				actionBarTitle = "History";
			} else if(GlobalVals.selectedSectionId == -3) {
				actionBarTitle = "Search";
			} else if(GlobalVals.selectedSectionId != -3) {
				CopyOnWriteArrayList<FeedMeta> feedMetas = ModelLoader.getFeedMetas();
				for(FeedMeta meta : feedMetas){
					if(meta.id == GlobalVals.selectedSectionId){
						actionBarTitle = meta.title;
						break;
					}
				}
			}
			setActionBarTitle(actionBarTitle);
			
			// Keeps both lists on the story last viewed, if it is in range: with the reader at
			// position 12 and a list of 10 items, that list keeps its position.
			if(storyBrowser != null) {
				if ( detailsView.getSelectedPosition()<storyBrowser.getCount() ) {
					storyBrowser.setSelection(detailsView.getSelectedPosition());
				}
			}
	
			if (listViewMagnifier != null) {
				if ( detailsView.getSelectedPosition()<listViewMagnifier.getCount() ) {
					listViewMagnifier.setSelection(detailsView.getSelectedPosition());
				}
			}
	
			NBCApplication.getEventBus().post(TextSizer.TextSizerContext.TitleText);	
		}
	}

	protected void trackOnDisplayCover() {
		// Analytics failures are logged and swallowed so they cannot break resume or closing
		// details.
		try {
			EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
			opts.pageType = "Cover";
			opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);
			
			EventTracker.trackPageView(opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showSplitBarStoryButtons() {
		splitBarShare.setVisibility(View.VISIBLE);
		splitMenuSaveFavorite.setVisibility(View.VISIBLE);
	}

	private void hideSplitBarStoryButtons() {
		splitBarShare.setVisibility(View.GONE);
		splitMenuSaveFavorite.setVisibility(View.GONE);
		// Both favourite buttons are hidden, whichever one was showing.
		splitMenuRemoveFavorite.setVisibility(View.GONE);
	}

	protected void setupDetailsView() {
		// The reader is placed on root and shares the activity's story list and thumbnail factory.
		detailsView = new StoryDetailsReaderViewPhone(root, this, 0, 0, swatchesStories, thumbnailFactory); 
		detailsView.setMenu(getMainMenu());
	}

	protected void setupValues() {
		animDuration = 500;

		// The top-stories title is set only for the cover section; any other section keeps the
		// static title from before.
		if(GlobalVals.selectedSectionId == DataHelpers.toNewsItemId("cover")) {
			actionBarTitle = "Top Stories";
		}
	}

	private void setupSplit() {

		// splitMenuClose can be null when the id field is missing (see findViews).
		if(splitMenuClose != null){
			splitMenuClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snapToTop(false, true);	
				}
			});
		}

		splitBarShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareStoryClick();				
			}
		});

		if(splitBarOverflow != null){
			splitBarOverflow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					overflowClick();				
				}
			});
		}

		splitMenuSaveFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Split bar favourite buttons always act on the story, never the video, and update
				// only the split bar icons.
				setStoryAsFave(true);
				setSplitFavouriteIcon(true);
			}
		});

		splitMenuRemoveFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setStoryAsFave(false);
				setSplitFavouriteIcon(false);
			}
		});
	}

	/**
	 * Returns a new task each call because an AsyncTask can only execute once. The query argument
	 * is not read; results come from the model's cached search results.
	 */
	protected AsyncTask<String, Void, Void> getSearchResulthandler() {

		return new AsyncTask<String, Void, Void>() {

			@Override
			protected Void doInBackground(String... params) {
				swatchesStories.clear();
				swatchesStories.addAll(model.getCachedSearchResults());
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);

				// The lists are rebound and faded in only when there are results; with none they
				// stay unbound, while tracking, the progress bar and hiding the magnifier happen
				// either way.
				if (swatchesStories.size() > 0) {				
					setActionBarTitle(actionBarTitle);
					bindListAdapters();

					if (listViewMagnifier!=null) {
						listViewMagnifier.setSelection(0);
					}

					if (storyBrowser!=null) {
						storyBrowser.setSelection(0);
					}

					fadeInLists();					
				}

				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "Cover";
				opts.pageSection = "Search";
				EventTracker.trackPageView(opts);
				
				listProgressBar.setVisibility(View.GONE);
				hideMagnifier();
			}
		};

	}

	private void setupSearch() {
		baseActivityHelper.getActionBarHelper().setSearchOverlay(searchOverlay);
		baseActivityHelper.getActionBarHelper().setSearchListener(
				new NBCSearchListener() {
					@Override
					public void onSearchResultsLoaded(String queryString) {
						// Posted to the UI-thread handler, since it touches views and starts
						// tasks.
						handler.post(new Runnable() {
							@Override
							public void run() {
								snapToTop(false, true);
								listProgressBar.setVisibility(View.VISIBLE);

								unBindListAdapters();
	
								// -3 marks the search list, which hideDetails and fadeInLists
								// recognise by id and title.
								GlobalVals.selectedSectionId = -3;
								actionBarTitle = "Search";
	
								// Cancelled before the search task starts, so the old section
								// load's onPostExecute will not rebind over the results.
								if (loadSectionTask!=null) {
									loadSectionTask.cancel(true);
								}
	
								getSearchResulthandler().execute(queryString);
	
								closeLeftDrawer(true);

								updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
							}
						});
					}

					@Override
					public void onSearchBoxShown() {
						// The menu is rebuilt whenever the search box appears or hides, because
						// onCreateOptionsMenu inflates nothing while search is shown.
						invalidateOptionsMenuInternal();
					}

					@Override
					public void onSearchBoxHidden() {
						invalidateOptionsMenuInternal();
					}
				});
	}

	/**
	 * Switches to single-list mode; it does nothing if the magnifier is already gone. The browser
	 * stops syncing with the magnifier, its adapter offset drops to 0, and listsContainer is
	 * placed directly below the split bar with no top margin.
	 */
	protected void hideMagnifier() {
		if(listViewMagnifier!=null && listViewMagnifier.getVisibility() != View.GONE){

			listViewMagnifier.setVisibility(View.GONE);

			if(storyBrowser != null){
				NBCApplication.getEventBus().unregister(storyBrowser);
			}

			NBCApplication.getEventBus().unregister(listViewMagnifier);
			
			if(storyBrowser != null){
				if (storyBrowser instanceof SynchListView){
					((SynchListView)storyBrowser).setHasCompanion(false);
				}
			}

			listViewMagnifier.setHasCompanion(false);
			
			if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
				((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(0);
			}

			storyBrowserAdapter.notifyDataSetChanged();

			((RelativeLayout.LayoutParams)listsContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, splitBar.getId());
			((RelativeLayout.LayoutParams)listsContainer.getLayoutParams()).topMargin = (int) 0; 

			noMagnifier  = true;
		}
	}

	/**
	 * Reverses hideMagnifier; it does nothing if the magnifier is already visible. The twins
	 * re-sync, the browser offset returns to 1, listsContainer moves back under the action bar
	 * height, and the browser gets its footer if it lacks one.
	 */
	protected void showMagnifier() {
		if(listViewMagnifier!=null && listViewMagnifier.getVisibility() != View.VISIBLE){

			listViewMagnifier.setVisibility(View.VISIBLE);

			if(storyBrowser != null){
				NBCApplication.getEventBus().register(storyBrowser);
			}

			NBCApplication.getEventBus().register(listViewMagnifier);

			if(storyBrowser != null){
				if (storyBrowser instanceof SynchListView){
					((SynchListView)storyBrowser).setHasCompanion(true);
				}
			}
			
			listViewMagnifier.setHasCompanion(true);
			
			if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
				((StoriesMultiSectionsAdapter) storyBrowserAdapter).setOffset(1);
			}

			storyBrowserAdapter.notifyDataSetChanged();

			((RelativeLayout.LayoutParams)listsContainer.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
			((RelativeLayout.LayoutParams)listsContainer.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.actionBarHeight); 

			noMagnifier = false;

			if(storyBrowser != null){
				if (storyBrowser instanceof SynchListView){
					addFooters((ListView)storyBrowser);
				}
			}
		}
	}

	private void setupAd() {
		// Creates the ad view once, and only when the layout has an ad container.
		if(moceanAdView == null && adView!=null){
			moceanAdView = new MoceanAdView(this, adView);
		}
	}

	protected boolean isFirstRun() {
		// Only checks that the FirstRun extra is present, whatever its value.
		return getIntent().hasExtra("FirstRun");
	}

	protected void measureParamsAndHandle(boolean init) {
		// On creation, waits for the first global layout so root has non-zero measured sizes, then
		// removes the listener so the measure runs once.
		if(init){
			// Measures the widths and heights only on initialization
			ViewTreeObserver obs = root.getViewTreeObserver();
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					doOnMeasure();
					ViewTreeObserver obs = root.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				}
			});
		}else{
			//Handler is needed so the measure is done after the activity processes the onConfigurationChanged
			handler.post(new Runnable() {
				@Override
				public void run() {												
					doOnMeasure();
				}
			});	
		}
	}

	private void doOnMeasure() {
		// Recomputes the split bar height and midY, then, if the split is in the middle, re-snaps
		// with forceSnap so the bar moves to the new midY.
		setParams();

		if (GlobalVals.snappedPosition == SNAPPED_MIDDLE) {
			handler.postDelayed(new Runnable() {						
				@Override
				public void run() {
					snapToMiddle(true, false);										
				}
			}, animatingSplit ? animDuration : 0);
		}
	}

	/**
	 * Does nothing while the shared list is empty. Otherwise it replaces the list with the given
	 * section's stories and opens the story at position, which must lie inside the reloaded list
	 * or get throws IndexOutOfBoundsException.
	 */
	protected void goToStoryDetails(int sectionId, int position) {
		if(swatchesStories.size() > 0){
			swatchesStories.clear();
			model.addStoriesFromSectionId(swatchesStories, sectionId);
			
			setActionBarTitleFromSectionId(sectionId, GlobalVals.snappedPosition != SNAPPED_TOP);
			GlobalVals.selectedSectionId = sectionId;
			
			showDetails(position, swatchesStories.get(position), swatchesStories);
		}
	}

	protected void setParams() {
		// Rounded up, so a 48.5 px dimension gives a 49 px split bar.
		int actionBarHeight = (int) Math.ceil(getResources().getDimension(R.dimen.actionBarHeight));
		
		splitBar.getLayoutParams().height = actionBarHeight;

		setSnapPoints();
	}

	protected void setSnapPoints() {		
		// In landscape, max and min give the long and short sides whatever order the measure
		// reports them in. For a 1280 by 720 root: 720/2 + (1280/2) * 9/16 = 360 + 360 = 720, so
		// the middle snap uses the full height.
		if (root.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			int realWidth = Math.max(root.getMeasuredWidth(), root.getMeasuredHeight());
			int realHeight = Math.min(root.getMeasuredWidth(), root.getMeasuredHeight());			
			midY = (int) (realHeight/2+(realWidth/2)*(9f/16f)); // 16:9 aspect ratio
		} else {	
			// In portrait the split opens to the magnifier's height.
			midY = (int) GlobalVals.magnifierHeight;
		}
	}

	private void setupLists() {
		if(listViewMagnifier != null && storyBrowser != null) {
			// The initial load task started in setupAdapters; if it is still running, the progress
			// bar stays up until its onPostExecute hides it.
			if(loadSectionTask.getStatus() == AsyncTask.Status.RUNNING) {
				this.listProgressBar.setVisibility(View.VISIBLE);
			}
			setupMagnifierList();
			setupBrowserList();
		}
		
		if(magnifierOverlay != null) {
			// The magnifier overlay starts fully transparent; snapHandle fades it in and out with
			// the split.
			magnifierOverlay.getBackground().setAlpha(0);
		}
	}

	protected void unBindListAdapters() {
		if(listViewMagnifier!=null) {
			listViewMagnifier.setAdapter(null);
		}

		if(storyBrowser!=null) {
			storyBrowser.setAdapter(null);
			// Hidden while unbound so the empty browser does not show during a reload.
			storyBrowser.setVisibility(View.INVISIBLE);
		}
	}

	protected void bindListAdapters() {
		if(listViewMagnifier!=null) {
			listViewMagnifier.setAdapter(magnifierAdapter);
		}

		if(storyBrowser!=null) {
			storyBrowser.setAdapter(storyBrowserAdapter);
			storyBrowser.setVisibility(View.VISIBLE);
		}
	}
	
	private void setupBrowserList() {
		// With the magnifier in use, the browser adapter starts at offset 1.
		if(!noMagnifier) {
			if (storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
				((StoriesMultiSectionsAdapter)storyBrowserAdapter).setOffset(1);
			}
		}

		if(storyBrowser != null){
			if (storyBrowser instanceof SynchListView){
				addFooters((ListView)storyBrowser);
			}
		}
	}

	private void setupMagnifierList() {
		if(listViewMagnifier!=null) {
			listViewMagnifier.getLayoutParams().height = (int) GlobalVals.magnifierHeight;
		}
	}

	/**
	 * Adds at most one footer per list. After layout, its height becomes the gap between the
	 * browser's bottom and the magnifier's bottom: a browser ending at 1200 px and a magnifier
	 * ending at 400 px give an 800 px footer. The footer is not selectable.
	 */
	private void addFooters(ListView listView) {
		if(storyBrowser!= null && listView!=null && listView.getFooterViewsCount() < 1) {
			foot = new ImageView(this);
			foot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			foot.setLayoutParams(layoutparams);
			listView.addFooterView(foot, null, false);

			// Posted so both bottoms are read after the list has been laid out.
			listView.post(new Runnable() {
				@Override
				public void run() {
					foot.getLayoutParams().height = storyBrowser.getBottom() - (listViewMagnifier == null ? 0 : listViewMagnifier.getBottom());
				}
			});
		}
	}

	protected void fadeInLists() {
		// The empty-list image is shown only for the saved list; other empty lists show nothing
		// extra.
		if (swatchesStories.isEmpty()) {
			if (actionBarTitle.equals("Saved")) {
				noStories.setVisibility(View.VISIBLE);
			}
		} else {
			noStories.setVisibility(View.GONE);
		}

		// If details are open they are closed instead of fading the lists, and hideDetails reshows
		// the lists itself.
		if(detailsView != null && !detailsView.isHidden()){
			hideDetails();
		}else{
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.quick_fade_in);

			if( listViewMagnifier!=null ) {
				listViewMagnifier.startAnimation(fadeIn);
			}

			if( storyBrowser!=null ) {
				storyBrowser.startAnimation(fadeIn);
			}
		}
	}

	/**
	 * Reloads the cover mix on the UI thread: cancels the current load, clears and refills the
	 * list in the background, then rebinds, fades in and brings the magnifier back.
	 * selectedSectionId is not changed here.
	 */
	private void resetCoverItems() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hasHandlerSectionLoadTask = true;
				listProgressBar.setVisibility(View.VISIBLE);

				unBindListAdapters();

				actionBarTitle = "Top Stories";

				setActionBarTitle(actionBarTitle);

				loadSectionTask.cancel(true);
				loadSectionTask = new AsyncTask<Void, Void, Void> () {
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();
						model.addStoriesForCoverMix(swatchesStories);
						return null;
					}

					@Override
					protected void onPostExecute(Void v) {
						super.onPostExecute(v);

						bindListAdapters();	
						fadeInLists();
						listProgressBar.setVisibility(View.GONE);
						showMagnifier();
						hasHandlerSectionLoadTask = false;
					}
				}.execute();
			}
		});
	}

	/**
	 * Loads the adhesion slot with the item's section as category; a null item loads it with an
	 * empty category.
	 */
	protected void updateAd(NewsItem newsItem) {
		if (moceanAdView!=null) {
			String adCat = "";
			if (newsItem != null) {
				adCat = newsItem.getSectionName(true);								
			}

			moceanAdView.loadAd(adCat, "Adhesion");
		}		
	}

	protected void invalidateOptionsMenuInternal() {
		// Before Honeycomb there is no invalidateOptionsMenu, so the menu is cleared and both menu
		// callbacks are run by hand on the stored menu.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (getMainMenu()!=null) {
				getMainMenu().clear();
				onCreateOptionsMenu(getMainMenu());	
				onPrepareOptionsMenu(getMainMenu());	
			}
		} else {
			ActivityCompat.invalidateOptionsMenu(this);
		}
	}

	protected void snapToMiddle(boolean forceSnap, boolean animate) {
		// Does nothing when already in the middle unless forceSnap is set, as doOnMeasure does
		// after a size change.
		if( forceSnap || GlobalVals.snappedPosition != SNAPPED_MIDDLE ) {
			GlobalVals.snappedPosition = SNAPPED_MIDDLE;
			snapToSplitBase(midY, animate);
		}
	}

	/**
	 * Opens the split to the given margin. Rotation is unlocked while it is open, the browser
	 * adapter offset drops to 0, and when the bar starts from the top (margin 0) the menu is
	 * rebuilt once the animation has had animDuration to finish.
	 */
	protected void snapToSplitBase(int snapToMargin, boolean animate) {		
		int currMargin = ((RelativeLayout.LayoutParams)splitBar.getLayoutParams()).topMargin;
		
		splitOpened = true;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		snapHandle(currMargin, snapToMargin, 0, animate);

		//Update the icon on the top action bar
		NewsItemSwatch splitBarItem = getCurrentStory();
		// The split bar favourite icons only track a story while details are showing.
		if(splitBarItem != null && detailsView != null && !detailsView.isHidden()){
			setSplitFavouriteIcon(model.getFavourites().isFavourite(splitBarItem.id));
		}
		resetStoryBrowserAdapter(0);

		if(currMargin == 0) {
			handler.postDelayed(new Runnable() {					
				@Override
				public void run() {
					invalidateOptionsMenuInternal();
				}
			}, animDuration);
		}
	}

	protected void snapToTop(boolean forceSnap, boolean animate) {
		// Closes the split. The state is set before snapHandle so the animation callbacks see
		// SNAPPED_TOP; portrait is locked again, the browser offset returns to 1 if the magnifier
		// is in use, videos stop, and the menu is rebuilt after animDuration.
		if( forceSnap || GlobalVals.snappedPosition != SNAPPED_TOP ) {
			int currMargin = ((RelativeLayout.LayoutParams)splitBar.getLayoutParams()).topMargin;

			GlobalVals.snappedPosition = SNAPPED_TOP;
			setDefaultOrientation();			
			snapHandle(currMargin, 0, 0, animate);

			if(!noMagnifier) {
				resetStoryBrowserAdapter(1);
			}

			player.stopVideos();

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					invalidateOptionsMenuInternal();
				}
			}, animDuration);
		}
	}

	protected void setDefaultOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected void resetStoryBrowserAdapter(int resetOffset) {
		// Only a StoriesMultiSectionsAdapter has an offset; any adapter is still notified.
		if(storyBrowserAdapter instanceof StoriesMultiSectionsAdapter) {
			((StoriesMultiSectionsAdapter)storyBrowserAdapter).setOffset(resetOffset);
		}		

		storyBrowserAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the split bar from one top margin to another, animated or at once. Both callers here
	 * pass a velocity of 0, so the duration is animDuration; a non-zero velocity would give the
	 * distance divided by it.
	 */
	private void snapHandle(final int fromMargin, final int toMargin, float velocityY, boolean animate) {
		if(animate) {
			showTempBottomView();
			
			Animation anim = new HandleMarginAnimation(fromMargin, toMargin);
			anim.setDuration(velocityY==0 ? animDuration : getDurationForVelocity(velocityY, toMargin-fromMargin));
			anim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					animatingSplit = true;

					// The action bar items are hidden for any move that starts or ends at the top
					// edge and come back when the animation ends, unless lockActionBarButtons is
					// set.
					if( fromMargin==0 || toMargin==0 ) {
						setActionBarButtonsVisible(false);
					}

					if (GlobalVals.snappedPosition != SNAPPED_TOP){
						splitBarContents.setVisibility(View.VISIBLE);
						setActionBarTitleVisibilty(View.GONE);
					}

					// The detail views are hidden during the move and shown again 10 ms after it
					// ends, once notifySnappedPosition has applied the new position.
					if(detailsView != null){
						detailsView.setVisibilityOnViews(View.GONE);
					}
				}

				public void onAnimationRepeat(Animation animation) {}

				public void onAnimationEnd(Animation animation) {
					if (!lockActionBarButtons) {
						setActionBarButtonsVisible(true);
					}

					if(GlobalVals.snappedPosition == SNAPPED_TOP) {
						splitBarContents.setVisibility(View.INVISIBLE);
						setActionBarTitleVisibilty(View.VISIBLE);
					}

					if(detailsView != null){
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								detailsView.notifySnappedPosition();
								detailsView.setVisibilityOnViews(View.VISIBLE);
							}
						}, 10);
					}

					player.refreshVideos();
					
					hideTempBottomView();
					
					animatingSplit = false;
				}
			});

			splitBar.startAnimation(anim);
		} else {
			// Without animation the margin is set directly, and none of the listener's visibility
			// changes run.
			setNewMargin(toMargin, true);
		}

		if (magnifierOverlay!=null) {		

			// Opening fades the magnifier overlay in from alpha 0; closing fades it out from 255,
			// over the same duration as the move.
			if(GlobalVals.snappedPosition != SNAPPED_TOP) { // Going to Split
				Animation fadeIn = new OverlayFadeInAnimation(magnifierOverlay, 0);
				fadeIn.setDuration(velocityY == 0 ? animDuration : getDurationForVelocity(velocityY, toMargin - fromMargin));
				magnifierOverlay.startAnimation(fadeIn);
			} else if (GlobalVals.snappedPosition == SNAPPED_TOP) { // Going Back
				Animation fadeOut = new OverlayFadeOutAnimation(magnifierOverlay, 255);
				fadeOut.setDuration(velocityY == 0 ? animDuration : getDurationForVelocity(velocityY, toMargin - fromMargin));
				magnifierOverlay.startAnimation(fadeOut);
			}
		}
		
		trackSplitChange();
	}

	protected void showTempBottomView() {
		//To Be Override on subclasses if desired
	}
	
	protected void hideTempBottomView() {
		//To Be Override on subclasses if desired
	}
	
	protected void trackSplitChange() {
		// Landscape opens are tracked as full splits and portrait opens as splits; closing is
		// tracked separately.
		if (GlobalVals.snappedPosition != SNAPPED_TOP){
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				EventTracker.trackEventSplitFull();
			} else {
				EventTracker.trackEventSplit();
			}
		}else if (GlobalVals.snappedPosition == SNAPPED_TOP) {
			EventTracker.trackEventSplitClosed();			
		}
	}

	/**
	 * Shows or hides every menu item. When showing, the per-item rules are re-applied afterwards,
	 * since the blanket setVisible(true) would otherwise reveal both favourite items, an unopened
	 * split item and captions below Jelly Bean.
	 */
	protected void setActionBarButtonsVisible(boolean visible) {
		Menu menu = getMainMenu();
		if(menu != null){
			for(int i = 0; i < menu.size(); i++) {
				menu.getItem(i).setVisible(visible);
			}

			if(visible) {
				if(menuItemSaveFavorite != null) {
					if(setAsSaved){
						menuItemSaveFavorite.setVisible(false);
						menuItemRemoveFavorite.setVisible(true);
					}else{
						menuItemSaveFavorite.setVisible(true);
						menuItemRemoveFavorite.setVisible(false);
					}
				}

				try {
					menuSplitOpen = menu.findItem(R.id.menu_split_open);
				} catch (NoSuchFieldError e) {
				}
				if(!splitOpened && menuSplitOpen != null) {
					menuSplitOpen.setVisible(false);
				}

				if(menuItemCC != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					menuItemCC.setVisible(false);
				}
			}
		}
	}

	/**
	 * Returns milliseconds from pixels and pixels per millisecond: a 600 px move at 2 px/ms gives
	 * 300 ms, whatever the move's direction.
	 */
	private int getDurationForVelocity(float velocityY, int deltaY) {
		return velocityY == 0 ? animDuration : Math.abs(Math.round(deltaY/velocityY));
	}

	/**
	 * Points the share provider at the selected story's URL as plain text; it does nothing without
	 * both the reader and a share provider.
	 */
	public void updateShareActionIntent() {
		if (detailsView!=null && shareActionProvider!=null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			String shareUrl = detailsView.getSelectedStory().getUrl();
			shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
			shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			shareActionProvider.setShareIntent(shareIntent);
		}
	}
	
	public void setActionBarTitle(String title) {
		// The raw title is stored before upper-casing. A null or empty title is stored but leaves
		// the shown title unchanged.
		actionBarTitle = title;
		
		if(!TextUtils.isEmpty(title)) {

			if (forceSectionLabelsToUpper) title = title.toUpperCase(Locale.US);

			// Compared ignoring case because the title may already have been upper-cased. The
			// top-stories title shows the logo and lets the animated logo run; any other title
			// shows text and forces the logo hidden.
			if(title.equalsIgnoreCase("Top Stories")) {
				splitMenuLogo.setVisibility(View.VISIBLE);
				splitMenuTitle.setVisibility(View.GONE);

				//let the animated logo show when we are on top stories
				forceHideActionBarUpdating(false);
			} else {
				splitMenuTitle.setText(title);
				splitMenuLogo.setVisibility(View.GONE);
				splitMenuTitle.setVisibility(View.VISIBLE);

				//force the animated logo hidden when we change sections
				forceHideActionBarUpdating(true);
			}
			// The second argument is true whenever the split is open.
			super.setActionBarTitle(title, GlobalVals.snappedPosition == SNAPPED_TOP ? false : true);
		}
	}

	@Override
	public void onMenuSectionChecked() {
		super.onMenuSectionChecked();

		// Checking a section in the menu reloads the cover mix rather than that section.
		resetCoverItems();
	}

	@Override
	public void onMenuSavedClicked() {
		super.onMenuSavedClicked();

		// Switches to the saved list (-2) on the UI thread: cancels the current load, refills in
		// the background, then rebinds, scrolls both lists to the top and hides the magnifier.
		handler.post(new Runnable() {
			@Override
			public void run() {
				hasHandlerSectionLoadTask = true;
				listProgressBar.setVisibility(View.VISIBLE);

				GlobalVals.selectedSectionId = -2;
				actionBarTitle = "Saved";

				setActionBarTitle(actionBarTitle);

				unBindListAdapters();
				
				if (loadSectionTask!=null) {
					loadSectionTask.cancel(true);
				}

				loadSectionTask = new AsyncTask<Void, Void, Void> () {
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();

						model.addStoriesFromSectionId(swatchesStories, -2);
						return null;
					}

					@Override 
					protected void onPostExecute(Void v) {
						super.onPostExecute(v);

						bindListAdapters();								

						if (listViewMagnifier!=null) {
							listViewMagnifier.setSelection(0);
						}

						if (storyBrowser!=null) {
							storyBrowser.setSelection(0);
						}

						fadeInLists();

						EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
						opts.pageType = "Cover";
						opts.pageSection = "Saved";
						EventTracker.trackPageView(opts);

						listProgressBar.setVisibility(View.GONE);
						hideMagnifier();

						hasHandlerSectionLoadTask = false;
					}
				}.execute();

				closeLeftDrawer(true);
			}
		});
		
		// Runs immediately, before the posted runnable sets the id to -2, so it uses the section
		// selected when the menu was clicked.
		updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
	}

	@Override
	public void onMenuHistoryClicked() {
		super.onMenuHistoryClicked();

		// Same flow as the saved list but for history (-1); here the title is set only after the
		// load finishes.
		handler.post(new Runnable() {
			@Override
			public void run() {
				
				hasHandlerSectionLoadTask = true;

				listProgressBar.setVisibility(View.VISIBLE);
				unBindListAdapters();

				GlobalVals.selectedSectionId = -1;
				actionBarTitle = "History";

				if (loadSectionTask!=null) {
					loadSectionTask.cancel(true);
				}

				loadSectionTask = new AsyncTask<Void, Void, Void> () {						
					@Override
					protected Void doInBackground(Void... params) {
						swatchesStories.clear();
						model.addStoriesFromSectionId(swatchesStories, -1);
						return null;
					}

					@Override
					protected void onPostExecute(Void v) {								
						super.onPostExecute(v);

						setActionBarTitle(actionBarTitle);
						bindListAdapters();

						if (listViewMagnifier!=null) {
							listViewMagnifier.setSelection(0);
						}

						if (storyBrowser!=null) {
							storyBrowser.setSelection(0);
						}

						fadeInLists();

						EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
						opts.pageType = "Cover";
						opts.pageSection = "History";
						EventTracker.trackPageView(opts);

						listProgressBar.setVisibility(View.GONE);
						hideMagnifier();

						hasHandlerSectionLoadTask = false;
					}
				}.execute();

				closeLeftDrawer(true);
			}
		});
		
		updateAd(model.getNewsItemCached(GlobalVals.selectedSectionId));
	}

	@Override
	public void onMenuSectionClicked(NewsItemSwatch section,
			int previousSectionId) {
		super.onMenuSectionClicked(section, previousSectionId);
		
		// Only the ad reacts directly here; the list reload follows the section change event.
		updateAd(model.getNewsItemCached(section.id));
	}
	
	/**
	 * Loads the chosen section, or the cover mix for the cover id, then shows the magnifier and
	 * tracks the page by the section's original id. With no new section only the drawer closes.
	 */
	public void onSectionChangeEvent(final SectionChangeEvent event) {
		
		handler.post(new Runnable() { 
			@Override
			public void run() {		
				if(event.newSection != null) {
					hasHandlerSectionLoadTask = true;
					listProgressBar.setVisibility(View.VISIBLE);
					
					GlobalVals.selectedSectionId = event.newSection.id;					
					actionBarTitle = event.newSection.title;
					
					setActionBarTitle(actionBarTitle);										
					unBindListAdapters();
					
					if (loadSectionTask!=null) {
						loadSectionTask.cancel(true);
					}				
					
					loadSectionTask = new AsyncTask<Void, Void, Void>(){
						@Override
						protected Void doInBackground(Void... params) {
							swatchesStories.clear();
							if(event.newSection.id != DataHelpers.toNewsItemId("cover")) {
								model.addStoriesFromSectionId(swatchesStories, event.newSection.id);
							} else {
								model.addStoriesForCoverMix(swatchesStories);
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void v) {
							super.onPostExecute(v);

							bindListAdapters();				

							if(listViewMagnifier != null){
								listViewMagnifier.setSelection(0);
							}

							if(storyBrowser!=null) {
								storyBrowser.setSelection(0);
							}

							fadeInLists();

							EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
							opts.pageType = "Cover";
							opts.pageSection = event.newSection.originalId;
							EventTracker.trackPageView(opts);

							listProgressBar.setVisibility(View.GONE);
							showMagnifier();
							hasHandlerSectionLoadTask = false;
						}						
					}.execute();
				}				
				closeLeftDrawer(true);
			}
		});
	}

	@Override
	public void onMenuFavoritesClicked() {
		super.onMenuFavoritesClicked();
		
		resetCoverItems();

		closeLeftDrawer(false);
	}


	@Override
	public void onModelLoadBegin() {
		super.onModelLoadBegin();

		// Marks loading in progress; onModelLastLoadComplete clears it.
		loadComplete = false;
		
		if (animatedLogo != null) {
			animatedLogo.startAnimation();
		}
	}


	@Override
	public void onModelLoadComplete(String sectionName, int sectionId, String group) {
		super.onModelLoadComplete(sectionName, sectionId, group);
	}


	/**
	 * Reloads when the updated section is the one on screen, or when the magnifier is in use but
	 * has no cells; the latter loads the cover mix. For example, with section 7 selected, an
	 * update for section 3 and an empty, visible magnifier, the cover mix is reloaded. It is
	 * skipped while a menu-triggered load is pending.
	 */
	public void onSectionUpdateEvent(final SectionUpdateEvent event) {
		int magnifierCount = listViewMagnifier == null ? 0 : listViewMagnifier.getChildCount();

		if(!hasHandlerSectionLoadTask && ((event.sectionId == GlobalVals.selectedSectionId) 
				|| (!noMagnifier && magnifierCount < 1))) {
			// The child count is copied into a final local because the anonymous task below can
			// only capture final locals.
			final int magnifierCountFinalCopy = magnifierCount;
			handler.post(new Runnable() {
				@Override
				public void run() {				
						listProgressBar.setVisibility(View.VISIBLE);

						unBindListAdapters();

						if (loadSectionTask!=null) {
							loadSectionTask.cancel(true);
						}

						loadSectionTask = new AsyncTask<Void, Void, Void> () {
							@Override
							protected Void doInBackground(Void... params) {
								swatchesStories.clear();
								if(event.sectionId == DataHelpers.toNewsItemId("cover") || (!noMagnifier && magnifierCountFinalCopy < 1)) {
									model.addStoriesForCoverMix(swatchesStories);
								} else {
									model.addStoriesFromSectionId(swatchesStories, event.sectionId);
								}

								return null;
							}

							@Override
							protected void onPostExecute(Void v) {
								super.onPostExecute(v);

								bindListAdapters();

								// Unlike the menu-driven reloads, this refresh keeps the current
								// scroll position and magnifier state.
								listProgressBar.setVisibility(View.GONE);															
							}
						}.execute();
					}
			});
		}
	}
	
	@Override
	public void onModelLastLoadComplete() {
		super.onModelLastLoadComplete();
		
		loadComplete = true;
		
		if (animatedLogo != null) {
			animatedLogo.stopAnimation(false);
		}	
	}

	@Override
	public void loadSlideShow(String originalId, boolean playFromEmbedded) {
		String s = null;
		
		// From an embedded player, the slideshow also gets the original id of the story in the
		// reader, or null without one.
		if (playFromEmbedded) {
			ActivityStarter.startSlideShow(this, originalId, detailsView!=null && detailsView.getSelectedStory()!=null ? detailsView.getSelectedStory().getOriginalId() : s);
		} else {
			ActivityStarter.startSlideShow(this, originalId, null);
		}
	}
	
	@Override
	public void loadVideo(String originalId, boolean playFromEmbedded) {
		// No playlist is passed, so the player is given only this video.
		playVideos(originalId, null, null, playFromEmbedded);
	}
	
	/**
	 * Builds a playlist from the video swatches in the given collection, which must not be null.
	 * Only cached video items go into videos, so the two lists can differ: three video swatches
	 * with one uncached give two videos and three swatches.
	 */
	public void loadVideos(String originalId, boolean playFromEmbedded, Collection<NewsItemSwatch> videosForPlaylist) {
		ArrayList<VideoNewsItem> videos = new ArrayList<VideoNewsItem>();
		ArrayList<NewsItemSwatch> videoSwatches = new ArrayList<NewsItemSwatch>();
		for (NewsItemSwatch swatch : videosForPlaylist) {
			if (swatch.type == NewsItemType.video) {
				videoSwatches.add(swatch);
				NewsItem video = model.getNewsItemCached(swatch.id);
				if (video instanceof VideoNewsItem) {
					videos.add((VideoNewsItem)video);
				}
			}
		}
		
		playVideos(originalId, videos, videoSwatches, playFromEmbedded);
	}
	
	/**
	 * Returns the live shared list, not a copy, so callers see later reloads.
	 */
	protected Collection<NewsItemSwatch> getVideosForCurrentPlaylist() {
		return swatchesStories;
	}

	
	/**
	 * Plays a video and opens the split to the middle. Outside embedded playback the player's
	 * clips are replaced with the playlist first. A cached video found in the playlist plays from
	 * its index; otherwise it plays alone. An uncached video is fetched in the background and
	 * played without a position.
	 */
	protected void playVideos(final String originalId, ArrayList<VideoNewsItem> videos, Collection<NewsItemSwatch> videoSwatches, final boolean playFromEmbedded) {
		
		if(player instanceof VideoPlayerControlPhone)
		{
			((VideoPlayerControlPhone)player).notifyLoadStart();
		}
		
		if(!playFromEmbedded) {
			player.setClips(videos, NO_POSITION, false);
		}
		
		// originalId is turned into the numeric item id used by the cache.
		NewsItem video = model.getNewsItemCached(DataHelpers.toNewsItemId(originalId));
		if (video!=null && (video instanceof VideoNewsItem)) {
			if(!playFromEmbedded) {
			
				boolean found = false;
				for (int i = 0; i < videos.size(); i++) {
					if ( videos.get(i)!=null && videos.get(i).getId() == video.getId() ) {
						player.playFromPosition(i, playFromEmbedded);
						found = true;
						break;
					}
				}
				
				if (!found) {
					player.playVideo( (VideoNewsItem)video, null, playFromEmbedded );
				}
			} else {
				// Embedded playback passes the story in the reader along with the video.
				player.playVideo( (VideoNewsItem)video, detailsView.getSelectedStory(), playFromEmbedded );
			}
			
		} else { //if we have a request for a video but not cached
			
			// The split opens immediately below, before this fetch finishes; if the fetch fails or
			// returns no video item, nothing plays.
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					return new ModelLoader().retrieveAndParseNewsItemId(originalId);
				}
				
				protected void onPostExecute(Integer id) {
					super.onPostExecute(id);
					
					if (id != null) {
						NewsItem video = model.getNewsItemCached(id);
						if (video!=null && (video instanceof VideoNewsItem) ) {
							// can't use position because we don't know it from url
							if ( playFromEmbedded ) {
								player.playVideo( (VideoNewsItem)video, detailsView.getSelectedStory(), playFromEmbedded );
							} else {
								player.playVideo( (VideoNewsItem)video, null, playFromEmbedded );
							}
						}
					}
				};				
			}.execute();			
		} 

		// Runs on every path, including while the uncached video is still being fetched.
		snapToMiddle( false, true );
	}
	
	/**
	 * Queueing is not acted on in this activity; the request is dropped.
	 */
	@Override
	public void enqueueVideo(String originalId, boolean playFromEmbedded) {
		
	}
	@Override
	public void loadNewsItem(String originalId) {
		// Items missing from the cache are opened as a URL in the web activity, using originalId
		// as the address.
		Integer id = DataHelpers.toNewsItemId(originalId);
		if (model.getNewsItemCached(id)==null) {
			 ActivityStarter.startStoryWebActivity(this, Uri.parse(originalId));	
		} else {
			loadNewsItem(id);
		}		
	}
	
	/**
	 * Slideshows open in the slideshow activity. Other items open in details within the first
	 * collection that contains them; a position of -1, meaning not found, does nothing.
	 */
	@Override
	public void loadNewsItem(Integer id) {
		if(id!=null) {
			NewsItem item = model.getNewsItemCached(id);
			if (item!=null) {
				if(item.getType() == NewsItemType.slideshow) {
					loadSlideShow(item.getOriginalId(), false);
				} else {
					int sectionId = model.getFirstCollectionIdForChildId(id);
					int position = model.getPositionOfStoryInCollection(id, sectionId);
					if( position > -1 ) {
						goToStoryDetails(sectionId, position);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the callout centred over root and registers this activity to handle what the user
	 * picks in it; a null id shows nothing.
	 */
	@Override
	public void showCalloutNotification(Integer id, Integer notificationId) {		
		if (id!= null) {
			NewsItem item = model.getNewsItemCached(id);
			CalloutPopup popup = new CalloutPopup(root, new NewsItemSwatch(item), notificationId);
			popup.onCreate();
			popup.registerNewsItemViewer(this);
			popup.showAtLocation(root, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Moves the split bar linearly between two margins: from 0 to 720 at interpolated time 0.5 the
	 * margin is 360. It reports bound changes because every frame relays out the bar and top pane.
	 */
	public class HandleMarginAnimation extends Animation {
		private final int fromMargin, deltaMargin;

		public HandleMarginAnimation(int fromMargin, int toMargin) {
			super();

			this.fromMargin = fromMargin;
			this.deltaMargin = toMargin-fromMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newMargin = Math.round(fromMargin + deltaMargin * interpolatedTime);
			setNewMargin(newMargin, interpolatedTime==1);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * The split bar's top margin and the top pane's bottom margin move together with opposite
	 * signs: a margin of 720 gives the top pane a bottom margin of -720.
	 */
	private void setNewMargin(int margin, boolean isFixed) {
		((RelativeLayout.LayoutParams)splitBar.getLayoutParams()).topMargin = margin;
		((RelativeLayout.LayoutParams)topPane.getLayoutParams()).bottomMargin = -margin;

		// requestLayout applies the new margins on the next layout pass.
		root.requestLayout();
	}

	@Override
	public void showNoNotificationUrlDialog(final String title) {
		// Posted to the drawer layout's queue so the dialog is built after any pending layout
		// work.
		drawerLayout.post(new Runnable() {			
			@Override
			public void run() {
				baseActivityHelper.showNoNotificationUrlDialog(title);
			}
		});
	}
	
	/**
	 * Lowers the overlay background alpha by 255 times the elapsed fraction, clamped at 0: from
	 * 255 at time 0.4, alpha is 255 - 102 = 153.
	 */
	public class OverlayFadeOutAnimation extends Animation {
		private final int fromAlpha;
		private final View view;

		public OverlayFadeOutAnimation(View view, int fromAlpha) {
			super();

			this.fromAlpha = fromAlpha;
			this.view = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int desiredAlpha = fromAlpha - ((int) (255 * interpolatedTime));
			if( desiredAlpha >= 0 ) {
				view.getBackground().setAlpha(desiredAlpha);		
			} else {
				view.getBackground().setAlpha(0);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * Raises the overlay background alpha by 255 times the elapsed fraction, clamped at 255: from
	 * 0 at time 0.4, alpha is 102.
	 */
	public class OverlayFadeInAnimation extends Animation {
		private final int fromAlpha;
		private final View view;

		public OverlayFadeInAnimation(View view, int fromAlpha) {
			super();

			this.fromAlpha = fromAlpha;
			this.view = view;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int desiredAlpha = ((int) (255 * interpolatedTime)) + fromAlpha;
			if( desiredAlpha <= 255 ) {
				view.getBackground().setAlpha(desiredAlpha);
			} else {
				view.getBackground().setAlpha(255);
			}
		}

		@Override
		public boolean willChangeBounds() {
			return false;
		}
	}

	/**
	 * Receives the magnifier-change broadcast and refreshes the action bar favourite icon for the
	 * current story, only while the split is closed.
	 */
	public class MagnifierChangeReceiver extends BroadcastReceiver {
		public static final String ACTION = "MAGNIFIER_CHANGE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().compareTo(ACTION) == 0){
				NewsItemSwatch item = getCurrentStory();
				if(item != null && GlobalVals.snappedPosition == SNAPPED_TOP){
					setFavouriteIcon(model.getFavourites().isFavourite(item.id));
				}
			}
		}
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Volume key presses go to the cast manager, whose result decides whether they are
        // consumed; key releases and all other keys follow the default dispatch.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    return ChromecastManager.getInstance().increaseVolume();
                } 
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    return ChromecastManager.getInstance().decreaseVolume();
                } 
                break;
            default:
        }
        return super.dispatchKeyEvent(event);
	}
}
