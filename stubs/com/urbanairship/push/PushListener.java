// Stand-in for the Urban Airship push SDK (not served by Maven Central): push delivery callback.
package com.urbanairship.push;

public interface PushListener {
    void onPushReceived(PushMessage message, boolean notificationPosted);
}
