/*
 * Shows a single-column multi-front for a group of feeds; the Decision 2016 group gets its own
 * navigation logo and group layout. When the remote marquee config is on, a web widget item is
 * recreated on every item reset and is paused and resumed with the fragment. setExcludeRelated
 * rewrites the exclude_related argument and then either reloads now or clears the last refresh
 * time.
 */
package com.renravel.msnbc.fragments;

import android.text.TextUtils;

import com.brarelia.newsappcommon.analyticssupport.PageType;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.newsappui.adapters.component.ComponentItem;
import com.brarelia.newsappui.adapters.component.WebWidgetComponent;
import com.brarelia.newsappui.fragments.MultiFrontFragment;
import com.renravel.msnbc.R;
import com.renravel.msnbc.injection.D;

public class NewsMultiFrontFragment extends MultiFrontFragment {
    public NewsMultiFrontFragment() {
    }

    public NewsMultiFrontFragment(String relatedToSectionId, String group, String title, int maxItems, boolean excludeRelated) {
        // The navbar logo is picked from the group once, at construction. TextUtils.equals also
        // accepts a null group, which gets the default logo.
        super(group, title,
                TextUtils.equals(group, Feed.Group.Decision2016.getSname()) ? R.drawable.decision_2016_navbar : R.drawable.nav_bar_logo,
                relatedToSectionId, maxItems, excludeRelated);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webMarqueeComponent != null) {
            webMarqueeComponent.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webMarqueeComponent != null) {
            webMarqueeComponent.resume();
        }
    }

    @Override
    protected int getViewsPerRow() {
        return 1;
    }

    @Override
    protected int getGroupLayout() {
        // Reads the group from the arguments under "group", so any other or missing group gets the
        // in-depth layout.
        return TextUtils.equals(getArguments().getString("group"), Feed.Group.Decision2016.getSname()) ? R.layout.decision2016_group_layout :
                R.layout.indepth_group_layout;
    }

    @Override
    public void trackDisplayEvent() {
        eventTracker.trackPageFront(PageType.FRONT, getPrimarySectionId());
    }

    /**
     * On each reset the previous web widget is destroyed and a new one is created when the marquee
     * is enabled; its second id of -1 keeps it apart from feed items.
     */
    @Override
    protected void onResetAllItems() {
        ApplicationConfiguration.Config.WebMarquee marqueeConfig = D.I().getAppConfig().getConfig()
                .getFeatureConfigAndroid().getWebMarquee();
        // The old widget is destroyed before being replaced, so this fragment holds at most one
        // widget.
        if (webMarqueeComponent != null) {
            webMarqueeComponent.destroy();
            webMarqueeComponent = null;
        }
        if (marqueeConfig.getEnabled()) {
            webMarqueeComponent = new WebWidgetComponent(getContext(), marqueeConfig.getWidgetUrl());
            ComponentItem i = new ComponentItem(0L, -1L, R.layout.cover_webwidget, webMarqueeComponent);

            getCollector().setItem(i);
        }
    }

    private WebWidgetComponent webMarqueeComponent;

    public void setExcludeRelated(boolean isSidebarVisible, boolean refreshNow) {
        // Writing the flag into the arguments keeps it with the fragment. refreshNow chooses
        // between reloading immediately and only clearing lastRefreshedTime.
        getArguments().putBoolean("exclude_related", isSidebarVisible);

        if (refreshNow) {
            refreshContent();
        } else {
            lastRefreshedTime = 0L;
        }
    }
}
