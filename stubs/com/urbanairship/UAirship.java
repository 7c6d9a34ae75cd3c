// Stand-in for the Urban Airship push SDK (not served by Maven Central): only what the app calls.
package com.urbanairship;

import com.urbanairship.push.PushManager;

public class UAirship {
    private static final UAirship shared = new UAirship();
    private final PushManager pushManager = new PushManager();

    public static UAirship shared() { return shared; }

    public PushManager getPushManager() { return pushManager; }
}
