// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey, consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
