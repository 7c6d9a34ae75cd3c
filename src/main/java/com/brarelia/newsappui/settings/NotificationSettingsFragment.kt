/*
 * Builds the notification settings screen: a master notifications checkbox, a quiet-time checkbox
 * with start and end times, and checkbox rows for push tags taken from the app config's default
 * tags and from top storyline feeds. findPreferences inflates the XML, links the rows so children
 * are disabled while their parent is unchecked, builds the tag rows and copies the push manager's
 * current state into the checkboxes. While resumed, listeners send the user's edits back to the
 * push manager, and onPause removes the shared-preference listener. When opened with a target key,
 * the screen scrolls to that row once the storyline rows exist, and can check it and show a toast.
 */
package com.brarelia.newsappui.settings

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceCategory
import android.support.v7.preference.PreferenceGroupAdapter
import android.support.v7.preference.TwoStatePreference
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.widget.Toast

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker
import com.brarelia.newsappcommon.analyticssupport.TabName
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.storables.Feed
import com.brarelia.newsappcommon.push.NBCAutopilot
import com.brarelia.newsappcommon.push.setQuietTimeEnabledWithTracking
import com.brarelia.newsappcommon.push.setUserNotificationsEnabledWithTracking
import com.brarelia.newsappui.R
import com.brarelia.newsappui.preferences.TimePreference
import com.urbanairship.UAirship

import rx.android.schedulers.AndroidSchedulers

class NotificationSettingsFragment : SettingsFragment {

    /**
     * Bundle keys for the three constructor values, read back in onCreate and
     * performActionsOnTarget.
     */
    private val ARGS_TARGET_ITEM = "SettingsFragment.targetItem"
    private val ARGS_ENABLE_TARGET = "SettingsFragment.enableTarget"
    private val ARGS_NOTIFICATIONS_WERE_ENABLED = "SettingsFragment.notificationsWereEnabled"

    constructor()

    /**
     * Writes the target key, whether to switch that row on, and whether notifications were already
     * on into the argument bundle, so the values are still there after the fragment is recreated.
     */
    constructor(targetItem: String?, enableTarget: Boolean, notificationsWereEnabled: Boolean) : super() {
        arguments!!.putString(ARGS_TARGET_ITEM, targetItem)
        arguments!!.putBoolean(ARGS_ENABLE_TARGET, enableTarget)
        arguments!!.putBoolean(ARGS_NOTIFICATIONS_WERE_ENABLED, notificationsWereEnabled)
    }

    override val title = "Notifications"

    /**
     * Holds the set of subscribed tags: tag rows read it when they are built and call subscribe or
     * unsubscribe when toggled.
     */
    val pushTagManager = D.I().pushTagManager
    private lateinit var notifications: CheckBoxPreference
    private lateinit var quietTime: CheckBoxPreference
    /**
     * The UAirship push manager holds the real notification state. syncPushManagerPrefs copies it
     * into the checkboxes, and the listeners set in setPreferenceChangedListener write back to it.
     */
    private val pushManager = UAirship.shared().pushManager
    private lateinit var quietTimeStart: TimePreference
    private lateinit var quietTimeEnd: TimePreference
    /**
     * Kept in a field so onPause can unregister the same instance that onResume registered. A new
     * instance is made on every resume.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private val eventTracker: AnalyticsEventTracker = D.I().eventTracker

    /**
     * Key of the row to scroll to. Null or empty means performActionsOnTarget does nothing.
     */
    var targetItem: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        targetItem = arguments!!.getString(ARGS_TARGET_ITEM)
        arguments!!.remove(ARGS_TARGET_ITEM) // so when screen rotated it won't keep jumping to the desired item

