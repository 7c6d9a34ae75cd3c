package com.brarelia.newsappui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.brarelia.newsappui.R;

public class HomeScreenWidgetCover extends HomeScreenWidget {

    /**
     * Delegated method to supply correct layout resource based on different
     * widget variations
     *
     * @return {@link int} layout resource id
     */
    @Override
    int getResourceID() {
        return R.layout.app_widget_1;
    }

    /**
     * Delegated method to set click intent on RemoteViews
     *
     * @param context         application {@link Context}
     * @param appWidgetId     {@link int}
     * @param remoteViews     {@link RemoteViews} Views to be set to pending intent
     */
    @Override
    void setClickIntent(Context context, int appWidgetId, RemoteViews remoteViews) {
        // The click broadcast comes back to this widget class with an action it handles, not
        // straight to an activity.
        Intent intentOpenMainActivity = new Intent(context, HomeScreenWidgetCover.class);
        intentOpenMainActivity.setAction("com.renravel.msnbc.MAIN_ACTIVITY_ACTION");
        // FLAG_UPDATE_CURRENT with request code 0 makes every widget instance share and refresh
        // one PendingIntent.
        PendingIntent openMainActivity = PendingIntent.getBroadcast(context, 0,
                intentOpenMainActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        // The template is completed per item by the fill-in intent the adapter sets on each row.
        remoteViews.setPendingIntentTemplate(R.id.stackView, openMainActivity);
    }
}
