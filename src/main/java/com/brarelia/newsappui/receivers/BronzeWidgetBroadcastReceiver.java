/*
 * Receives a widget broadcast, takes the widget's data string extra and starts the main activity
 * with it under the "id" key.
 */
package com.brarelia.newsappui.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.utils.ActivityStarter;

public class BronzeWidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Handle extras from widget, Logging
        String params = "";
        // If reading the extra throws, the exception is logged and the activity still starts with
        // params at its initial value; an absent extra yields null.
        try {
            params = intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA");
        } catch (Exception e) {
            NBCLog.w("DEBUG", "", e);
        }
        
        // Starts main activity
        Bundle bundle = new Bundle();
        bundle.putString("id", params);
        ActivityStarter.startMainActivity(context, bundle);
    }
}
