/*
 * Builds and launches intents for app screens, browsers, sharing, email and system settings,
 * sending every launch through startActivitySafely so a missing handler gives a toast and a
 * nonfatal report instead of a crash. Web links open in a Custom Tab when the scheme is http or
 * https, after a referrer parameter is added and a loading message is posted on the event bus.
 * Sharing can attach a broadcast PendingIntent so the nested ShareBroadcast learns which app the
 * user picked and reports it with the analytics action and map.
 */
package com.cylara.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.auth.MvpdPickerActivity
import com.cylara.auth.NativeLoginActivity
import com.cylara.config.AppValues
import com.cylara.injection.AppModule
import com.cylara.web.customtabs.CustomTabActivityHelper
import com.cylara.web.customtabs.CustomTabActivityHelper.CustomTabFallback
import com.urbanairship.UAirship

//System activities starter
object ActivityStarter {

	const val EXTRA_FALLBACK_URL = "fallback"
	const val EXTRA_ID = "id"
	const val EXTRA_IS_EXTERNAL = "external"
	const val INTERNAL_INTENT = "internal_intent"
	const val OPEN_PUSH_NOTIFICATION = "push_notification_open"
	const val EXTRA_DEBUG_SKIP_ONBOARDING = "debugskiponboarding"
	/**
	 * Private keys shared only between showSystemShareDialog and ShareBroadcast.
	 */
	private const val ADOBE_MAP = "ADOBE_MAP"
	private const val SHARE_ACTION = "SHARE_ACTION"
	private const val TEXT_PLAIN = "text/plain"

	/**
	 * Explicit intent for the given activity class; a null bundle simply adds no extras.
	 */
	fun getNewActivityIntent(context: Context, className: Class<out Activity>, extras: Bundle?): Intent {
		val i = Intent()
		i.setClass(context, className)
		if (extras != null) {
			i.putExtras(extras)
		}
		return i
	}

	fun startMainActivity(context: Context, extras: Bundle?) {
		startActivitySafely(context, getMainActivityIntent(context, extras))
	}

	fun getMainActivityIntent(context: Context, extras: Bundle? = null): Intent {
		val i = Intent()
		// The action is the package name followed by a string resource suffix, so only an activity
		// declaring that combined action will receive it.
		i.action = context.packageName + context.resources.getString(R.string.activity_intent_suffix)
		// CLEAR_TOP brings an existing main instance forward and drops activities above it;
		// NEW_TASK lets a non-activity context start it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
		if (extras != null) {
			i.putExtras(extras)
		}
		return i
	}

