// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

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
     * A delivered push: with user notifications on, the app's provider builds its notification, which is posted with
     * its tap going to the SDK (NotificationProxyActivity); then the push and notification listeners hear of it.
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
        }
        for (PushListener listener : pushListeners) listener.onPushReceived(message, posted != null);
        if (posted != null && notificationListener != null) notificationListener.onNotificationPosted(posted);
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
