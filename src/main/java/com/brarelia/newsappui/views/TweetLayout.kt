/*
 * Frame that shows one tweet, fetched when tweetId is assigned. Each assignment starts an
 * asynchronous TweetUtils.loadTweet call. The first success creates a TweetView and adds it, and
 * later successes reuse that view through setTweet. Failures that carry an exception are reported
 * as nonfatal.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappui.injection.D
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.TweetUtils
import com.twitter.sdk.android.tweetui.TweetView

class TweetLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
  private var crashManager: CrashManager = D.I().crashManager
  private var tweetView: TweetView? = null

  var tweetId: Long = 0
    set(value) {
      field = value
      TweetUtils.loadTweet(value, object : Callback<Tweet>() {
        override fun success(result: Result<Tweet>?) {
          if (tweetView == null) {
            // result?.data can pass null through to the view when the result is null.
            tweetView = TweetView(getContext(), result?.data)
            addView(tweetView)
          } else {
            tweetView!!.setTweet(result?.data)
          }
        }

        override fun failure(exception: TwitterException?) {
          if (exception != null) {
            // The tag lets these reports be grouped apart from other nonfatal errors.
            crashManager.reportNonfatal(exception, "TweetComponent:loadTweet")
          }
        }
      })
    }
}
