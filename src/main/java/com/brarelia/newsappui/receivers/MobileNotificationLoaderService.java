/*
 * Service started by PushReceiver with a notification's extras. It returns null from onBind, so it
 * can be started but not bound, and adds nothing in processNewsItem, leaving item handling to
 * BaseNotificationLoaderService.
 */
package com.brarelia.newsappui.receivers;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.push.BaseNotificationLoaderService;

public class MobileNotificationLoaderService extends BaseNotificationLoaderService {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void processNewsItem(final Bundle extras, NewsItem newsItem) {
        // no processing needed
    }
}
