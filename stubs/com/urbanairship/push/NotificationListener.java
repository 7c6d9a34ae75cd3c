// Stand-in for the Urban Airship push SDK (not served by Maven Central): notification callbacks.
package com.urbanairship.push;

public interface NotificationListener {
    void onNotificationPosted(NotificationInfo notificationInfo);

    boolean onNotificationOpened(NotificationInfo notificationInfo);

    boolean onNotificationForegroundAction(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationBackgroundAction(NotificationInfo notificationInfo, NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(NotificationInfo notificationInfo);
}
