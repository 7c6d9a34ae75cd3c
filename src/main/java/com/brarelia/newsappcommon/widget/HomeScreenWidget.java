package com.brarelia.newsappcommon.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.brarelia.newsappcommon.R;

/**
 * Home-screen widget whose stack is filled by HomeScreenWidgetService; the adapter intent names
 * the subclass as "WidgetType", which picks the service's adapter. Subclasses give the layout and
 * the click template.
 */
public abstract class HomeScreenWidget extends AppWidgetProvider {

    abstract int getResourceID();

    abstract void setClickIntent(Context context, int appWidgetId, RemoteViews remoteViews);

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent adapterIntent = new Intent(context, HomeScreenWidgetService.class);
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            adapterIntent.putExtra("WidgetType", getClass().getSimpleName());
            // The service reads the type back from this URI, which also keeps the widgets apart.
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getResourceID());
            remoteViews.setRemoteAdapter(R.id.stackView, adapterIntent);
            setClickIntent(context, appWidgetId, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.stackView);
    }
}
