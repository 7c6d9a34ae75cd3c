// Stand-in for the Urban Airship push SDK (not served by Maven Central): the way in for a message that the push service
// (FCM, ADM) delivers to the device; the SDK hands it to its push manager, which posts it and tells the app's listeners.
package com.urbanairship.push;

import android.content.Context;

import com.urbanairship.UAirship;

public class PushProviderBridge {
    public static ProcessPushRequest processPush(Class<?> provider, PushMessage message) { return new ProcessPushRequest(message); }

    public static class ProcessPushRequest {
        private final PushMessage message;

        ProcessPushRequest(PushMessage message) { this.message = message; }

        public void executeSync(Context context) { UAirship.shared().getPushManager().deliver(context, message); }
    }
}
