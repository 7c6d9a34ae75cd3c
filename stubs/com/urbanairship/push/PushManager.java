// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.notifications.NotificationActionButtonGroup;
import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationFactory;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManager {
    // the SDK's broadcasts to the app's AirshipReceiver: a push received, a notification or one of its buttons tapped
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";

    private Set<String> tags = new HashSet<>();
    private boolean userNotificationsEnabled, quietTimeEnabled;
    private Date[] quietTimeInterval;
    private NotificationFactory notificationFactory;
    private String channelId;
    private final Map<String, NotificationActionButtonGroup> actionGroups = new HashMap<>();
    private NotificationProvider notificationProvider;
    private NotificationListener notificationListener;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final List<PushTokenListener> pushTokenListeners = new CopyOnWriteArrayList<>();
    private String pushToken;

    public TagEditor editTags() { return new TagEditor(this); }

    public Set<String> getTags() { return Collections.unmodifiableSet(tags); }

    public void setTags(Set<String> tags) { this.tags = new HashSet<>(tags); }

    public boolean getUserNotificationsEnabled() { return userNotificationsEnabled; }

    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }

    public boolean isQuietTimeEnabled() { return quietTimeEnabled; }

    public void setQuietTimeEnabled(boolean enabled) { quietTimeEnabled = enabled; }

    public Date[] getQuietTimeInterval() { return quietTimeInterval; }

    public void setQuietTimeInterval(Date start, Date end) { quietTimeInterval = new Date[]{start, end}; }

    public void setNotificationFactory(NotificationFactory factory) { notificationFactory = factory; }

    public NotificationFactory getNotificationFactory() { return notificationFactory; }

    /** Null until the channel is registered with the push service. */
    public String getChannelId() { return channelId; }

    public void addNotificationActionButtonGroup(String id, NotificationActionButtonGroup group) { actionGroups.put(id, group); }

    public NotificationActionButtonGroup getNotificationActionGroup(String id) { return actionGroups.get(id); }

    public NotificationProvider getNotificationProvider() { return notificationProvider; }

    public void setNotificationProvider(NotificationProvider provider) { notificationProvider = provider; }

    public NotificationListener getNotificationListener() { return notificationListener; }

    public void setNotificationListener(NotificationListener listener) { notificationListener = listener; }

    public void addPushListener(PushListener listener) { pushListeners.add(listener); }

    public void addPushTokenListener(PushTokenListener listener) { pushTokenListeners.add(listener); }

    /**
     * A delivered push: with user notifications on, the app's provider (else the older SDK's notification factory that
     * the app set) builds its notification, which is posted with its tap going to the SDK (NotificationProxyActivity);
     * then the push and notification listeners hear of it, or, in an app that set no notification listener, its
     * AirshipReceiver (the older SDK's way in).
     */
    void deliver(Context context, PushMessage message) {
        NotificationInfo posted = null;
        if (userNotificationsEnabled && notificationProvider != null) {
            NotificationArguments arguments = notificationProvider.onCreateNotificationArguments(context, message);
            NotificationResult result = notificationProvider.onCreateNotification(context, arguments);
            if (result.getStatus() == NotificationResult.OK && result.getNotification() != null) {
                Notification notification = result.getNotification();
                notificationProvider.onNotificationCreated(context, notification, arguments);
                notification.contentIntent = NotificationProxyActivity.intent(context, message, arguments.getNotificationId(), null, true);
                NotificationManagerCompat.from(context).notify(arguments.getNotificationId(), notification);
                posted = new NotificationInfo(message, arguments.getNotificationId());
            }
        } else if (userNotificationsEnabled && notificationFactory != null) {
            // the factory gives no notification for a push that shows none
            int id = notificationFactory.getNextId(message);
            Notification notification = notificationFactory.createNotification(message, id);
            if (notification != null) {
                notification.contentIntent = NotificationProxyActivity.intent(context, message, id, null, true);
                NotificationManagerCompat.from(context).notify(id, notification);
                posted = new NotificationInfo(message, id);
            }
        }
        for (PushListener listener : pushListeners) listener.onPushReceived(message, posted != null);
        if (posted != null && notificationListener != null) notificationListener.onNotificationPosted(posted);
        String receiver = notificationListener == null ? airshipReceiver(context) : null;
        if (receiver != null) {
            Intent received = new Intent(ACTION_PUSH_RECEIVED).setClassName(context, receiver).putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
            context.sendBroadcast(posted == null ? received : received.putExtra(EXTRA_NOTIFICATION_ID, posted.getNotificationId()));
        }
    }

    /**
     * The app's AirshipReceiver: the first receiver of the manifest that is one (the app names it there; its entry has
     * no filter for the SDK's actions, so the SDK sends to it by class); null when there is none.
     */
    static String airshipReceiver(Context context) {
        try {
            for (ActivityInfo receiver : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                if (AirshipReceiver.class.isAssignableFrom(Class.forName(receiver.name))) return receiver.name;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Null until the push service gives a token. */
    public String getPushToken() { return pushToken; }

    // The older SDK form (static shared manager, push switch, preferences object, APID, intent receiver).
    private Class<? extends android.content.BroadcastReceiver> intentReceiver;

    public static PushManager shared() { return com.urbanairship.UAirship.shared().getPushManager(); }

    public static void enablePush() { shared().setUserNotificationsEnabled(true); }

    public static void disablePush() { shared().setUserNotificationsEnabled(false); }

    /** The older SDK's push preferences (quiet time) are this manager's. */
    public PushManager getPreferences() { return this; }

    public String getAPID() { return getChannelId(); }

    public void setIntentReceiver(Class<? extends android.content.BroadcastReceiver> receiver) { intentReceiver = receiver; }
}
