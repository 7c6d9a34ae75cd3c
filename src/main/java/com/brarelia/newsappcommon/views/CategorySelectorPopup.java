/*
 * Anchored dropdown that lists news sections plus saved and history entries, and forwards each
 * pick to the cover control and the split-screen container. onCreate inflates the layout, finds
 * the beak image and wires two list adapters that report clicks back through the
 * MenuSelectionListener methods below. onResume and onConfigurationChanged size the window from
 * orientation and screen height, then start a short repeating task that pins the beak to the
 * anchor's vertical position. Most picks dismiss the popup before switching what the cover shows.
 */
package com.brarelia.newsappcommon.views;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SplitScreenActivity;
import com.brarelia.newsappcommon.adapters.SavedAndHistoryAdapter;
import com.brarelia.newsappcommon.adapters.SectionsAdapter;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.listeners.MenuSelectionListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.NewsItemType;
import com.brarelia.newsappcommon.views.covercontrol.CoverControl;

public class CategorySelectorPopup extends AbsAnchoredPopup implements MenuSelectionListener {


	private CoverControl coverControl;
	private SplitScreenContainerView splitContainer;


	private SectionsAdapter sectionsAdapter;
	/**
	 * Shadow padding of the nine-patch background in pixels; it is added on both sides of the
	 * width and, in portrait, of the height.
	 */
	private int bgNinePatchShadowSize;
	private int beakExtraTopMargin;
	private ImageView beakTop;

	/**
	 * Milliseconds of beak re-alignment done so far; adjustDimensions resets it to 0, and
	 * maxDuration caps it.
	 */
	private int timerTicks = 0;
	private static final int maxDuration = 100;
	private static final int DELAY = 10;
	// keeps the beak aligned with the anchor while the popup settles into place
	private Runnable adjustBeakRunnable = new Runnable() {

		@Override
		public void run() {
			// Sets the beak's top margin to the anchor's screen y minus the root's screen y, plus
			// the extra margin, so the beak follows the anchor while either view moves. Example:
			// anchor at y 300, root at y 100 and extra margin 8 give a top margin of 208.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beakTop.getLayoutParams();
			int pos[] = new int[2];
			int winpos[] = new int[2];
			anchor.getLocationOnScreen(pos);
			root.getLocationOnScreen(winpos);
			int offset =  pos[1] - winpos[1];
			params.topMargin = offset + beakExtraTopMargin;
			beakTop.setLayoutParams(params);
			// Re-posts itself every DELAY ms while ticks are below maxDuration: starting from 0 it
			// runs 11 times (ticks 0, 10, … 100), about 110 ms in all.
			if (timerTicks < maxDuration) {
				timerTicks += DELAY;
				root.postDelayed(adjustBeakRunnable, DELAY);
			} 

		}
	};

	public CategorySelectorPopup(View anchor, 
			CoverControl coverControl, 
			SplitScreenContainerView splitContainer, MoceanAdView moceanAdView) {
		super(anchor, R.style.Animation_QuickAction_Dropdown,
				R.style.Animation_QuickAction_Slideout);
		this.coverControl = coverControl;
		this.splitContainer = splitContainer;
		// Dimensions come back as float pixels; the casts truncate them.
		bgNinePatchShadowSize = (int) anchor.getResources().getDimension(R.dimen.tab_popover_ninepatch_padding);
		beakExtraTopMargin = (int) anchor.getResources().getDimension(R.dimen.tab_nav_beak_extra_top_margin); 

	}


	@Override
	public void onCreate() {

		LayoutInflater inflater = LayoutInflater.from(anchor.getContext());

		// This local root shadows the root field that the beak task and adjustDimensions use.
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.category_selector_popup, null, false);

		// Must run before any resize, because a null beakTop keeps adjustDimensions from starting
		// the beak task.
		findViews(root);

		setContentView(root);

