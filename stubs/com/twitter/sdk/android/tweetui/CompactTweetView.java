// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.tweetui;

import android.content.Context;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends TweetView {
    public CompactTweetView(Context context, Tweet tweet) { super(context, tweet); }
}
