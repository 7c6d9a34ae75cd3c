/*
 * Builds Urban Airship push notifications: no notification for background refresh pushes,
 * otherwise one titled with the app name and showing the alert text. Short alerts try a big
 * picture, first from the payload's "big_picture" URL and then from the main art of the news item
 * at the push "url". On any failure they fall back to big text, as long alerts always do.
 * getNextId decides which notifications replace each other, and for "today" digest alerts the
 * previous digest id is kept in SharedPreferences so that notification can be cancelled. The image
 * and API loads block, so notification creation must not run on the main thread.
 */
package com.brarelia.newsappui.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.image.AIMSDataModel;
import com.brarelia.newsappcommon.image.AIMSUrlLoader;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.api.ApiManager;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.receivers.PushReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.json.JsonValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.ActionsNotificationExtender;
import com.urbanairship.push.notifications.NotificationFactory;

public class NBCNotificationFactory extends NotificationFactory {
    private final Context context;
    private final ApiManager apiManager;
    private final SharedPreferences prefs;
    private final String appName;

    public NBCNotificationFactory(Context context) {
        super(context);
        this.context = context;
        // The dependencies are resolved once, when the factory is built, and reused for every
        // push.
        apiManager = D.I().getApiManager();
        prefs = D.I().getSharedPreferences();
        appName = context.getString(R.string.app_name);
    }

    @Override
    public Notification createNotification(PushMessage message, int notificationId) {
        // Background refresh pushes get null, so no notification is built for them.
        return PushReceiver.isBackgroundRefreshPush(message.getPushBundle()) ? null : createSingleNotification(message, notificationId);
    }

    //
    //Builds the notification; a today digest alert (no url) replaces the previous digest notification.
    //
    private Notification createSingleNotification(PushMessage message, int notificationId) {
        Resources res = UAirship.getApplicationContext().getResources();
        // The same bitmap serves as the large icon and as bigLargeIcon in the picture styles.
        Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.icon_launcher);
        String url = message.getPushBundle().getString("url");

        //Today digest alerts
        if (D.I().getAppVals().getAppIdentity().equals("today") && TextUtils.isEmpty(url)) {
            // -1 means no digest id has been stored. getNextId gives each url-less push a random
            // id, so an earlier digest would not be replaced without this explicit cancel.
            // Example: stored id 17, new digest id 42 → 17 is cancelled and 42 is saved.
            int lastDigestPushID = prefs.getInt("lastDigestPushID", -1);
            if (lastDigestPushID != -1)
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(lastDigestPushID);
            }

            prefs.edit().putInt("lastDigestPushID", notificationId).apply();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext())
                .setContentTitle(appName)
                .setContentText(message.getAlert())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeIcon)
                .setStyle(getStyleForMessage(message, largeIcon))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // Extend to add custom actions defined in the notification payload
        builder.extend(new ActionsNotificationExtender(context, message, notificationId));
        return builder.build();
    }

    private NotificationCompat.Style getStyleForMessage(PushMessage message, Bitmap largeIcon) {

        // Example: a 30-character alert tries the picture styles, while an empty alert or one of
        // 80 characters goes straight to BigTextStyle.
        NotificationCompat.Style style;
        //Use long text style if message is bigger than single line preview.
        //Load BigPicture Style based on media payload or news payload, Load news payload from API only if needed.
        if (!TextUtils.isEmpty(message.getAlert()) && message.getAlert().length() <= 50)//Approx number of characters that will fit on single line
        {
            // Style starts as null, so a missing or empty "big_picture" value, or any exception
            // from parsing or loading, leads on to the news-item fallback.
            style = null;
            try {
                JsonValue mediaValue = JsonValue.parseString(message.getStylePayload()).optMap().opt("big_picture");
                if (mediaValue != null) {
                    String url = mediaValue.getString("");
                    if (!TextUtils.isEmpty(url)) {
                        // Glide's get() blocks until the bitmap is loaded at the notification's
                        // big-picture size, and it throws on failure, which the catch reports.
                        Bitmap bitmap = Glide.with(context).asBitmap().load(url).submit(context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_width),
                                context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_height)).get();
                        style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(largeIcon).setSummaryText(message.getAlert());
                    }
                }
            } catch (Exception e) {
                D.I().getCrashManager().reportNonfatal(e, "error loading media payload");
            }

            if (style == null) //Fall back to News Item data model.
            {
                style = loadStyleFromNewsItemPayload(message, largeIcon);
            }
        } else {
            style = new NotificationCompat.BigTextStyle().bigText(message.getAlert());
        }

        return style;
    }


    /**
     * Use URL from Notification to query database or news item API for url.
     * If found, build style from that item's main art.
     *
     * Otherwise BigText style
     */
    private NotificationCompat.Style loadStyleFromNewsItemPayload(PushMessage message, Bitmap largeIcon)
    {
        String url = message.getPushBundle().getString("url");

        if (!TextUtils.isEmpty(url)) {
            if (D.I().getAppConfig().getConfig().isUrlFromValidStoryHost(url)) {
                try {
                    // Blocking single() waits for the API result and throws unless exactly one
                    // item arrives. The catch below reports that.
                    NewsItem item = apiManager.getNewsItemIfNotLocal(url).toBlocking().single();
                    // A picture is built only when the item has main art with a non-empty URL.
                    // Otherwise the method falls through to big text.
                    if (item != null && item.getMainArt() != null && !TextUtils.isEmpty(item.getMainArt().getUrl())) {
                        // The image URL is built by AIMSUrlLoader from the main-art URL at the
                        // same width and height used for the Glide request.
                        Bitmap bitmap = Glide.with(context).asBitmap().load(new AIMSUrlLoader(context).getUrl(new AIMSDataModel(item.getMainArt().getUrl()),
                                context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_width),
                                context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_height), null)).submit(context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_width),
                                context.getResources().getDimensionPixelSize(R.dimen.notif_big_pic_height)).get();
                        return new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(largeIcon).setSummaryText(message.getAlert());
                    }
                } catch (Exception e) {
                    D.I().getCrashManager().reportNonfatal(e, "error loading big picture for notification");
                }
            }
        }
        //Fall back to long text style on all failures or non story urls.
        return new NotificationCompat.BigTextStyle().bigText(message.getAlert());
    }

    /**
     * Vary next id.
     *
     * @param message The push message.
     * @return Id to use.
     */
    @Override
    public int getNextId(PushMessage message) {
        if (PushReceiver.isBackgroundRefreshPush(message.getPushBundle())) {
            // Background refresh pushes build no notification, so the id value does not matter for
            // them.
            return 0;
        }
        String url = message.getPushBundle().getString("url");
        // Without a url, the id is a random value from 0 up to Integer.MAX_VALUE, so such pushes
        // do not replace each other.
        if (url == null) {
            //Nonstory url, possibly digest alert.
            return (int) (Math.random() * Integer.MAX_VALUE);
        } else {
            // Pushes for the same url get the same id, so a repeat alert about one story replaces
            // the earlier notification.
            return url.hashCode();
        }
    }

}
