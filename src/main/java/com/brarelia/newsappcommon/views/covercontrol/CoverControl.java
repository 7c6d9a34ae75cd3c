/*
 * Drives a cover made of three horizontally scrolling rows (top, middle, bottom, inherited from
 * SynchronizedView) that all jump together to the first page of a named section. Public entry
 * points such as gotoSection, gotoFirst, reflow and the showSearch/showHistory/showSaved calls
 * update currentSectionName, build or reconfigure the row adapters through CoverAdapterFactory,
 * and then scroll each row to page index times that row's cell extent. The screen mode and device
 * orientation decide which rows are shown. Page views are sent to EventTracker, usually skipped
 * when the section equals lastTrackedSection, so the two section-name fields must stay in step.
 */
package com.brarelia.newsappcommon.views.covercontrol;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SplitScreenActivity;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.AnimationType;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoverControl extends SynchronizedView {

	/**
	 * Row indexes passed to CoverAdapterFactory so it can build or configure the adapter for that
	 * row.
	 */
	static final int ROW_TOP = 0;
	static final int ROW_MID = 1;
	static final int ROW_BOTTOM = 2;
	/**
	 * Number of matching onSectionChanged notifications after which a section counts as settled
	 * and is tracked.
	 */
	private static final int TARGET_SAMPLES = 3;

	private CoverAdapterFactory coverAdapterFactory;
	/**
	 * FULL or HALF; read by reconfigureAdapters, createAdapters and setPagersVisibility, so set it
	 * before calling reflow.
	 */
	private CoverAdapterFactory.Screen screen = CoverAdapterFactory.Screen.FULL;
	private int sectionLabelWidth;
	private View topPagerOverlay;

	private String currentSectionName = "Top Stories";

	private View progressBar;
	private View pagersContainer;
	private View noSaved;
	private View noSearch;

	// For UI Tracking
	private int trackSamples = 0;
	/**
	 * Name of the section last sent to EventTracker; compared case-insensitively to suppress
	 * duplicate page views.
	 */
	private String lastTrackedSection = "";

	public CoverControl(Context context) {
		super(context, R.layout.cover_control);
		// Every constructor calls init after super, because init reads the row views that the
		// superclass provides.
		init();
	}

	public CoverControl(Context context, int resourceID) {
		super(context, resourceID);
		init();
	}

	public CoverControl(Context context, AttributeSet attrs) {
		super(context, R.layout.cover_control, attrs);
		init();
	}

	public CoverControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, R.layout.cover_control, defStyle);
		init();
	}

	public void reflowFullScreen() {
		screen = CoverAdapterFactory.Screen.FULL;
		reflow();
	}

	public void reflowHalfScreen() {
		screen = CoverAdapterFactory.Screen.HALF;
		reflow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// interesting behaviour here ... changedView may be a parent of the target view
		super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	public void onResume() {
		// Only a visible cover sends the page view and relayouts; a hidden one is left untouched
		// until shown.
		super.onResume();

		if (getVisibility() == View.VISIBLE) {

			// Page view tracking
			try {
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "Cover";
				opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);

				EventTracker.trackPageView(opts);

				if (getContext() instanceof SplitScreenActivity)
					((SplitScreenActivity) getContext()).notifyUpdateAd();
			} catch (Exception e) {
				e.printStackTrace();
			}

			lastTrackedSection = currentSectionName;

			reflow();
		}
	}

	/**
	 * Counts pages in all sections that come before the named one in the cached section list,
	 * which gives that section's starting page. Each earlier section adds its item count rounded
	 * up to whole pages, plus one. Example: 7 items at 3 cells per page round to 9, so the loop
	 * runs for x = 0, 3, 6, 9 and adds 4. With no adapter or no cached sections it returns 0; an
	 * unknown name returns the page count of every section.
	 */
	private int getPageBySectionName(String sectionName) {
		int inc = 0;
		Model model = new Model();
		CoverDataAdapter adapter = (CoverDataAdapter) bottomTwoWayView
				.getAdapter();
		if (adapter != null && model.getSwatchesByTypeCached(NewsItemType.section) != null)
			for (NewsItemSwatch section : model
					.getSwatchesByTypeCached(NewsItemType.section)) {
				if (section.title.compareToIgnoreCase(sectionName) == 0)
					break;
				else {
					CopyOnWriteArrayList<NewsItemSwatch> sections;
					// The cover section's items come from the bottom adapter rather than the model
					// cache.
					if (section.id == DataHelpers.toNewsItemId("cover").intValue())
						sections = adapter.getCoverSwatches();
					else
						sections = model
								.getNewsItemSwatchesByCollectionCached(section.id);

					// Cells per page must be positive: 0 makes the modulo in adjustForJagged throw
					// ArithmeticException.
					int width = (int) adapter.getCellsPerPage();

					int total = adjustForJagged(sections, width);

					// one page per row of cells, plus one extra page per section
					for (int x = 0; x < total + width; x += width) {
						for (int c = x; c < x + 1; c++) {
							inc++;
						}
					}
				}
			}
		return inc;

	}

	// Item count rounded up to a whole number of pages (0 when there are no items)
	private int adjustForJagged(
			CopyOnWriteArrayList<NewsItemSwatch> sections, int width) {
		int total = 0;
		if (sections != null) {
			total = sections.size();
			int mod = total % width;
			if (mod != 0) {
				total += width - mod;
			}
		}
		return total;
	}

	/**
	 * Shows the progress bar, then switches using the requested animation. The page view uses
	 * GlobalVals.selectedSectionId, not sectionName, so callers set that id first. Tracking
	 * happens at once, even when the slide animation delays the actual switch. An animation type
	 * other than the three handled leaves the progress bar showing.
	 */
	public void gotoSection(final String sectionName,
			final AnimationType animationType, boolean show) {
		showProgress();
		if (show)
			setVisibility(View.VISIBLE);

		hideEmptyCoverDecals();

		if (animationType == AnimationType.SLIDE_IN) {
			gotoSectionFadeAndSlide(sectionName);
		} else if (animationType == AnimationType.BLEND_IN) {
			gotoSectionFade(sectionName);
		} else if (animationType == AnimationType.NO_ANIMATION) {
			gotoSection(sectionName);
		}

		if (lastTrackedSection.equalsIgnoreCase(sectionName)) {
		} else // Page view tracking
		{
			try {
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "Cover";
				opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);

				EventTracker.trackPageView(opts);

				if (getContext() instanceof SplitScreenActivity)
					((SplitScreenActivity) getContext()).notifyUpdateAd();
			} catch (Exception e) {
				e.printStackTrace();
			}

			lastTrackedSection = sectionName;
		}
	}

	private void showProgress() {
		if (progressBar != null)
			this.progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		if (progressBar != null)
			this.progressBar.setVisibility(View.GONE);
	}

	private void gotoSectionFadeAndSlide(final String sectionName) {
		// Slides the rows left off screen by the device width while fading them out over 500 ms.
		// When that ends, it jumps to the section and slides the rows back in from the right.
		TranslateAnimation an1 = new TranslateAnimation(0, -GlobalVals.deviceWidth, 0, 0);

		AlphaAnimation an2 = new AlphaAnimation(1,0);
		
		// true makes the translate and the fade share one interpolator.
		AnimationSet animSet = new AnimationSet(true);
		animSet.setDuration(500);
		animSet.addAnimation(an1);
		animSet.addAnimation(an2);
		
		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gotoSection(sectionName);
				TranslateAnimation an1 = new TranslateAnimation(GlobalVals.deviceWidth, 0,
						0, 0);
				an1.setDuration(500);
				pagersContainer.startAnimation(an1);
			}
		});
		pagersContainer.startAnimation(animSet);
	}

	private void gotoSectionFade(final String sectionName) {
		Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.tile_fade_in);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The section is switched when the fade starts, so the new content is what fades
				// in.
				gotoSection(sectionName);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		pagersContainer.startAnimation((fadeIn));
	}

	/**
	 * Scrolls every row to the start, then makes the container bounce in from 60 pixels to the
	 * right.
	 */
	private void animateBounce() {
		TranslateAnimation anim = new TranslateAnimation(60, 0, 0, 0);
		anim.setDuration(500);
		anim.setInterpolator(new BounceInterpolator());
		gotoStart();
		pagersContainer.startAnimation(anim);
	}

	/**
	 * An empty or null name does nothing and leaves the progress bar visible.
	 */
	private void gotoSection(String sectionName) {
		if (!TextUtils.isEmpty(sectionName)) {
			currentSectionName = sectionName;

			int newPagePosition = getPageBySectionName(sectionName);

			// Set the value(s) that should be visible in the pages.
			topTwoWayView.setSelectionFromOffset(newPagePosition,
					sectionLabelWidth);

			CoverDataAdapter middle = (CoverDataAdapter) middleTwoWayView
					.getAdapter();

			// Leaving history, saved or search mode means the adapters are of another type, so
			// data adapters are rebuilt before positioning.
			if (middle == null
					|| middle.getType() != CoverDataAdapter.AdapterType.DATA) {
				createAdapters(CoverDataAdapter.AdapterType.DATA);
				middle = (CoverDataAdapter) middleTwoWayView.getAdapter();
			}
			// Each row scrolls to page times its own cell extent. Example: page 4 with extent 2
			// selects item 8, offset by the section label width.
			int extent = middle.getCellIndexExtent();
			middleTwoWayView.setSelectionFromOffset(newPagePosition * extent,
					sectionLabelWidth);
			extent = ((CoverDataAdapter) bottomTwoWayView.getAdapter())
					.getCellIndexExtent();
			bottomTwoWayView.setSelectionFromOffset(newPagePosition * extent,
					sectionLabelWidth);
			extent = ((CoverDataAdapter) topTwoWayView.getAdapter())
					.getCellIndexExtent();
			topTwoWayView.setSelectionFromOffset(newPagePosition * extent,
					sectionLabelWidth);

			// The top stories section keeps the updated label at the left edge; any other section
			// shifts it left by the width of the bottom row's first child.
			if (sectionName.equalsIgnoreCase("Top Stories")) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) updated
						.getLayoutParams();
				updated.requestLayout();
				params.leftMargin = 0;
				updated.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) updated
						.getLayoutParams();
				updated.requestLayout();
				params.leftMargin = (int) -bottomTwoWayFirstChildWidth;
				updated.setLayoutParams(params);
			}
			hideProgress();
		}
	}

	private void gotoStart() {
		middleTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		bottomTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		topTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		hideProgress();
	}

	/**
	 * Handles a request to go to the first page. Returns true when it switched to top stories or
	 * reset a history, saved or search list to its start, so the caller knows the section changed.
	 */
	public boolean gotoFirst() {
		boolean applyTrack = false;

		setVisibility(View.VISIBLE);

		int sectionStartPosition = getPageBySectionName(currentSectionName);
		int currentSelection = topTwoWayView.getFirstVisiblePosition();
		// In history, saved or search, a list already at item 0 falls back to top stories;
		// otherwise the list scrolls back to its start.
		if (currentSectionName.compareToIgnoreCase("History") == 0
				|| currentSectionName.compareToIgnoreCase("Saved") == 0
				|| currentSectionName.compareToIgnoreCase("Search") == 0) {
			if (currentSelection == 0) {
				GlobalVals.selectedSectionId = DataHelpers
						.toNewsItemId("cover");
				gotoSection("Top Stories", AnimationType.SLIDE_IN, true);
				applyTrack = true;
			} else {
				gotoStart();
				applyTrack = true;
			}
		} else if (currentSelection == 0)
			animateBounce();
		else if (sectionStartPosition == currentSelection + 1) {
			GlobalVals.selectedSectionId = DataHelpers.toNewsItemId("cover");
			gotoSection("Top Stories", AnimationType.SLIDE_IN, true);
			applyTrack = true;
		} else
			// for safety.
			gotoSection(getCurrentSectionName(), AnimationType.BLEND_IN, true);

		return applyTrack;
	}

	@Override
	public void onNextSectionNotify(String text) {
	}

	@Override
	public void onNextSectionLoad() {
	}

	/**
	 * Reconfigures the adapters for the current screen mode, sets row visibility, then shows the
	 * current section again without forcing the view visible. The three special sections rebuild
	 * their own adapters.
	 */
	public void reflow() {
		reconfigureAdapters();
		setPagersVisibility();

		hideEmptyCoverDecals();

		if (currentSectionName.compareToIgnoreCase("History") == 0) {
			showHistory(false);
		} else if (currentSectionName.compareToIgnoreCase("Saved") == 0) {
			showSaved(false);
		} else if (currentSectionName.compareToIgnoreCase("Search") == 0) {
			showSearch(false);
		} else {
			gotoSection(getCurrentSectionName(), AnimationType.NO_ANIMATION,
					false);
		}
	}

	/**
	 * Assumes all three rows have adapters, which init sets up through createAdapters.
	 */
	public void notifyAdapters() {
		CoverDataAdapter dataAdapter1 = (CoverDataAdapter) topTwoWayView
				.getAdapter();
		dataAdapter1.notifyDataSetChanged();
		CoverDataAdapter dataAdapter2 = (CoverDataAdapter) middleTwoWayView
				.getAdapter();
		dataAdapter2.notifyDataSetChanged();
		CoverDataAdapter dataAdapter3 = (CoverDataAdapter) bottomTwoWayView
				.getAdapter();
		dataAdapter3.notifyDataSetChanged();
	}

	private void reconfigureAdapters() {
		CoverDataAdapter dataAdapter1 = (CoverDataAdapter) topTwoWayView
				.getAdapter();
		coverAdapterFactory.configure(ROW_TOP, this, dataAdapter1, screen, true);
		CoverDataAdapter dataAdapter2 = (CoverDataAdapter) middleTwoWayView
				.getAdapter();
		coverAdapterFactory.configure(ROW_MID, this, dataAdapter2, screen, true);
		CoverDataAdapter dataAdapter3 = (CoverDataAdapter) bottomTwoWayView
				.getAdapter();
		coverAdapterFactory.configure(ROW_BOTTOM, this, dataAdapter3, screen,
				true);
	}

	/**
	 * Any orientation other than portrait takes the landscape layouts.
	 */
	private void setPagersVisibility() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			switch (screen) {
			case FULL:
				setPagersVisibilityPortraitFull();
				break;
			case HALF:
				setPagersVisibilityPortraitHalf();
				break;
			}
		} else {
			switch (screen) {
			case FULL:
				setPagersVisibilityLandscapeFull();
				break;
			case HALF:
				setPagersVisibilityLandscapeHalf();
				break;
			}
		}
	}

	/**
	 * Landscape half screen shows only the bottom row; the middle row stays INVISIBLE so it keeps
	 * its layout space, and the top row is GONE.
	 */
	private void setPagersVisibilityLandscapeHalf() {
		topTwoWayView.setVisibility(View.GONE);
		middleTwoWayView.setVisibility(View.INVISIBLE);
		bottomTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		bottomTwoWayView.setVisibility(View.VISIBLE);
		updated.setVisibility(View.INVISIBLE);
	}

	private void setPagersVisibilityLandscapeFull() {
		topTwoWayView.setVisibility(View.GONE);
		middleTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		middleTwoWayView.setVisibility(View.VISIBLE);
		bottomTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		bottomTwoWayView.setVisibility(View.VISIBLE);
		updated.setVisibility(View.INVISIBLE);
	}

	/**
	 * Portrait half shows all three rows but hides the updated label; unlike the full layout, the
	 * top row's position is not reset.
	 */
	private void setPagersVisibilityPortraitHalf() {
		topTwoWayView.setVisibility(View.VISIBLE);
		middleTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		middleTwoWayView.setVisibility(View.VISIBLE);
		bottomTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		bottomTwoWayView.setVisibility(View.VISIBLE);
		updated.setVisibility(View.INVISIBLE);
	}

	private void setPagersVisibilityPortraitFull() {
		topTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		topTwoWayView.setVisibility(View.VISIBLE);
		middleTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		middleTwoWayView.setVisibility(View.VISIBLE);
		bottomTwoWayView.setSelectionFromOffset(0, sectionLabelWidth);
		bottomTwoWayView.setVisibility(View.VISIBLE);
		updated.setVisibility(View.VISIBLE);
	}

	String getCurrentSectionName() {
		return currentSectionName;
	}

	/**
	 * Switches to search mode. The page section is the literal "Search", not a lookup by id.
	 */
	public void showSearch(boolean show) {
		if (show)
			setVisibility(VISIBLE);

		if (lastTrackedSection.equalsIgnoreCase("Search")) {
		} else // Page view tracking
		{
			EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
			opts.pageType = "Cover";
			opts.pageSection = "Search";
			lastTrackedSection = "Search";
			EventTracker.trackPageView(opts);

			if (getContext() instanceof SplitScreenActivity)
				((SplitScreenActivity) getContext()).notifyUpdateAd();
		}

		currentSectionName = "Search";
		hideEmptyCoverDecals();
		createAdapters(CoverDataAdapter.AdapterType.SEARCH);

		ViewTreeObserver obs = topTwoWayView.getViewTreeObserver();
		// Waits for the next layout so the new adapters are in place before the empty-results
		// decal is decided. The listener removes itself, so the check runs once per call.
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Model model = new Model();
				if (model.getCachedSearchResults().size() < 1) {
					showNoSearch();
				} else
					hideEmptyCoverDecals();
				ViewTreeObserver obs = topTwoWayView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});

	}

	public void showHistory(boolean show) {
		if (show)
			setVisibility(VISIBLE);

		if (lastTrackedSection.equalsIgnoreCase("History")) {
		} else // Page view tracking
		{
			EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
			opts.pageType = "Cover";
			opts.pageSection = "History";
			lastTrackedSection = "History";

			EventTracker.trackPageView(opts);

			if (getContext() instanceof SplitScreenActivity)
				((SplitScreenActivity) getContext()).notifyUpdateAd();
		}

		currentSectionName = "History";
		hideEmptyCoverDecals();
		// Unlike search and saved, history has no empty-state decal.
		createAdapters(CoverDataAdapter.AdapterType.HISTORY);
	}

	public void showSaved(boolean show) {
		if (show)
			setVisibility(VISIBLE);

		currentSectionName = "Saved";

		// currentSectionName is already "Saved" here, so only lastTrackedSection stops a repeat
		// page view.
		if (lastTrackedSection.equalsIgnoreCase("Saved")) {
		} else // Page view tracking
		{
			EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
			opts.pageType = "Cover";
			opts.pageSection = "Saved";
			lastTrackedSection = "Saved";

			EventTracker.trackPageView(opts);

			if (getContext() instanceof SplitScreenActivity)
				((SplitScreenActivity) getContext()).notifyUpdateAd();
		}

		createAdapters(CoverDataAdapter.AdapterType.SAVED);

		ViewTreeObserver obs = topTwoWayView.getViewTreeObserver();
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				Model model = new Model();
				if (model.getFavourites().size() < 1)
					showNoSaved();
				else
					hideEmptyCoverDecals();
				ViewTreeObserver obs = topTwoWayView.getViewTreeObserver();
				obs.removeGlobalOnLayoutListener(this);
			}
		});

	}

	private void hideEmptyCoverDecals() {
		noSaved.setVisibility(View.INVISIBLE);
		noSearch.setVisibility(View.INVISIBLE);
	}

	private void showNoSaved() {
		noSaved.setVisibility(View.VISIBLE);
	}

	private void showNoSearch() {
		noSearch.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces all three row adapters with new ones of the given type for the current screen mode.
	 * Visibility is reapplied because it depends on that mode.
	 */
	public void createAdapters(CoverDataAdapter.AdapterType adapterType) {
		topTwoWayView.setAdapter(coverAdapterFactory.getAdaptor(adapterType,
				ROW_TOP, this, screen));
		middleTwoWayView.setAdapter(coverAdapterFactory.getAdaptor(adapterType,
				ROW_MID, this, screen));
		bottomTwoWayView.setAdapter(coverAdapterFactory.getAdaptor(adapterType,
				ROW_BOTTOM, this, screen));
		setPagersVisibility();
	}

	CategorySelectorListener categorySelectorListener;
	public void setCategorySelectorListener(
			CategorySelectorListener categorySelectorListener) {
		this.categorySelectorListener = categorySelectorListener;
	}

	public CategorySelectorListener getCategorySelectorListener() {
		return categorySelectorListener;
	}

	/**
	 * Fades the whole control in and always sends a page view, unlike gotoSection, which skips one
	 * for the same section.
	 */
	public void show() {
		Animation fadeIn = AnimationUtils.loadAnimation(getContext(),
				R.anim.tile_fade_in);

		setVisibility(View.VISIBLE);

		startAnimation(fadeIn);

		hideEmptyCoverDecals();

		try {
			// Page view tracking
			EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
			opts.pageType = "Cover";
			opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);

			EventTracker.trackPageView(opts);

			if (getContext() instanceof SplitScreenActivity)
				((SplitScreenActivity) getContext()).notifyUpdateAd();

		} catch (Exception e) {
			e.printStackTrace();
		}

		lastTrackedSection = currentSectionName;
	}

	public View getTopPagerOverlay() {
		return topPagerOverlay;
	}

	protected void init() {

		// Converts the dimension to pixels, truncating the fraction; used as the offset for every
		// row selection.
		sectionLabelWidth = (int) topTwoWayView.getContext().getResources()
				.getDimension(R.dimen.section_label_width);

		topPagerOverlay = findViewById(R.id.pager1Overlay);

		progressBar = findViewById(R.id.progressBar);

		pagersContainer = findViewById(R.id.pagersContainer);

		noSaved = findViewById(R.id.noSaved);

		noSearch = findViewById(R.id.noSearch);

		coverAdapterFactory = new CoverAdapterFactory(this);

		// The cover starts in data mode, so the rows have adapters before any other method casts
		// them.
		createAdapters(CoverDataAdapter.AdapterType.DATA);

	}

	void onSectionChanged(String sectionLabel, int sectionTag) {
		verifyAndPerformOnSectionChanged(sectionLabel, sectionTag);
	}

	/**
	 * Fades in every visible cell of all three rows, each starting 200 ms after the previous one.
	 * With 5 cells the last starts at 800 ms and finishes at 1300 ms. Then it reconfigures the
	 * adapters.
	 */
	public void refresh() {
		ArrayList<View> views = new ArrayList<View>();

		for (int i = 0; i < topTwoWayView.getChildCount(); i++) {
			views.add(topTwoWayView.getChildAt(i));
		}

		for (int i = 0; i < middleTwoWayView.getChildCount(); i++) {
			views.add(middleTwoWayView.getChildAt(i));
		}

		for (int i = 0; i < bottomTwoWayView.getChildCount(); i++) {
			views.add(bottomTwoWayView.getChildAt(i));
		}

		int delay = 0;
		for (final View view : views) {
			AlphaAnimation an = new AlphaAnimation(0, 1);
			an.setDuration(500);
			an.setStartOffset(delay);
			view.clearAnimation();
			view.startAnimation(an);
			delay = delay + 200;
		}

		reconfigureAdapters();
	}

	// Tracks a section only after it has stayed current for TARGET_SAMPLES notifications
	private void verifyAndPerformOnSectionChanged(String sectionLabel,
										  int sectionTag) {

		// Example: the current section is Sport and World arrives, so the count becomes 0. Three
		// more World notifications raise it to 1, 2 and 3, and the third tracks World once. Later
		// ones pass 3 and send nothing.
		if (!currentSectionName.equalsIgnoreCase(sectionLabel)) {
			trackSamples = 0;
		} else
			trackSamples++;

		if (trackSamples == TARGET_SAMPLES
				&& !lastTrackedSection.equalsIgnoreCase(currentSectionName)) {

			if (getContext() instanceof SplitScreenActivity)
				((SplitScreenActivity) getContext()).notifyUpdateAd();

			try {
				// Page view tracking
				EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
				opts.pageType = "Cover";
				// The id was stored by an earlier notification, so it belongs to the section that
				// is being tracked.
				opts.pageSection = EventTracker.getPageSectionById(GlobalVals.selectedSectionId);

				EventTracker.trackPageView(opts);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lastTrackedSection = currentSectionName;
		}

		// Updated last, so the comparison above always sees the label from the previous
		// notification.
		currentSectionName = sectionLabel;
		GlobalVals.selectedSectionId = sectionTag;
	}
}