	fun startShareAppEmailIntent(context: Context) {
		val subject = AppValues.fullappname
		// The body template is filled with the analytics app name and the store link from the
		// loaded app config.
		val emailShareAppBody = context.getString(R.string.email_friend_body, AppValues.analyticsAppName, AppModule.modelStore.appConfig.appstoreUrl)
		val emailIntent = Intent(Intent.ACTION_SEND)
		emailIntent.type = TEXT_PLAIN
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailShareAppBody)
		// Wrapping in a chooser makes the system ask for a target every time instead of using a
		// default app.
		startActivitySafely(context, Intent.createChooser(emailIntent, "Share"))
	}

	fun setupOpenSourceLicence(context: Context) {
		startActivitySafely(context, Intent(context, OssLicensesMenuActivity::class.java))
	}

	/**
	 * The default fallback hands the link to startExternalBrowser.
	 */
	fun startBrowser(context: Context, originalUri: Uri, trackExitLink: Boolean = false,
					 fallback: CustomTabFallback = object : CustomTabFallback {
						 override fun openUri(context: Context, uri: Uri) {
							 startExternalBrowser(context, uri)
						 }
					 }) {
		// Only http and https go to a Custom Tab; other schemes, such as mailto: or the app's own
		// deep link scheme, take the external route unchanged.
		if ("http" == originalUri.scheme || "https" == originalUri.scheme) {
			// The referrer goes on the copy that is opened, while exit-link tracking below uses
			// the untouched original.
			val uri = UriHelper.addAppReferrerParameter(originalUri)
			val customTabsIntent = CustomTabsIntent.Builder()
				.setToolbarColor(ContextCompat.getColor(context, R.color.actionbar_bg))
				.setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.menu_tint))
				.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
				.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.setShowTitle(true).build()
			// Tells event-bus listeners a URL is being loaded before the tab is opened.
			AppModule.eventBus.post(MainActivity.PopupLoadingUrlMessage(uri.toString(), true))
			CustomTabActivityHelper.openCustomTab(context, customTabsIntent, uri, fallback)
		} else {
			startExternalBrowser(context, originalUri)
		}

		// Tracking runs for both branches, after the launch attempt.
		if (trackExitLink) {
			AppModule.eventTracker.trackExitLink(originalUri)
		}
	}

	fun startExternalBrowser(context: Context, originalUri: Uri) {
		val uri = UriHelper.addAppReferrerParameter(originalUri)
		AppModule.eventBus.post(MainActivity.PopupLoadingUrlMessage(uri.toString(), true))
		val internalBrowserIntent = Intent()
		internalBrowserIntent.action = Intent.ACTION_VIEW
		internalBrowserIntent.data = uri
		// NO_HISTORY keeps the viewer out of the back stack once left, and NEW_DOCUMENT opens it
		// as a separate recents entry.
		internalBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
		// Links using the app's own deep link scheme are marked with INTERNAL_INTENT.
		if (uri.toString().startsWith(context.resources.getString(R.string.deep_link_scheme))) {
			internalBrowserIntent.putExtra(INTERNAL_INTENT, true)
		}
		startActivitySafely(context, internalBrowserIntent)
	}

	fun launchMvpdActivity(context: Context) {
		val intent = Intent(context, MvpdPickerActivity::class.java)
		// Assigning flags replaces any existing ones; NEW_TASK allows launching from a
		// non-activity context.
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		startActivitySafely(context, intent)
	}

	fun launchLoginActivity(context: Context, url: String) {
		val intent = Intent(context, NativeLoginActivity::class.java)
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		// The login screen receives the URL under the plain "url" key.
		intent.putExtra("url", url)
		startActivitySafely(context, intent)
	}

	fun showSystemShareDialog(context: Context,
							  subject: String?,
							  body: String?,
							  analyticsAction: AnalyticsAction?,
							  adobeMap: Map<String, Any?>?) {
		val sendIntent = Intent().apply {
			action = Intent.ACTION_SEND
			putExtra(Intent.EXTRA_TEXT, body)
			putExtra(Intent.EXTRA_SUBJECT, subject)
			type = TEXT_PLAIN
		}
		//Broadcast that reports the chosen share target for analytics
		val broadcastIntent = analyticsAction?.let {
			// Built only when an analytics action is given; the map is copied into a HashMap so it
			// can be stored as a Serializable extra.
			Intent(context, ShareBroadcast::class.java).apply {
				putExtra(SHARE_ACTION, it.name)
				adobeMap?.let { map -> putExtra(ADOBE_MAP, HashMap(map)) }
			}
		}

		val systemShareIntent = if (broadcastIntent == null) {
			Intent.createChooser(sendIntent, "Share")
		} else {
			// Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse one PendingIntent
			// whose extras are replaced by the latest call; it is mutable so that the chooser can
			// fill in EXTRA_CHOSEN_COMPONENT.
			val pendingIntent = PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
			// With this IntentSender overload the system fires the broadcast, carrying
			// EXTRA_CHOSEN_COMPONENT, once the user picks a target.
			Intent.createChooser(sendIntent, "Share", pendingIntent.intentSender)
		}.apply {
			// NO_USER_ACTION suppresses the onUserLeaveHint callback for the launching activity.
			flags = Intent.FLAG_ACTIVITY_NEW_TASK or
					Intent.FLAG_ACTIVITY_NO_USER_ACTION
		}
		startActivitySafely(context, systemShareIntent)
	}

	/**
	 * Only ActivityNotFoundException is caught; it shows the no-app toast and a nonfatal report,
	 * while any other exception from startActivity still propagates.
	 */
	fun startActivitySafely(context: Context, intent: Intent) {
		try {
			context.startActivity(intent)
		} catch (e: ActivityNotFoundException) {
			Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show()
			AppModule.crashManager.reportNonfatal(e, "ActivityStarter:startActivitySafely")
		}
	}

	fun startFeedbackEmailIntent(context: Context, email: String?) {
		// Null, empty or invalid addresses only show a toast and send nothing.
		if (email.isNullOrEmpty() || !EmailTextValidator.validate(email)) {
			Toast.makeText(context, "Feedback unavailable", Toast.LENGTH_SHORT).show()
		} else {
			val appVersion = DeviceInfoUtils.versionName
			val subject = "Feedback for ${AppValues.fullappname} ${appVersion}"
			// Blank lines leave room for typing above a divider, after which version, build, user
			// and device details are appended.
			val message = "Type your feedback here:" +
					"\n\r\n\r\n\r\n\r" +
					"-------------------------\n\r" +
					"App Version: $appVersion\n\r" +
					"Build info: ${DeviceInfoUtils.versionCode}\n\r" +
					"User ID: ${AppModule.userIdUtils.userId}\n\r" +
					"OS Version: ${DeviceInfoUtils.osVersion}\n\r" +
					"Device model: ${DeviceInfoUtils.deviceName}\n\r" +
					"User Agent: ${DeviceInfoUtils.userAgent}"
			val emailIntent = Intent(Intent.ACTION_SENDTO)
			emailIntent.type = TEXT_PLAIN
			// ACTION_SENDTO with a bare mailto: URI targets email apps, and EXTRA_EMAIL takes an
			// array of recipients.
			emailIntent.data = Uri.parse("mailto:")
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
			emailIntent.putExtra(Intent.EXTRA_TEXT, message)
			emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
			startActivitySafely(context, Intent.createChooser(emailIntent, "Send email"))
		}
	}

	fun showSystemAppNotificationSettings(context: Context) {
		val intent = Intent()
		// From Android 13 the app notification settings page opens for this package, with the
		// Airship channel id as EXTRA_CHANNEL_ID; older versions open the general app details page
		// for the package: URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
			intent.putExtra(Settings.EXTRA_CHANNEL_ID, UAirship.shared().channel.id)
		} else {
			intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
			intent.data = Uri.parse("package:${context.packageName}")
			intent.putExtra("app_package", context.packageName)
			intent.putExtra("app_uid", context.applicationInfo.uid)
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.CATEGORY_DEFAULT)
		ActivityStarter.startActivitySafely(context, intent)
	}

	/**
	 * Always adds FLAG_IMMUTABLE, as Android 12 and later require a mutability flag; for example
	 * FLAG_UPDATE_CURRENT becomes FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE.
	 */
	fun getCompatPendingIntentFlags(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE

	/**
	 * Receives the chooser callback and reports a share only when both the chosen component and
	 * the SHARE_ACTION extra are present.
	 */
	class ShareBroadcast : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			intent.extras?.let {
				val chosenComponent = it.get(Intent.EXTRA_CHOSEN_COMPONENT)
				if (chosenComponent is ComponentName && it[SHARE_ACTION] != null) {
					val pm = context.packageManager
					// Failures such as an unknown action name in valueOf or a package the manager
					// cannot find are printed and dropped.
					try {
						val shareActionName = intent.getStringExtra(SHARE_ACTION)
						// The chosen package is turned into its user-visible app label for the
						// report.
						shareActionName?.let { name ->
							AppModule.eventTracker.trackShareAction(
								AnalyticsAction.valueOf(name),
								pm.getApplicationLabel(pm.getApplicationInfo(chosenComponent.packageName, PackageManager.GET_META_DATA)).toString(),
								intent.getSerializableExtra(ADOBE_MAP) as HashMap<String, String>)
						}
					} catch (e: Exception) {
						e.printStackTrace()
					}
				}
			}
		}
	}
}
