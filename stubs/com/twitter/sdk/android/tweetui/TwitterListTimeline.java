// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public class TwitterListTimeline {
    public void next(Long maxId, Callback<TimelineResult<Tweet>> callback) {
        callback.failure(new TwitterException("Twitter is not available"));
    }

    public static class Builder {
        public Builder slugWithOwnerScreenName(String slug, String ownerScreenName) { return this; }

        public Builder maxItemsPerRequest(Integer count) { return this; }

        public TwitterListTimeline build() { return new TwitterListTimeline(); }
    }
}
