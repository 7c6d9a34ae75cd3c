// Stand-in for Twitter Kit (com.twitter.sdk.android, not served by Maven Central): only what the app calls.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit<Boolean> {
}
