package com.brarelia.newsappcommon.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.notifications.NotificationFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class that takes off for Urban Airship
 */

public class NBCAutopilot extends Autopilot implements UAirship.OnReadyCallback {

    /**
     * With no injector available, every mapping is null and the config is built for production.
     */
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(Context context) {

        Map<String, String> defaultMappings = null;
        if (D.I() != null) {
            // Retrieve a map of mappings from appvals
            defaultMappings = D.I().getAppVals().getDefaultUAMappings();
        } else {
            defaultMappings = new HashMap<>();
        }

        String prodKey = defaultMappings.get("kUrbanAirshipKey");
        String prodSecret = defaultMappings.get("kUrbanAirshipSecret");
        String devKey = defaultMappings.get("kUrbanAirshipKeyDev");
        String devSecret = defaultMappings.get("kUrbanAirshipSecretDev");

        // The key contains a space and must match the appvals mapping name exactly.
        String senderId = defaultMappings.get("kUrbanAirshipGCM sender id");

        boolean inProduction = false;

        if (D.I() != null) {
            inProduction = !D.I().getAppConfig().isDebugMode();
        } else {
            inProduction = true;
        }

        return new AirshipConfigOptions.Builder()
                .setProductionAppKey(prodKey)
                .setProductionAppSecret(prodSecret)
                .setDevelopmentAppKey(devKey)
                .setDevelopmentAppSecret(devSecret)
                .setInProduction(inProduction)
                .setGcmSender(senderId)
                .build();
    }

    @Override
    public boolean allowEarlyTakeOff(Context context) {
        // Takeoff is never allowed early, so Urban Airship waits for normal application startup.
        return false;
    }

    @Override
    public void onAirshipReady(UAirship airship) {

        // Unlike createAirshipConfigOptions, this assumes the injector exists; a null D.I() throws
        // here.
        NBCApplication context = D.I().getApplication();
        SharedPreferences prefs = D.I().getSharedPreferences();
        PushManager pushManager = airship.getPushManager();

        // Retrieve a map of mappings from appvals
        Map<String, String> defaultMappings = D.I().getAppVals().getDefaultUAMappings();

        // Handle any action buttons (NOTE: override this method in your app's subclass to customize)
        setupActionButtons(pushManager, defaultMappings.get("com.urbanairship.interactive_type"), defaultMappings.get("buttonId.settings"), defaultMappings.get("buttonId.share"));

        // Enable user notifications
        if (context.getResources() != null) {
            String notificationPrefKey = context.getResources().getString(R.string.pref_key_notifications);
            // Both preferences default to true, so notifications and quiet time are on until the
            // user turns them off.
            pushManager.setUserNotificationsEnabled(prefs.getBoolean(notificationPrefKey, true));

            String quietTimePrefKey = context.getResources().getString(R.string.pref_key_quiet_time);
            pushManager.setQuietTimeEnabled(prefs.getBoolean(quietTimePrefKey, true));

            // Defaults are applied only when no interval is stored, so a user-chosen interval is
            // kept across launches.
            Date[] quietTimeIntervalsArray = pushManager.getQuietTimeInterval();
            if (quietTimeIntervalsArray == null) {
                // The pattern "hh" is 12-hour, but lenient parsing still accepts "22:00"; the
                // start-after-end pair spans midnight, 22:00 to 07:00.
                SimpleDateFormat sdfUS = new SimpleDateFormat("hh:mm", Locale.US);
                try {
                    Date startDate = sdfUS.parse("22:00");
                    Date endDate = sdfUS.parse("07:00");
                    pushManager.setQuietTimeInterval(startDate, endDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Set custom notification factory
            NotificationFactory notificationFactory = D.I().getNotificationFactory();
            // Without a factory from the injector, Urban Airship keeps its default notification
            // factory.
            if (notificationFactory != null) {
                pushManager.setNotificationFactory(notificationFactory);
            }

            // Broadcast the event when TakeOffComplete is called
            // This will let the rest of our library know that TakeOffComplete has been called
            // and it is now safe to call some UA methods in our library code.
            // The handler is needed to ensure that the event fires on the main thread.
            Handler handler = new Handler(context.getMainLooper());
            // Sticky posting lets subscribers that register after takeoff still receive the event.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    D.I().getEventBus().postSticky(new TakeOffEvent());
                }
            });

            // Log the channel's unique identifier
            String channelID = pushManager.getChannelId();
            NBCLog.i("NEWS_PUSH", "Channel ID: " + channelID);

            String isFirstRunPrefKey = defaultMappings.get("isFirstRunPrefKey");
            String firstRunSubscriptionTag = defaultMappings.get("firstRunSubscriptionTag");

            // The first-run tag is applied only when both mappings are non-empty; otherwise the
            // preference is never read or written.
            if (!TextUtils.isEmpty(isFirstRunPrefKey) && !TextUtils.isEmpty(firstRunSubscriptionTag)) {
                // A missing preference counts as a first run; the flag is cleared right after the
                // tag is added, so the tag is added at most once per install.
                boolean isFirstRun = prefs.getBoolean(isFirstRunPrefKey, true);
                if (isFirstRun) {
                    NBCLog.i("NEWS_PUSH", "First Run with Push Tags! Subscribing to: " + firstRunSubscriptionTag);
                    // Update subscription tags
                    pushManager.editTags().addTag(firstRunSubscriptionTag).apply();
                    // Note this is no longer a first run
                    prefs.edit().putBoolean(isFirstRunPrefKey, false).apply();
                }
            }
        }
    }

    /**
     * Empty by default; subclasses register interactive notification buttons using the ids from
     * the mappings.
     */
    protected void setupActionButtons(PushManager pushManager, String actionsType, String settingsBtnId, String shareBtnId) {
        // NOTE: Override in subclass for customizations
    }

    /**
     * Event sent to our library to notify it that TakeOffComplete() is done,
     * at which the library is now safe to call some UA methods.
     */
    public static final class TakeOffEvent {
        /**
         * Package-private, so only this package can create the event, while others can still
         * subscribe to it.
         */
        TakeOffEvent() {
        }

    }
}
