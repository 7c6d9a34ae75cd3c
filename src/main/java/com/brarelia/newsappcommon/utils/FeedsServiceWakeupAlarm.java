/*
 * Schedules repeating wakeups of FeedsService with the refresh-all action, based on the
 * feedUpdateInterval preference in seconds. start uses that interval and also starts the service
 * at once if it is not running. stop keeps the alarm but stretches it to three times the interval.
 */
package com.brarelia.newsappcommon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.FeedsService;

public class FeedsServiceWakeupAlarm {

	private Intent intent;
	private Context context;
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	private SharedPreferences prefs =  (new ApplicationConfiguration()).getAppPrefs();

	public FeedsServiceWakeupAlarm(Context context) {
		this.context = context;
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, FeedsService.class);
		intent.setAction("ACTION_REFRESH_ALL_DATA");
	}
	
	/**
	 * With the default of 300 seconds, the alarm repeats every 300000 ms and first fires that long
	 * from now.
	 */
	public void start() {
		runFeedServiceAlarm(prefs.getLong("feedUpdateInterval", 300) * 1000);
		if (FeedsService.isRunning() == false) {
			FeedsService.notifyManualRefresh();
			context.startService(intent);
		}
	}

	/**
	 * The default of 300 s gives 900000 ms between background refreshes.
	 */
	public void stop() {
		runFeedServiceAlarm((prefs.getLong("feedUpdateInterval", 300) * 1000)*3);
	}

	private void runFeedServiceAlarm(long interval) {
		// The same context, request code 0 and an equal intent yield a matching PendingIntent, so
		// cancel removes an alarm set by any earlier instance before the new one is set. RTC
		// alarms do not wake the device.
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
        long firstTrigger = System.currentTimeMillis() + interval;
		alarmManager.setInexactRepeating(AlarmManager.RTC, firstTrigger, interval , pendingIntent);
	}	
}
