/*
 * Runs a tablet screen split by a draggable handle into a top pane with the video player or
 * playlist and a bottom pane with the cover and story reader, with an ad strip below. The handle
 * snaps to three positions (top, middle, bottom), and each position is a top margin animated by
 * snapHandle, which also fades the two overlays, reflows the cover and notifies the player. The
 * current position is kept in the shared GlobalVals.snappedPosition, so other screens see it. Call
 * setup once after construction, before any other method, and pair onResume and onPause with the
 * Activity so the event bus subscriptions (ads, story shown or hidden, video played, min/max
 * clicks, section loads) are active only while it is visible.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.AdUpdateEvent;
import com.brarelia.newsappcommon.busevents.SectionUpdateEvent;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.VideoNewsItem;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.views.covercontrol.CoverControl;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SplitScreenContainerView  {
	/**
	 * A fling only counts as a vertical pull when the finger moved less than this many pixels
	 * sideways.
	 */
	private static final int FLING_MAX_X = 120;
	/**
	 * Minimum vertical fling speed, in pixels per second as reported by GestureDetector, before a
	 * fling snaps the handle.
	 */
	private static final int FLING_THRESHOLD_VELOCITY = 120;
	/**
	 * Floor for the fling speed in pixels per millisecond. It keeps animation durations finite and
	 * makes any upward fling animate at 1 px/ms.
	 */
	protected static final float MIN_ANIM_VELOCITY = 1.0f;
	/**
	 * Multiplier that makes the position the handle was dragged from look farther away in
	 * handleComplete. The category popup offset also uses it.
	 */
	private static final int PENALTY = 2;

	protected StoryDetailsReaderViewTablet storyViewer;
	private VideoPlaylistControl playlistChooser;
	private ViewSwitcher videoSwitcher;
	private ViewGroup categorySelectorOpener;
	private MoceanAdView moceanAdView;
	private CategorySelectorPopup popup;

	private GestureDetector gestureDetector;
	private View topPaneOverlay;
	private View handle;
	private View bottomPane;
	private ViewGroup topPane;
	private ViewGroup playlistOpener;
	private ViewGroup videoOpener;
	private ViewGroup videoSwitcherButtons;
	private ViewGroup ad;
	private VideoPlayerControlPaged player;
	private ViewGroup categorySelectorAnchor;
	protected View root;
	private TextView pullHandleText;

	/**
	 * True unless the handle is snapped to the bottom, where the video fills the screen and the
	 * lower pane is hidden.
	 */
	private boolean isBottomVisible;

	private final Context context;
	private NewsItem currentNewsItem;

	private View textSizeButton;
	private TextSizer textSizer;

	private boolean isStoryShown;

	private CoverControl coverControl;

	private ViewGroup coverOpener;

	private IAnimatedLogo animatedLogo;

	/**
	 * False while the model loader is running, between onLoadBegin and onLoadEnd.
	 */
	protected boolean loadComplete = false;

	/**
	 * The flat story list shared with the story viewer. goToStoryDetails clears and refills it in
	 * place, so the viewer sees the new contents after refreshAdapter.
	 */
	private CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;

	private void setupTextSizer() {
		// Initialize text sizer
		textSizer = new TextSizer();
		// The text sizer view lives in the root layout, so this requires root to be inflated
		// already.
		View layout = root.findViewById(R.id.textSizer);
		textSizer.init(layout);
	}

	/**
	 * Order matters here. Every view lookup runs before the listeners and setup helpers that use
	 * those views, and animDuration is read before verifyAndAdjustHandlePosition, whose deferred
	 * layout callback animates with it.
	 */
	public void setup(IAnimatedLogo animatedLogo) {
		this.animatedLogo = animatedLogo;
		player = (VideoPlayerControlPaged) root.findViewById(R.id.videoControl);
		playlistChooser = (VideoPlaylistControl) root
				.findViewById(R.id.videoNav);
		topPane = (ViewGroup) root.findViewById(R.id.topPane);
		categorySelectorAnchor = (ViewGroup) root
				.findViewById(R.id.categorySelectorAnchor);

		// Cover Mod specific button changes
		if (NBCResourceUtils.idExists("categorySelectorOpener")){
			categorySelectorOpener = (ViewGroup) root.findViewById(R.id.categorySelectorOpener);
		}

		videoSwitcherButtons = (ViewGroup) root
				.findViewById(R.id.videoSwitcherControl);
		playlistOpener = (ViewGroup) videoSwitcherButtons
				.findViewById(R.id.playlistSelectorOpener);
		videoOpener = (ViewGroup) videoSwitcherButtons
				.findViewById(R.id.videoOpener);
		
		// Cover Mod specific button changes
		if (NBCResourceUtils.idExists("coverOpener")){
			coverOpener = (ViewGroup) root.findViewById(R.id.coverOpener);
		}

		videoSwitcher = (ViewSwitcher) root.findViewById(R.id.videoHolder);
		bottomPane = root.findViewById(R.id.bottomPane);
		handle = root.findViewById(R.id.pullHandle);
		ad = (ViewGroup) root.findViewById(R.id.ad);
		topPaneOverlay = root.findViewById(R.id.topPaneOverlay);
		textSizeButton = root.findViewById(R.id.textSizeButton);
		coverControl = (CoverControl) root.findViewById(R.id.coverControl);

		// The handle alone takes drag input. Its listener feeds the gesture detector first, so
		// taps and flings are handled there and plain drags move the margin directly.
		handle.setOnTouchListener(new TouchMoveListener());

		pullHandleText = (TextView) root.findViewById(R.id.pullHandleLabel);

		swatchesStories = new CopyOnWriteArrayList<NewsItemSwatch>();

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						handleSwitch();
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// Example: velocityY = 2400 px/s with 30 px of sideways travel passes both
						// checks and gives 2.4 px/ms. An upward fling of -2400 is clamped to 1.0
						// by Math.max.
						float absDy = Math.abs(velocityY);
						if (absDy > FLING_THRESHOLD_VELOCITY
								&& Math.abs(e1.getX() - e2.getX()) < FLING_MAX_X) {
							float velocityPxPerMs = Math
									.max(velocityY / 1000.0f, MIN_ANIM_VELOCITY);
							handleComplete(velocityPxPerMs);
							return true;
						}
						return false;
					}
				});

		// Shouldn't be able to click on topPane
		topPane.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		animDuration = context.getResources().getInteger(
				android.R.integer.config_longAnimTime);

		verifyAndAdjustHandlePosition();

		setupSelectorListener();

		setupOpeners();
		setupVideoPlayer();
		setupStoryViewer();
		setupAds();
		setupTextSizer();
	}

	public SplitScreenContainerView(View root, Context context) {
		this.root = root;
		this.context = context;
	}

	/**
	 * Pauses the player and cover control and unregisters from the Bus.
	 * Should be called in the onPause of the containing Activity.
	 */
	public void onPause() {
		if (player != null) {
			player.onPause();
		}

		// The playlist chooser is registered and unregistered here on its behalf, so its
		// subscriptions follow this view's lifecycle.
		NBCApplication.getEventBus().unregister(this);
		NBCApplication.getEventBus().unregister(playlistChooser);
		if (coverControl != null) {
			coverControl.onPause();
		}
		// Posts this instance on the bus so subscribers receive the container itself.
		NBCApplication.getEventBus().post(this);
	}

	/**
	 * Registers with the Bus and resumes the player, story viewer, cover
	 * control and playlist. Should be called in the onResume of the
	 * containing Activity.
	 */
	public void onResume() {
		NBCApplication.getEventBus().register(this);
		NBCApplication.getEventBus().register(playlistChooser);

		if (player != null) {
			player.onResume();
		}
		if (storyViewer != null) {
			storyViewer.onResume();
		}

		if (coverControl != null) {
			coverControl.onResume();
		}

		if (playlistChooser != null) {
			playlistChooser.onResume();
		}

		// A load may have started while paused, so the loading label and logo animation are
		// restored here. Otherwise the load is marked complete without calling onLoadEnd.
		if (ModelLoader.isExecuting()) {
			onLoadBegin();
		} else {
			loadComplete = true;
		}

		updatePopup();
		NBCApplication.getEventBus().post(this);
	}

	public void loadSlideShow(String originalId, boolean playFromEmbedded) {

		// When started from an embedded slideshow, the current story's id goes along as the ad
		// context. Otherwise no ad item is passed.
		if (playFromEmbedded) {
			String adNewsItemId = null;
			if(getCurrentStory() != null) {
				adNewsItemId = getCurrentStory().getOriginalId();
			}
			ActivityStarter.startSlideShow(context, originalId, adNewsItemId);
		} else {
			ActivityStarter.startSlideShow(context, originalId, null);			
		}
	}

	/**
	 * Moves the handle so the player is visible, then plays the video if the model already caches
	 * it. Otherwise it resolves the id off the main thread and plays it on completion. Nothing
	 * plays if the player is missing or the fetched item is not a video.
	 */
	public void loadVideo(final String originalId,
			final boolean playFromEmbedded) {
		handleShowVideo(false);
		if (player != null) {
			NewsItem video = model
					.getNewsItemCached(DataHelpers.toNewsItemId(originalId));
			if (video != null && video instanceof VideoNewsItem) {
				showPlayer();
				if (playFromEmbedded) {
					final NewsItem adNewsItem = getCurrentStory();
					player.playVideo((VideoNewsItem) video, adNewsItem,
							playFromEmbedded);

				} else {
					player.playVideo((VideoNewsItem) video, null,
							playFromEmbedded);
				}
			} else {
				// The background step only fetches and parses the item and returns its numeric id.
				// The cache lookup and the player calls run in onPostExecute on the main thread,
				// and a null id ends the task silently.
				AsyncTask<Void, Void, Integer> loadItem = new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(Void... params) {
						return new ModelLoader()
								.retrieveAndParseNewsItemId(originalId);
					}

					@Override
					protected void onPostExecute(Integer id) {
						super.onPostExecute(id);
						if (id != null) {
							NewsItem video = model
									.getNewsItemCached(id);
							if (video != null && video instanceof VideoNewsItem) {
								showPlayer();
								if (playFromEmbedded) {
									final NewsItem adNewsItem = getCurrentStory();
									player.playVideo((VideoNewsItem) video,
											adNewsItem, playFromEmbedded);
								} else {
									player.playVideo((VideoNewsItem) video,
											null, playFromEmbedded);
								}
							}

						}

					}
				};
				loadItem.execute();
			}
		}
	}

	/**
	 * Shared by the video, story, cover and ad code to read cached news items and swatches.
	 */
	private final Model model = new Model();

	public void setHandleVisibility(int visibility) {
		handle.setVisibility(visibility);
		pullHandleText.setVisibility(visibility);
	}

	/**
	 * 
	 * @param sectionId
	 *            Current section swatch id
	 * @param position
	 *            Current item's position in section
	 */
	public void goToStoryDetails(int sectionId, int position) {
		// The special ids come from the selector listener: -1 is history, -2 saved items and -3
		// search results. Each of these, and the orphaned-items id, loads only that one list. Any
		// other id rebuilds the list from every cached section in order, and previousCount records
		// how many stories come before the chosen section. Example: sections A (5 stories) and B
		// (3) with B chosen at position 1 give previousCount 5 and select index 6.
		int previousCount = 0;

		if (sectionId == -1
				|| sectionId == -2
				|| sectionId == -3
				|| sectionId == DataHelpers.toNewsItemId(
						"Orphaned Items").intValue()) {
			swatchesStories.clear();
			model.addStoriesFromSectionId(swatchesStories, sectionId);

		} else {
			CopyOnWriteArrayList<NewsItemSwatch> sections = model
					.getSwatchesByTypeCached(NewsItemType.section);
			if (sections != null) {
				swatchesStories.clear();
				for (NewsItemSwatch section : sections) {
					if (section != null) {
						if (sectionId == section.id) {
							// Read before this section's stories are appended, so it counts only
							// earlier sections.
							previousCount = swatchesStories.size();
						}

						// The cover section is filled with the cover mix instead of its own
						// section stories.
						if (section.id == DataHelpers
								.toNewsItemId("cover").intValue()) {
							model.addStoriesForCoverMix(swatchesStories);
						} else {
							model.addStoriesFromSectionId(swatchesStories,
									section.id);
						}
					}
				}
			}
		}

		// Only the position is compared to the list size. When it passes, the reader replaces the
		// cover, and a fullscreen video snaps back to the middle so the story can be seen.
		if (position < swatchesStories.size()) {
			storyViewer.refreshAdapter();
			storyViewer.setSelected(position + previousCount);
			storyViewer.setHidden(false);
			storyViewer.showStoryComponents();
			coverControl.setVisibility(View.GONE);
			if(GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM){
				snapToMiddle(false);
			}
		}

	}

	/**
	 * Stores the currently selected section id.
	 * 
	 * @param currSectionId
	 */
	public void updateCurrentSection(int currSectionId) {
		GlobalVals.selectedSectionId = currSectionId;
	}

	/**
	 * Retrieves currently selected story.
	 */
	public NewsItem getCurrentStory() {
		return storyViewer.getSelectedStory();
	}

	/**
	 * Toggle text sizer overlay.
	 */
	public void toggleTextSizer() {
		textSizer.toggle();
	}

	/**
	 * Hide the text sizer.
	 */
	public void hideTextSizer() {
		textSizer.hide();
	}

	/**
	 * @return true if the text sizer is currently shown
	 */
	public boolean isTextSizerShown() {
		return textSizer.isShown();
	}

	public void onBackPressed() {
		// Back first closes the text sizer if it is open. Otherwise it returns the split to the
		// middle, and does nothing visible if it is already there.
		if (textSizer != null && textSizer.isShown()) {
			textSizer.hide();
		} else {
			snapToMiddle(false);	
		}
		
	}

	/**
	 * used to set the pane margins so that the pull handle is centered
	 * between the top and bottom panes
	 */
	private void setParams() {
		((RelativeLayout.LayoutParams) topPane
				.getLayoutParams()).bottomMargin = handle.getMeasuredHeight() / 2;
		((RelativeLayout.LayoutParams) bottomPane
				.getLayoutParams()).topMargin = -handle.getMeasuredHeight() / 2;

		setSnapPoints();

	}

	/**
	 * Recomputes the snap margins from the current layout. maxY puts the handle's center at the
	 * top of the ad. midY is a fixed dimension unless a story is shown (quarter mode), where
	 * portrait uses the player's minimum video height and landscape a quarter of maxY. Example:
	 * with the ad top at 1000 and a 40 px handle, maxY = 980 and landscape quarter mode gives midY
	 * = 245.
	 */
	private void setSnapPoints() {
		// TODO: Store this in a member variable and update only when
		// necessary?
		maxY = ad.getTop() - handle.getMeasuredHeight() / 2;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			midY = (int) (isQuarterViewMode() ? player.getVideoMinHeight()
					- handle.getMeasuredHeight() / 2 : context.getResources()
					.getDimension(R.dimen.tab_split_mid_y_port));
		} else {
			midY = (int) (isQuarterViewMode() ? (maxY / 4)
					: context.getResources().getDimension(
							R.dimen.tab_split_mid_y_land));
		}

		// Alert player of snap point changes
		// TODO: Put this logic into the player. We should tell the player
		// about snap points, it should take care of determining what it's
		// min/max heights should be
		player.notifySnapPointsChange(midY + handle.getMeasuredHeight() / 2,
				maxY + handle.getMeasuredHeight() / 2);
	}

	/**
	 * Setup video player for usage.
	 */
	private void setupVideoPlayer() {
		// Asks the model for videos with a limit of 20 and hands them to the player with start
		// position -1 and the flag false.
		ArrayList<VideoNewsItem> vids = model.getVideos(20);
		player.setClips(vids, -1, false);
	}

	/**
	 * Setup story viewer for usage.
	 */
	private void setupStoryViewer() {
		// The viewer is built over the bottom pane and the shared swatchesStories list, so
		// goToStoryDetails can refill that list in place.
		storyViewer = new StoryDetailsReaderViewTablet(bottomPane,
				swatchesStories, new ImageViewThumbnailFactory());
	}

	private void setupOpeners() {
		setupCategoryOpener();
		setupVideoOpener();
		setupPlaylistOpener();
		setupCoverOpener();
	}

	private void setupCoverOpener() {
		if (coverOpener != null) {
			ImageView coverIcon = (ImageView) coverOpener
					.findViewById(R.id.storySwitcherImage);
			if (coverIcon != null) {
				coverIcon.setImageResource(R.drawable.btn_navcover);
			}
			coverOpener.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While a story is shown, the first tap hides it and brings back the cover.
					// When the cover is already showing, a tap goes back to its first page, and a
					// page view and an ad refresh happen only if gotoFirst reports a change.
					if (!storyViewer.isHidden()) {
						storyViewer.setHidden(true);
						storyViewer.hideStoryComponents(true);
						coverControl.show();
					} else {
						if (coverControl.gotoFirst()) {
							try {
								EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
								opts.pageType = "Cover";
								opts.pageSection = EventTracker
										.getPageSectionById(GlobalVals.selectedSectionId);
								EventTracker.trackPageView(opts);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							updateAdSection(model.getNewsItemCached(GlobalVals.selectedSectionId));
						}
					}
				}
			});
		}
	}

	private void setupPlaylistOpener() {
		playlistOpener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNav();
			}
		});
		// Starts hidden. showPlayer and showNav keep exactly one of the playlist and video openers
		// visible.
		playlistOpener.setVisibility(View.GONE);
	}

	private void setupVideoOpener() {
		videoOpener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayer();
			}
		});
		videoOpener.setVisibility(View.GONE);
	}

	private void setupCategoryOpener() {
		if (categorySelectorOpener != null) {
			ImageView categoryIcon = (ImageView) categorySelectorOpener
					.findViewById(R.id.storySwitcherImage);
			if (categoryIcon != null) {
				categoryIcon.setImageResource(R.drawable.btn_navmenu);
			}
			categorySelectorOpener.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new popup is built on each click. It reads moceanAdView now, so setupAds
					// must have run by the time of the first click.
					popup = new CategorySelectorPopup(categorySelectorOpener,
							coverControl, SplitScreenContainerView.this, moceanAdView);
					popup.onCreate();
					final int bgNinePatchShadowSize = (int)context.getResources().getDimension(
								R.dimen.tab_popover_ninepatch_padding);
					final int beakLeftMargin = (int) context.getResources()
							.getDimension(R.dimen.tab_nav_beak_left_margin);

					// When snapped to the top, the popup drops down with an upward offset of twice
					// the opener height plus the shadow. Example: a 60 px opener and 10 px shadow
					// give -130. In other positions it is placed at the left, offset by the shadow
					// and the opener height.
					if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
						popup.showPopdown(categorySelectorOpener,
								beakLeftMargin,
								-categorySelectorOpener.getMeasuredHeight()
										* PENALTY - bgNinePatchShadowSize);
					} else {

						popup.showAtLocation(categorySelectorOpener,
								Gravity.LEFT,
								bgNinePatchShadowSize, categorySelectorOpener
										.getMeasuredHeight());
					}
					EventTracker.trackEventMenuOpen();
				}
			});
		}

	}

	private void showPlayer() {
		// The switcher holds the playlist before the player, so showNext moves to the player. The
		// guard stops a second call from stepping past it.
		if (videoSwitcher.getCurrentView() != player) {
			videoSwitcher.setInAnimation(context, R.anim.slide_in_right);
			videoSwitcher.setOutAnimation(context, R.anim.slide_out_left);
			videoSwitcher.showNext();
			videoOpener.setVisibility(View.GONE);
			playlistOpener.setVisibility(View.VISIBLE);
		}
	}

	private void showNav() {
		// The mirror of showPlayer. showPrevious goes back to the playlist, with slide animations
		// in the opposite direction.
		if (videoSwitcher.getCurrentView() != playlistChooser) {
			videoSwitcher.setInAnimation(context,
					android.R.anim.slide_in_left);
			videoSwitcher.setOutAnimation(context,
					android.R.anim.slide_out_right);
			videoSwitcher.showPrevious();
			videoOpener.setVisibility(View.VISIBLE);
			playlistOpener.setVisibility(View.GONE);
		}
	}

	private void setupSelectorListener() {
		// Routes cover selections by type: videos go to the player, slideshows and link-out
		// stories open their own activities, and any other story opens in the reader. History,
		// saved and search selections use the special section ids that goToStoryDetails
		// recognizes.
		CategorySelectorListener listener = new CategorySelectorListener() {

			@Override
			public void onPlaylistItemSelected(NewsItemSwatch category,
					ArrayList<VideoNewsItem> videos, int startPos) {
				player.setClips(videos, startPos, true);
			}

			@Override
			public void onStoryItemSelected(NewsItemSwatch story, int startPos,
					int sectionId) {
				if (story != null) {
					if (story.type == NewsItemType.video) {
						loadVideo(story.originalId, false);
					} else if (story.type == NewsItemType.slideshow) {
						loadSlideShow(story.originalId,false);
					} else if (story.getLinkOut() != null) {
						ActivityStarter.startStoryWebActivity(context,Uri.parse(story.getLinkOut()));
					} else {
						goToStoryDetails(sectionId, startPos);
					}
				}

			}

			@Override
			public void onHistroyItemSelected(int pos) {
				goToStoryDetails(-1, pos);

			}

			@Override
			public void onSavedItemSelected(int pos) {
				goToStoryDetails(-2, pos);

			}

			@Override
			public void onSearchItemSelected(int pos) {
				goToStoryDetails(-3, pos);
			}
		};
		// The cover listener is installed on the cover control and the video-only listener on the
		// playlist chooser. onConfigurationChanged calls this method again to reinstall both.
		coverControl.setCategorySelectorListener(listener);
		// The playlist chooser only raises playlist selections. These switch to the player before
		// loading the clips, and its story callbacks do nothing.
		CategorySelectorListener videoListener = new CategorySelectorListener() {

			@Override
			public void onPlaylistItemSelected(NewsItemSwatch category,
					ArrayList<VideoNewsItem> videos, int startPos) {
				showPlayer();
				player.setClips(videos, startPos, true);
			}

			@Override
			public void onStoryItemSelected(NewsItemSwatch story, int startPos,
					int sectionId) {

			}

			@Override
			public void onHistroyItemSelected(int pos) {

			}

			@Override
			public void onSavedItemSelected(int pos) {

			}

			@Override
			public void onSearchItemSelected(int pos) {

			}
		};
		playlistChooser.setCategorySelectorListener(videoListener);
	}

	/**
	 * setup for the moceanAdView
	 */
	private void setupAds() {
		// With no ad container, moceanAdView stays null.
		if (ad != null) {
			// Setup Mocean
			moceanAdView = new MoceanAdView(ad.getContext(), ad);
			moceanAdView.onConfigurationChanged(context.getResources()
					.getConfiguration());
		}
	}

	/**
	 * loads a new category into the moceanAdView.
	 * 
	 * @param newsItem
	 */
	public void updateAdSection(NewsItem newsItem) {
		// A null item loads the ad with an empty category. The ad goes to the "Adhesion" slot.
		String adCategory = "";

		if (newsItem != null) {
			adCategory = newsItem.getSectionName(true);
		}
		
		moceanAdView.loadAdToConfiguration(context.getResources()
				.getConfiguration(), adCategory, "Adhesion");
	}

	/**
	 * loads a new category into the moceanAdView.
	 * 
	 * @param newsItem
	 */
	private void updateAdNewsItem(NewsItem newsItem) {
		// The same ad load as updateAdSection, used for story items delivered by AdUpdateEvent and
		// on orientation change.
		String adCategory = "";

		if (newsItem != null) {
			adCategory = newsItem.getSectionName(true);
		}
		moceanAdView.loadAdToConfiguration(context.getResources()
				.getConfiguration(), adCategory, "Adhesion");

	}

	/**
	 * Companion events fill the "Video_Companion" slot, tied to the pre-roll when preRollId is
	 * non-zero. Other events store the item as currentNewsItem, which onConfigurationChanged
	 * reuses, and reload the regular ad.
	 */
	@Subscribe
	public void adUpdate(final AdUpdateEvent event) {
		int preRollId = event.getPreRollId();
		if (event.getIsCompanion()) {
			final String adCat = event.getNewsItem() != null ? event
					.getNewsItem().getSectionName(true) : "";
			if (preRollId != 0) {
				moceanAdView.loadCompanionAdToConfiguration(preRollId,
						context.getResources().getConfiguration(),
						adCat,
						"Video_Companion");
			} else {
				moceanAdView.loadAdToConfiguration(context.getResources()
						.getConfiguration(), adCat,
						"Video_Companion");
			}
		} else {
			currentNewsItem = event.getNewsItem();
			updateAdNewsItem(currentNewsItem);
		}
	}

	/**
	 * Handles the switching between half screen and full screen state.
	 */
	private void handleSwitch() {
		// An UNSNAPPED position matches neither branch, so a tap during a drag changes nothing.
		if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP || GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_BOTTOM) {
			snapToMiddle(false);
			EventTracker.trackEventSplitUsedCrystal();
		} else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE) {
			snapToTop();
		}
	}
	
	public SplitScreenPosition getSnappedPosition(){
        return GlobalVals.snappedPosition;
	}
	
	//TODO terribly unclean way of toggling fullscreen icon 
	private void toggleMediaControlButtons(boolean isFullScreen) {
		if (player != null) {
			View video = player.getCurrentVideoView();
			if (video != null) {
				NBCMediaController mediaControl = (NBCMediaController) video
						.findViewById(R.id.videoController);
				if (mediaControl != null) {
					mediaControl.notifyUpdateMinMaxButton(isFullScreen);
				}
			}
		}
	}

	/**
	 * Each snapTo method sets the global position before snapHandle, because snapHandle picks its
	 * overlay fades and tracking from that value. The animation starts from the handle's current
	 * margin.
	 */
	public void snapToBottom() {
		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_BOTTOM) {
			int currMargin = ((RelativeLayout.LayoutParams) handle
					.getLayoutParams()).topMargin;
			GlobalVals.snappedPosition = SplitScreenPosition.SNAPPED_BOTTOM;
			snapHandle(currMargin, maxY, 0, false);
		}
	}
	
	/**
	 * force lets reSnap re-animate to a midY that changed while already at the middle.
	 */
	public void snapToMiddle(boolean force) {
		if (force || GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_MIDDLE) {
			int currMargin = ((RelativeLayout.LayoutParams) handle
					.getLayoutParams()).topMargin;
			GlobalVals.snappedPosition = SplitScreenPosition.SNAPPED_MIDDLE;
			snapHandle(currMargin, midY, 0, false);
		}
	}

	public void snapToTop() {
		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_TOP) {
			int currMargin = ((RelativeLayout.LayoutParams) handle
					.getLayoutParams()).topMargin;
			GlobalVals.snappedPosition = SplitScreenPosition.SNAPPED_TOP;
			snapHandle(currMargin, 0, 0, false);
		}
	}
	
	/**
	 * In landscape, playing a video that is not enqueued goes straight to fullscreen. In any other
	 * case the handle only leaves the top position, so the player can be seen.
	 */
	public void handleShowVideo(boolean isEnqueue) {
		// a video that is not enqueued snaps to the bottom in landscape
		if(!isEnqueue && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			snapToBottom();
		} else {
			if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
				snapToMiddle(false);
			}	
		}
		
	}

	/*
	 * Determines the state (half or full screen) when the user releases the
	 * pull handle. The state that has a smaller distance to the current
	 * position is dominant. E.g. if half screen is closer than full screen, the
	 * pane will snap to the half screen position.
	 */
	private void handleComplete() {
		handleComplete(0);
	}

	/*
	 * Velocity is in the same units (px) as Y-coords
	 */
	private void handleComplete(float velocityYPxPerMs) {
		// Scores are distances in pixels from the current margin to each snap point. The smallest
		// wins, and ties go to top before middle. The snap point the drag started from is doubled,
		// or ruled out for a fling. Example: midY 300, maxY 900, margin 620 gives top 620, middle
		// 320 doubled to 640 and bottom 280, so the handle goes to the bottom.
		final boolean isFling = velocityYPxPerMs != 0;
		final int currMargin = ((RelativeLayout.LayoutParams) handle
				.getLayoutParams()).topMargin;
		int topScore = currMargin;
		int midScore = Math.abs(midY - currMargin);
		int bottomScore = maxY - currMargin;
		

		// penalty applied for in order not to unfairly benefit the position
		// that the view is being moved from
		if (lastFixedHandleMargin == maxY) {
			bottomScore = isFling ? Integer.MAX_VALUE : bottomScore * PENALTY;
		} else if (lastFixedHandleMargin == midY) {
			midScore = isFling ? Integer.MAX_VALUE : midScore * PENALTY;
		} else if (lastFixedHandleMargin == 0) {
			topScore = isFling ? Integer.MAX_VALUE : topScore * PENALTY;
		}
		

		int minMargin = Math.min(topScore, midScore);
		minMargin = Math.min(minMargin, bottomScore);

		// final determination where swatch goes
		if (minMargin == topScore) {
			// Dont track again if already top.
			// FIXME: This will occur if at top, user flings down, and user
			// flings up
			// For sufficiently fast enough flings, but this is VERY unlikely
			// to happen
			final boolean doNotTrack = lastSnappedPosition == SplitScreenPosition.SNAPPED_TOP;
			GlobalVals.snappedPosition = (SplitScreenPosition.SNAPPED_TOP);
			/* Must be called before the player is notified */
			snapHandle(currMargin, 0, velocityYPxPerMs, doNotTrack);
		} else if (minMargin == midScore) {
			// refer to above comment
			boolean doNotTrack = lastSnappedPosition == SplitScreenPosition.SNAPPED_MIDDLE;
			GlobalVals.snappedPosition = (SplitScreenPosition.SNAPPED_MIDDLE);
			/* Must be called before the player is notified */
			snapHandle(currMargin, midY, velocityYPxPerMs, doNotTrack);
			if (!doNotTrack) {
				EventTracker.trackEventSplitUsedCrystal();
			}
		} else {
			// refer to above comment
			boolean doNotTrack = lastSnappedPosition == SplitScreenPosition.SNAPPED_BOTTOM;
			GlobalVals.snappedPosition = (SplitScreenPosition.SNAPPED_BOTTOM);
			/* Must be called before the player is notified */
			snapHandle(currMargin, maxY, velocityYPxPerMs, doNotTrack);
		}

		boolean lastIsBottomVisible = isBottomVisible;

		// Re-snap only when the bottom visibility changed while a story is shown
		isBottomVisible = GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_BOTTOM;
		if (lastIsBottomVisible != isBottomVisible && isStoryShown) {
			reSnap();
		}
		player.notifySnappedPosition(isQuarterViewMode());
	}
	
	/**
	 * Shows or hides every top pane child except the overlay. It stops at the first such child
	 * already in the requested state and treats the rest as matching too.
	 */
	private void setTopPaneContentVisibility(int viewState) {
		for (int i = 0; i < topPane.getChildCount(); i++) {
			int id = topPane.getChildAt(i).getId();
			if (id != topPaneOverlay.getId()) {
				if (topPane.getChildAt(i).getVisibility() == viewState) {
					return;
				} else {
					topPane.getChildAt(i).setVisibility(viewState);
				}
			}
		}
	}

	/**
	 * The system long animation time, read in setup, used for snaps that have no fling velocity.
	 */
	private int animDuration;
	private int lastFixedHandleMargin;

	/**
	 * Both snap margins stay at Integer.MAX_VALUE until setSnapPoints first runs from the layout
	 * callback.
	 */
	int maxY = Integer.MAX_VALUE;
	final int minY = 0;
	int midY = Integer.MAX_VALUE;
	protected Handler handler = new Handler();


	/**
	 * Returns milliseconds as distance over speed. Example: 600 px at 3 px/ms gives 200 ms. The
	 * absolute value keeps upward moves positive.
	 */
	private int getDurationForVelocity(float velocityY, int deltaY) {
		if (velocityY == 0) {
			return animDuration;
		} else {
			return Math.abs(Math.round(deltaY / velocityY));
		}
	}

	private SplitScreenPosition lastSnappedPosition = SplitScreenPosition.SNAPPED_TOP;

	/**
	 * The top pane overlay is opaque (255) with the handle at the top and clear at midY. Example:
	 * midY 300 and margin 150 give 127.
	 */
	private int getTopPaneAlpha(int topMargin) {
		return 255 * (midY - topMargin) / midY;
	}

	/**
	 * The inverse ramp for the cover's top row overlay: 0 at the top and 255 at midY.
	 */
	private int getCoverTopRowAlpha(int topMargin) {
		return 255 * topMargin / midY;
	}

	/**
	 * Any animation taking place on the topPane <i>must</i> be called no more
	 * than once. Two animations on the topPane will undo each other.
	 * 
	 * @param fromMargin
	 * @param toMargin
	 */
	private void snapHandle(int fromMargin, int toMargin, float velocityY,
			boolean isSilent) {
		handle.setPressed(false);
		isBottomVisible = GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_BOTTOM;
		Animation anim = new HandleMarginAnimation(fromMargin, toMargin);
		anim.setDuration(velocityY == 0 ? animDuration : getDurationForVelocity(
				velocityY, toMargin - fromMargin));
		playlistChooser.setCategoriesVisibility(View.VISIBLE);
		// Moving to the middle clears the top pane overlay from its current alpha and darkens the
		// cover's top row. In landscape quarter mode the playlist categories are also hidden to
		// make room.
		if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE) {
			Animation topPaneOverlayAnim = new OverlayFadeOutAnimation(
					topPaneOverlay, getTopPaneAlpha(fromMargin));
			topPaneOverlayAnim
					.setDuration(velocityY == 0 ? animDuration
							: getDurationForVelocity(velocityY, toMargin
									- fromMargin));
			topPaneOverlay.startAnimation(topPaneOverlayAnim);
			
			Animation coverOverlayAnim = new OverlayFadeInAnimation(
					coverControl.getTopPagerOverlay(),
					getCoverTopRowAlpha(fromMargin));
			coverOverlayAnim.setDuration(velocityY == 0 ? animDuration
					: getDurationForVelocity(velocityY, toMargin - fromMargin));
			coverControl.getTopPagerOverlay().startAnimation(coverOverlayAnim);

			if (isQuarterViewMode() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playlistChooser.setCategoriesVisibility(View.GONE);
			}
			setTopPaneContentVisibility(View.VISIBLE);
			toggleMediaControlButtons(false);
			coverControl.reflowHalfScreen();
			if (!isSilent) {
				if (isQuarterViewMode()) {
					EventTracker.trackEventSplitQuarter();
				} else {
					EventTracker.trackEventSplit();
				}
			}
		} else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
			// The top pane content is hidden only after the handle reaches the top, so it stays
			// visible while the pane closes.
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation aniomation) {
					setTopPaneContentVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			Animation topPaneOverlayAnim = new OverlayFadeInAnimation(
					topPaneOverlay, getTopPaneAlpha(fromMargin));
			topPaneOverlayAnim
					.setDuration(velocityY == 0 ? animDuration
							: getDurationForVelocity(velocityY, toMargin
									- fromMargin));
			topPaneOverlay.startAnimation(topPaneOverlayAnim);
			
			
			Animation coverOverlayAnim = new OverlayFadeOutAnimation(
					coverControl.getTopPagerOverlay(),
					getCoverTopRowAlpha(fromMargin));
			coverOverlayAnim.setDuration(velocityY == 0 ? animDuration
					: getDurationForVelocity(velocityY, toMargin - fromMargin));
			coverControl.getTopPagerOverlay().startAnimation(coverOverlayAnim);
			
			toggleMediaControlButtons(false);
			coverControl.reflowFullScreen();
			if (!isSilent) {
				EventTracker.trackEventSplitClosed();
			}

		} else {
			// Bottom means fullscreen video. The top overlay is cleared at once instead of faded.
			toggleMediaControlButtons(true);
			coverControl.reflowHalfScreen();
			// TODO: remove this block?
			setTopPaneContentVisibility(View.VISIBLE);
			topPaneOverlay.getBackground().setAlpha(0);
			if (!isSilent) {
				EventTracker.trackEventSplitFull();
			}
		}
		handle.startAnimation(anim);
		// Must be after fadeout/fadein calls for poorly understood reasons
		player.notifySnappedPosition(isQuarterViewMode());
	}

	/*
	 * If isFixed, sets lastFixedHandleMargin
	 */
	private void setNewMargin(int margin, boolean isFixed) {
		((RelativeLayout.LayoutParams) handle.getLayoutParams()).topMargin = margin - 1;
		((RelativeLayout.LayoutParams) topPane.getLayoutParams()).bottomMargin = -margin
				- handle.getMeasuredHeight() / 2;
		if (isFixed) {
			lastFixedHandleMargin = margin;
		}
		root.requestLayout();
	}

	/**
	 * Defers snap setup until the next full layout, when measured heights exist. The listener
	 * removes itself, so each call re-applies the current position once, with no tracking.
	 */
	private void verifyAndAdjustHandlePosition() {
		ViewTreeObserver obs = root.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				setParams();
				int currMargin = ((RelativeLayout.LayoutParams) handle
						.getLayoutParams()).topMargin;

				// Re-apply the current snap position after layout, without tracking
				if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_TOP) {
					snapHandle(currMargin, 0, 0, true);
				} else if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE) {
					snapHandle(currMargin, midY, 0, true);
				} else {
					snapHandle(currMargin, maxY, 0, true);
				}

				ViewTreeObserver obs = root.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}

		});
	}

	/**
	 * must be called onConfigurationChanged from the parent activities
	 * onConfigurationChanged method.
	 */
	public void onConfigurationChanged() {
		root.forceLayout();
		verifyAndAdjustHandlePosition();
		// Update ad
		moceanAdView.clearAd();
		moceanAdView.onConfigurationChanged(context.getResources()
				.getConfiguration());
		categorySelectorAnchor.removeAllViews();
		setupSelectorListener();
		if( popup != null){
			popup.onConfigurationChanged();
		}
		
		if (isStoryShown) {
			updateAdNewsItem(currentNewsItem);
			EventTracker
					.trackEventOrientationChange(currentNewsItem);
		} else {
			updateAdSection(model
					.getNewsItemCached(GlobalVals.selectedSectionId));
			EventTracker
					.trackEventOrientationChange(model
							.getNewsItemCached(GlobalVals.selectedSectionId));
		}
		
	}

	/**
	 * Moves the handle by interpolating its margin. Example: from 300 to 0 at time 0.25 gives 225.
	 * Only the final frame (time 1.0) records the margin as the settled snap point.
	 */
	public class HandleMarginAnimation extends Animation {
		private final int fromMargin;
		private final int deltaMargin;

		public HandleMarginAnimation(int fromMargin, int toMargin) {
			this.fromMargin = fromMargin;
			this.deltaMargin = toMargin - fromMargin;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newMargin = Math.round(fromMargin + deltaMargin
					* interpolatedTime);
			setNewMargin(newMargin, interpolatedTime == 1.0);
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * Raises the overlay background alpha by 255 over the whole animation, clamped at 255.
	 * Starting from 127 it is fully opaque halfway through.
	 */
	public class OverlayFadeInAnimation extends Animation {
		private final View view;
		private final int fromAlpha;

		public OverlayFadeInAnimation(View overlayView,
				int fromAlpha) {
			this.fromAlpha = fromAlpha;
			view = overlayView;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int desiredAlpha = fromAlpha + (int) (255 * interpolatedTime);
			if (desiredAlpha <= 255) {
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
	 * Lowers the overlay background alpha by 255 over the whole animation, clamped at 0.
	 */
	public class OverlayFadeOutAnimation extends Animation {
		private final View view;
		private final int fromAlpha;

		public OverlayFadeOutAnimation(View overlayView,
				int fromAlpha) {
			this.fromAlpha = fromAlpha;
			view = overlayView;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			int desiredAlpha = fromAlpha - (int) (255 * interpolatedTime);
			if (desiredAlpha >= 0) {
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
	 * yDelta is the finger's raw Y minus the handle margin at ACTION_DOWN, so the handle keeps the
	 * same offset under the finger while dragging.
	 */
	private class TouchMoveListener implements View.OnTouchListener {
		int yDelta;
		boolean consumed = false;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			boolean rval = true;
			// A detected fling is consumed here on ACTION_UP, so the velocity-based handleComplete
			// runs instead of the plain one below.
			if (gestureDetector.onTouchEvent(event)) {
				rval = true;
			} else {

				final int Y = (int) event.getRawY();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN: {
					// Snap points are refreshed at the start of each drag, so clamping and scoring
					// use the current layout.
					setSnapPoints();

					yDelta = Y
							- ((RelativeLayout.LayoutParams) handle
									.getLayoutParams()).topMargin;
					lastSnappedPosition = GlobalVals.snappedPosition;
					// The position is UNSNAPPED for the length of the drag, and the player is told
					// right away.
					GlobalVals.snappedPosition = SplitScreenPosition.UNSNAPPED;
					player.notifySnappedPosition(isQuarterViewMode());
					consumed = false;
					view.setPressed(true);
					break;
				}

				case MotionEvent.ACTION_UP:
					handleComplete();
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;

				case MotionEvent.ACTION_MOVE:
					// The margin is clamped to the range 0 to maxY. Below midY both overlays
					// follow the finger. Past midY they are held at their midY values (top pane
					// clear, cover row opaque).
					int newMargin = Y - yDelta;
					if (newMargin < 0) {
						newMargin = 0;
					} else {
						setTopPaneContentVisibility(View.VISIBLE);
						if (newMargin > maxY) {
							newMargin = maxY;
						} else {
							if (newMargin <= midY) {
								coverControl
										.getTopPagerOverlay()
										.getBackground()
										.setAlpha(getCoverTopRowAlpha(newMargin));
								topPaneOverlay.getBackground().setAlpha(
										getTopPaneAlpha(newMargin));
							} else {
								coverControl.getTopPagerOverlay()
										.getBackground()
										.setAlpha(getCoverTopRowAlpha(midY));
								topPaneOverlay.getBackground().setAlpha(
										getTopPaneAlpha(midY));
							}
						}
					}
					setNewMargin(newMargin, false);
					consumed = true;
					break;
				}

				// Reports the event as consumed only once a move has been handled in this gesture.
				rval = consumed;
			}
			return rval;
		}
	}

	@Subscribe
	public void onVideoPlayed(VideoNewsItem video) {
		showPlayer();
	}

	public void hideStoryComponents(boolean moveScrim) {
		storyViewer.setHidden(true);
		storyViewer.hideStoryComponents(moveScrim);
	}

	@Subscribe
	public void onStoryShown(StoryDetailsReaderViewTablet.StoryShownEvent e) {
		isStoryShown = true;
		reSnap();
		NBCApplication.getEventBus().post(TextSizer.TextSizerContext.StoryText);
	}

	@SuppressLint("NewApi")
	private void showTextSizerMenu() {
		if (textSizeButton != null) {
			textSizeButton.setAlpha(1f);
			textSizeButton.setClickable(true);
			textSizeButton.setEnabled(true);
		}
	}

	@SuppressLint("NewApi")
	private void hideTextSizerMenu() {
		if (textSizeButton != null) {
			textSizeButton.setAlpha(.5f);
			textSizeButton.setClickable(false);
			textSizeButton.setEnabled(false);
		}
	}

	@Subscribe
	public void onStoryHidden(StoryDetailsReaderViewTablet.StoryHiddenEvent e) {
		isStoryShown = false;
		textSizer.hide();
		NBCApplication.getEventBus().post(TextSizer.TextSizerContext.TitleText);
		reSnap();
	}

	@Subscribe
	public void onSnapChange(
			NBCMediaController.MinMaxClickEvent e) {
		if (GlobalVals.snappedPosition != SplitScreenPosition.SNAPPED_BOTTOM) {
			snapToBottom();
		} else {
			snapToMiddle(false);
		}
	}

	/**
	 * Only a handle at the middle needs to move when midY changes. Top and bottom margins do not
	 * depend on quarter mode.
	 */
	private void reSnap() {
		setSnapPoints();
		if (GlobalVals.snappedPosition == SplitScreenPosition.SNAPPED_MIDDLE) {
			snapToMiddle(true);
		}
	}

	/**
	 * Quarter view mode is defined as a story being shown in the reader.
	 */
	private boolean isQuarterViewMode() {
		return isStoryShown;
	}

	public boolean isStoryShown() {
		return isStoryShown;
	}

	private void updatePopup() {
		if (popup != null) {
			popup.notifyAdapterUpdate();
		}
	}
	
	@Subscribe
	public void onNewSectionLoaded(SectionUpdateEvent event) {
		updatePopup();
	}
	
	public void onLoadBegin() {
		loadComplete = false;
		// Locale.US keeps the uppercase label the same whatever the device's default locale.
		pullHandleText.setText(context.getResources().getString(R.string.loading).toUpperCase(Locale.US));
		if (animatedLogo != null) {
			animatedLogo.startAnimation();
		}
	}
	public void onLoadEnd() {
		loadComplete = true;
		// Puts the handle label back to the watch-video text and stops the logo animation.
		pullHandleText.setText(R.string.watch_video);
		if (animatedLogo != null) {
			animatedLogo.stopAnimation(false);
		}
	}
}
