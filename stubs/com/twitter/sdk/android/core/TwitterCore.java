// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit<Boolean> {
    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) { this.authConfig = authConfig; }
}
