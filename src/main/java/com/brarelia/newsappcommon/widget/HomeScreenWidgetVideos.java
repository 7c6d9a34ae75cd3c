/*
 * Videos variant of HomeScreenWidget, using the same layout as the cover widget and a click
 * template that opens SplashActivity with the widget id.
 */
package com.brarelia.newsappcommon.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SplashActivity;

public class HomeScreenWidgetVideos extends HomeScreenWidget {

    @Override
    int getResourceID() {
        return R.layout.app_widget_1;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void setClickIntent(final Context context, final int appWidgetId, final RemoteViews remoteViews) {

        Intent viewIntent = new Intent(context, SplashActivity.class);
        viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data URI makes each widget's intent distinct, because extras alone do not separate
        // PendingIntents with request code 0.
        viewIntent.setData(Uri.parse(viewIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
        remoteViews.setPendingIntentTemplate(R.id.stackView, viewPendingIntent);
    }
}
