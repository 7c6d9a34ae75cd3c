// Stand-in for the Urban Airship push SDK (not served by Maven Central): push token callback.
package com.urbanairship.push;

public interface PushTokenListener {
    void onPushTokenUpdated(String token);
}
