// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls; no Twitter service, so every load fails.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends LinearLayout {
    private Tweet tweet;

    public TweetView(Context context, Tweet tweet) {
        super(context);
        this.tweet = tweet;
    }

    public void setTweet(Tweet tweet) { this.tweet = tweet; }
}
