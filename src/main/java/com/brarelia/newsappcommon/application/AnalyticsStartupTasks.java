/*
 * Starts Urban Airship push and keeps the app's notification preferences in step with it.
 * setupPush() replaces the default Airship keys with values from protected preferences and takes
 * off. It then rebuilds the registered tag set from the stored notificationTags JSON. It decides
 * whether push is on from the app preferences, or from the default preferences on first use, and
 * seeds the quiet-time flag and interval. All of these writes go through one editor that is saved
 * at the end. resetPush() lands Airship and runs setupPush() again on a new thread.
 */
package com.brarelia.newsappcommon.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappui.receivers.PushReceiver;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsStartupTasks {

	private final Application context;
	public AnalyticsStartupTasks(Application applicationContext) {
		this.context = applicationContext;
	}

	/**
	 * Fallback for every credential key that is missing from the protected preferences.
	 */
	private static final String FIRST_RUN_CREDENTIALS = "z";

	// Set up push notifications
	@SuppressLint("NewApi")
	public boolean setupPush() {
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(context);
		SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences sharedPrefs = new ApplicationConfiguration().getAppPrefs();
		SharedPreferences mPrefs = new ApplicationConfiguration().getAppPrefsProtected();

		// Override the default AirshipConfigOptions with values from the protected preferences
		options.productionAppKey = mPrefs.getString("kUrbanAirshipKey", FIRST_RUN_CREDENTIALS);
		options.productionAppSecret = mPrefs.getString("kUrbanAirshipSecret", FIRST_RUN_CREDENTIALS);
		options.developmentAppKey = mPrefs.getString("kUrbanAirshipKeyDev", FIRST_RUN_CREDENTIALS);
		options.developmentAppSecret = mPrefs.getString("kUrbanAirshipSecretDev", FIRST_RUN_CREDENTIALS);
		options.gcmSender = mPrefs.getString("kUrbanAirshipGCM sender id", FIRST_RUN_CREDENTIALS);

		// Forces GCM transport, whatever the loaded default options say.
		options.transport = AirshipConfigOptions.TransportType.GCM.name();

		options.inProduction = true;

		// Take Off
		UAirship.takeOff(context, options);

		// One editor collects every change below; nothing is written until apply/commit at the end
		// of the second try, so an exception there loses all pending edits.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		String preAirshipTags = sharedPrefs.getString("notificationTags", null);
		Set<String> ourUARegisterTags = new HashSet<String>();
		// Process existing tags: store a tag preference for each enabled tag and set UA registered tags.
		try {
			// An absent value or one that is not a JSON array makes this throw; the empty catch
			// then skips tag setup and leaves the Airship tags unchanged.
			JSONArray tagsJson = new JSONArray(preAirshipTags);
			for (int index = 0; index < tagsJson.length(); index++) {
				// Each array entry is itself a JSON string that is parsed into an object carrying
				// a "tag" field.
				JSONObject tagsObj = new JSONObject(tagsJson.optString(index));
				String tagTagBase = tagsObj.optString("tag");
				// Tags default to enabled. For entries "a" and "b" where only b's preference is
				// stored as false, a's preference is written true and the registered set becomes
				// {"a"}.
				if(sharedPrefs.getBoolean(DataHelpers.tagToTagPreference(context, tagTagBase), true)){
					editor.putBoolean(DataHelpers.tagToTagPreference(context, tagTagBase), true);
					ourUARegisterTags.add(tagTagBase);
				}
			}
			// Replaces Airship's tags only when the whole array parsed without error.
			PushManager.shared().setTags(ourUARegisterTags);
		} catch (Exception ex) {
		}

		try {
			setPushManagerReceiver();
			// Init also push defaults
			String settingsNotifications = context.getResources().getString(R.string.pref_key_notifications);
			// When we don't have our value but default has it, we want to apply 
			// the default and access previously saved value
			if (!sharedPrefs.contains(settingsNotifications) && defaultSharedPrefs.contains(settingsNotifications)) {
				if (defaultSharedPrefs.getBoolean(settingsNotifications, false)) {
					PushManager.enablePush();
					editor.putBoolean(settingsNotifications, true);
				} else {
					PushManager.disablePush(); 
					// Landing after disabling also shuts down the Airship instance that was just
					// started.
					UAirship.land();
					editor.putBoolean(settingsNotifications, false);
				}
			} else {
				if (sharedPrefs.getBoolean(settingsNotifications, true)) {
					PushManager.enablePush();
					editor.putBoolean(settingsNotifications, true);
				} else {
					PushManager.disablePush(); 
					UAirship.land();
					editor.putBoolean(settingsNotifications, false);
				}
			}

			settingsNotifications = context.getResources().getString(R.string.pref_key_quiet_time);
			if (!sharedPrefs.contains(settingsNotifications)) {
				// Copies Airship's quiet-time flag only when the app has no stored value of its
				// own.
				editor.putBoolean(settingsNotifications, PushManager.shared().getPreferences().isQuietTimeEnabled()); 
			}

			// At this point we should have our preferences set (first or not first run)

			settingsNotifications = context.getResources().getString(R.string.pref_key_quiet_time_start);
			String notificationsEndTime = context.getResources().getString(R.string.pref_key_quiet_time_end);		
			// Now let's see if we need to apply coupled preferences to airship properties

			if (!sharedPrefs.contains(settingsNotifications)) {
				// Index 0 is the start and index 1 the end; both are copied only when the start
				// key is missing and Airship returns an interval.
				Date[] arrayOfNotificationsTime = PushManager.shared().getPreferences().getQuietTimeInterval();
				if (arrayOfNotificationsTime != null) {
					editor.putLong(settingsNotifications, arrayOfNotificationsTime[0].getTime()); 
					editor.putLong(notificationsEndTime, arrayOfNotificationsTime[1].getTime());
				}

			}

			// Reads the saved value, not pending edits, so a flag that was only just put above
			// counts as false in this run.
			if (!sharedPrefs.getBoolean(context.getResources().getString(R.string.pref_key_quiet_time), false)) {
				Calendar s = Calendar.getInstance();
				s.set(Calendar.MINUTE, 0);
				s.set(Calendar.SECOND, 0);
				s.set(Calendar.MILLISECOND, 0);
				// Builds today's 22:00 and 07:00; the end falls earlier on the same date than the
				// start, and both are stored and sent to Airship.
				s.set(Calendar.HOUR_OF_DAY, 22);
				Date d1 = s.getTime();
				s.set(Calendar.HOUR_OF_DAY, 7);
				Date d2 = s.getTime();

				editor.putLong(settingsNotifications, d1.getTime()); 
				editor.putLong(notificationsEndTime, d2.getTime());
				// Airship preferences
				PushManager.shared().getPreferences().setQuietTimeInterval(d1, d2);
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				// apply() writes asynchronously and exists only from Gingerbread on; older devices
				// use the blocking commit().
				editor.apply();
			} else {
				editor.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		String apid = PushManager.shared().getAPID();
		Log.i("COMMON", "APID: " + apid);
		// Always returns true, even when one of the steps above failed.
		return true;
	}

	/**
	 * Returns at once; landing and the full setup run again on a separate thread.
	 */
	public void resetPush() {
		Thread t = new Thread(new Runnable() {
			public void run() {
				UAirship.land();
				setupPush();
			}
		});
		t.start();
	}

	// Set the receiver for push notifications
	protected void setPushManagerReceiver() {
		PushManager.shared().setIntentReceiver(PushReceiver.class);
	}
}
