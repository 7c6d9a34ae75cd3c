/*
 * Schedules an inexact, repeating RTC alarm that starts the feeds service at the configured update
 * interval. start() schedules at that interval and also starts the service at once. stop() does
 * not cancel; it reschedules at three times the interval. Both go through one PendingIntent built
 * from the same intent, so each call replaces the earlier schedule.
 */
package com.brarelia.newsappcommon.model.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.utils.ApplicationVals;

/**
 * Utility class to wakeup FeedsService with an Alarm
 */
public class FeedsServiceWakeupAlarm {

  private final Application application;
  private final ApplicationConfiguration appConfig;
  private AlarmManager alarmManager;
  private Intent intent;

  public FeedsServiceWakeupAlarm(Application application,
      ApplicationConfiguration applicationConfiguration,
      ApplicationVals appVals) {
    this.application = application;
    this.appConfig = applicationConfiguration;
    alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
    intent = new Intent(application, appVals.getFeedsServiceClass());
  }

  /**
   * Start FeedsService updates with the proposed frequency
   */
  public void start() {
    // Converts seconds to milliseconds; a 60-second interval gives a 60000 ms first delay and
    // repeat.
    runFeedServiceAlarm(appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 1000);
    application.startService(intent);
  }

  /**
   * Stop Feeds Service updates by stretching out wait times
   */
  public void stop() {
    runFeedServiceAlarm(appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 3000);
  }

  private void runFeedServiceAlarm(long actionInterval) {
    PendingIntent pintent = PendingIntent.getService(application, 0, intent, 0);
    // Cancelling first clears any earlier schedule for this intent before the new one is set.
    alarmManager.cancel(pintent);
    // Use INEXACT repeats
    alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + actionInterval, actionInterval, pintent);
  }
}
