// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship.push.notifications;

import android.content.Context;

public class NotificationFactory {
    private final Context context;

    public NotificationFactory(Context context) { this.context = context; }

    public Context getContext() { return context; }
}
