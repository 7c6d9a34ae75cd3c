// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
