/*
 * Builds the general settings screen. findPreferences inflates the main preference XML, appends
 * the debug entries only when the app config reports debug mode, and looks up each actionable
 * entry by its string key. setupClicks then wires those entries: rate and share run code in click
 * listeners, while feedback, about, notifications and debug get a prebuilt Intent on the
 * preference itself. The about, notification and debug intents reopen SettingsActivity with a
 * "settingType" extra holding a SettingType ordinal. The fields are filled by findPreferences and
 * read by the setup methods, so findPreferences must run first or every field is null and nothing
 * gets wired.
 */
package com.brarelia.newsappui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActivityStarter;

public class GeneralSettingsFragment extends SettingsFragment {
    private Preference rateApp;
    private Preference shareApp;
    private Preference sendFeedback;
    private Preference launchNotifications;
    private Preference launchAbout;
    private Preference launchDebug;

    /**
     * setPreferencesFromResource replaces the whole hierarchy, so it has to come before
     * addPreferencesFromResource, which appends to it.
     */
    protected void findPreferences(String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        if (getAppConfig().isDebugMode()) {
            addPreferencesFromResource(R.xml.debug_preference);
        }

        // findPreference returns null for a key that is not in the inflated XML, so launchDebug is
        // null outside debug mode; every setup method checks for null before wiring.
        rateApp = findPreference(getString(R.string.pref_key_rate_app));
        shareApp = findPreference(getString(R.string.pref_key_share_app));
        sendFeedback = findPreference(getString(R.string.pref_key_send_feedback));
        launchNotifications = findPreference(getString(R.string.pref_key_launch_notifications));
        launchAbout = findPreference(getString(R.string.pref_key_launch_about));
        launchDebug = findPreference(getString(R.string.pref_key_launch_debug));
    }

    protected void setupClicks() {
        setupRateClick();
        setupFeedbackClick();
        setupShareAppClick();
        setupAboutClick();
        setupNotificationClick();
        setupDebugClick();
    }

    /**
     * Opens the config's app store URL in an external browser; returning true marks the click as
     * handled, so the preference does nothing further.
     */
    private void setupRateClick() {
        if (rateApp != null) {
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ActivityStarter.startExternalBrowser(getActivity(),
                            Uri.parse(getAppConfig().getAppstoreUrl()));
                    return true;
                }
            });
        }
    }

    private void setupFeedbackClick() {
        if (sendFeedback != null) {
            // The intent is built once, when setupClicks runs, and the preference starts it on
            // click without any listener.
            Intent intent = ActivityStarter.getFeedbackEmailIntent(getActivity());
            sendFeedback.setIntent(intent);
        }
    }

    private void setupShareAppClick() {
        if (shareApp != null) {
            shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    ActivityStarter.startShareAppEmailIntent(getActivity());
                    return true;
                }
            });
        }
    }

    private void setupAboutClick() {
        if (launchAbout != null) {
            Bundle args = new Bundle();
            // The ordinal, not the name, travels in the extra, so SettingsActivity compares the
            // int against the same ordinal() values; reordering SettingType changes both sides
            // together.
            int ordinal = SettingsActivity.SettingType.ABOUT_SETTINGS.ordinal();
            args.putInt("settingType", ordinal);
            Intent intent = ActivityStarter.getNewActivityIntent(getActivity(), SettingsActivity.class, args);
            launchAbout.setIntent(intent);
        }
    }

    private void setupNotificationClick() {
        if (launchNotifications != null) {
            Bundle args = new Bundle();
            int ordinal = SettingsActivity.SettingType.NOTIFICATION_SETTINGS.ordinal();
            args.putInt("settingType", ordinal);
            Intent intent = ActivityStarter.getNewActivityIntent(getActivity(), SettingsActivity.class, args);
            launchNotifications.setIntent(intent);
            // The listener returns false, so after the analytics event the preference falls
            // through to its default handling and still starts the intent set above; returning
            // true would stop the launch.
            launchNotifications.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    AnalyticsEventTracker analyticsEventTracker = D.I().getEventTracker();
                    analyticsEventTracker.trackEventOpenNotificationSettingsFromMenu();
                    return false;
                }
            });
        }
    }

    private void setupDebugClick() {
        if (launchDebug != null) {
            Bundle args = new Bundle();
            int ordinal = SettingsActivity.SettingType.DEBUG_SETTINGS.ordinal();
            args.putInt("settingType", ordinal);
            Intent intent = ActivityStarter.getNewActivityIntent(getActivity(), SettingsActivity.class, args);
            launchDebug.setIntent(intent);
        }
    }

    /**
     * TabbedAppSettingsFragment overrides this to return null.
     */
    protected String getTitle() {
        return "Settings";
    }
}
