// Stand-in for the Urban Airship push SDK (not served by Maven Central): the activity that a tap on a push's notification
// or on one of its action buttons starts; it hands the tap to the app's notification listener (in an app that set none,
// to its AirshipReceiver) and, where that does not take an opened notification, opens the app's launcher activity.
package com.urbanairship.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.UAirship;

public class NotificationProxyActivity extends Activity {
    private static final String EXTRA_PUSH = PushManager.EXTRA_PUSH_MESSAGE_BUNDLE;
    private static final String EXTRA_ID = PushManager.EXTRA_NOTIFICATION_ID;
    private static final String EXTRA_BUTTON = PushManager.EXTRA_NOTIFICATION_BUTTON_ID;
    private static final String EXTRA_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    /** The intent of a notification's tap (no button) or of its button; one for each notification and button. */
    public static PendingIntent intent(Context context, PushMessage message, int notificationId, String buttonId, boolean foreground) {
        Intent intent = new Intent(context, NotificationProxyActivity.class)
                .setData(Uri.parse("notification://" + notificationId + "/" + (buttonId == null ? "" : buttonId)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_PUSH, message.getPushBundle())
                .putExtra(EXTRA_ID, notificationId)
                .putExtra(EXTRA_BUTTON, buttonId)
                .putExtra(EXTRA_FOREGROUND, foreground);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationInfo info = new NotificationInfo(new PushMessage(getIntent().getBundleExtra(EXTRA_PUSH)), getIntent().getIntExtra(EXTRA_ID, 0));
        String buttonId = getIntent().getStringExtra(EXTRA_BUTTON);
        NotificationListener listener = UAirship.shared().getPushManager().getNotificationListener();
        boolean foreground = buttonId == null || getIntent().getBooleanExtra(EXTRA_FOREGROUND, true), handled = true;
        if (buttonId == null) {
            handled = listener != null && listener.onNotificationOpened(info);
        } else {
            // a button's tap dismisses its notification
            NotificationManagerCompat.from(this).cancel(info.getNotificationId());
            NotificationActionButtonInfo button = new NotificationActionButtonInfo(buttonId, foreground);
            if (foreground) handled = listener != null && listener.onNotificationForegroundAction(info, button);
            else if (listener != null) listener.onNotificationBackgroundAction(info, button);
        }
        String receiver = listener == null ? PushManager.airshipReceiver(this) : null;
        if (receiver == null) {
            // a foreground tap that the listener does not take opens the app
            if (!handled) open(this);
        } else {
            // the receiver answers RESULT_OK when it opened the app itself
            boolean launch = !handled;
            sendOrderedBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClassName(this, receiver).putExtras(getIntent()), null,
                    new BroadcastReceiver() {
                        @Override public void onReceive(Context context, Intent intent) { if (launch && getResultCode() != RESULT_OK) open(context); }
                    }, null, RESULT_CANCELED, null, null);
        }
        finish();
    }

    private static void open(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
