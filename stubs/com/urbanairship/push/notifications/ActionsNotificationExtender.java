// Stand-in for the Urban Airship push SDK (not served by Maven Central): adds the buttons of the action button group that
// the message names (its interactive type), each tapping through the SDK (NotificationProxyActivity).
package com.urbanairship.push.notifications;

import android.content.Context;

import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationProxyActivity;
import com.urbanairship.push.PushMessage;

/**
 * Implements both the support-library and the AndroidX NotificationCompat.Extender, so either
 * builder takes it. The SDK's class implements only one of them.
 */
public class ActionsNotificationExtender implements android.support.v4.app.NotificationCompat.Extender, androidx.core.app.NotificationCompat.Extender {
    private final Context context;
    private final PushMessage message;
    private final int notificationId;

    public ActionsNotificationExtender(Context context, PushMessage message, int notificationId) {
        this.context = context;
        this.message = message;
        this.notificationId = notificationId;
    }

    private java.util.List<NotificationActionButton> buttons() {
        String type = message.getInteractiveNotificationType();
        NotificationActionButtonGroup group = type == null ? null : UAirship.shared().getPushManager().getNotificationActionGroup(type);
        return group == null ? java.util.Collections.emptyList() : group.getNotificationActionButtons();
    }

    private android.app.PendingIntent intent(NotificationActionButton button) {
        return NotificationProxyActivity.intent(context, message, notificationId, button.getId(), button.isForegroundAction());
    }

    @Override public android.support.v4.app.NotificationCompat.Builder extend(android.support.v4.app.NotificationCompat.Builder builder) {
        for (NotificationActionButton button : buttons()) builder.addAction(button.getIcon(), context.getString(button.getLabel()), intent(button));
        return builder;
    }

    @Override public androidx.core.app.NotificationCompat.Builder extend(androidx.core.app.NotificationCompat.Builder builder) {
        for (NotificationActionButton button : buttons()) builder.addAction(button.getIcon(), context.getString(button.getLabel()), intent(button));
        return builder;
    }
}
