/*
 * Shows the app's settings list, adds developer rows in debug mode, and wires each row to its
 * action: browser and email intents, web pages from the app config, ETag and database resets,
 * toggling test ads and exporting the database. Preferences are looked up once in
 * onActivityCreated after the XML is loaded, and setupClicks then attaches handlers; subclasses
 * extend findPreferences. While resumed, a shared-preferences listener forwards notification and
 * quiet-time changes to the Urban Airship push manager and records them, and the fragment listens
 * on the event bus. onPause undoes both and drops subscriptions added through untilPause.
 */
package com.brarelia.newsappui.fragments;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.neomodel.store.NBCModelStore;
import com.brarelia.newsappcommon.network.ManagedEtagOkHttpClient;
import com.brarelia.newsappcommon.push.NBCAutopilot;
import com.brarelia.newsappcommon.utils.DebugHelper;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.preferences.TimePreference;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.brarelia.newsappui.views.NBCSearchView;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Collaborators are read from D.I() in field initialisers, so they exist before any lifecycle
     * callback; eventBus and modelStore are protected so subclasses can use them.
     */
    protected final EventBus eventBus = D.I().getEventBus();
    private final EventTracker eventTracker = D.I().getEventTracker();
    private final SharedPreferences appPrefs = D.I().getSharedPreferences();
    private final ApplicationConfiguration appConfig = D.I().getAppConfig();
    private final ManagedEtagOkHttpClient managedOkHttpClient = D.I().getManagedEtagsHttpClient();
    protected final NBCModelStore modelStore = D.I().getNbcModelStore();

    private final CompositeSubscription unsubscribeOnPause = new CompositeSubscription();

    /**
     * Subclasses pass subscriptions whose work should end when the fragment pauses; onPause stops
     * them all together.
     */
    protected final void untilPause(Subscription s) {
        unsubscribeOnPause.add(s);
    }

    private Preference rateApp;
    private Preference shareApp;
    private Preference sendFeedback;
    private Preference privacy;
    private Preference termsOfService;
    private Preference about;
    private Preference notifications;
    private Preference quietTime;
    private Preference title;
    private TimePreference quietTimeStart;
    private TimePreference quietTimeEnd;
    private Preference resetEtagsCache;
    private Preference resetDatabase;
    private Preference debugAds;
    private Preference saveDBPref;
    private Preference analyticsDebug;
    /**
     * Kept in a field so onPause can unregister the same instance; Android's SharedPreferences
     * holds listeners only weakly, so this reference also keeps it alive while registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so the inflated preferences read and write
        // the "AppConfig" preferences file rather than the default one.
        getPreferenceManager().setSharedPreferencesName("AppConfig");
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Developer rows are appended only in debug mode; otherwise their findPreference lookups
        // return null and setupDevClicks skips them.
        if (appConfig.isDebugMode()) {
            addPreferencesFromResource(R.xml.dev_preferences);
        }

        // Order matters: findPreferences fills the fields that setupClicks and each setup method
        // check and use.
        findPreferences();
        setupClicks();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            // The preference list is the view with the platform list id; it gets equal left and
            // right padding from the side-menu dimension and no vertical padding.
            final ListView lv = (ListView) v.findViewById(android.R.id.list);
            if (lv != null) {
                final int padding = (int) getResources().getDimension(R.dimen.sidemenu_text_left_padding);
                lv.setPadding(padding, 0, padding, 0);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new listener is built and registered on every resume, paired with the unregister in
        // onPause; the title summary is also rebuilt on each resume.
        setPreferenceChangedListener();
        setupTitle();
        eventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The screen is null only if nothing was inflated, and then the posted registration, which
        // checks the same condition, never ran either.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
        // After this, streams registered through untilPause, such as the subclass's icon lookups,
        // stop delivering.
        unsubscribeOnPause.unsubscribe();
        eventBus.unregister(this);
    }

    /**
     * Overridable so subclasses can look up extra rows; any key missing from the loaded XML leaves
     * its field null.
     */
    protected void findPreferences() {
        rateApp = findPreference(getResources().getString(R.string.pref_key_rate_app));

        shareApp = findPreference(getResources().getString(R.string.pref_key_share_app));

        sendFeedback = findPreference(getResources().getString(R.string.pref_key_send_feedback));

        privacy = findPreference(getResources().getString(R.string.pref_key_privacy));

        termsOfService = findPreference(getResources().getString(R.string.pref_key_terms_of_service));

        title = findPreference(getResources().getString(R.string.pref_key_title));

        notifications = findPreference(getResources().getString(R.string.pref_key_notifications));

        quietTime = findPreference(getResources().getString(R.string.pref_key_quiet_time));

        quietTimeStart = (TimePreference) findPreference(getResources().getString(R.string.pref_key_quiet_time_start));

        quietTimeEnd = (TimePreference) findPreference(getResources().getString(R.string.pref_key_quiet_time_end));

        about = findPreference(getResources().getString(R.string.pref_key_about));

        resetEtagsCache = findPreference(getResources().getString(R.string.pref_key_reset_etags));

        resetDatabase = findPreference(getResources().getString(R.string.pref_key_reset_database));

        debugAds = findPreference(getResources().getString(R.string.pref_debug_ads));

        saveDBPref = findPreference(getResources().getString(R.string.pref_key_save_db));

        analyticsDebug = findPreference(getString(R.string.pref_key_analytics_log));

        // The dependency chain disables quiet time while notifications are off, and disables both
        // time pickers while quiet time is off.
        if (null != notifications) {
            quietTime.setDependency(notifications.getKey());
            quietTimeStart.setDependency(quietTime.getKey());
            quietTimeEnd.setDependency(quietTime.getKey());
        }

    }

    /**
     * setupTitle also runs from onResume; the other calls attach listeners or intents once per
     * activity creation.
     */
    private void setupClicks() {
        setupTitle();
        setupRateClick();
        setupFeedbackClick();
        setupShareAppClick();
        setupPrivacyClick();
        setupTOSClick();
        setupAboutClick();
        setupNotificationInit();
        setupDevClicks();
    }

    private void setupTitle() {
        if (title != null) {
            try {
                final PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // The summary has four lines: versionName, versionCode, the template version and a
                // fixed commit label.
                title.setSummary("version " + pInfo.versionName + "\nbuild " + pInfo.versionCode + "\ntmplt " + D.I().getTemplateHelpers().getTemplateVersion() + "\ncommit 7c3922e");
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package only logs a warning and leaves the summary as it was.
                NBCLog.w("DEBUG", "", e);
            }
        }
    }

    private void setupDevClicks() {
        if (resetEtagsCache != null) {
            resetEtagsCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Returning true marks the click as handled, so no intent or default handling
                    // follows.
                    managedOkHttpClient.clearEtags();
                    Toast.makeText(getActivity(), "ETags cache reset", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        if (resetDatabase != null) {
            resetDatabase.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Clears ETags as well as resetting the store, so both the cached validators
                    // and the stored data start empty.
                    managedOkHttpClient.clearEtags();
                    modelStore.getDangerous().reset();
                    Toast.makeText(getActivity(), "Database cleared", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        if (debugAds != null) {
            // The title reflects the current flag, showing the disable text when test ads are on
            // and the enable text when they are off; toggleTestAds and the UpdateAdsSetting event
            // keep it in step afterwards.
            debugAds.setTitle(getResources().getString(appConfig.getUseTestAds() ? R.string.pref_title_disable_debug_ads : R.string.pref_title_enable_debug_ads));
            debugAds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    toggleTestAds();
                    return true;
                }
            });
        }

        if (saveDBPref != null) {
            saveDBPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    exportDatabase();
                    return true;
                }
            });
        }

        if (analyticsDebug != null) {
            analyticsDebug.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // newValue is cast to Boolean, so this row must be a two-state preference;
                    // returning true lets the new value be saved.
                    eventBus.post(new DebugHelper.DisplayEvent(((Boolean) newValue).booleanValue()));
                    return true;
                }
            });
        }
    }

    /**
     * Flips the test-ads flag, updates the toast and the row title to match, then clears ETags and
     * fetches the app config again in the background.
     */
    private void toggleTestAds() {
        if (appConfig.getUseTestAds()) {
            appConfig.setUseTestAds(false);
            Toast.makeText(getActivity(), "Test ad manifest disabled. Ads are back to normal", Toast.LENGTH_LONG).show();
            if (debugAds != null) {
                debugAds.setTitle(getResources().getString(R.string.pref_title_enable_debug_ads));
            }
        } else {
            appConfig.setUseTestAds(true);
            Toast.makeText(getActivity(), "Ads are now using test ad manifest.", Toast.LENGTH_LONG).show();
            if (debugAds != null) {
                debugAds.setTitle(getResources().getString(R.string.pref_title_disable_debug_ads));
            }
        }
        managedOkHttpClient.clearEtags();
        // Despite its name, this call starts the background config fetch and returns at once.
        getAppConfig();
    }

    /**
     * Copies NeoModel.db into the app's external cache directory under the same name; it does
     * nothing when the fragment is detached or that directory is missing or not writable.
     */
    private void exportDatabase() {
        if (getActivity() == null) {
            return;
        }

        try {
            final File externalDir = getActivity().getExternalCacheDir();
            if (externalDir != null && externalDir.canWrite()) {
                final File currentDB = getActivity().getDatabasePath("NeoModel.db");
                final File backupDB = new File(externalDir, "NeoModel.db");

                // If the database file does not exist, nothing is written and no toast is shown.
                if (currentDB.exists()) {
                    FileChannel src = null;
                    FileChannel dst = null;
                    try {
                        src = new FileInputStream(currentDB).getChannel();
                        dst = new FileOutputStream(backupDB).getChannel();

                        // transferFrom copies from position 0 up to the source size; opening the
                        // FileOutputStream has already truncated any earlier backup.
                        dst.transferFrom(src, 0, src.size());
                    } finally {
                        // The nested finally closes dst even if closing src throws; a close
                        // failure still reaches the outer catch and shows the failure toast.
                        try {
                            if (src != null) {
                                src.close();
                            }
                        } finally {
                            if (dst != null) {
                                dst.close();
                            }
                        }
                    }

                    Toast.makeText(getActivity(), "Saved NeoModel.db to " + backupDB.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            }
        } catch (final Exception e) {
            // Any exception from opening, copying or closing is printed and reported with a toast.
            e.printStackTrace();
            Toast.makeText(getActivity(), "Failed to save NeoModel.db", Toast.LENGTH_LONG).show();
        }
    }

    private void setupRateClick() {
        if (rateApp != null) {
            // The store URL is parsed once here, so a later config change does not alter what this
            // listener opens.
            final Uri marketUri = Uri.parse(appConfig.getAppstoreUrl());
            rateApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    ActivityStarter.startBrowser(getActivity(), marketUri);
                    return true;
                }
            });
        }
    }

    private void setupFeedbackClick() {
        if (sendFeedback != null) {
            // setIntent makes the row launch this intent when clicked, with no listener needed;
            // the share, terms, privacy and about rows work the same way.
            sendFeedback.setIntent(ActivityStarter.getFeedbackEmailIntent(getActivity()));
        }
    }

    private void setupShareAppClick() {
        if (shareApp != null) {
            shareApp.setIntent(ActivityStarter.getShareAppEmailIntent());
        }
    }

    private void setupTOSClick() {
        if (termsOfService != null) {
            // The terms URL is taken from the config as it stands when the row is set up.
            termsOfService.setIntent(ActivityStarter.getStoryWebIntent(Uri.parse(appConfig.getConfig().getTermsOfServiceURL())));
        }
    }

    /**
     * Runs retrieveAppConfig on an AsyncTask off the main thread and returns immediately; no
     * result is delivered back.
     */
    private void getAppConfig() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                appConfig.retrieveAppConfig();
                return null;
            }
        }.execute();
    }

    private void setupPrivacyClick() {
        if (privacy != null) {
            privacy.setIntent(ActivityStarter.getStoryWebIntent(Uri.parse(appConfig.getConfig().getPrivacyURL())));
        }
    }

    private void setupAboutClick() {
        if (about != null) {
            about.setIntent(ActivityStarter.getStoryWebIntent(Uri.parse(appConfig.getConfig().getAboutAppURL())));
        }
    }

    private void setupNotificationInit() {
        if (null != notifications) {
            // A missing value counts as enabled here for both notifications and quiet time.
            if (appPrefs.getBoolean(notifications.getKey(), true)) {
                notifications.setSummary(getResources().getString(R.string.enabled));
            } else {
                notifications.setSummary(getResources().getString(R.string.disabled));
            }

            if (appPrefs.getBoolean(quietTime.getKey(), true)) {
                quietTime.setSummary(getResources().getString(R.string.enabled));
            } else {
                quietTime.setSummary(getResources().getString(R.string.disabled));
            }
        }
    }

    /**
     * Builds the listener that mirrors notification and quiet-time changes into the push manager,
     * then registers it on a later main-loop pass.
     */
    private void setPreferenceChangedListener() {
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
                PushManager pushManager = null;
                // The push manager is fetched only once UAirship is flying; before that, or when
                // the notifications row is absent, changes are ignored.
                if (UAirship.isFlying()) {
                    pushManager = UAirship.shared().getPushManager();
                }
                if (null != notifications && pushManager != null) {
                    final String notificationKey = notifications.getKey();
                    final String quietTimeKey = quietTime.getKey();
                    final String quietTimeStartKey = quietTimeStart.getKey();
                    final String quietTimeEndKey = quietTimeEnd.getKey();
                    // Each notifications toggle updates the summary, calls
                    // setUserNotificationsEnabled and tracks an enable or disable event.
                    if (key.equals(notificationKey)) {
                        if (sharedPreferences.getBoolean(key, false)) {
                            notifications.setSummary(getResources().getString(R.string.enabled));
                            pushManager.setUserNotificationsEnabled(true);
                            eventTracker.trackEventEnableNotifications();
                        } else {
                            notifications.setSummary(getResources().getString(R.string.disabled));
                            pushManager.setUserNotificationsEnabled(false);
                            eventTracker.trackEventDisableNotifications();
                        }
                    } else if (key.equals(quietTimeStartKey)) {
                        // Only the edited end changes: the stored interval is read, its start is
                        // replaced and both ends are written back. For example, a stored
                        // 22:00–07:00 with a new start of 23:00 becomes 23:00–07:00. With no
                        // stored interval, both ends default to now before the start is replaced.
                        Date[] quietTimes = pushManager.getQuietTimeInterval();
                        if (quietTimes == null) {
                            quietTimes = new Date[]{new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis())};
                        }
                        quietTimes[0] = quietTimeStart.getTime();
                        pushManager.setQuietTimeInterval(quietTimes[0], quietTimes[1]);
                    } else if (key.equals(quietTimeEndKey)) {
                        Date[] quietTimes = pushManager.getQuietTimeInterval();
                        if (quietTimes == null) {
                            quietTimes = new Date[]{new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis())};
                        }
                        // As above for the end time, which sits at index 1.
                        quietTimes[1] = quietTimeEnd.getTime();
                        pushManager.setQuietTimeInterval(quietTimes[0], quietTimes[1]);
                    } else if (key.equals(quietTimeKey)) {
                        final View view = getView();
                        if (view != null) {
                            view.requestLayout();
                        }
                        // Here a missing value counts as disabled, unlike the default used in
                        // setupNotificationInit.
                        if (sharedPreferences.getBoolean(key, false)) {

                            pushManager.setQuietTimeEnabled(true);
                            quietTime.setSummary(getResources().getString(R.string.enabled));
                            eventTracker.trackEventEnableQuietTime();
                        } else {
                            pushManager.setQuietTimeEnabled(false);
                            quietTime.setSummary(getResources().getString(R.string.disabled));
                            eventTracker.trackEventDisableQuietTime();
                        }
                    }
                }
            }
        };
        // Registration is posted to the main looper, so it happens after the current resume work
        // finishes; changes made before then are not seen.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getPreferenceScreen() != null) {
                    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);
                }
            }
        });
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread for the matching
     * event type, and only between register in onResume and unregister in onPause.
     */
    public void onEventMainThread(final NBCAutopilot.TakeOffEvent event) {
        // Rebind the current screen so the list is refreshed
        final PreferenceScreen screen = getPreferenceScreen();
        setPreferenceScreen(null);
        setPreferenceScreen(screen);
    }

    /**
     * Keeps the debug-ads title in step with the test-ads flag when an UpdateAdsSetting event
     * arrives.
     */
    public void onEventMainThread(final NBCSearchView.UpdateAdsSetting event) {
        if (appConfig.getUseTestAds()) {
            if (debugAds != null) {
                debugAds.setTitle(getResources().getString((R.string.pref_title_disable_debug_ads)));
            }
        } else {
            if (debugAds != null) {
                debugAds.setTitle(getResources().getString((R.string.pref_title_enable_debug_ads)));
            }
        }
    }
}
