/*
 * Returns the collection adapter for a home screen widget, chosen by the "WidgetType" extra of an
 * intent serialized into the request's data URI.
 */
package com.brarelia.newsappcommon.widget;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViewsService;

import com.brarelia.newsappcommon.widget.adapters.RemoteViewsCoverAdapter;
import com.brarelia.newsappcommon.widget.adapters.RemoteViewsVideosAdapter;

import java.net.URISyntaxException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeScreenWidgetService extends RemoteViewsService {

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RemoteViewsService.RemoteViewsFactory onGetViewFactory(final Intent intent) {

        Uri data = intent.getData();

        try {
            // The data URI holds a whole intent in URI form; parsing it back recovers the extras,
            // including WidgetType.
            Intent i = Intent.parseUri(data.toString(), 0);
            String widgetType = (String) i.getExtras().get("WidgetType");

            if (widgetType != null) {
                // Only the exact names HomeScreenWidgetCover and HomeScreenWidgetVideos match; any
                // other value, or a missing one, falls through to null.
                if (widgetType.compareTo("HomeScreenWidgetCover") == 0) {
                    return (new RemoteViewsCoverAdapter());
                } else if (widgetType.compareTo("HomeScreenWidgetVideos") == 0) {
                    return (new RemoteViewsVideosAdapter());
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }
}
