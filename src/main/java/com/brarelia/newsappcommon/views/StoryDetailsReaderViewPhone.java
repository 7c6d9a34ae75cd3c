/*
 * Shows one story at a time in a phone reader, with a top and a bottom peek strip that preview the
 * previous and next story, or the neighbouring section when the list ends. A vertical drag on the
 * story's web view pulls a peek strip in. Releasing it past a threshold calls selectPrevious or
 * selectNext, which either moves positionY within swatchesStories or refills that same list with
 * another section's stories. Then updateViews rebinds the story view, the peeks, the history, the
 * ad and the favourite icons, while a flying peek and a fade animate the change. setParams or
 * notifySnappedPosition must run after detailsContent is measured, because every peek position and
 * drag threshold comes from its measured height.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.MagnifiedListActivity;
import com.brarelia.newsappcommon.activities.NBCLeftDrawerActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.TextSizeEvent;
import com.brarelia.newsappcommon.interfaces.ThumbnailFactory;
import com.brarelia.newsappcommon.listeners.NBCWebViewLoadListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.ModelLoader;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.utils.NBCResourceUtils;
import com.brarelia.newsappcommon.web.NBCWebView;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.squareup.otto.Subscribe;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class StoryDetailsReaderViewPhone implements StoryDetailsReaderView {

	/**
	 * Animation lengths in milliseconds: ANIM_QUICK for the slides, ANIM_LONG for the fade-in of
	 * the new story.
	 */
	private static final int ANIM_QUICK = 400;
	private static final int ANIM_LONG = 500;

	protected static final int NO_POSITION = -1;

	protected View root;
	protected LinearLayout top, middle, bottom;
	private ViewGroup flyingPeek;
	private View detailsContent;
	protected StoryPeekView bottomPeekView;
	private StoryPeekView flyingPeekView;
	protected StoryPeekView topPeekView;
	protected Context context;
	/**
	 * Source of cached news items, section and playlist lists, favourites and history.
	 */
	protected Model model = new Model();
	private ViewGroup adView;
	/**
	 * Screen-space edge of the dragged peek at the moment of release: the top strip's bottom edge
	 * or the bottom strip's top edge. The transition animations start from it.
	 */
	private int cutOff;
	protected NewsItem currentItem;
	protected int positionX = 0;
	protected int positionY = 0;
	/**
	 * Section that a list-boundary swipe switches to. Both peek-behavior methods write it, and
	 * updateViews runs the top one first, so when both find a section the bottom strip's section
	 * is the one kept.
	 */
	protected NewsItemSwatch nextSection;
	protected CopyOnWriteArrayList<NewsItemSwatch> swatchesStories;
	/**
	 * True while the snap-back animation of the bottom strip runs, so that a second snap-back does
	 * not start over it.
	 */
	private boolean peeksAreAnimating = false;
	/**
	 * Guards against attaching the drag listener twice to the same web view. updateViews clears it
	 * for each newly bound story.
	 */
	private boolean middleHasTouchListener = false;
	/**
	 * A flag kept for callers. It is not tied to the visibility of detailsContent.
	 */
	private boolean isHidden = true;
	private MoceanAdView moceanAdView;
	private MenuItem menuItemSaveFavorite;
	private MenuItem menuItemRemoveFavorite;
    private ImageView splitMenuSaveFavorite;
    private ImageView splitMenuRemoveFavorite;
	private StoryView storyView;
	private GestureDetector gestureDetector;
	private NBCWebViewLoadListener loadListener;
	/**
	 * Peek sizes in pixels, read from dimension resources and truncated to int.
	 */
	private int peekCellHeight;
	private int peekTrueHeight;
	private int peekHideOffset;
	private final ThumbnailFactory thumbnailFactory;
	/**
	 * Share of the finger's travel taken back from a dragged strip, so a drag feels damped.
	 */
	private static final double PEEK_DRAG_OFFSET_WEIGHT = .4;

	/**
	 * Bound to the thread that builds this view. Runs the delayed padding fix and the measurement
	 * retries.
	 */
	private final Handler handler = new Handler();

	/**
	 * Drag distances a released peek must pass to switch story. They are set in setParams from the
	 * measured content height.
	 */
	private int thresholdTop;
	private int thresholdBottom;

	/**
	 * Y positions of the peek strips, either partly showing (rest) or fully hidden (off-screen).
	 */
	private int bottomPeekRestPos;
	private int topPeekRestPos;
	private int bottomPeekOffScreenPos;
	private int topPeekOffScreenPos;

	/**
	 * The setup steps run in this order because init looks up the views that setupAd uses. No
	 * story is bound until setSelected or a swipe calls updateViews, so storyView stays null until
	 * then.
	 */
	public StoryDetailsReaderViewPhone(final View root, final Context context,
			final int positionX, final int positionY,
			final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories,
			ThumbnailFactory thumbnailFactory) {
		this.root = root;
		this.context = context;
		this.positionX = positionX;
		this.positionY = positionY;
		this.thumbnailFactory = thumbnailFactory;

		init(swatchesStories);
		setupWebViewLoadListener();
		setupTouches();
		setupAd();
	}

	/**
	 * Finds the three strips, the flying peek, the content and ad containers and the split-bar
	 * favourite buttons in root. It also caches the peek sizes.
	 */
	private void init(final CopyOnWriteArrayList<NewsItemSwatch> swatchesStories) {
		this.swatchesStories = swatchesStories;

		top = (LinearLayout) root.findViewById(R.id.top);
		middle = (LinearLayout) root.findViewById(R.id.middle);
		bottom = (LinearLayout) root.findViewById(R.id.bottom);
		flyingPeek = (ViewGroup) root.findViewById(R.id.flyingPeek);

        setSplitMenuViews((ImageView) root.findViewById(R.id.splitBar_menu_save_favorite),
                (ImageView) root.findViewById(R.id.splitBar_menu_remove_favorite));

		detailsContent = root.findViewById(R.id.details_content);
		adView = (ViewGroup) root.findViewById(R.id.ad);

		final Resources res = context.getResources();
		peekCellHeight = (int) res
				.getDimension(R.dimen.cell_standard_height);
		peekTrueHeight = (int) res.getDimension(R.dimen.peek_actual);
		peekHideOffset = (int) res.getDimension(R.dimen.peek_hide_offset);

	}
	

	/**
	 * Event-bus handler, active only between onResume and onPause. It is skipped until a story
	 * view exists.
	 */
	@Subscribe
    public void changeStoryTextSize(TextSizeEvent textSize){
        if(storyView != null && textSize != null) {
            storyView.changeStoryTextSize(textSize);
        }
    }

	/**
	 * Example with a measured height of 1000, peekCellHeight 100, peekTrueHeight 150 and
	 * peekHideOffset 20. This gives thresholdTop 100, thresholdBottom 900, bottom rest 920, top
	 * rest -70, bottom off-screen 1000 and top off-screen -150. Called before layout, the height
	 * is 0 and all bottom values collapse, which is why notifySnappedPosition retries.
	 */
	@Override
	public void setParams() {
		// peekCellHeight is the minimum drag distance needed to switch stories
		thresholdTop = peekCellHeight;
		thresholdBottom = detailsContent.getMeasuredHeight() - thresholdTop;
		// resting position for bottom peek
		bottomPeekRestPos = detailsContent.getMeasuredHeight()
				- peekCellHeight + peekHideOffset;
		topPeekRestPos = peekCellHeight - peekTrueHeight -peekHideOffset;
		bottomPeekOffScreenPos = detailsContent.getMeasuredHeight();
		topPeekOffScreenPos = -peekTrueHeight;

		// Both strips start fully hidden: the top one a full peek height above the content, and
		// the bottom one at the content's bottom edge.
		final RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) top
				.getLayoutParams();
		topParams.topMargin = topPeekOffScreenPos;
		top.setLayoutParams(topParams);

		final RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottom
				.getLayoutParams();
		bottomParams.topMargin = bottomPeekOffScreenPos;
		bottomParams.bottomMargin = -peekTrueHeight;
		bottom.setLayoutParams(bottomParams);

		root.requestLayout();
	}

	/**
	 * When the web view is still null, nothing is attached and the flag stays false, so a later
	 * call can try again.
	 */
	private void registerMiddlePullDownTouchListener() {
		if (storyView.getWebView() != null && !middleHasTouchListener) {
			storyView.getWebView().setOnTouchListener(new MiddlePullDownTouchListener());
			middleHasTouchListener = true;
		}
	}

	/**
	 * Forwards page events to the current story view. Once a page finishes loading, it also puts
	 * all three strips back in place and adjusts the content's bottom padding.
	 */
	private void setupWebViewLoadListener() {
        loadListener = new NBCWebViewLoadListener() {
            @Override
            public void onPageLoadStart() {
                storyView.onPageLoadStart();
            }

            @Override
            public void onOverrideUrl() {
                storyView.onOverrideUrl();
            }

            @Override
            public void onPageLoadFinish() {
                storyView.onPageLoadFinish();
                resetTop();
                resetMiddle();
                resetBottom(true);
                // The bottom padding is cleared first and set again one second later, once the
                // page has a height. Example: with a web view 800 high and content 600 high the
                // padding becomes 200, so short pages still fill the web view, where the
                // bottom-drag check looks for the content's end. A height of 0 means layout has
                // not happened yet, and then the padding is left at 0.
                final View child = storyView.getContentLayout();
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (child.getHeight() != 0 && child.getHeight() <= storyView.getWebView().getHeight()) {
                            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), storyView.getWebView().getHeight() - child.getHeight());
                        }
                    }
                }, 1000);
            }

            @Override
            public void onLoadedNewsItem(NewsItem newsItem) {
                // Moves currentItem to the item the page actually loaded and records it in the
                // history.
                storyView.onLoadedNewsItem(newsItem);
                setCurrentItem(newsItem);
            }
        };
	}


	/**
	 * A double tap turns to the next story with the full-page animation that starts from the
	 * bottom strip's rest position. updateViews calls this again, which replaces the detector each
	 * time.
	 */
	private void setupTouches() {
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent event) {
						selectNext(true);
						return super.onDoubleTap(event);
					}
				});		
	}	
	

	/**
	 * Returns true when the selection changed. Inside the list it steps back one story. At the
	 * first story it switches to nextSection, if set, choosing the cover mix when the id matches
	 * the "cover" id and that section's stories otherwise. Example: positionY 3 becomes 2. The
	 * flying peek then shows the story at the new position.
	 */
	private boolean selectPrevious() {
		boolean animationHappened = false;
		if (positionY > 0) {
			positionY--;
			updateViews(true, true);
			animateSelectPrevious(false);
			trackPageStoryline(false);
			EventTracker.trackEventPageChange();
			animationHappened = true;
		} else if (nextSection != null) {
			// The list is shared by reference and is refilled in place, so any holder of it sees
			// the new section.
			swatchesStories.clear();
			if (nextSection.id == DataHelpers.toNewsItemId("cover")
					.intValue()) {
				model.addStoriesForCoverMix(swatchesStories);
			} else {
				model.addStoriesFromSectionId(swatchesStories,
						nextSection.id);
			}
			// Set before updateViews so the peek lookup searches from the new section.
			GlobalVals.selectedSectionId = nextSection.id;
			// Lands on the last story of the new section, since the reader moved backwards. On an
			// empty section this stays at 0.
			positionY = Math.max(0, swatchesStories.size() - 1);

			if (context instanceof NBCLeftDrawerActivity)
				((NBCLeftDrawerActivity) context).refreshAdapters();
			// In the section case the animation runs before updateViews. In the story case it runs
			// after.
			animateSelectPrevious(true);
			updateViews(true, true);
			EventTracker.trackEventPageChange();
			animationHappened = true;
		}
		return animationHappened;
	}

	/**
	 * Mirrors selectPrevious. Inside the list it steps forward one story. At the last story it
	 * switches to nextSection and starts at index 0. doAnimation is true for a double tap, which
	 * makes the flying peek start from the bottom strip's rest position, and false for a drag,
	 * which starts it from cutOff.
	 */
	private boolean selectNext(boolean doAnimation) {
		boolean isAnimationTriggered = false;
		if (positionY < swatchesStories.size() - 1) {
			positionY++;
			updateViews(true, false);
			animateSelectNext(false, doAnimation);
			// trackPageStoryline does nothing in this class. Subclasses can use the true/false
			// direction flag.
			trackPageStoryline(true);
			EventTracker.trackEventPageChange();
			isAnimationTriggered = true;
		} else if (nextSection != null) {
			positionY = 0;
			swatchesStories.clear();
			if (nextSection.id == DataHelpers
					.toNewsItemId("cover").intValue()) {
				model.addStoriesForCoverMix(swatchesStories);
			} else {
				model.addStoriesFromSectionId(swatchesStories,
						nextSection.id);
			}
			GlobalVals.selectedSectionId = nextSection.id;

			if (context instanceof NBCLeftDrawerActivity)
				((NBCLeftDrawerActivity) context).refreshAdapters();
			animateSelectNext(true, doAnimation);
			updateViews(true, false);
			EventTracker.trackEventPageChange();
			isAnimationTriggered = true;

		}
		return isAnimationTriggered;
	}

	/**
	 * Rebinds everything to positionY. isSelection also records history, tracks the page and ad,
	 * and refreshes the favourite icons. setSelected passes its updateHistory flag here.
	 */
	private void updateViews(final boolean isSelection, boolean wasPrevious) {
		// The story layout is inflated into middle only once and reused for every later story.
		ViewGroup middleTemp = (ViewGroup) middle
				.findViewById(R.id.storyVertical);
		if (middleTemp == null) {
			middleTemp = (ViewGroup) LayoutInflater.from(context).inflate(
					NBCResourceUtils.getLayoutResId("story_vertical"), null);
			middle.addView(middleTemp);
		}
		// Before switching, the old page gets a finish callback so the strips and padding go back
		// in place. The listener is then detached so late callbacks from the old page do not reach
		// the new story.
		if(storyView != null) {
            loadListener.onPageLoadFinish();
            storyView.setNBCWebViewLoadListener(null);
            storyView.resetWebView();
        }
		// A position past the end falls back to the last story. On an empty list, currentItem
		// keeps its old value.
		if (positionY < swatchesStories.size()) {
			currentItem = model
					.getNewsItemCached(swatchesStories
							.get(positionY).id);
		} else if (swatchesStories.size() > 0) {
			currentItem = model
					.getNewsItemCached(swatchesStories
							.get(swatchesStories.size() - 1).id);
		}

		// When the item is not cached yet, getNewsItemCached gives null and the story view is left
		// as it was, but the peeks below are still refreshed.
		if (currentItem != null) {
			if (storyView == null) {
				storyView = new StoryView(middleTemp, currentItem, positionX,
						positionY, loadListener, thumbnailFactory.createThumbnail());
			} else {
				storyView.setNewsItem(currentItem);
				storyView.setPosition(positionX, positionY);
			}
			middleHasTouchListener = false;
			storyView.setViews();
			storyView.setNBCWebViewLoadListener(loadListener);
			registerMiddlePullDownTouchListener();
			if(isSelection) {				
				updateHistory(new Date().getTime());				
				trackPageUpdateAd();
                // In the top snapped position the action-bar menu items show the favourite state.
                // Otherwise the split-bar image buttons show it.
                if(SplitScreenPosition.SNAPPED_TOP == GlobalVals.snappedPosition){
				    setFavouriteIcon(new Model().getFavourites().isFavourite(currentItem.getId()));
                }else{
                    setSplitFavouriteIcon(new Model().getFavourites().isFavourite(currentItem.getId()));
                }
			}
		

		// Neighbours on both sides are preloaded half a second later. positionY is read when the
		// runnable runs, so a quick second swipe preloads around the newer position.
		final ViewGroup middleTemp2 = middleTemp;
		middleTemp.postDelayed(new Runnable() {
			public void run() {
				preloadNext(positionY + 1,middleTemp2);
				preloadNext(positionY - 1,middleTemp2);
			}
		},500);
		}
		

		// Each peek layout is inflated into its strip once. The StoryPeekView wrappers are then
		// reused and only given new content.
		ViewGroup topTemp = (ViewGroup) top.findViewById(R.id.peekView);
		if (topTemp == null) {
			topTemp = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.peek_view, top);
		}
		if (topPeekView == null) {
			topPeekView = new StoryPeekView(topTemp, false);
		}
		setTopPeekBehavior();
		ViewGroup bottomTemp = (ViewGroup) bottom
				.findViewById(R.id.peekView);
		if (bottomTemp == null) {
			bottomTemp = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.peek_view, bottom);
		}
		if (bottomPeekView == null)
			bottomPeekView = new StoryPeekView(bottomTemp, true);
		setBottomPeekBehavior();

		// The bottom strip is put back off-screen after every rebind.
		resetBottom(true);
		setupTouches();
	}

	/**
	 * Positions outside the list are skipped, which covers -1 at the first story and size at the
	 * last. An uncached item is first resolved in the background from the swatch's originalId, and
	 * then read from the cache by the returned id on the UI thread.
	 */
	private void preloadNext(final int positionYNext, final ViewGroup parent) {
		if (positionYNext > -1 && positionYNext < swatchesStories.size()) {
			NewsItem nextItem = model.getNewsItemCached(swatchesStories
					.get(positionYNext).id);
			if (nextItem != null) {
				preloadNextBase(positionYNext, parent, nextItem);
			} else {
				final NewsItemSwatch nextSwatch = swatchesStories.get(positionYNext);
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected Integer doInBackground(final Void... params) {
						Integer nextId = new ModelLoader()
								.retrieveAndParseNewsItemId(nextSwatch.originalId);
						return nextId;
					}

					@Override
					protected void onPostExecute(Integer id) {
						super.onPostExecute(id);
						if (id != null) {
							NewsItem nextItem = model.getNewsItemCached(id);
							preloadNextBase(positionYNext, parent, nextItem);
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * A new web view is made only when no recycled instance for this (positionX, positionYNext)
	 * slot already holds an item with the same id, so a neighbour is not loaded twice.
	 */
	private void preloadNextBase(final int positionYNext,
			final ViewGroup parent, NewsItem nextItem) {
		NBCWebView nextWebView = WebViewFactory.getRecycledInstance(
				positionX, positionYNext);
		if (nextWebView == null
				|| nextWebView.getNewsItemReference() == null
				|| nextWebView.getNewsItemReference().getId() != nextItem
						.getId()) {
			nextWebView = WebViewFactory
					.createNewInstance(
							(RelativeLayout) parent
									.findViewById(R.id.contentLayout),
							positionX,
							positionYNext,
							new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
			// The new web view is attached to contentLayout only long enough to be created and
			// start loading. It is removed again in a posted runnable, so it never shows next to
			// the current story.
			nextWebView.getNBCWebViewClient().setForceExternal(false);
			nextWebView.updateWebView(nextItem);
			final NBCWebView webViewRef = nextWebView;
			parent.post(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout) parent
							.findViewById(R.id.contentLayout))
							.removeView(webViewRef);
				}
			});
		}
	}

	/**
	 * Inside the list the top strip previews the story before the current one and preloads its
	 * item. At index 0 it looks for the section before GlobalVals.selectedSectionId. Example: with
	 * sections [A, B, C] and B selected, the strip shows A. If the selected section is A or is not
	 * in the list, the playlist list is searched the same way. If nothing is found there either,
	 * the strip is hidden.
	 */
	protected void setTopPeekBehavior() {
		if (positionY > 0) {
			if (positionY - 1 < swatchesStories.size()) {
				top.setVisibility(View.VISIBLE);
				model.preloadNewsItem(swatchesStories
						.get(positionY - 1).id);
				topPeekView.setSwatch(swatchesStories.get(positionY - 1));
				topPeekView.setup();
				topPeekView.showStory();
			}
		} else if (positionY == 0) {
			top.setVisibility(View.VISIBLE);
			CopyOnWriteArrayList<NewsItemSwatch> sections = model
					.getSwatchesByTypeCached(NewsItemType.section);
			int topSectionPosition = -1;

			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section != null
							&& section.id == GlobalVals.selectedSectionId
							&& i - 1 >= 0) {
						topSectionPosition = i - 1;
						break;
					}
				}
			}
			if (topSectionPosition == -1) {
				sections = model
						.getSwatchesByTypeCached(NewsItemType.playlist);
			}
			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section != null
							&& section.id == GlobalVals.selectedSectionId
							&& i - 1 >= 0) {
						topSectionPosition = i - 1;
						break;
					}
				}
			}
			if (topSectionPosition == -1) {
				top.setVisibility(View.INVISIBLE);
			} else {
				nextSection = sections.get(topSectionPosition);
				topPeekView.setSection(nextSection);
				topPeekView.setup();
				topPeekView.showSection();
			}
		} else {
			top.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Inside the list the bottom strip previews the next story. At the last story it looks for the
	 * section after the selected one, with the same fallback to playlists as setTopPeekBehavior.
	 * Example: with sections [A, B, C] and B selected, the strip shows C. With C selected it
	 * searches the playlists.
	 */
	public void setBottomPeekBehavior() {
		if (positionY + 1 < swatchesStories.size()) {
			bottom.setVisibility(View.VISIBLE);
			model.preloadNewsItem(swatchesStories
					.get(positionY + 1).id);
			bottomPeekView.setSwatch(swatchesStories.get(positionY + 1));
			bottomPeekView.setup();
			bottomPeekView.showStory();
		} else if (positionY + 1 >= swatchesStories.size()) {
			bottom.setVisibility(View.VISIBLE);
			CopyOnWriteArrayList<NewsItemSwatch> sections = model
					.getSwatchesByTypeCached(NewsItemType.section);
			int nextSectionPosition = -1;

			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section.id == GlobalVals.selectedSectionId
							&& i + 1 < sections.size()) {
						nextSectionPosition = i + 1;
						break;
					}
				}
			}
			if (nextSectionPosition == -1) {
				sections = model
						.getSwatchesByTypeCached(NewsItemType.playlist);
			}
			if (sections != null) {
				for (int i = 0; i < sections.size(); i++) {
					NewsItemSwatch section = sections.get(i);
					if (section.id == GlobalVals.selectedSectionId
							&& i + 1 < sections.size()) {
						nextSectionPosition = i + 1;
						break;
					}
				}
			}
			if (nextSectionPosition == -1) {
				bottom.setVisibility(View.INVISIBLE);
			} else {
				nextSection = sections.get(nextSectionPosition);
				bottomPeekView
						.setSection(sections.get(nextSectionPosition));
				bottomPeekView.setup();
				bottomPeekView.showSection();
			}

		} else {
			bottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Registers for text-size events, reattaches the page listener removed in onPause, and tracks
	 * the page view again when the story is on screen.
	 */
	@Override
	public void onResume() {
		NBCApplication.getEventBus().register(this);
		if(storyView != null) {
            storyView.setNBCWebViewLoadListener(loadListener);
        }
		if (getRootView() != null
				&& getRootView().getVisibility() == View.VISIBLE
				&& currentItem != null)
			trackPageUpdateAd();
	}

	/**
	 * Undoes onResume. Pausing and resuming should come in pairs, so that the event bus sees one
	 * register for each unregister.
	 */
	@Override
	public void onPause() {
		NBCApplication.getEventBus().unregister(this);
		if(storyView != null) {
            storyView.setNBCWebViewLoadListener(null);
			storyView.unregisterFromEvents();
        }
	}

	/**
	 * The ad view is made only when the layout has an ad container. trackPageUpdateAd skips ads
	 * when it is null.
	 */
	private void setupAd() {
		if (adView != null)
			moceanAdView = new MoceanAdView(adView.getContext(), adView);
	}

	public void setSelected(final int newSelected) {
		setSelected(newSelected, true);
	}

	/**
	 * Jumps straight to a list index without animation. The index is not range-checked here, and
	 * updateViews handles values past the end.
	 */
	public void setSelected(final int newSelected,
			final boolean updateHistory) {
		positionY = newSelected;
		updateViews(updateHistory, false);
	}

	public int getSelectedPosition() {
		return positionY;
	}

	/**
	 * Polls every 500 ms until detailsContent has a height, then recomputes only the values that
	 * depend on it. The top strip's positions and thresholdTop do not depend on the height, so
	 * they are kept.
	 */
	@Override
	public void notifySnappedPosition() {

		final int contentHeight = detailsContent.getMeasuredHeight();

		if (contentHeight == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					notifySnappedPosition();
				}
			}, 500);
		} else {
			thresholdBottom = detailsContent.getMeasuredHeight()
					- thresholdTop;
			bottomPeekRestPos = detailsContent.getMeasuredHeight()
					- peekCellHeight + peekHideOffset;
			bottomPeekOffScreenPos = detailsContent.getMeasuredHeight();
			resetBottom(true);
		}
	}

	/**
	 * Must be called with the options menu before the action-bar favourite icons can follow the
	 * current story.
	 */
	public void setMenu(Menu menu) {
		if (menu != null) {
			menuItemSaveFavorite = menu.findItem(R.id.menu_save_favorite);
			menuItemRemoveFavorite = menu
					.findItem(R.id.menu_remove_favorite);
		}
	}

    public void setSplitMenuViews(ImageView splitMenuSaveFavorite, ImageView splitMenuRemoveFavorite){
        this.splitMenuSaveFavorite = splitMenuSaveFavorite;
        this.splitMenuRemoveFavorite = splitMenuRemoveFavorite;
    }

	/**
	 * Shows exactly one of the save and remove menu items. Nothing happens until setMenu has found
	 * them.
	 */
	private void setFavouriteIcon(boolean isSaved) {
		if (menuItemSaveFavorite != null) {
			if (isSaved == true) {
				menuItemSaveFavorite.setVisible(false);
				menuItemRemoveFavorite.setVisible(true);
			} else {
				menuItemSaveFavorite.setVisible(true);
				menuItemRemoveFavorite.setVisible(false);
			}
		}
	}

    /**
     * Same switch for the split-bar buttons, which are hidden with GONE so that they take no
     * space.
     */
    private void setSplitFavouriteIcon(boolean isSaved){
        if (splitMenuSaveFavorite != null) {
            if (isSaved == true) {
                splitMenuSaveFavorite.setVisibility(View.GONE);
                splitMenuRemoveFavorite.setVisibility(View.VISIBLE);
            } else {
                splitMenuSaveFavorite.setVisibility(View.VISIBLE);
                splitMenuRemoveFavorite.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Sorts each touch on the web view into one of three zones. If the page is scrolled to the top
	 * and the finger moves down, the top strip is pulled. If the content's end is visible and the
	 * finger moves up, the bottom strip is pulled. Anything else counts as middle, which puts
	 * everything back in place. Changing zone resets the drag state and the other strips.
	 */
	private class MiddlePullDownTouchListener implements View.OnTouchListener {

		/**
		 * yDelta and yDeltaMiddle hold the finger's distance from the strip and from middle,
		 * captured on the first move after a release, so the views follow without jumping.
		 * startingY is the reference for the drag direction.
		 */
		int yDelta = 0, yDeltaMiddle = 0, startingY = 0;
		boolean consumed = false, released = true;
		/**
		 * Compared by identity against the three constants below, which works because only those
		 * fields are ever assigned to it.
		 */
		String position;
		boolean hasLongClickListener = false;
		String TOP = "top";
		String MIDDLE = "middle";
		String BOTTOM = "bottom";
		/** Consumes long clicks while a peek is being dragged */
		private final View.OnLongClickListener noLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		};

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Every event reaches the double-tap detector first, whichever zone it lands in.
			StoryDetailsReaderViewPhone.this.gestureDetector.onTouchEvent(event);

			final int Y = (int) event.getRawY();
			if (view.getContext() instanceof MagnifiedListActivity)
				((MagnifiedListActivity) view.getContext()).hideTextSizer();

			final View child = StoryDetailsReaderViewPhone.this.storyView.getContentLayout();
			// Zero or less once the bottom of the content layout is inside the web view's visible
			// scroll range.
			final int diff = (child.getBottom() - (StoryDetailsReaderViewPhone.this.storyView.getWebView()
					.getHeight() + StoryDetailsReaderViewPhone.this.storyView.getWebView().getScrollY()));

			if (StoryDetailsReaderViewPhone.this.storyView.getWebView().getScrollY() == 0
					&& Y > startingY) {

				if (position != TOP) {
					resetValues();
					resetBottom(true);
					resetMiddle();
				}
				position = TOP;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					if (Build.VERSION.SDK_INT >= 14) {
						if (released) {
							yDelta = Y - (int) top.getY();
							yDeltaMiddle = (int) (Y - middle.getY());
							released = false;
							startingY = Y;
						}

						final int topMargin = Y - yDelta;
						int topMarginMiddle = Y - yDeltaMiddle;

						// Damping example: the top strip starts at -150 and the finger moves 200
						// down, so topMargin is 50 and offset is 0.4 × (-150 - 50) = -80. The
						// strip lands at -30, having moved 120 of the finger's 200. middle moves
						// by the same 120. The peek content inside the strip moves a third of the
						// offset, which makes it trail the strip slightly.
						final double offset = PEEK_DRAG_OFFSET_WEIGHT
								* (topPeekOffScreenPos - topMargin);
						top.setY((float) (topMargin + offset));
						top.getChildAt(0).setY(top
								.getHeight()
								- top.getChildAt(0)
										.getHeight() + (float) offset / 3f);
						middle.setY((float) (topMarginMiddle + offset));

						// The drag is consumed, so the web view does not scroll, once the strip
						// has moved below its hidden position.
						consumed = top.getY() > topPeekOffScreenPos;
					} else {
						// Below API level 14 the same motion is done by changing layout margins
						// instead of setY.
						final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top
								.getLayoutParams();
						final RelativeLayout.LayoutParams middleLayoutParams = (RelativeLayout.LayoutParams) middle
								.getLayoutParams();
						LinearLayout.LayoutParams topChildLayoutParams = null;
						if (top.getChildAt(0) != null) {
							topChildLayoutParams = (LinearLayout.LayoutParams) top
									.getChildAt(0).getLayoutParams();
						}

						if (released) {
							yDelta = Y - layoutParams.topMargin;
							yDeltaMiddle = Y - middleLayoutParams.topMargin;
							startingY = Y;
							released = false;
						}
						final int topMargin = Y - yDelta;
						final int topMarginMiddle = Y - yDeltaMiddle;

						final double offset = PEEK_DRAG_OFFSET_WEIGHT
								* (topPeekOffScreenPos - topMargin);
						layoutParams.topMargin = (int) (topMargin + offset);
						top.setLayoutParams(layoutParams);
						if (topChildLayoutParams != null) {
							topChildLayoutParams.bottomMargin = (int) -(offset / 3.0);
							top.getChildAt(0).setLayoutParams(
									topChildLayoutParams);
						}
						middleLayoutParams.topMargin = (int) (topMarginMiddle + offset);
						middle.setLayoutParams(middleLayoutParams);
						consumed = layoutParams.topMargin > topPeekOffScreenPos;
						top.invalidate();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// Bottom edge of the top strip. Example: at -30 with a height of 150 it is
					// 120, which is past thresholdTop 100, so the story switches. At 90 the strip
					// snaps back instead.
					final int topBottom = Build.VERSION.SDK_INT >= 14 ? (int) top
							.getY()
							+ top.getHeight() : top.getBottom();
					if (topBottom > thresholdTop) {
						cutOff = topBottom;
						// selectPrevious returns false at the first story when there is no section
						// to switch to. The strips then glide back instead of jumping.
						final boolean isAnimationTriggered = selectPrevious();

						if (isAnimationTriggered) {
							resetTop();
							resetMiddle();
						} else {
							snapBackTop();
							snapBackMiddle();
						}
					} else {
						snapBackTop();
						snapBackMiddle();
					}
					// The next move captures fresh deltas, and startingY is set again.
					released = true;
					break;
				}
			} else if (diff <= 0
					&& Y < startingY) {
				if (position != BOTTOM) {
					resetValues();
					resetTop();
					resetMiddle();
				}
				position = BOTTOM;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_MOVE:
					if (Build.VERSION.SDK_INT >= 14) {

						if (released) {
							yDelta = Y - (int) bottom.getY();
							yDeltaMiddle = (int) (Y - middle.getY());
							released = false;
							startingY = Y;
						}

						final int topMargin = Y - yDelta;
						final int topMarginMiddle = Y - yDeltaMiddle;

						// Damping example: the bottom strip starts at 1000 and the finger moves
						// 200 up, so topMargin is 800 and offset is 0.4 × (1000 - 800) = 80. The
						// strip lands at 880, having moved 120.
						final double offset = PEEK_DRAG_OFFSET_WEIGHT
								* (bottomPeekOffScreenPos - topMargin);
						bottom.setY((float) (topMargin + offset));
						bottom.getChildAt(0)
								.setY((float) (offset / 3.0));
						middle.setY((float) (topMarginMiddle + offset));

						consumed = bottom.getY() < bottomPeekOffScreenPos;

					} else {
						final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottom
								.getLayoutParams();
						final RelativeLayout.LayoutParams middleLayoutParams = (RelativeLayout.LayoutParams) middle
								.getLayoutParams();
						LinearLayout.LayoutParams bottomChildLayoutParams = null;
						if (bottom.getChildAt(0) != null) {
							bottomChildLayoutParams = (LinearLayout.LayoutParams) bottom
									.getChildAt(0).getLayoutParams();
						}
						if (released) {
							yDelta = Y - layoutParams.topMargin;
							yDeltaMiddle = Y - middleLayoutParams.topMargin;
							released = false;
							startingY = Y;
						}
						final int topMargin = Y - yDelta;
						final int topMarginMiddle = Y - yDeltaMiddle;

						final double offset = PEEK_DRAG_OFFSET_WEIGHT
								* (bottomPeekOffScreenPos - topMargin);
						layoutParams.topMargin = (int) (topMargin + offset);
						bottom.setLayoutParams(layoutParams);
						if (bottomChildLayoutParams != null) {
							bottomChildLayoutParams.topMargin = (int) (offset / 3.0);
							bottom.getChildAt(0).setLayoutParams(
									bottomChildLayoutParams);
						}
						middleLayoutParams.topMargin = (int) (topMarginMiddle + offset);
						// Below API level 14, middle gets an equal negative bottom margin, so its
						// height stays the same while it moves up.
						middleLayoutParams.bottomMargin = (int) -(topMarginMiddle + offset);
						middle.setLayoutParams(middleLayoutParams);
						consumed = layoutParams.topMargin < bottomPeekOffScreenPos;
						bottom.invalidate();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_UP:
					// Top edge of the bottom strip. Example: 880 is less than thresholdBottom 900,
					// so the story switches and cutOff becomes 880.
					final int bottomTop = Build.VERSION.SDK_INT >= 14 ? (int) bottom
							.getY() : bottom.getTop();

					if (bottomTop < thresholdBottom) {
						cutOff = bottomTop;
						// Passes false, so the flying peek starts from the released strip's edge
						// and not from its rest position.
						final boolean isAnimationTriggered = selectNext(false);
						if (isAnimationTriggered) {
							resetBottom(true);
							resetMiddle();
						} else {
							snapBackBottom(true);
							snapBackMiddle();
						}
					} else {
						snapBackBottom(true);
						snapBackMiddle();
					}
					released = true;
					break;
				}
			} else {
				if (position != MIDDLE) {
					resetValues();
					resetTop();
					resetBottom(true);
					resetMiddle();
				}
				position = MIDDLE;
				// In the middle zone startingY follows every event, so leaving this zone compares
				// against the last position of the finger.
				startingY = Y;
			}
			// While a strip is being pulled, long clicks on the web view are swallowed, and the
			// swallowing stops again as soon as the drag stops being consumed.
			if (consumed) {
				if (!hasLongClickListener) {
					StoryDetailsReaderViewPhone.this.storyView.getWebView().setOnLongClickListener(noLongClick);
					hasLongClickListener = true;
				}
			} else if (hasLongClickListener) {
                StoryDetailsReaderViewPhone.this.storyView.getWebView().setOnLongClickListener(null);
				hasLongClickListener = false;
			}
			return consumed;
		}

		private void resetValues() {
			yDelta = 0;
			yDeltaMiddle = 0;
			released = true;
			consumed = false;
		}
	}

	/**
	 * Handles animation from scrolling down [Previous story]
	 * 
	 * @param isSection
	 *            If true, will finish down to peek item
	 */
	private void animateSelectPrevious(final boolean isSection) {
		// The flying peek is made exactly cutOff tall, so its translation starts at cutOff -
		// height = 0, the top of the content, and moves down to the bottom strip's top edge.
		// middle starts -bottom.getTop() above its place and slides down to 0. It finishes its
		// slide after 400 ms and its fade from transparent after 500 ms.
		final ViewGroup.LayoutParams params = flyingPeek.getLayoutParams();

		params.height = cutOff;
		flyingPeek.setLayoutParams(params);
		flyingPeek.requestLayout();

		final AnimationSet a2 = new AnimationSet(true);
		final TranslateAnimation tr2 = new TranslateAnimation(0.0f, 0.0f,
				cutOff - bottom.getTop() - params.height, 0.0f);
		tr2.setDuration(ANIM_QUICK);
		a2.addAnimation(tr2);

		// Alpha transition animation
		final AlphaAnimation aa2 = new AlphaAnimation(0, 1f);
		aa2.setDuration(ANIM_LONG);
		a2.addAnimation(aa2);
		a2.setInterpolator(new DecelerateInterpolator());

		final AnimationSet a1 = new AnimationSet(true);
		final TranslateAnimation tr = new TranslateAnimation(0.0f, 0.0f,
				cutOff - params.height, bottom.getTop());
		a1.addAnimation(tr);
		a1.setDuration(ANIM_QUICK);
		a1.setInterpolator(new DecelerateInterpolator());
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyingPeek.setVisibility(View.GONE);
			}
		});
		setupFlyingPeek(isSection, false);
		flyingPeek.startAnimation(a1);
		middle.startAnimation(a2);
	}

	/**
	 * Handles animation from scrolling up [Next story]
	 * 
	 * @param isSection
	 *            If true, will finish up to peek item
	 * @param fullPageTurnOn
	 *            If true, the flying peek starts from the bottom peek's resting position
	 */
	private void animateSelectNext(final boolean isSection,
			final boolean fullPageTurnOn) {
		// A double tap uses the bottom strip's rest position as the start, because no finger
		// position exists then.
		int startY;
		if (fullPageTurnOn) {
			startY = bottomPeekRestPos;
		} else {
			startY = cutOff;
		}
		final int minHeight = (int) (context.getResources()
				.getDimension(R.dimen.peek_min_height));

		final ViewGroup.LayoutParams params = flyingPeek.getLayoutParams();

		// Height of the flying peek, at least peek_min_height. Example: content bottom 1000 and
		// start 880 give 120, and with a minimum of 150 the height becomes 150.
		if ((detailsContent.getBottom() - startY) < minHeight) {
			params.height = minHeight;
		} else {
			params.height = detailsContent.getBottom() - startY;
		}

		flyingPeek.setLayoutParams(params);
		flyingPeek.requestLayout();

		final AnimationSet a2 = new AnimationSet(true);
		final TranslateAnimation tr2 = new TranslateAnimation(0.0f, 0.0f,
				startY - top.getBottom() + params.height, 0.0f);
		tr2.setDuration(ANIM_QUICK);
		a2.addAnimation(tr2);

		// Alpha transition animation
		final AlphaAnimation aa2 = new AlphaAnimation(0, 1f);
		aa2.setDuration(ANIM_LONG);
		a2.addAnimation(aa2);
		a2.setInterpolator(new DecelerateInterpolator());

		final AnimationSet a1 = new AnimationSet(true);
		// The peek travels from startY up to a full height above the top, which takes it
		// off-screen before it is hidden at the end. middle rises from below into place as it
		// fades in.
		final TranslateAnimation tr = new TranslateAnimation(0.0f, 0.0f,
				startY, -params.height);
		a1.addAnimation(tr);
		a1.setDuration(ANIM_QUICK);
		a1.setInterpolator(new DecelerateInterpolator());
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				flyingPeek.setVisibility(View.GONE);
			}
		});
		setupFlyingPeek(isSection, true);
		flyingPeek.startAnimation(a1);
		middle.startAnimation(a2);
	}

	/**
	 * The peek view wrapper is made once, with the direction of the first call. Later calls change
	 * the direction only in the story case, through setIsNext. The story case reads positionY
	 * after it has been updated, so it shows the story that is now selected. setup runs after the
	 * show call.
	 */
	private void setupFlyingPeek(final boolean isSection, final boolean isNext) {
		flyingPeek.setVisibility(View.VISIBLE);
		ViewGroup flyingTemp = (ViewGroup) flyingPeek
				.findViewById(R.id.peekView);
		if (flyingTemp == null) {
			flyingTemp = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.peek_view, flyingPeek);
		}
		if (flyingPeekView == null) {
			flyingPeekView = new StoryPeekView(flyingTemp, isNext);
		}
		if (isSection) {
			flyingPeekView.setSection(nextSection);
			flyingPeekView.showSection();
		} else {
			if (positionY < swatchesStories.size()) {
				flyingPeekView.setSwatch(swatchesStories.get(positionY));
				flyingPeekView.setIsNext(isNext);
				flyingPeekView.showStory();
			}
		}
		flyingPeekView.setup();
	}

	/**
	 * Needs a non-null currentItem. All the shown callers set it before calling this.
	 */
	private void updateHistory(final long time) {
		final ObservedState state = new ObservedState(time);
		model.getHistory().addHistory(
				new NewsItemSwatch(currentItem), state);
	}

	@Override
	public NewsItem getSelectedStory() {
		return currentItem;
	}

	@Override
	public View getRootView() {
		return detailsContent;
	}

	/**
	 * Called when the page reports the item it actually loaded. It needs storyView to exist
	 * already.
	 */
	public void setCurrentItem(NewsItem newNewsItem) {
		currentItem = newNewsItem;
		storyView.setNewsItem(newNewsItem);
		updateHistory(new Date().getTime());
	}

	/**
	 * The ad is requested with the section name of the story as its category. A null item gives an
	 * empty category. The magnified list activity also shows that category as its action-bar
	 * title.
	 */
	private void updateAd(final NewsItem newsItem) {
		String category = "";
		if (newsItem != null) {
			category = newsItem.getSectionName(true);
		}
		if (context instanceof MagnifiedListActivity) {
			((MagnifiedListActivity) context).setActionBarTitle(category);
		}
		moceanAdView.loadAd(category, "Adhesion");
	}

	/**
	 * These reset methods move a strip straight to its hidden or resting place, without animation.
	 */
	private void resetTop() {
		if (android.os.Build.VERSION.SDK_INT >= 14){
			top.setY(topPeekOffScreenPos);
		} else {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top
					.getLayoutParams();
			lp.topMargin = topPeekOffScreenPos;
			top.setLayoutParams(lp);
		}
	}
		
	private void resetBottom(boolean offScreen) {
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			if (offScreen){
				bottom.setY(bottomPeekOffScreenPos);
			} else {
				bottom.setY(bottomPeekRestPos);
			}
		} else {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom
					.getLayoutParams();
			if (offScreen){
				lp.topMargin = bottomPeekOffScreenPos;
			} else {
				lp.topMargin = bottomPeekRestPos;
			}
			bottom.setLayoutParams(lp);
		}
	}

	private void resetMiddle() {
		if (android.os.Build.VERSION.SDK_INT >= 14){
			middle.setY(0);
		} else {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) middle
					.getLayoutParams();
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			middle.setLayoutParams(lp);
		}
	}

	/** Animates bottom view from mid-swipe back to its off-screen or resting position */
	private void snapBackBottom(boolean isOffScreen) {
		// The strip is placed at its target at once, and the animation then runs from the old
		// offset to zero, so it seems to glide back. Example: from 880 to an off-screen 1000, the
		// animation runs from -120 to 0 over 300 ms. At the last story it just jumps.
		if (!peeksAreAnimating) {
			int temp = 0;
			int bottomPeekPos;
			if (isOffScreen){
				bottomPeekPos = bottomPeekOffScreenPos;
			} else {
				bottomPeekPos = bottomPeekRestPos;
			}
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				temp = (int) bottom.getY();
				bottom.setY(bottomPeekPos);
			} else {
				final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom
						.getLayoutParams();
				temp = lp.topMargin;
				lp.topMargin = bottomPeekPos;
				bottom.setLayoutParams(lp);
			}

			if (positionY < swatchesStories.size() - 1) {
				final TranslateAnimation anim = new TranslateAnimation(0, 0,
						temp - bottomPeekPos, 0);
				anim.setDuration(300);

				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(final Animation animation) {
						peeksAreAnimating = true;
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {
					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						peeksAreAnimating = false;
					}
				});
				bottom.startAnimation(anim);
			}
		}
	}

	/**
	 * Same glide as snapBackBottom, but always to the hidden position and without the overlap
	 * guard. It animates only when an earlier story exists in the list.
	 */
	private void snapBackTop() {
		int temp = 0;
		int topPeekPos;
		topPeekPos = topPeekOffScreenPos;
		
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			temp = (int) top.getY();
			top.setY(topPeekPos);
		} else {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) top
					.getLayoutParams();
			temp = lp.topMargin;
			lp.topMargin = topPeekPos;
			top.setLayoutParams(lp);
		}

		if (positionY > 0) {
			final TranslateAnimation anim = new TranslateAnimation(0, 0, temp
					- topPeekPos, 0);
			anim.setDuration(300);
			top.startAnimation(anim);
		}
	}

	/**
	 * middle always glides back to 0 over 300 ms, from wherever the drag left it.
	 */
	private void snapBackMiddle() {
		int temp = 0;

		if (android.os.Build.VERSION.SDK_INT >= 14) {
			temp = (int) middle.getY();
			middle.setY(0);
		} else {
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) middle
					.getLayoutParams();
			temp = lp.topMargin;
			lp.topMargin = 0;
			lp.bottomMargin = 0;
			middle.setLayoutParams(lp);
		}

		final TranslateAnimation anim = new TranslateAnimation(0, 0, temp, 0);
		anim.setDuration(300);
		middle.startAnimation(anim);
	}


	@Override
	public void showStoryComponents() {
		// These show and hide detailsContent, which is what getRootView returns, not the root
		// passed to the constructor.
		getRootView().setVisibility(View.VISIBLE);
	}

	@Override
	public void hideStoryComponents(boolean shouldRestore) {
		getRootView().setVisibility(View.GONE);
	}

	@Override
	public boolean isHidden() {
		return isHidden;
	}

	@Override
	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}
	
	/**
	 * Tracks a page view for the current story, then updates the ad and title when an ad view
	 * exists.
	 */
	protected void trackPageUpdateAd() {
		EventTracker.trackPageView(currentItem, true);
		if (moceanAdView != null)
			updateAd(currentItem);
	}
	
	@Override
	public void setStories(Collection<NewsItemSwatch> stories) {
		
	}
	
	
	@Override
	public void setVisibilityOnViews(int status) {
		bottom.setVisibility(status);
	}

	@Override
	public void onDestroy() {
		
	}

    /**
     * An empty hook called on each in-list story change, with true for next and false for
     * previous.
     */
    public void trackPageStoryline(boolean isNext) {
    }

}
