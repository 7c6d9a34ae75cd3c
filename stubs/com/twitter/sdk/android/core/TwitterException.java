// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) { super(message); }
}
