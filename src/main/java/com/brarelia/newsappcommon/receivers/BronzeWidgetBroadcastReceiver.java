package com.brarelia.newsappcommon.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarelia.newsappcommon.utils.ActivityStarter;

/**
 * Opens the main activity on the story the hero widget's entry carries as its data (the id).
 */
public class BronzeWidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("id", intent.getStringExtra("com.amazon.device.home.extra.HERO_WIDGET_DATA"));
        ActivityStarter.startMainActivity(context, bundle, true);
    }
}