		// setup the adapters for the sections/saved/history lists
		setupSectionItems(root);
	}


	@Override 
	protected void onResume(){
		super.onResume();
		adjustDimensions(false);
	}

	private void adjustDimensions(boolean updateFlag) {
		// set the popup height dependent on orientation

		if (window != null) {
			// Despite its name, displayWidth is the tab navigation width dimension, not the screen
			// width.
			int displayHeight = anchor.getResources().getDisplayMetrics().heightPixels;
			int displayWidth = (int) anchor.getResources().getDimension(R.dimen.tab_nav_width);
			
			// false (from onResume) sets the size before the window is shown; true (after a
			// configuration change) resizes the window already shown via update, and any exception
			// from that is caught and dropped. Example: shadow 10, nav width 300 and height 2000
			// give width 320 and, in portrait, height 1100 + 20 = 1120; in landscape at height
			// 1200 the height is 900.
			if (!updateFlag) {
				window.setWidth(2*bgNinePatchShadowSize + displayWidth);
				if (NBCApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 75% of screen height
					window.setHeight((int) (0.75 * displayHeight ));
				} else {
					// 55% of screen height plus the shadow padding
					window.setHeight((int) (0.55 * displayHeight ) + 
							(2*bgNinePatchShadowSize));
				}
			} else {
				try {
					if (NBCApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// 75% of screen height
						int height = (int) (0.75 * displayHeight );
						window.update(2*bgNinePatchShadowSize + displayWidth, height);
					} else {
						// 55% of screen height plus the shadow padding
						int height = (int) (0.55 * displayHeight) +  
								(2*bgNinePatchShadowSize);
						window.update( 2*bgNinePatchShadowSize + displayWidth, height);
					}
				} catch( Exception ex) {

				}
			}
		}
		// The beak task runs only when the layout has a beak, and each call restarts its 110 ms
		// window.
		if (beakTop != null) {
			timerTicks = 0;
			root.postDelayed(adjustBeakRunnable, DELAY);
		}
	}

	@Override
	public void showPopdown(View anchor, int xOffset, int yOffset) {
		// The beak is made visible before the popup is shown, in both show paths.
		if (beakTop != null) {
			beakTop.setVisibility(View.VISIBLE);
		}
		super.showPopdown(anchor, xOffset, yOffset);
	}

	@Override
	public void showAtLocation(View anchor, int gravity, int x, int y) {
		if (beakTop != null) {
			beakTop.setVisibility(View.VISIBLE);
		}
		super.showAtLocation(anchor, gravity, x, y);
	}

	@Override
	public void onConfigurationChanged() {
		// The window is resized before the superclass handles the change.
		adjustDimensions(true);
		super.onConfigurationChanged();
	}

	private void setupSectionItems(ViewGroup root) {

		// ///////////////////////////////////////////////////////////////
		// setup section items

		sectionsAdapter = new SectionsAdapter(R.layout.section_item, NewsItemType.section);

		// Both adapters report picks to this popup through the listener methods below.
		sectionsAdapter.registerMenuSelectionListener(this);

		ListView sectionsList = (ListView) root.findViewById(R.id.sectionList);

		// Either list may be absent from the layout; the adapter is then built but left
		// unattached.
		if (sectionsList != null) {
			sectionsList.setAdapter(sectionsAdapter);
		}

		// ///////////////////////////////////////////////////////////////
		// setup saved items

		SavedAndHistoryAdapter savedHistoryAdapter = new SavedAndHistoryAdapter(R.layout.section_item);

		savedHistoryAdapter.registerMenuSelectionListener(this);

		ListView savedHistoryList = (ListView) root.findViewById(R.id.savedHistoryList);

		if (savedHistoryList != null) {
			savedHistoryList.setAdapter(savedHistoryAdapter);
		}
	}

	private void findViews(ViewGroup root) {
		beakTop = (ImageView) root.findViewById(R.id.beakTop);

	}

	// ///////////////////////////////////////////////////////////////////////
	// MENU SELECTION LISTENER INTERFACE
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public void onMenuSectionClicked(NewsItemSwatch newsItemSwatch, int previousSection) {

		// The casts require the cover control's context to be a SplitScreenActivity; without a
		// cover control, only the container is told about the new section.
		if (coverControl != null ) 
		{
			dismiss();
			((SplitScreenActivity) coverControl.getContext()).hideStoryComponents();
			((SplitScreenActivity) coverControl.getContext()).updateStoryCount();
			coverControl.gotoSection(newsItemSwatch.title, AnimationType.SLIDE_IN, true);

		}

		// Runs even when coverControl is null.
		splitContainer.updateCurrentSection(newsItemSwatch.id);
	}


	@Override
	public void onMenuSectionChecked() {
		((SplitScreenActivity) coverControl.getContext()).hideStoryComponents();
		coverControl.notifyAdapters();
		// Jumps to the "Top Stories" section without animation and leaves the popup open.
		coverControl.gotoSection("Top Stories", AnimationType.NO_ANIMATION, true);
	}

	@Override
	public void onMenuFavoritesClicked() {
		// Favorites and Saved both end in showSaved(true).
		dismiss();
		((SplitScreenActivity) coverControl.getContext()).hideStoryComponents();
		coverControl.showSaved(true);
	}

	@Override
	public void onMenuHistoryClicked() {
		dismiss();
		((SplitScreenActivity) coverControl.getContext()).hideStoryComponents();
		coverControl.showHistory(true);
	}

	@Override
	public void onMenuSavedClicked() {
		dismiss();
		((SplitScreenActivity) coverControl.getContext()).hideStoryComponents();
		coverControl.showSaved(true);
	}

	/**
	 * Valid only after onCreate, which creates sectionsAdapter.
	 */
	public void notifyAdapterUpdate() {
		sectionsAdapter.notifyDataSetChanged();
	}
}
