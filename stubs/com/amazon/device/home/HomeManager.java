// Stand-in for the Amazon Fire home-screen widget SDK (not served by Maven Central): the home screen that shows the app's hero widget.
package com.amazon.device.home;

import android.content.Context;

public class HomeManager {
    private static HomeManager instance;
    private GroupedListHeroWidget widget;

    public static synchronized HomeManager getInstance(Context context) {
        if (instance == null) instance = new HomeManager();
        return instance;
    }

    public void updateWidget(GroupedListHeroWidget widget) { this.widget = widget; }

    public GroupedListHeroWidget getWidget() { return widget; }
}
