/*
 * Handles callbacks from the push library's receiver. A posted push with a URL is sent to
 * MobileNotificationLoaderService. Any other posted push, and every unposted one, takes the silent
 * path: a refreshFeedId refreshes that feed, and with neither ID nor URL the "today" app refreshes
 * "digest". A notification tap opens the main activity with the URL or the alert, and its settings
 * and share buttons are matched against mapped button IDs. The channel callbacks only log.
 */
package com.brarelia.newsappui.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.sync.FeedsServiceKt;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.utils.ActivityStarter;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import java.util.Map;

public class PushReceiver extends AirshipReceiver {

    /**
     * If the notification carries a URL, load its news item through MobileNotificationLoaderService.
     * Otherwise handle it as a silent notification.
     */
    private void receiveNotification(final Context context, final Bundle extras) {
        final String deeplink = extras.getString("url");
        NBCLog.i("NEWS_PUSH", "Received notification: " + deeplink);

        // TextUtils.isEmpty treats a missing and an empty URL alike.
        if (!TextUtils.isEmpty(deeplink)) {
            retrieveNewsItemFromNotification(context, extras);
        } else {
            receiveSilentNotification(context, extras);
        }
    }

    /**
     * Handles notifications without a URL. If a feed id to refresh is present, that feed is updated
     * in the background. Without URL and feed id, the "today" app refreshes the digest feed.
     */
    private void receiveSilentNotification(final Context context, final Bundle extras) {
        final String refreshFeedId = extras.getString("refreshFeedId");
        final String deeplink = extras.getString("url");


        // Cases: no feed ID and no URL refreshes digest only for "today"; any feed ID refreshes
        // that feed even when a URL is present; a URL without a feed ID matches neither branch and
        // does nothing.
        if (!isBackgroundRefreshPush(extras) && TextUtils.isEmpty(deeplink)) {

            NBCLog.i("NEWS_PUSH","Received notification with no URL and no refreshFeedID" );
            if ( D.I().getAppVals().getAppIdentity().equals("today")){
              NBCLog.i("NEWS_PUSH","Background refresh Digest feed");
                FeedsServiceKt.startFeedUpdate(context, false, "digest", true);
            }

        } else if (isBackgroundRefreshPush(extras)) {
            NBCLog.i("NEWS_PUSH","Received background notification to refresh feed:" + refreshFeedId);
            // The toast appears only in debug mode; the refresh runs either way.
            if (D.I().getAppConfig().isDebugMode()) {
                Toast.makeText(context, "Received background push to refresh feedId:" + refreshFeedId, Toast.LENGTH_SHORT).show();
            }
            FeedsServiceKt.startFeedUpdate(context, false, refreshFeedId, true);


        }
    }

    private void openNotification(Context context, String title, String deeplink) {
        Bundle bundle = new Bundle(1);

        NBCLog.i("NEWS_PUSH", "User clicked single item notification: " + deeplink);

        // The URL is sent as the item id; without one the alert text goes under "titleNoId", and
        // tracking receives the URL even when it is null or empty.
        if (deeplink != null && !deeplink.isEmpty()) {
            bundle.putString("id", deeplink);
        } else {
            bundle.putString("titleNoId", title);
        }

        ActivityStarter.startMainActivity(context.getApplicationContext(), bundle);
        D.I().getEventTracker().trackEventOpenNotification(deeplink);
    }

    @Override
    protected void onChannelUpdated(final Context context, final String channelId) {
        NBCLog.i("NEWS_PUSH", "Channel registration updated. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelCreated(final Context context, final String channelId) {
        NBCLog.i("NEWS_PUSH", "Channel created. Channel Id:" + channelId + ".");
    }

    @Override
    protected void onChannelRegistrationFailed(final Context context) {
        NBCLog.i("NEWS_PUSH", "Channel registration failed.");
    }

    @Override
    protected void onPushReceived(final Context context, final PushMessage message, final boolean notificationPosted) {

        NBCLog.i("NEWS_PUSH", "Received push notification. Alert: "
                + message.getAlert() + ". Posted in Foreground: " + notificationPosted);

        // Unposted pushes always go to the silent path, so an unposted push with a URL loads no
        // news item.
        if (notificationPosted) {
            receiveNotification(context, message.getPushBundle());
        } else {
            receiveSilentNotification(context, message.getPushBundle());
        }
    }


    @Override
    protected boolean onNotificationOpened(final Context context, final NotificationInfo notificationInfo) {
        PushMessage message = notificationInfo.getMessage();
        openNotification(context, message.getAlert(), message.getPushBundle().getString("url"));
        return true;
    }

    @Override
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
                                           ActionButtonInfo actionButtonInfo) {

        String buttonId = actionButtonInfo.getButtonId();
        PushMessage message = notificationInfo.getMessage();
        // Stays false for any button ID that matches neither mapping.
        boolean stayInForeground = false;

        NBCLog.i("NEWS_PUSH", "User clicked notification button. Button ID: "
                + buttonId + " Alert: " + message.getAlert());

        // Button IDs are compared to configured mapping values, not fixed strings.
        Map<String, String> uaMappings = D.I().getAppVals().getDefaultUAMappings();
        String sharingUrl = message.getPushBundle().getString("url");

        if (TextUtils.equals(buttonId, uaMappings.get("buttonId.settings"))) {
            showSettingsScreen(context, sharingUrl);
            stayInForeground = true;
        } else if (TextUtils.equals(buttonId, uaMappings.get("buttonId.share"))) {
            AnalyticsEventTracker eventTracker = D.I().getEventTracker();
            eventTracker.trackEventShareNotification(sharingUrl);
            // The share text is the alert followed by a space and the URL.
            ActivityStarter.showSystemShareDialog(context, message.getAlert(), message.getAlert() + " " + sharingUrl);
            stayInForeground = true;
        }

        return stayInForeground;

    }

    private void retrieveNewsItemFromNotification(final Context context, final Bundle extras) {
        // All push extras, URL included, are copied to the service intent.
        final Intent intent = new Intent(context, MobileNotificationLoaderService.class);
        intent.putExtras(extras);
        context.startService(intent);
    }

    private void showSettingsScreen(Context context, String sharingUrl) {
        AnalyticsEventTracker analytics = D.I().getEventTracker();
        Bundle bundle = new Bundle(1);
        // The main activity opens on settings; the URL is used only for analytics.
        bundle.putBoolean("openToSettings", true);
        ActivityStarter.startMainActivity(context, bundle);
        analytics.trackEventOpenNotificationSettingsFromNotification(sharingUrl);
    }

    /**
     * Public and static so callers can check a payload without an instance; true for any non-empty
     * refreshFeedId.
     */
    public static boolean isBackgroundRefreshPush(Bundle remoteMessageData) {
        String refreshFeedId = remoteMessageData.getString("refreshFeedId");
        return !TextUtils.isEmpty(refreshFeedId);
    }
}
