// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushMessage;

public class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public Notification createNotification(PushMessage message, int notificationId) { return null; }

    public int getNextId(PushMessage message) { return 0; }
}
