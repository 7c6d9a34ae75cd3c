/*
 * Keeps the notification and quiet-time preferences of a host PreferenceFragmentCompat in step
 * with the Urban Airship PushManager. findPreferences looks up four preferences, chains their
 * enabled state through dependencies, and copies the push manager's current values into them.
 * onCreate warns with a dialog when the system blocks the app's notifications. onResume installs
 * listeners that push user changes back to the push manager and report analytics, and onPause
 * unregisters the shared-preference listener. findPreferences must run before onResume, because
 * the listeners read the lateinit fields.
 */
package com.cylara.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.cylara.R
import com.cylara.analytics.AnalyticsEventTracker
import com.cylara.injection.AppModule
import com.cylara.preferences.TimePreference
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

import java.text.SimpleDateFormat
import java.util.Locale

class NotificationsSettingsHelper(private val fragment: PreferenceFragmentCompat) {
    /**
     * Set by findPreferences; reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var notifications: SwitchPreference
    private lateinit var quietTime: SwitchPreference
    private lateinit var quietTimeStart: TimePreference
    private lateinit var quietTimeEnd: TimePreference
    /**
     * Kept so onPause can unregister the same instance that onResume registered.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? =
            null

    private val eventTracker: AnalyticsEventTracker = AppModule.eventTracker
    private val pushManager: PushManager = UAirship.shared().pushManager

    fun findPreferences() {
        // The !! makes a missing key fail at once with a NullPointerException.
        notifications = fragment.findPreference<SwitchPreference>(fragment.getString(R.string.pref_key_notifications))!!
        quietTime = fragment.findPreference<SwitchPreference>(fragment.getString(R.string.pref_key_quiet_time))!!
        quietTimeStart = fragment.findPreference<TimePreference>(fragment.getString(R.string.pref_key_quiet_time_start))!!
        quietTimeEnd = fragment.findPreference<TimePreference>(fragment.getString(R.string.pref_key_quiet_time_end))!!

        // disable quiet time until notifications switched on
        quietTime.dependency = notifications.key
        // disable quiet time start/end until quiet time enabled
        quietTimeStart.dependency = quietTime.key
        quietTimeEnd.dependency = quietTime.key

        // Runs last so the dependencies are in place before the checked states are set.
        syncPushManagerPrefs()
    }

    fun onCreate() {
        //check to see if notifications are blocked for any reason, prompts user to verify settings
        val notificationManagerCompat: NotificationManagerCompat = NotificationManagerCompat.from(fragment.requireActivity())
        // The dialog appears only when the system has notifications switched off for this app.
        if(!notificationManagerCompat.areNotificationsEnabled()) {
            val alertDialog = AlertDialog.Builder(fragment.activity)
            alertDialog.setMessage(fragment.resources.getString(R.string.notification_system_settings))
                    .setNegativeButton(fragment.resources.getString(R.string.close),
                            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            // Targets the system details page for this app, identified by a package: URI.
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:" + fragment.context?.packageName)

            val packageManager = fragment.context?.packageManager
            // The Settings button is added only when some activity resolves the intent; otherwise
            // the dialog offers just Close.
            if (packageManager != null && intent.resolveActivity(packageManager) != null) {
                alertDialog.setPositiveButton(fragment.resources.getString(R.string.action_settings), object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        try {
                            fragment.startActivity(intent)
                            eventTracker.trackEventSystemNotifications()
                        } catch (ex: Exception) {
                            AppModule.crashManager.reportNonfatal(ex, "onCreate:appSystemSettingsClick")
                        }
                    }
                })
            }
            alertDialog.create().show()
        }
    }

    fun onResume() {
        setPreferenceChangedListener()
    }

    fun onPause() {
        // preferenceScreen is null before preferences are set, in which case nothing was
        // registered.
        if (fragment.preferenceScreen != null) {
            fragment.preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    private fun syncPushManagerPrefs() {
        notifications.isChecked = pushManager.userNotificationsEnabled
        quietTime.setChecked(pushManager.isQuietTimeEnabled)
        // The stored bounds are updated only when the push manager has a quiet-time interval.
        val interval = pushManager.quietTimeInterval
        if (interval != null) {
            // Index 0 is the start and index 1 the end; Date.time gives epoch milliseconds, stored
            // through the preference.
            quietTimeStart.persistLong(interval[0].time)
            quietTimeEnd.persistLong(interval[1].time)
        }
    }

    private fun setPreferenceChangedListener() {
        // A new listener is built on each resume, replacing the field after onPause has
        // unregistered the previous one.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            val notificationsKey = notifications.key
            val quietTimeKey = quietTime.key
            if (key == notificationsKey) {
                // The default true applies only when the key has no stored value.
                val isChecked = sharedPreferences.getBoolean(key!!, true)
                pushManager.userNotificationsEnabled = isChecked
                doOnNotificationPrefChange(isChecked)
            } else if (key == quietTimeKey) {
                val isChecked = sharedPreferences.getBoolean(key!!, true)
                pushManager.isQuietTimeEnabled = isChecked
                doOnQuietTimePrefChange(isChecked)
            }
        }

        // Registration is posted to the main looper, so it takes effect after the current message
        // finishes; changes stored before then do not reach this listener.
        Handler(Looper.getMainLooper()).post {
            if (fragment.preferenceScreen != null) {
                fragment
                        .preferenceScreen
                        .sharedPreferences
                        ?.registerOnSharedPreferenceChangeListener(preferenceListener)
            }
        }

        // A new start keeps the push manager's current end, or the end preference's time when no
        // interval exists yet; returning true lets the preference store the value.
        quietTimeStart.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
            pushManager.setQuietTimeInterval(
                    quietTimeStart.calendar.time,
                    pushManager.quietTimeInterval?.get(1) ?: quietTimeEnd.calendar.time)
            doOnQuietTimeIntervalChange()
            true
        }

        // Mirror of the start listener: the stored start is kept and only the end is replaced.
        quietTimeEnd.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, _ ->
            pushManager.setQuietTimeInterval(
                    pushManager.quietTimeInterval?.get(0) ?: quietTimeStart.calendar.time,
                    quietTimeEnd.calendar
                            .time)
            doOnQuietTimeIntervalChange()
            true
        }

    }

    private fun doOnNotificationPrefChange(newValue: Boolean) {
        eventTracker.trackNotificationSettingsChanged(newValue)
    }

    private fun doOnQuietTimePrefChange(newValue: Boolean) {
        // The reported times come from the push manager's interval, not from the preferences.
        eventTracker.trackQuietTimeEnabled(newValue, getQuietTimeStart(), getQuietTimeEnd())
    }

    private fun doOnQuietTimeIntervalChange() {
        eventTracker.trackQuietTimeChanged(getQuietTimeStart(), getQuietTimeEnd())
    }

    private fun getQuietTimeStart(): String {
        // Formats 24-hour hours and minutes, so a 10:30 PM start gives "22:30"; Locale.US keeps
        // the digits ASCII, and a fresh formatter avoids sharing a non-thread-safe
        // SimpleDateFormat.
        val sdf = SimpleDateFormat("HH:mm", Locale.US)
        return sdf.format(pushManager.quietTimeInterval?.getOrNull(0))
    }

    private fun getQuietTimeEnd(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.US)
        // Same format as the start, read from index 1 of the interval.
        return sdf.format(pushManager.quietTimeInterval?.getOrNull(1))
    }
}
