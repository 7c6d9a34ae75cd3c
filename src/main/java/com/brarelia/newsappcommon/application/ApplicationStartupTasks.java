/*
 * Runs the app's startup steps, which fill static GlobalVals fields and start push and config
 * loading. run() sets layout flags from screen size, builds version-based feed URLs, caches the
 * WebView user agent and sets up push. It then sets the default font and fetches app config on an
 * AsyncTask, so the URLs exist before that fetch starts. runAsync() separately starts a
 * low-priority thread for event tracking and SSL config retrieval. run() creates a WebView and
 * starts an AsyncTask, both of which Android expects on the main thread.
 */
package com.brarelia.newsappcommon.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappcommon.views.NBCTextView;

public class ApplicationStartupTasks {
	private final ApplicationVals appVals;
	private final Application context;
	private final AnalyticsStartupTasks analytics;

	public ApplicationStartupTasks(Application applicationContext, ApplicationVals applicationVals) {
		this.context = applicationContext;
		this.appVals = applicationVals;
		
		this.analytics = new AnalyticsStartupTasks(applicationContext);
	}

	/**
	 * Order matters: version and feed URLs are set before push setup and before the config fetch
	 * begins.
	 */
	public void run() {
		findDeviceType();
		generateFeedsURLS();
		generateUserAgent();

		//init Push notification
		analytics.setupPush();

		setFontType();

		getAppConfig();
	}

	public void runAsync() {
		// Start background stuff
		Thread T = new Thread(new Runnable() {
			public void run() {
				// Background priority keeps this work from competing with UI threads.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				EventTracker.trackEventComscoreStart(context);
				ApplicationConfiguration config = new ApplicationConfiguration();
				config.retrieveAppConfigSSL();
			}
		});

		T.start();
	}

	private void getAppConfig() {
		// Runs retrieveAppConfigValues() and retrieveAppConfig() off the main thread and discards any result.
		AsyncTask<Void, Void, Void> getAppConfig = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				new ApplicationConfiguration().retrieveAppConfigValues();
				new ApplicationConfiguration().retrieveAppConfig();

				return null;
			}
		};
		try {
			getAppConfig.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// fine tune the global values
	private void findDeviceType() {
		// The mask isolates the screen-size bits of screenLayout.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			GlobalVals.isXLargeLayout = true;
		}

		// Any size above NORMAL (LARGE or XLARGE) sets both large flags; these flags are only ever
		// set to true here, apart from the override below.
		if ((screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL) && (screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
			GlobalVals.isLargeLayout = true;
			GlobalVals.isLargeOrHDPILayout = true;
		}

		// The main news app does not use the large layouts on pre-Honeycomb devices.
		if ("brarelia_android".equals(appVals.getAppIdentity())) {
			// For that app identity below API 11, all three flags are cleared even on large
			// screens.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				GlobalVals.isXLargeLayout = false;
				GlobalVals.isLargeLayout = false;
				GlobalVals.isLargeOrHDPILayout = false;
			}
		}
	}

	// set the typeface for TextView's
	private void setFontType() {
		NBCTextView.setDefaultFont(appVals.getFontType());
	}

	// set the userAgent string
	private void generateUserAgent() {
		// Computed once per process; later runs reuse the cached string.
		if (null == GlobalVals.userAgent) {
			WebView temp = new WebView(context);
			WebSettings tempSettings = temp.getSettings();
			GlobalVals.userAgent = tempSettings.getUserAgentString();

			temp.removeAllViews();
			// The temporary WebView exists only to read the default user agent and is destroyed
			// right away.
			temp.destroy();
		}
	}

	// build appropriate feed URL for app
	private void generateFeedsURLS() {

		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			GlobalVals.versionName = info.versionName;
			try {
				// A numeric name below 1 becomes "1.0"; a name that does not parse, such as one
				// with two dots, throws and is kept unchanged.
				if (Double.parseDouble(GlobalVals.versionName) < 1) {
					GlobalVals.versionName = "1.0";
				}
			} catch (Exception E) {
			}
			// If the package lookup fails, versionName and versionCode keep whatever values they
			// held before.
			GlobalVals.versionCode = info.versionCode;
		} catch (Exception E) {

		}

		if ("brarelia_android".equals(appVals.getAppIdentity())) {
			// With base B and version name V, this gives B + V + "/appconfig"; for this identity,
			// versionCode does not appear in these URLs.
			GlobalVals.URL_APP_CONFIG = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + "appconfig";
			if (!D.I().getAppConfig().isDebugMode()) {
				GlobalVals.URL_FEED_TOP_INDEX = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + "feedconfig";
				GlobalVals.URL_WEB_ASSETS = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + "assets";
			} else {
				GlobalVals.URL_FEED_TOP_INDEX = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + "beta_feedconfig";
				GlobalVals.URL_WEB_ASSETS = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + "beta_assets";
			}
		} else {
			// Other identities add the version code C: B + V + "/" + C + "/appconfig".
			GlobalVals.URL_APP_CONFIG = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + GlobalVals.versionCode + "/"
					+ "appconfig";
			// Debug mode switches to the beta_-prefixed feed config and assets paths.
			if (!D.I().getAppConfig().isDebugMode()) {
				GlobalVals.URL_FEED_TOP_INDEX = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + GlobalVals.versionCode
						+ "/" + "feedconfig";
				GlobalVals.URL_WEB_ASSETS = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + GlobalVals.versionCode
						+ "/" + "assets";
			} else {
				GlobalVals.URL_FEED_TOP_INDEX = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + GlobalVals.versionCode
						+ "/" + "beta_feedconfig";
				GlobalVals.URL_WEB_ASSETS = appVals.getUrlSectionFeedsCommon() + GlobalVals.versionName + "/" + GlobalVals.versionCode + "/"
						+ "beta_assets";
			}
		}

		// The SSL config URL always includes both version parts and uses its own base, whatever
		// the app identity.
		GlobalVals.URL_APP_CONFIG_SSL = appVals.getUrlFeedsSsl() + GlobalVals.versionName + "/" + GlobalVals.versionCode + "/"
				+ "appconfigssl";
	}
}
