package com.renravel.msnbc.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.ModelLoadBeginEvent;
import com.brarelia.newsappcommon.busevents.ModelLoadCompleteEvent;
import com.brarelia.newsappcommon.model.FeedsService;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.squareup.otto.Subscribe;
import com.renravel.msnbc.R;
import com.renravel.msnbc.activities.TabbedMainActivity;
import com.renravel.msnbc.views.NewsAppJaggedCoverView;

/**
 * Base class for fragments that contain the jagged view (e.g. home, initial section stories)
 */
public abstract class CoverPagerFragment extends Fragment {
	
	/**
	 * Subclasses must set root in onCreateView; onActivityCreated looks views up from it.
	 */
	protected ViewGroup root;
	/**
	 * -7 marks that no section has been set yet.
	 */
	protected int currentSectionId = -7;
	
	// views
	protected NewsAppJaggedCoverView jaggedCoverView;
	protected SwipeRefreshLayout sectionFrontRefresher;
	protected ViewGroup sectionFront;
	
	private boolean isCoverShown = true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// get events
		NBCApplication.getEventBus().register(this);
		// root must already be inflated here; subclasses set it in onCreateView.
		findViews();
		setupSectionFrontRefresher();
	}

	
	@Override
	public void onDestroy() {
		
		if (jaggedCoverView != null) {
			jaggedCoverView.cleanUp();
		}
		
		// Unregistering a fragment that was never registered throws, which is ignored here.
		try {
			NBCApplication.getEventBus().unregister(this);
		} catch (Exception ex) {
			// this occurs if the fragment was not already registered
		}
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only large layouts redo the cover layout on rotation.
		if (jaggedCoverView != null && GlobalVals.isLargeLayout) {
			jaggedCoverView.reLayoutCover();
		}
	}
	/**
	 * finds the required views for the layout
	 */
	private void findViews() {
		sectionFrontRefresher = (SwipeRefreshLayout) root.findViewById(R.id.sectionFrontRefresher);
		sectionFront = (ViewGroup) root.findViewById(R.id.menu_sections);
	}
	
	@Subscribe
	public void onModelLoadBeginEvent(ModelLoadBeginEvent event) {
		if (sectionFrontRefresher != null) {
			sectionFrontRefresher.setRefreshing(true);
		}
	}
	
	@Subscribe
	public void onModelLoadCompleteEvent(ModelLoadCompleteEvent event) {
		
		// Only acts if the spinner is showing, so a finished load does not schedule useless hides.
		if (sectionFrontRefresher != null && sectionFrontRefresher.isRefreshing()) {
			
			// delay hiding the spinner a little bit so that it doesn't flash briefly if completed too fast
			sectionFrontRefresher.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Runs a second later, possibly after the fragment view is gone; it holds the
					// refresher reference.
					sectionFrontRefresher.setRefreshing(false);					
				}
			}, 1000);

		}
	}
	
	
	/**
	 * sets up the pull-to-refresh on section front
	 */
	private void setupSectionFrontRefresher() {
		if (sectionFrontRefresher != null) {
			sectionFrontRefresher.setColorScheme(R.color.blue1,
	                R.color.purple,
	                R.color.red,
	                R.color.yellow1);
			// If we're looking at a jagged cover-style view, we want full refresh
			sectionFrontRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// A new refresh is started only if no feed update is running, so repeated
					// pulls do not stack services.
					Intent intent = new Intent(getActivity(), FeedsService.class);
			    	intent.setAction("ACTION_REFRESH_ALL_DATA");		    	
			    	if(!FeedsService.isRunning()) {
			    		FeedsService.notifyManualRefresh();
			    		getActivity().startService(intent);
			    	}
				}
			});
			// Shows the spinner at once if a feed update is already running when the view is
			// built.
			sectionFrontRefresher.setRefreshing(FeedsService.isRunning());
		}
		
		if (sectionFront != null) {
			// Top padding makes room for the tab bar, rounded up to whole pixels.
			sectionFront.setPadding(0, (int)Math.ceil(getResources().getDimension(R.dimen.sidemenu_tabheight)), 0, 0);
		} 
	}
	
	
	/**
	 * loads stories for the current cover
	 */
	public abstract void loadContent();
	
	/**
	 * gets the currently displayed fragment's section id
	 * @return NewsItemId representing the section of the current fragment
	 */
	public int getCurrentSectionId() {
		return currentSectionId;
	}
	
	/**
	 * whether the current view is showing the front or the jagged cover
	 * @return true if showing the front, false if showing the cover
	 */
	public boolean isShowingFront() {
		return !isCoverShown;
	}

	
	/**
	 * hide the cover/jagged grid view and show the section front.
	 * @param coverView view to animate
	 * @param title 	title to display in action bar
	 */
	protected void showFrontBase(View coverView, String title) {
		// The view is hidden right away; the fade-out still plays on it while it is hidden.
		Animation a = AnimationUtils.loadAnimation(coverView.getContext(), R.anim.quick_fade_out);
		coverView.startAnimation(a);
		coverView.setVisibility(View.GONE);
		
		// Must be set before onDisplayFront so callers see isShowingFront true.
		isCoverShown = false;
		updateActionBarTitle(title);
		

		if (getActivity() instanceof TabbedMainActivity) {
			((TabbedMainActivity) getActivity()).onDisplayFront(true, true);
		}

		if (sectionFrontRefresher != null) {
			sectionFrontRefresher.setRefreshing(false);
		}
		
	}
	
	
	/**
	 * bring up the newsapp cover.
	 * @param coverView view to animate
	 * @param animate	whether to animate the transition or not
	 */
	protected void hideFrontBase(final View coverView, boolean animate) {
	    if (animate) {
			Animation a = AnimationUtils.loadAnimation(coverView.getContext(), R.anim.quick_fade_in);
			a.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {
					// The cover is made visible when the fade starts, so the fade-in is seen.
					coverView.setVisibility(View.VISIBLE);
					isCoverShown = true;
				}				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					//clear the jagged view to free up memory
				    if (jaggedCoverView != null) {
				        // The jagged view's content is cleared only after the fade ends, so it
				        // stays on screen while the cover fades in.
				        jaggedCoverView.clearAdapterContent();
				    }
				}
			});
			coverView.startAnimation(a);
	    } else {
	    	coverView.setVisibility(View.VISIBLE);
	    	isCoverShown = true;
	    }
		// The cover always shows the fixed title "Top Stories".
		updateActionBarTitle("Top Stories");
		
		if (getActivity() instanceof TabbedMainActivity) {
			((TabbedMainActivity) getActivity()).onDisplayFront(false, animate);
		}
		

		
	}
	
	private void updateActionBarTitle(String title) {
		if (getActivity() instanceof TabbedMainActivity ) {
			((TabbedMainActivity)getActivity()).setActionBarTitle(title);
		}	
	}
	
	/**
	 * track an analytics event.
	 * @param originalId    the id of the page
	 * @param pageType		the type of page
	 */
	protected void trackSectionAnalytics(String originalId, String pageType) {
		EventTracker.EventTrackerProperties opts = new EventTracker.EventTrackerProperties();
		opts.pageType = pageType;
		opts.pageSection = originalId;				
		EventTracker.trackPageView(opts);
	}
	
}
