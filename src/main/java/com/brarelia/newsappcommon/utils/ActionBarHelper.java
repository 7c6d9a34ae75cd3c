/*
 * Wraps a support ActionBar and the custom title layout inflated into it. Screens use it to switch
 * between a text title and a logo, slide an "updating" label in and out, and drive an embedded
 * search view. init() must run first: it inflates the layout, caches the title, logo, updating and
 * search-container views, and builds the search view; most other methods do nothing while those
 * views are null. The current title string is kept so later visibility changes know whether the
 * logo or the text title is showing. A shared isAnimating flag, set by the updating-label
 * animations, makes new animation requests wait.
 */
package com.brarelia.newsappcommon.utils;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.views.NBCSearchView;

/**
 * Handy methods for working with the ActionBar.
 * <p/>
 * <p>The ActionBarHelper provides methods such as:</p>
 * <p/>
 * <ul>
 * <li>hide()</li>
 * <li>show()</li>
 * <li>setActionBarTitle()</li>
 * <li>selectTab()</li>
 * </ul>
 * <p/>
 */
public class ActionBarHelper {
    private Activity activity;

    private final Handler handler = new Handler();

    private final ActionBar actionBar;

    private TextView titleView;

    private ImageView logoView;

    private TextView updatingView;

    private ViewSwitcher searchContainer;

    private NBCSearchView searchView;
    private View searchOverlay;

    /**
     * Last title passed to setActionBarTitle; a value equal to "Top Stories", ignoring case, means
     * the logo stands in for the text title.
     */
    private String actionBarTitle = "";

    /**
     * Icon put back by setActionBarIconVisibility(true); defaults to the app's action bar icon.
     */
    private int actionBarIconResource = R.drawable.action_bar_icon;

    // if set, updatingView can't show
    private boolean hideUpdating = false;
    /**
     * True from the start to the end of an updating-label animation, and read to decide whether a
     * new animation must be delayed.
     */
    private boolean isAnimating = false;

    public ActionBarHelper(Activity activity, ActionBar actionBar) {
        this.actionBar = actionBar;
        this.activity = activity;
    }

    /**
     * Must be called before the title, updating and search methods, since those views are only
     * found here.
     */
    public void init() {
        setupTitleView();
    }

    public void enableUpAffordance() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public void disableUpAffordance() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    public void hide() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void show() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public boolean isActionBarShowing() {
        return actionBar != null ? actionBar.isShowing() : false;
    }

    /**
     * For example, setActionBarTitle("top stories", false) shows the logo and hides the title
     * view, while any other title is set as text and shown with the logo hidden. With
     * ignoreVisibilityChange true, "Top Stories" falls into the else branch, so its text is
     * written to the title view but nothing changes visibility. A null title keeps the old text
     * yet is still stored.
     */
    public void setActionBarTitle(String title, boolean ignoreVisibilityChange) {
        if ("Top Stories".equalsIgnoreCase(title) && !ignoreVisibilityChange) {
            if (logoView != null)
                logoView.setVisibility(View.VISIBLE);

            if (titleView != null)
                titleView.setVisibility(View.GONE);
        } else {
            if (titleView != null) {
                if (title != null)
                    titleView.setText(title);

                if (!ignoreVisibilityChange)
                    titleView.setVisibility(View.VISIBLE);
            }

            if (logoView != null && !ignoreVisibilityChange)
                logoView.setVisibility(View.GONE);
        }
        actionBarTitle = title;
    }

    /**
     * Use this method when updatingView could possible not be hidden but you want it so
     *
     * @param setHidden whether updatingView is kept hidden
     */
    public void forceHideUpdating(boolean setHidden) {
        // Reads updatingView directly, so init() must have found it first. Clearing the flag does
        // not show the view again; it only lets later setActionBarUpdatingVisibility calls
        // through.
        hideUpdating = setHidden;
        if (setHidden) {
            updatingView.setVisibility(View.GONE);
        }
    }

    public void setActionBarUpdatingVisibility(final int visibility, boolean doAnim) {
        if (updatingView != null && !hideUpdating) {
            if (doAnim) {
                // A measured width of zero means the view has not been laid out, and the slide
                // distance is that width. Making it INVISIBLE lets it take part in layout, and the
                // animation then waits for the next global layout pass, when the width is real.
                if (updatingView.getMeasuredWidth() == 0) {
                    updatingView.setVisibility(View.INVISIBLE);
                    ViewTreeObserver obs = updatingView.getViewTreeObserver();
                    obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // You must wait for another animation to complete before
                            // starting a new one which is why i have it delayed
                            if (isAnimating) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doUpdatingAnimation(visibility);
                                    }
                                }, 1000);
                            } else {
                                doUpdatingAnimation(visibility);
                            }

