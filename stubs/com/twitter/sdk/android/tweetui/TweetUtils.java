// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {
    public static void loadTweet(long tweetId, Callback<Tweet> callback) {
        callback.failure(new TwitterException("Twitter is not available"));
    }
}
