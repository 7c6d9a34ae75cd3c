/*
 * Wires up the settings screen's notifications shortcut and e-mail subscription field once the
 * base class has located the preferences. A tap on notifications opens the system notification
 * settings and logs an event. Typed e-mail text is trimmed and checked by the validator: an
 * accepted address is tracked and confirmed with an info popup, empty text is accepted without
 * subscribing, and anything else shows an error popup whose completion reopens the e-mail dialog.
 * Every resume reports the settings page and its survey tab.
 */
package com.cylara.fragments

import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.preference.Preference
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.PageType
import com.cylara.analytics.SurveyManager
import com.cylara.analytics.SurveyTab
import com.cylara.injection.AppModule
import com.cylara.preferences.EmailPreference
import com.cylara.settings.GeneralSettingsFragment
import com.cylara.utils.ActivityStarter
import com.cylara.utils.EmailTextValidator
import com.cylara.utils.applyStatusBarInsetPadding

/**
 * Base settings screen with the system notification shortcut and the e-mail subscription preference.
 */
abstract class BaseProfileFragment : GeneralSettingsFragment() {
    /**
     * Asks the main screen to open the sign-in and subscription flow at [route] (a
     * SubscriptionScreen route, null for the flow's own entry point) for the SubscriptionFlow value
     * [flow]; [videoId] or [currentScreen] names the content the request came from.
     */
    data class Subscriptions(
        val route: String? = null,
        val flow: String? = null,
        val videoId: String? = null,
        val currentScreen: String? = null,
    )

    protected val eventTracker = AppModule.eventTracker

    private lateinit var notifications: Preference
    private lateinit var email: EmailPreference

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(view) {
            isFocusableInTouchMode = true
        }
        // Existing list padding is cleared before the status-bar inset helper runs, and the list
        // is put back at its first item.
        listView?.apply {
            setPadding(0, 0, 0, 0)
            applyStatusBarInsetPadding()
            scrollToPosition(0)
        }
    }

    public override fun onResume() {
        super.onResume()
        eventTracker.trackPage(PageType.TAB, "settings")
        SurveyManager.trackTabEvent(childFragmentManager, SurveyTab.SETTINGS)
    }

    override fun findPreferences(rootKey: String?) {
        super.findPreferences(rootKey)
        // The `!!` throws if the key is missing, so this must run after the super call has loaded
        // the preference hierarchy.
        notifications = findPreference(getString(R.string.pref_key_notifications))!!
        notifications.setOnPreferenceClickListener {
            ActivityStarter.showSystemAppNotificationSettings(AppModule.context)
            eventTracker.trackEventSystemNotifications()
            // Returning false tells the preference framework the click was not consumed, so
            // default click handling still runs.
            false
        }
        email = findPreference<EmailPreference>(getString(R.string.pref_key_email))!!.apply {
            // The field is blanked each time preferences are found, so a previously entered
            // address is not shown.
            text = ""
            setOnBindEditTextListener {
                // Text class with the e-mail address variation
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }

            onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                val entry = (newValue as String).trim()
                val isValid = EmailTextValidator.validate(entry)
                when {
                    isValid -> {
                        subscribeEmail(entry)
                        true
                    }
                    // Reached only when the validator rejects the entry, so clearing the field is
                    // allowed without posting any popup.
                    entry.isEmpty() -> {
                        true
                    }
                    else -> {
                        showErrorMessage(AppModule.context.getString(R.string.invalid_email)) {
                            // Once the error popup is dismissed, the same e-mail dialog opens
                            // again so the user can correct the entry.
                            this@BaseProfileFragment.preferenceManager.showDialog(this@BaseProfileFragment.email)
                        }
                        false
                    }
                }
            }
        }
    }

    protected fun showErrorMessage(text: String, completion: () -> Unit) {
        // The popup has an empty title and the error dialog style, and runs the completion when it
        // finishes.
        AppModule.eventBus.post(MainActivity.PopupMessage("", text, R.style.ErrorDialog) { completion() })
    }

    /**
     * Only tracks the address and posts a confirmation popup on the event bus.
     */
    private fun subscribeEmail(email: String) {
        AppModule.apply {
            eventTracker.trackEmailSubscribedEvent(email)
            eventBus.post(MainActivity.PopupMessage(context.getString(R.string.email_subscribed_title), context.getString(R.string.email_subscribed), R.style.InfoDialog))
        }
    }
}
