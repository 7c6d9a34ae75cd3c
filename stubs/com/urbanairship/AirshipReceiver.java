// Stand-in for the Urban Airship push SDK (not served by Maven Central): the receiver the SDK calls back on push events.
package com.urbanairship;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {
    /** The SDK's broadcasts (PushManager): a push received, a tap on its notification or button (RESULT_OK: the app opened). */
    @Override public void onReceive(Context context, Intent intent) {
        NotificationInfo info = new NotificationInfo(new PushMessage(intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE)),
                intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, 0));
        String buttonId = intent.getStringExtra(PushManager.EXTRA_NOTIFICATION_BUTTON_ID);
        if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, info.getMessage(), intent.hasExtra(PushManager.EXTRA_NOTIFICATION_ID));
        } else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
                && (buttonId == null ? onNotificationOpened(context, info) : onNotificationOpened(context, info, new ActionButtonInfo(buttonId)))) {
            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * This stub's onReceive handles only the push-received and notification-opened broadcasts, so
     * these channel callbacks and their siblings are never called here, unlike the SDK's receiver,
     * which also dispatches channel creation, update and registration failure.
     */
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
