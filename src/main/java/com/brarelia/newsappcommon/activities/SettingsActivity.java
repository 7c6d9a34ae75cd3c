/*
 * Builds the app info screen from R.xml.preferences, stored in the "AppConfig" shared preferences.
 * Each entry opens a browser, email or in-app web intent, and notification and quiet-time choices
 * are mirrored into the Urban Airship push service. onCreate finds the preferences first, and then
 * setupClicks attaches intents and listeners. onResume registers a shared-preference listener that
 * onPause removes, so changes are pushed to the service only while the screen is in front. Title,
 * privacy and terms taps share two counters: seven or more title taps followed by a privacy tap
 * arm the next terms tap to flip the global test-ad flag and refetch the ad manifest and app
 * configuration.
 */
package com.brarelia.newsappcommon.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.preferences.TimePreference;
import com.brarelia.newsappcommon.utils.ActivityStarter;
import com.brarelia.newsappcommon.utils.BaseActivityHelper;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity {
	/**
	 * Title taps needed before a privacy tap can arm the test-ad toggle.
	 */
	private static final int TITLE_CLICKS_MAX = 7;

	private static final String PRIVACY_URL = "privacyURL";
	private static final String TERMS_OF_SERVICE_URL = "termsOfServiceURL";
	private static final String ABOUT_APP_URL = "aboutAppURL";

	/**
	 * Set by the privacy listener once the title count is reached, and cleared by the terms
	 * listener after it toggles the flag.
	 */
	private boolean privacyClicked = false;
	private int titleClicks = 0;

	/**
	 * Default returned for each push credential that the protected preferences lack.
	 */
	private static final String FIRST_RUN_CREDENTIALS = "z";

	protected BaseActivityHelper baseActivityHelper;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	private Preference title;
	private Preference rateApp;
	private Preference shareApp;
	private Preference sendFeedback;
	private Preference privacy;
	private Preference termsOfService;
	private Preference notifications;
	private PreferenceCategory notificationsCategory;
	private Preference quietTime;
	private PreferenceScreen quietTimeScreen;
	private TimePreference quietTimeStart;
	private TimePreference quietTimeEnd;
	private Preference about;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		baseActivityHelper = new BaseActivityHelper(this);
		baseActivityHelper.onCreate();

		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// this file, which setupNotificationInit later opens by the same name.
		getPreferenceManager().setSharedPreferencesName("AppConfig");

		addPreferencesFromResource(R.xml.preferences);

		// The ActionBar exists only from Honeycomb on, so older devices get the window title
		// instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar ab = getActionBar();
			if (ab != null) {
				ab.setTitle(R.string.app_info);
				ab.setIcon(R.drawable.logo_all);
			}
		} else {
			setTitle(R.string.app_info);
		}
		// Order matters: setupClicks dereferences the fields that findPreferences fills.
		findPreferences();
		setupClicks();

		EventTracker.trackEventMenuOpenSettings();
	}

	@Override
	protected void onStart() {
		super.onStart();
		baseActivityHelper.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		baseActivityHelper.onResume();
		// A fresh listener is registered on each resume and unregistered in onPause, so the two
		// calls must stay paired.
		setPreferenceChangedListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
		baseActivityHelper.onPause();
		removePreferenceChangedListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		baseActivityHelper.onStop();
	}

	/**
	 * Looks up each preference by its key string. A key absent from the XML leaves its field null,
	 * which the title and link setup methods check before use.
	 */
	private void findPreferences() {
		rateApp = findPreference(getResources().getString(R.string.pref_key_rate_app));
		shareApp = findPreference(getResources().getString(R.string.pref_key_share_app));
		sendFeedback = findPreference(getResources().getString(R.string.pref_key_send_feedback));
		privacy = findPreference(getResources().getString(R.string.pref_key_privacy));
		termsOfService = findPreference(getResources().getString(R.string.pref_key_terms_of_service));
		title = findPreference(getResources().getString(R.string.pref_key_title));
		notifications = findPreference(getResources().getString(R.string.pref_key_notifications));
		notificationsCategory = (PreferenceCategory) findPreference(getResources().getString(
				R.string.pref_key_notifications_category));
		quietTime = findPreference(getResources().getString(R.string.pref_key_quiet_time));
		quietTimeScreen = (PreferenceScreen) findPreference(getResources().getString(
				R.string.pref_key_quiet_time_screen));
		quietTimeStart = (TimePreference) findPreference(getResources()
				.getString(R.string.pref_key_quiet_time_start));
		quietTimeEnd = (TimePreference) findPreference(getResources()
				.getString(R.string.pref_key_quiet_time_end));
		about = findPreference(getResources().getString(R.string.pref_key_about));
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick (PreferenceScreen preferenceScreen, Preference preference)
	{
		// give a nested preference screen's dialog the same background as this activity
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// A nested PreferenceScreen shows its own dialog. newDrawable builds a separate drawable
		// from the shared constant state, so the dialog does not reuse this window's drawable
		// instance.
		if(preference!=null && preference instanceof PreferenceScreen){
			Dialog dialog = ((PreferenceScreen)preference).getDialog();
			if(dialog != null){
				dialog.getWindow().getDecorView().setBackgroundDrawable( this.getWindow().getDecorView().getBackground().getConstantState().newDrawable());
			}
		}
		return false;
	}

	private void setupClicks() {
		setupTitle();
		setupRateClick();
		setupFeedbackClick();
		setupShareAppClick();
		setupPrivacyClick();
		setupTOSClick();
		setupAboutClick();
		setupNotificationInit();
	}

	private void setupTitle() {
		if (title != null) {
			try {
				PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
				// Two-line summary built from the package info, for example "version 2.1" then
				// "build 45".
				title.setSummary("version " + pInfo.versionName + "\n" + "build " + pInfo.versionCode);

				title.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Counts every tap and is reset only by the terms listener. Returning
						// false leaves default click handling in place.
						titleClicks++;
						return false;
					}
				});

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void setupRateClick() {
		if (rateApp != null) {

			// "googlePlayApp" holds a JSON array of objects with a "url" field, and the loop keeps
			// the url of the last element.
			SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

			Uri uri = null;

			String appUpgrade = prefs.getString("googlePlayApp", null);

			try {
				JSONArray fields = new JSONArray(appUpgrade);
				for (int i = 0; i < fields.length(); i++) {
					JSONObject jsonObj = new JSONObject(fields.optString(i));
					uri = Uri.parse(jsonObj.optString("url"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the intent is still set after a parse failure. A null or
				// malformed value throws before any element is read, leaving uri null and
				// selecting the market URL from the app values.
				if (uri == null) {
					uri = Uri.parse(NBCApplication.getInstance().getAppVals().getAndroidMarketUrl());
				}
				rateApp.setIntent(ActivityStarter.getStartBrowserIntent(uri));
			}

		}
	}

	private void setupFeedbackClick() {
		if (sendFeedback != null) {
			sendFeedback.setIntent(ActivityStarter.getFeedbackEmailIntent(this));
		}
	}

	private void setupShareAppClick() {
		if (shareApp != null) {
			shareApp.setIntent(ActivityStarter.getShareAppEmailIntent(this));
		}
	}

	private void setupTOSClick() {
		if (termsOfService != null) {
			// Uses the URL stored under termsOfServiceURL when present, otherwise the built-in
			// terms link.
			termsOfService.setIntent(ActivityStarter.getStoryWebIntent(this, Uri.parse(new ApplicationConfiguration()
					.getAppPrefs().getString(TERMS_OF_SERVICE_URL,
							NBCApplication.getInstance().getAppVals().getTermsOfServiceLink()))));
			termsOfService.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Acts only when a prior privacy tap armed it. Ordinary taps fall through to
					// false, so the attached intent opens the page as usual.
					if (privacyClicked) {

						if (GlobalVals.useTestAds) {
							GlobalVals.useTestAds = false;
							Toast toast = Toast.makeText(SettingsActivity.this,
									"Test ad manifest disabled. Ads are back to normal", Toast.LENGTH_LONG);
							toast.show();
						}
						else {
							GlobalVals.useTestAds = true;
							Toast toast = Toast.makeText(SettingsActivity.this,
									"Ads are now using test ad manifest. Good on you!", Toast.LENGTH_LONG);
							toast.show();
						}
						// Refetches the ad manifest so the flipped flag takes effect, and reloads
						// the app configuration in the background.
						AdController.getInstance().getMoceanAdManifest();
						getAppConfig();
						// Both counters reset, so the whole tap sequence must be repeated to
						// toggle again.
						titleClicks = 0;
						privacyClicked = false;
					}
					return false;
				}
			});
		}
	}

	/**
	 * retrieveAppConfig runs off the UI thread on an AsyncTask, and any exception thrown by
	 * execute is only printed.
	 */
	private void getAppConfig() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new ApplicationConfiguration().retrieveAppConfig();
				return null;
			}
		};

		try {
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupPrivacyClick() {
		if (privacy != null) {
			privacy.setIntent(ActivityStarter.getStoryWebIntent(this, Uri.parse(new ApplicationConfiguration()
					.getAppPrefs().getString(PRIVACY_URL,
							NBCApplication.getInstance().getAppVals().getPrivacyLink()))));
			privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// For example, after seven title taps a privacy tap arms the toggle. After six
					// taps it only opens the privacy page.
					if (titleClicks >= TITLE_CLICKS_MAX) {
						privacyClicked = true;
					}
					return false;
				}
			});
		}
	}

	private void setupAboutClick() {
		if (about != null) {
			about.setIntent(ActivityStarter.getStoryWebIntent(this, Uri.parse(new ApplicationConfiguration()
					.getAppPrefs().getString(ABOUT_APP_URL,
							NBCApplication.getInstance().getAppVals().getAboutLink()))));
		}
	}

	private void setupNotificationInit() {
		// Opens the same "AppConfig" file that the preference manager was pointed at in onCreate.
		SharedPreferences appPrefs = getSharedPreferences(getPreferenceManager().getSharedPreferencesName(),
				Context.MODE_PRIVATE);

		// A missing value defaults to true, so notifications and quiet time show as enabled until
		// the user turns them off.
		if (appPrefs.getBoolean(notifications.getKey(), true)) {
			notifications.setSummary(getResources().getString(R.string.enabled));
			setNotificationSubSettingsEnabled(true);
		}
		else {
			notifications.setSummary(getResources().getString(R.string.disabled));
			setNotificationSubSettingsEnabled(false);
		}

		if (appPrefs.getBoolean(quietTime.getKey(), true)) {
			quietTime.setSummary(getResources().getString(R.string.enabled));
			setQuietTimeSubSettingsEnabled(true);
		}
		else {
			quietTime.setSummary(getResources().getString(R.string.disabled));
			setQuietTimeSubSettingsEnabled(false);
		}
	}

	/**
	 * The field keeps the listener reachable, since SharedPreferences holds registered listeners
	 * only weakly. It also lets onPause unregister the same instance.
	 */
	private void setPreferenceChangedListener() {
		preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				String notificationKey = notifications.getKey();
				String quietTimeKey = quietTime.getKey();
				String quietTimeStartKey = quietTimeStart.getKey();
				String quietTimeEndKey = quietTimeEnd.getKey();

				// Master notification switch. When it is turned on, startPush configures and takes
				// off Airship before push is enabled. When it is turned off, push is disabled
				// before Airship lands.
				if (key.equals(notificationKey)) {
					if (sharedPreferences.getBoolean(key, false)) {
						notifications.setSummary(getResources().getString(R.string.enabled));
						startPush();
						PushManager.enablePush();
						setNotificationSubSettingsEnabled(true);
					}
					else {
						notifications.setSummary(getResources().getString(R.string.disabled));
						PushManager.disablePush();
						UAirship.land();
						setNotificationSubSettingsEnabled(false);
					}
				}
				// Check for a subsetting
				else if (key.contains(notificationKey) && key.length() > notificationKey.length()) {
					Set<String> tagSet = PushManager.shared().getTags();

					// A missing value defaults to true, so the tag is added.
					if (sharedPreferences.getBoolean(key, true)) {
						tagSet.add(DataHelpers.tagPreferenceToTag(SettingsActivity.this, key));
					}
					else {
						// Iterates over a copy because removing from tagSet while iterating it
						// would throw ConcurrentModificationException. Matching ignores case, so
						// any casing of the mapped tag is removed.
						Set<String> temp = new HashSet<String>();
						temp.addAll(tagSet);

						for (String tag : temp) {
							if (tag.equalsIgnoreCase(DataHelpers.tagPreferenceToTag(SettingsActivity.this, key))) {
								tagSet.remove(tag);
							}
						}
					}
					PushManager.shared().setTags(tagSet);
				}
				else if (key.equals(quietTimeStartKey)) {
					// With no stored interval both ends start at the current time, so only the
					// edited end changes before the pair is written back together.
					Date[] quietTimes = PushManager.shared().getPreferences().getQuietTimeInterval();

					if (quietTimes == null)
						quietTimes = new Date[] { new Date(System.currentTimeMillis()),
								new Date(System.currentTimeMillis()) };

					quietTimes[0] = quietTimeStart.getTime();

					PushManager.shared().getPreferences().setQuietTimeInterval(quietTimes[0], quietTimes[1]);
				}
				else if (key.equals(quietTimeEndKey)) {
					Date[] quietTimes = PushManager.shared().getPreferences().getQuietTimeInterval();

					if (quietTimes == null)
						quietTimes = new Date[] { new Date(System.currentTimeMillis()),
								new Date(System.currentTimeMillis()) };

					quietTimes[1] = quietTimeEnd.getTime();

					PushManager.shared().getPreferences().setQuietTimeInterval(quietTimes[0], quietTimes[1]);
				}
				else if (key.equals(quietTimeKey)) {
					// Relayout so the changed enabled state of the sub-settings is redrawn.
					getListView().requestLayout();

					if (sharedPreferences.getBoolean(key, false)) {
						PushManager.shared().getPreferences().setQuietTimeEnabled(true);
						quietTime.setSummary(getResources().getString(R.string.enabled));
						setQuietTimeSubSettingsEnabled(true);
					}
					else {
						PushManager.shared().getPreferences().setQuietTimeEnabled(false);
						quietTime.setSummary(getResources().getString(R.string.disabled));
						setQuietTimeSubSettingsEnabled(false);
					}
				}
			}
		};

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
	}

	/**
	 * Builds Airship options from the bundled defaults, then overrides keys, secrets and the GCM
	 * sender id with values from the protected preferences. inProduction set to true selects the
	 * production key pair before takeOff.
	 */
	private void startPush() {
		Application context = NBCApplication.getInstance();

		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(context);

		SharedPreferences prefsProtected = new ApplicationConfiguration().getAppPrefsProtected();

		options.productionAppKey = prefsProtected.getString("kUrbanAirshipKey", FIRST_RUN_CREDENTIALS);
		options.productionAppSecret = prefsProtected.getString("kUrbanAirshipSecret", FIRST_RUN_CREDENTIALS);
		options.developmentAppKey = prefsProtected.getString("kUrbanAirshipKeyDev", FIRST_RUN_CREDENTIALS);
		options.developmentAppSecret = prefsProtected.getString("kUrbanAirshipSecretDev", FIRST_RUN_CREDENTIALS);
		options.gcmSender = prefsProtected.getString("kUrbanAirshipGCM sender id", FIRST_RUN_CREDENTIALS);
		options.transport = AirshipConfigOptions.TransportType.GCM.name();
		options.inProduction = true;

		UAirship.takeOff(context, options);
	}

	private void setNotificationSubSettingsEnabled(boolean enabled) {
		// Starts at index 1, so the category's first child keeps its enabled state whatever the
		// flag.
		for (int i = 1; i < notificationsCategory.getPreferenceCount(); i++) {
			Preference p = notificationsCategory.getPreference(i);
			p.setEnabled(enabled);
		}
	}

	private void setQuietTimeSubSettingsEnabled(boolean enabled) {
		// Same rule as the notification category: the first child of the quiet-time screen is
		// skipped.
		for (int i = 1; i < quietTimeScreen.getPreferenceCount(); i++) {
			Preference p = quietTimeScreen.getPreference(i);
			p.setEnabled(enabled);
		}
	}

	private void removePreferenceChangedListener() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
	}
}
