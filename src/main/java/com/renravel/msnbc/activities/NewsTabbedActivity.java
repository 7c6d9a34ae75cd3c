/*
 * Opens a multi-front screen for a feed in the tabbed main activity and chooses between a plain
 * front and a front with a related-content sidebar. doShowMultiFront looks up the feed's related
 * feed, falling back to a default related id. On the main thread it then picks the layout: a large
 * layout with a related feed gets the sidebar fragment, and every other case gets a single-column
 * front. The nested sidebar fragment lazily builds its primary front and video sidebar from its
 * arguments. It keeps the sidebar container's visibility and the primary front's exclude-related
 * flag in step with the showRelatedSidebar resource across resumes and configuration changes.
 */
package com.renravel.msnbc.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.activities.TabbedMainActivity;
import com.brarelia.newsappui.fragments.HomePagerFragment;
import com.brarelia.newsappui.fragments.MultiFrontWithRelatedFront;
import com.brarelia.newsappui.fragments.NBCNavFragment;
import com.brarelia.newsappui.fragments.VideoSideBarFrontFragment;
import com.renravel.msnbc.R;
import com.renravel.msnbc.fragments.NewsHomePagerFragment;
import com.renravel.msnbc.fragments.NewsMultiFrontFragment;

import rx.android.schedulers.AndroidSchedulers;

public class NewsTabbedActivity extends TabbedMainActivity {
    @Override
    public HomePagerFragment getPagerFragment() {
        return new NewsHomePagerFragment();
    }

    @Override
    protected String getRelatedId(Feed relatedToFeed) {
        // A null feed maps to an empty id rather than null, so feedByIdWithFallback is never
        // passed a null id from here.
        return relatedToFeed == null ? "" : relatedToFeed.getRelated();
    }

    @Override
    protected void doShowMultiFront(final Feed feed, final String startTitle) {
        // The result is delivered on the main thread because the callback creates and shows
        // fragments.
        untilPauseOrSaveInstance(modelStore.feedByIdWithFallback(getRelatedId(feed), getDefaultRelatedId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<Feed>("getRelated") {
                    @Override
                    public void onNext(Feed relatedFeed) {
                        String multiFrontTitle;
                        // A caller-supplied title wins; without one the feed's own title is used.
                        if (startTitle == null) {
                            multiFrontTitle = feed.getTitle();
                        } else {
                            multiFrontTitle = startTitle;
                        }
                        final int frontItemCount = getResources().getInteger(R.integer.multifront_max_items);

                        // Both conditions are needed: on a large layout whose related lookup
                        // yields null there is nothing for the sidebar to show, so the plain front
                        // is used.
                        if ((getResources().getBoolean(R.bool.isLargeLayout) && relatedFeed != null)) {
                            showFragment(new NewsMultiFrontWithSidebarFragment(feed.getId(), feed.getGroup(), multiFrontTitle,
                                    frontItemCount, relatedFeed.getId(), relatedFeed.getTitle()), "multifront");
                        } else {
                            // The plain front gets excludeRelated false, unlike the sidebar
                            // variant, whose primary front takes it from shouldShowSidebar().
                            showFragment(new NewsMultiFrontFragment(feed.getId(), feed.getGroup(), multiFrontTitle,
                                    frontItemCount, false), "multifront");
                        }
                    }
                }));
    }

    public static class NewsMultiFrontWithSidebarFragment extends MultiFrontWithRelatedFront {
        NewsMultiFrontFragment primaryFragment = null;
        NBCNavFragment secondaryFragment = null;
        View secondaryContainer = null;
        /**
         * Starts true, matching the sidebar being shown by default; onResume and
         * onConfigurationChanged compare it with shouldShowSidebar() and act only when the two
         * differ.
         */
        boolean isSidebarVisible = true;

        /**
         * The no-argument constructor is needed because the framework recreates fragments
         * reflectively and restores them from their arguments.
         */
        public NewsMultiFrontWithSidebarFragment() {

        }

        public NewsMultiFrontWithSidebarFragment(String feedId, String feedGroup, String feedTitle,
                                                 int mainItemCount, String relatedId, String relatedTitle) {
            super(feedId, feedGroup, feedTitle, mainItemCount, relatedId, relatedTitle);
        }

        @Override
        public NBCNavFragment getPrimaryFragment() {
            // Created once and cached; its excludeRelated flag starts as shouldShowSidebar(), so
            // when the sidebar is showing, the primary front is built with related items excluded.
            if (primaryFragment == null) {
                final int frontItemCount = getResources().getInteger(R.integer.multifront_max_items);
                primaryFragment = new NewsMultiFrontFragment(getArguments().getString("mainFeedId"),
                        getArguments().getString("mainFeedGroup"), getArguments().getString("mainFeedTitle"),
                        frontItemCount, shouldShowSidebar());
            }
            return primaryFragment;
        }

        @Override
        public NBCNavFragment getSecondaryFragment() {
            if (secondaryFragment == null) {
                // A missing sidebarId argument becomes an empty string rather than null.
                secondaryFragment = new VideoSideBarFrontFragment(
                        getArguments().getString("sidebarId", ""),
                        getArguments().getString("sidebarTitle"));
            }

            return secondaryFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);
            secondaryContainer = v.findViewById(R.id.secondary_content_container);

            // When the sidebar should not show, the container is hidden at creation but
            // isSidebarVisible stays true. The next onResume then sees the mismatch, sets the flag
            // to false and updates the primary front.
            if (!shouldShowSidebar()) {
                secondaryContainer.setVisibility(View.GONE);
            }

            return v;
        }

        @Override
        public void onResume() {
            // Here the primary front is only marked stale (refreshNow false), not reloaded. This
            // dereferences primaryFragment and secondaryContainer, so it relies on
            // getPrimaryFragment and onCreateView having run first.
            if (isSidebarVisible != shouldShowSidebar()) {
                isSidebarVisible = shouldShowSidebar();
                primaryFragment.setExcludeRelated(isSidebarVisible, false);
                if (isSidebarVisible) {
                    secondaryContainer.setVisibility(View.VISIBLE);
                } else {
                    secondaryContainer.setVisibility(View.GONE);
                }
            }
            super.onResume();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            // Unlike onResume, a change here reloads the primary front at once (refreshNow true).
            // The container is null-checked since the view may not have been created.
            if (isSidebarVisible != shouldShowSidebar()) {
                isSidebarVisible = shouldShowSidebar();
                if (isSidebarVisible) {
                    if (secondaryContainer != null) {
                        secondaryContainer.setVisibility(View.VISIBLE);
                    }
                    primaryFragment.setExcludeRelated(true, true);
                } else {
                    if (secondaryContainer != null) {
                        secondaryContainer.setVisibility(View.GONE);
                    }
                    primaryFragment.setExcludeRelated(false, true);
                }
            }
        }

        private boolean shouldShowSidebar() {
            // A null Resources counts as showing the sidebar, which agrees with the initial
            // isSidebarVisible of true.
            return getResources() == null || getResources().getBoolean(R.bool.showRelatedSidebar);
        }
    }
}
