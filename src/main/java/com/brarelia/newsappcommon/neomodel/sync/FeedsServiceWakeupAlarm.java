/*
 * Keeps the feeds service running on a repeating wall-clock alarm, at a period taken from the app
 * configuration. start() sets the alarm at the configured interval and also starts the service at
 * once. stop() does not cancel: it replaces the alarm with one at three times the interval. Both
 * go through runFeedServiceAlarm, which swaps any earlier alarm for this service intent.
 */
package com.brarelia.newsappcommon.neomodel.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.injection.D;

public class FeedsServiceWakeupAlarm {

    private final Application application = D.I().getApplication();
    private final ApplicationConfiguration appConfig = D.I().getAppConfig();
    private AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    private Intent intent = new Intent(application, D.I().getAppVals().getFeedsServiceClass());

    public void start() {
        // The configured seconds become milliseconds: 300 s gives 300000 ms, so the first wakeup
        // is five minutes from now and then about every five minutes.
        long frequencyOfGettingFeeds =  appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 1000;
        runFeedServiceAlarm(frequencyOfGettingFeeds);
        application.startService(intent);
    }

    public void stop() {
        long frequencyOfGettingFeeds = appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 3000;
        runFeedServiceAlarm(frequencyOfGettingFeeds);
    }

    private void runFeedServiceAlarm(long frequencyOfGettingFeeds) {
        // Cancelling before setting means repeated start()/stop() calls leave one alarm, not
        // several. RTC does not wake a sleeping device.
        PendingIntent pendingIntent =  PendingIntent.getService(application, 0, intent,  0);
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + frequencyOfGettingFeeds, frequencyOfGettingFeeds, pendingIntent);
    }

}