                            ViewTreeObserver obs = updatingView.getViewTreeObserver();
                            // Removed after the first pass so the animation runs once per call
                            // rather than on every later layout.
                            obs.removeGlobalOnLayoutListener(this);
                        }
                    });
                } else {
                    // The delayed run does not check isAnimating again, so it starts after 1000 ms
                    // whether or not the earlier animation has ended.
                    if (isAnimating) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doUpdatingAnimation(visibility);
                            }
                        }, 1000);
                    } else {
                        doUpdatingAnimation(visibility);
                    }
                }
            } else {
                updatingView.setVisibility(visibility);
            }
        }
    }

    /**
     * Both directions slide horizontally by the view's measured width and fade over 800 ms. For a
     * width of 120 px, showing moves from x -120 to 0 while alpha rises from 0 to 1, and hiding
     * does the reverse.
     */
    private void doUpdatingAnimation(final int visibility) {
        AnimationSet animSet = new AnimationSet(true);
        if (visibility == View.VISIBLE) {
            // Made visible before the slide-in starts so the animation can be seen.
            updatingView.setVisibility(visibility);
            TranslateAnimation anim = new TranslateAnimation(-(updatingView.getMeasuredWidth()), 0, 0, 0);
            anim.setDuration(800);

            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(800);

            // The set's duration is pushed to its children, so the slide and the fade run together
            // for 800 ms.
            animSet.setDuration(800);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }
            });

            animSet.addAnimation(anim);
            animSet.addAnimation(alpha);

            updatingView.startAnimation(animSet);
        } else {
            TranslateAnimation anim = new TranslateAnimation(0, -(updatingView.getMeasuredWidth()), 0, 0);
            anim.setDuration(800);

            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(800);

            animSet.setDuration(800);
            animSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility is applied only after the slide-out, so the label stays drawn
                    // while it leaves.
                    updatingView.setVisibility(visibility);
                    isAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimating = true;
                }
            });

            animSet.addAnimation(anim);
            animSet.addAnimation(alpha);

            updatingView.startAnimation(animSet);
        }
    }

    /**
     * Changes whichever view currently stands for the title: the logo when the stored title is
     * "Top Stories", ignoring case, otherwise the text title.
     */
    public void setActionBarTitleVisibility(final int visibility) {
        if (titleView != null && !"Top Stories".equalsIgnoreCase(actionBarTitle))
            titleView.setVisibility(visibility);

        if (logoView != null && "Top Stories".equalsIgnoreCase(actionBarTitle))
            logoView.setVisibility(visibility);
    }

    public void setActionBarTouch(View.OnTouchListener listener) {
        if (titleView != null)
            titleView.setOnTouchListener(listener);
    }

    public void setTitleClick(View.OnClickListener listener) {
        if (titleView != null)
            titleView.setOnClickListener(listener);

        if (logoView != null)
            logoView.setOnClickListener(listener);
    }

    /**
     * Inflates the custom title view into the action bar and sets up search.
     */
    private void setupTitleView() {
        // Does nothing without an action bar, which leaves every view field null. The inflated
        // layout replaces the default title, which is turned off.
        if (actionBar != null) {
            LayoutInflater li = LayoutInflater.from(actionBar.getThemedContext());

            ViewGroup view = (ViewGroup) li.inflate(R.layout.action_title, null, false);

            if (view != null) {
                titleView = (TextView) view.findViewById(R.id.title);
                logoView = (ImageView) view.findViewById(R.id.logo);
                updatingView = (TextView) view.findViewById(R.id.updating_title);
                searchContainer = (ViewSwitcher) view.findViewById(R.id.searchContainer);
            }

            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            setupSearch();
        }
    }

    private void setupSearch() {
        // The cast is unchecked, so the activity given to the constructor must be a
        // FragmentActivity.
        LoaderManager loaderManager = ((FragmentActivity) activity).getSupportLoaderManager();
        // The overlay passed here is whatever setSearchOverlay stored before init(); an overlay
        // set later reaches the search view through setTouchOutView instead.
        searchView = new NBCSearchView(searchContainer, searchOverlay, loaderManager);
        searchView.setupTouches();
    }

    public void setSearchOverlay(View overlay) {
        searchOverlay = overlay;

        if (searchView != null) {
            searchView.setTouchOutView(overlay);
        }
    }

    public void setSearchListener(NBCSearchListener listener) {
        if (searchView != null) {
            searchView.setSearchListener(listener);
        }
    }

    /**
     * Unlike setSearchListener, this method and isSearchShown assume init() created the search
     * view.
     */
    public void showSearch() {
        searchView.showSearch();
    }

    public NBCSearchView getSearchView() {
        return searchView;
    }

    public boolean isSearchShown() {
        return searchView.isSearchShown();
    }

    public void selectTab(int position) {
        if (actionBar != null) {
            actionBar.setSelectedNavigationItem(position);
        }
    }

    public void setActionBarIcon(int resourceId) {
        actionBarIconResource = resourceId; // restored by setActionBarIconVisibility(true)
        if (actionBar != null) {
            actionBar.setIcon(resourceId);
        }
    }

    /**
     * Hiding swaps in a blank drawable rather than turning the icon off, and showing restores the
     * last icon given to setActionBarIcon.
     */
    public void setActionBarIconVisibility(boolean visible) {
        if (actionBar != null) {
            if (visible)
                actionBar.setIcon(actionBarIconResource);
            else
                actionBar.setIcon(R.drawable.logo_blank);
        }
    }

    /**
     * Needs init() to have found the title view.
     */
    public void setActionBarTextColor(int color) {
        titleView.setTextColor(color);
    }
}