        // If the OS blocks this app's notifications, a dialog points the user to system settings.
        // It always has a Close button. The Settings button is added only when some activity can
        // handle the app-details intent.
        if (!NotificationManagerCompat.from(activity!!).areNotificationsEnabled()) {
            val dialogBuilder = AlertDialog.Builder(activity!!)
            dialogBuilder.setMessage(resources.getString(R.string.notification_system_settings))
                    .setNegativeButton(resources.getString(R.string.close),
                            { dialog, id ->
                                dialog.cancel()
                            })
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The "package:" URI with this app's package name selects this app's own details page.
            intent.data = Uri.parse("package:" + context!!.packageName)
            if (intent.resolveActivity(context!!.packageManager) != null) {
                dialogBuilder.setPositiveButton(resources.getString(R.string.action_settings),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, id: Int) {
                            try {
                                startActivity(intent)
                                eventTracker.trackEventSystemNotifications()
                            } catch (e: Exception) {
                                // A failure to open system settings is reported as non-fatal, so
                                // the click does not crash the screen.
                                D.I().crashManager.reportNonfatal(e, "onCreate:" + "appSystemSettingsClick")
                            }
                        }
                    })
            }
            dialogBuilder.create().show()
        }
    }

    override fun onStart() {
        super.onStart()
        eventTracker.trackPageTab(TabName.NOTIFICATION)
    }

    override fun onResume() {
        super.onResume()
        // Listeners are attached on every resume, and the shared-preference one is detached in
        // onPause. Edits are therefore forwarded only while the screen is in the foreground.
        setPreferenceChangedListener()
    }

    override fun onPause() {
        super.onPause()
        // Guarded because no preference screen may have been inflated yet.
        if (preferenceScreen != null) {
            preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        }
    }

    /**
     * Order matters: the lateinit fields must be assigned before addPreferences and
     * syncPushManagerPrefs, because both read them.
     */
    override fun findPreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.notification_preferences, rootKey)
        notifications = findPreference(getString(R.string.pref_key_notifications)) as CheckBoxPreference
        quietTime = findPreference(getString(R.string.pref_key_quiet_time)) as CheckBoxPreference
        quietTimeStart = findPreference(getString(R.string.pref_key_quiet_time_start)) as TimePreference
        quietTimeEnd = findPreference(getString(R.string.pref_key_quiet_time_end)) as TimePreference

        // These are enabled only while the preference they depend on is checked
        quietTime.dependency = notifications.key
        // This forms a chain. Unchecking notifications disables quiet time, and a disabled or
        // unchecked quiet time disables both time rows.
        quietTimeStart.dependency = quietTime.key
        quietTimeEnd.dependency = quietTime.key

        //addPreferences will add the topic items to the preference screen.
        addPreferences()
        // Runs after the rows are built, so the master and quiet-time checkboxes show the push
        // manager's state rather than whatever was stored.
        syncPushManagerPrefs()
    }

    /**
     * Empty marker posted with postSticky on the event bus whenever any tag row is toggled.
     */
    class PushTagChangeEvent

    /**
     * Finds the row whose key equals targetItem by walking the adapter positions. It scrolls
     * there, may switch the row on after a delay, and stops at the first match.
     */
    fun performActionsOnTarget() {
        if (targetItem.isNullOrEmpty()) {
            return
        }

        // Only a PreferenceGroupAdapter offers getItem by position, so any other adapter ends the
        // method.
        if (listView.adapter !is PreferenceGroupAdapter) {
            return
        }

        val prefListAdapter = listView.adapter as PreferenceGroupAdapter
        (0..prefListAdapter.itemCount - 1).forEach { index ->
            val pref = prefListAdapter.getItem(index)
            if (pref.key == targetItem) {
                val layoutManager = listView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // An offset of 0 puts the row at the top of the list. Other layout managers
                    // fall back to a smooth scroll.
                    layoutManager.scrollToPositionWithOffset(index, 0)
                } else {
                    listView.smoothScrollToPosition(index)
                }
                // Only an unchecked two-state row is switched on, and only when the caller asked
                // for it. The click waits one second and is skipped if the fragment has been
                // detached by then.
                if (arguments!!.getBoolean(ARGS_ENABLE_TARGET, false) && pref is TwoStatePreference && !pref.isChecked) {
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            if (isAdded && activity != null) {
                                // performClick toggles the checkbox through its change listener,
                                // so the tag is subscribed exactly as if the user had tapped it.
                                pref.performClick()
                                // Show toast message (html formatted)
                                var subscribedText = Html.fromHtml(getString((if (arguments!!.getBoolean(ARGS_NOTIFICATIONS_WERE_ENABLED, false)) {
                                    R.string.notifications_enabled_subscribed_to_template
                                } else {
                                    R.string.subscribed_to_template
                                }), pref.title))
                                Toast.makeText(activity, subscribedText, Toast.LENGTH_LONG).show()
                            }
                        }
                    }, 1000)
                }
                // Returns after the first match, so duplicate keys further down are ignored.
                return
            }
        }
    }

    override fun setupClicks() {
        // TODO Figure out what setup clicks needs to be replaced with here
    }

    /**
     * Builds up to three categories with orders 4, 5 and 6: default tags, followed storylines and
     * unfollowed storylines. Each category is added to the screen only when its first row arrives,
     * so an empty one never appears. Every category depends on the notifications checkbox.
     */
    private fun addPreferences() {
        // TODO sticky vs non? sticky will pickup changes made in the feed
        val pushConfig = appConfig.config.pushNotifications
        val tags = pushTagManager.tags
        var defaultAdded = false
        val defaultCategory = PreferenceCategory(activity)
        defaultCategory.order = 4
        val defaultTags = pushConfig.defaultTags
        // Add default tags
        defaultTags.keys.forEach { key ->
            if (!defaultAdded) {
                preferenceScreen.addPreference(defaultCategory)
                defaultCategory.dependency = notifications.key
                defaultAdded = true
            }
            var defaultTagPref = CheckBoxPreference(activity)
            defaultTagPref.setKey(key)
            defaultTagPref.title = defaultTags[key]?.title
            defaultTagPref.summary = defaultTags[key]?.description
            // Subscribes or unsubscribes the tag, posts the change event, and returns true so the
            // new checked state is kept.
            defaultTagPref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                    if (newValue as Boolean) {
                        pushTagManager.subscribeTag(key, true)
                    } else {
                        pushTagManager.unsubscribeTag(key, true)
                    }
                    eventBus.postSticky(PushTagChangeEvent())
                    return true
                }
            }
            defaultCategory.addPreference(defaultTagPref)
            setupItemIcon(defaultTagPref, defaultTags[key]?.imageAndroid, R.drawable.fallback_image, resources.getDimensionPixelSize(R.dimen.settings_icon_drawable_size))
            // Rows for tags already in the manager's tag set start checked.
            if (tags.contains(key)) {
                defaultTagPref.setChecked(true)
            }
        }
        // Add topic storylines
        modelStore.feedsByGroup(Feed.Group.TopStorylines.sname)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ feeds ->
                    var subscribedAdded = false
                    var unsubscribedAdded = false
                    val subscribedCategory = PreferenceCategory(activity)
                    subscribedCategory.title = pushConfig.followingTags.title
                    subscribedCategory.summary = pushConfig.followingTags.description
                    subscribedCategory.order = 5
                    val unsubscribedCategory = PreferenceCategory(activity)
                    unsubscribedCategory.title = pushConfig.notFollowingTags.title
                    unsubscribedCategory.summary = pushConfig.notFollowingTags.description
                    unsubscribedCategory.order = 6
                    // Since some feeds may also be default feeds, we remove them from the top storylines so we don't get a duplicate
                    feeds.filter { feed -> !defaultTags.keys.contains(feed.pushTag) }
                            .forEach { feed ->
                                var storylinePref = CheckBoxPreference(activity)
                                storylinePref.key = feed.pushTag
                                storylinePref.title = feed.pushTitle
                                storylinePref.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                                    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                                        if (newValue as Boolean) {
                                            // A null pushTag is sent as an empty string.
                                            pushTagManager.subscribeTag(feed.pushTag ?: "", true)
                                        } else {
                                            pushTagManager.unsubscribeTag(feed.pushTag ?: "", true)
                                        }
                                        eventBus.postSticky(PushTagChangeEvent())
                                        return true
                                    }
                                }
                                // The target feed goes into the followed category even when it is
                                // not subscribed yet, so the row can be found and clicked. Only
                                // feeds already subscribed start checked. Example: an unsubscribed
                                // target appears unchecked under the followed category, and
                                // performActionsOnTarget may then check it.
                                if (tags.contains(feed.pushTag) || targetItem == feed.pushTag) {
                                    if (!subscribedAdded) {
                                        preferenceScreen.addPreference(subscribedCategory)
                                        subscribedCategory.dependency = notifications.key
                                        subscribedAdded = true
                                    }
                                    subscribedCategory.addPreference(storylinePref)
                                    if (tags.contains(feed.pushTag)) {
                                        storylinePref.setChecked(true)
                                    }
                                } else {
                                    if (!unsubscribedAdded) {
                                        preferenceScreen.addPreference(unsubscribedCategory)
                                        unsubscribedCategory.dependency = notifications.key
                                        unsubscribedAdded = true
                                    }
                                    unsubscribedCategory.addPreference(storylinePref)
                                }
                                setupItemIcon(storylinePref, feed.imageUrl, R.drawable.fallback_image)
                            }
                    // Runs the target action 50 ms after the rows are added, instead of
                    // immediately. It is skipped if the fragment is no longer attached. If the
                    // feed stream fails, the error is reported as non-fatal and no storyline rows
                    // are added.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            if (isAdded && activity != null) {
                                performActionsOnTarget()
                            }
                        }
                    }, 50)
                }, { throwable ->
                    D.I().crashManager.reportNonfatal(throwable, "addPreferences")
                })
    }

    /**
     * Copies the push manager's current state into the preferences. When the push manager has no
     * quiet-time interval, the stored start and end times are left as they are.
     */
    private fun syncPushManagerPrefs() {
        // Copies the push manager's current state into the preferences.
        notifications.isChecked = pushManager.userNotificationsEnabled
        quietTime.isChecked = pushManager.isQuietTimeEnabled
        val interval = pushManager.quietTimeInterval
        if (interval != null) {
            // Index 0 is the interval's start and index 1 its end. Each is stored as epoch
            // milliseconds from Date.time.
            quietTimeStart.persistLong(interval[0].time)
            quietTimeEnd.persistLong(interval[1].time)
        }
    }

    /**
     * Maps a shared-preference change to the matching push manager setter. The default of true
     * applies only if the key is missing. Registration is posted to the main looper, so it runs
     * after the current work finishes and is skipped if the screen is gone by then.
     */
    private fun setPreferenceChangedListener() {
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            val notificationKey = notifications.key
            val quietTimeKey = quietTime.key
            if (key == notificationKey) {
                pushManager.setUserNotificationsEnabledWithTracking(
                        sharedPreferences.getBoolean(key, true))

            } else if (key == quietTimeKey) {
                pushManager.setQuietTimeEnabledWithTracking(
                        sharedPreferences.getBoolean(key, true))
            }
        }
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                if (preferenceScreen != null) {
                    preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
                }
            }
        })

        // Each time row sends a full interval. The changed end is read from its own preference's
        // calendar. The other end comes from the push manager's stored interval, or from the other
        // preference if none is stored. Example: start set to 23:00 while the manager holds 22:00
        // to 07:00 gives 23:00 to 07:00.
        quietTimeStart.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, any: Any): Boolean {
                pushManager.setQuietTimeInterval(quietTimeStart.calendar.time, pushManager.quietTimeInterval?.get(1) ?: quietTimeEnd.calendar.time)
                return true
            }
        }
        quietTimeEnd.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, any: Any): Boolean {
                pushManager.setQuietTimeInterval(pushManager.quietTimeInterval?.get(0) ?: quietTimeStart.calendar.time, quietTimeEnd.calendar.time)
                return true
            }
        }
    }

    // Resets the preference screen when a TakeOffEvent arrives
    fun onEventMainThread(event: NBCAutopilot.TakeOffEvent) {
        // Clearing and then reassigning the same screen makes the fragment bind it again.
        // Assigning the unchanged screen directly would not trigger a rebind.
        val screen = preferenceScreen
        preferenceScreen = null
        preferenceScreen = screen
    }
}
