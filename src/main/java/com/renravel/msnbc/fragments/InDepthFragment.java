/*
 * Shows top storylines as a grid of groups; each tap opens a front or a story and reports a
 * storyline analytics event for the tapped section. The column count follows the list's width.
 * Only feed updates in the top-storylines group count as relevant.
 */
package com.renravel.msnbc.fragments;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.adapters.component.FrontItemCollector;
import com.brarelia.newsappui.fragments.MultiFrontFragment;
import com.renravel.msnbc.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class InDepthFragment extends MultiFrontFragment {

    public InDepthFragment() {
        this(Feed.Group.TopStorylines.getSname(), null, "");
    }

    public InDepthFragment(String group, String title, String sectionId) {
        super(group, title, R.drawable.nav_bar_logo, sectionId, 4, false);
    }

    private void trackForStorylineId(AnalyticsAction trackingType, String sectionId) {
        // The section's feed is looked up again only to report its id with the given action, so
        // tracking happens asynchronously after navigation has started.
        modelStore.feedById(sectionId).subscribe(new ReportErrorObserver<Feed>("trackForStorylineId" + sectionId) {
            @Override
            public void onNext(Feed storyline) {
                eventTracker.trackEventStorylineCell(trackingType, storyline.getId());
            }
        });
    }

    @Override
    protected int getGroupLayout() { return R.layout.indepth_group_layout; }

    @Override
    protected int getViewsPerRow() {
        // Before the fragment is attached, the divisor is Integer.MAX_VALUE, which drives the
        // quotient to 0 and so to one column. For example, a 1000 px list with a 320 px target
        // width gives 1000 / 320 = 3 columns.
        final int minWidth = (isAdded() ? getResources().getDimensionPixelSize(R.dimen.target_indepth_width) : Integer.MAX_VALUE);
        return Math.max(1, sectionsList.getWidth() / minWidth);
    }

    @Override
    protected void showFront(String sectionId) {
        getNbcActivity().showFront(sectionId);
        trackForStorylineId(AnalyticsAction.FULL_COVERAGE, sectionId);
    }

    @Override
    protected void showDetails(String sectionId, String itemId) {
        getNbcActivity().showItemInSection(sectionId, itemId);
        trackForStorylineId(AnalyticsAction.STORY, sectionId);
    }

    @Override
    public boolean sectionMatters(Feed updatedSection) {
        return Feed.Group.TopStorylines.getSname().equals(updatedSection.getGroup());
    }

    @Override
    protected FrontItemCollector getSubitemCollector(Function1<String, Unit> onClick) {
        return new InDepthSubItemCollector(onClick);
    }
}
