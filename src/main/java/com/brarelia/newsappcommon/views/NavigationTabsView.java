/*
 * Builds a two-tab menu on a given TabHost: a sections tab first, then a videos tab. Each tab gets
 * an indicator inflated from tabview, with its label in tabText. setup must run once, after the
 * layout holding menu_sections and menu_theshow is in place, and it logs an analytics event on
 * each tab change.
 */
package com.brarelia.newsappcommon.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;

public class NavigationTabsView {
    /**
     * Tab tags that the change listener also compares against, so it only tracks tabs whose tags
     * match these.
     */
    private static final String TAB_CHANNELS = "SECTIONS";
    private static final String TAB_THESHOW = "VIDEOS";
    
    private TabHost tabHost;
    public NavigationTabsView(TabHost tabHost) {
        this.tabHost = tabHost;
    }

    public void setup() {
        // TabHost.setup() has to run before addTab when the host is not managed by a TabActivity.
        tabHost.setup();

        // The call order sets tab order: sections first, then videos.
        setupSectionsTab();
        setupShowTab();
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equals(TAB_THESHOW)) {
                    EventTracker.trackEventMenuOpenVideos();
                } else if (tabId.equals(TAB_CHANNELS)) {
                    EventTracker.trackEventMenuOpenSections();
                }
            }
            
        });
    }
    
    private void setupShowTab(){
        TabHost.TabSpec theShowSpec = tabHost.newTabSpec(TAB_THESHOW);
        View theShowTabView = initTabView(tabHost.getResources().getString(R.string.sidemenu_theshowtab));
        theShowSpec.setIndicator(theShowTabView);
        theShowSpec.setContent(R.id.menu_theshow);
        
        tabHost.addTab(theShowSpec);
    }
    
    private void setupSectionsTab(){
        TabHost.TabSpec sectionSpec = tabHost.newTabSpec(TAB_CHANNELS);
        View sectionTabView = initTabView(tabHost.getResources().getString(R.string.sidemenu_channeltab));
        sectionSpec.setIndicator(sectionTabView);
        sectionSpec.setContent(R.id.menu_sections);
        
        tabHost.addTab(sectionSpec);
    }
    
    private View initTabView(CharSequence label) {
        // The host's context must be an Activity for the cast, and the indicator is inflated
        // without a parent.
        ViewGroup result = (ViewGroup)(((Activity)tabHost.getContext()).getLayoutInflater().inflate(R.layout.tabview, null, false));
        TextView text = (TextView)result.findViewById(R.id.tabText);
        text.setText(label);
        return result;
    }
    
}
