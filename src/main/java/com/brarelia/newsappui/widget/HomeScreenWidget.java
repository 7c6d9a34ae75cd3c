package com.brarelia.newsappui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ActivityStarter;

/**
 * Home-screen widget whose stack of stories comes from HomeScreenWidgetService. Subclasses give
 * the layout and the click template; a click on a story comes back here with the action
 * MAIN_ACTIVITY_ACTION and the story's extras, and opens the main activity on it.
 */
public abstract class HomeScreenWidget extends AppWidgetProvider {
    static final String MAIN_ACTIVITY_ACTION = "com.renravel.msnbc.MAIN_ACTIVITY_ACTION";

    abstract int getResourceID();

    abstract void setClickIntent(Context context, int appWidgetId, RemoteViews remoteViews);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent adapterIntent = new Intent(context, HomeScreenWidgetService.class);
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data keeps the adapter intents of different widgets apart.
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getResourceID());
            remoteViews.setRemoteAdapter(R.id.stackView, adapterIntent);
            setClickIntent(context, appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // The stories may have changed (the feed service broadcasts the update after a cover refresh).
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stackView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MAIN_ACTIVITY_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            ActivityStarter.startMainActivity(context, extras);
        } else {
            super.onReceive(context, intent);
        }
    }
}
