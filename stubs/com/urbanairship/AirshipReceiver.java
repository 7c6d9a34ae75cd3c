// Stand-in for the Urban Airship push SDK (not served by Maven Central): the receiver the SDK calls back on push events.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) { }

    protected void onChannelCreated(Context context, String channelId) { }

    protected void onChannelUpdated(Context context, String channelId) { }

    protected void onChannelRegistrationFailed(Context context) { }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) { }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) { return false; }

    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) { return false; }

    public static class NotificationInfo {
        private final PushMessage message;
        private final int notificationId;

        public NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() { return message; }

        public int getNotificationId() { return notificationId; }
    }

    public static class ActionButtonInfo {
        private final String buttonId;

        public ActionButtonInfo(String buttonId) { this.buttonId = buttonId; }

        public String getButtonId() { return buttonId; }
    }
}
