// Stand-in for the Urban Airship push SDK (not served by Maven Central): adds no action buttons (the payload's actions are the SDK's).
package com.urbanairship.push.notifications;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.push.PushMessage;

public class ActionsNotificationExtender implements NotificationCompat.Extender {
    public ActionsNotificationExtender(Context context, PushMessage message, int notificationId) { }

    @Override public NotificationCompat.Builder extend(NotificationCompat.Builder builder) { return builder; }
}
