/*
 * Hands the widget's collection view a new RemoteViewsCoverAdapter for each request, built on the
 * application context rather than on the service.
 */
package com.brarelia.newsappui.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.brarelia.newsappui.widget.adapters.RemoteViewsCoverAdapter;

/**
 * Supplies the RemoteViewsFactory for the home screen widget
 */
public class HomeScreenWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new RemoteViewsCoverAdapter(getApplicationContext());
    }
}
