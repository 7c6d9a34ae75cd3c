// Stand-in for the Urban Airship push SDK (not served by Maven Central): the pushed message's title, alert, style, button group and extras.
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_TITLE = "com.urbanairship.title";
    public static final String EXTRA_STYLE = "com.urbanairship.style";
    public static final String EXTRA_INTERACTIVE_TYPE = "com.urbanairship.interactive_type";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) { this.pushBundle = pushBundle; }

    public String getAlert() { return pushBundle.getString(EXTRA_ALERT); }

    public String getTitle() { return pushBundle.getString(EXTRA_TITLE); }

    public String getStylePayload() { return pushBundle.getString(EXTRA_STYLE); }

    /** The id of the action button group that the message's notification shows. */
    public String getInteractiveNotificationType() { return pushBundle.getString(EXTRA_INTERACTIVE_TYPE); }

    public Bundle getPushBundle() { return new Bundle(pushBundle); }
}
