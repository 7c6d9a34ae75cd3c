/*
 * Fills a LinearLayout with compact tweet views from either a Twitter list or a collection, with
 * at most three tweets per request. onBind clears the layout and starts one timeline request. The
 * shared callback then adds one view for each tweet it receives. A generation counter goes up on
 * each bind and each unbind, so the callback can drop results that belong to an older bind.
 */
package com.brarelia.newsappui.adapters.component

import android.support.annotation.IdRes
import android.view.ViewGroup
import android.widget.LinearLayout
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.R
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.CollectionTimeline
import com.twitter.sdk.android.tweetui.CompactTweetView
import com.twitter.sdk.android.tweetui.TimelineResult
import com.twitter.sdk.android.tweetui.TwitterListTimeline

/**
 * Shows the tweets of a Twitter list or collection.
 */
class TweetListComponent(@IdRes viewId: Int = R.id.tweet_list_layout,
                         private val properties: NewsItem.Properties)
    : Component<LinearLayout>(viewId, LinearLayout::class.java) {
    /**
     * Passed as maxItemsPerRequest, so a single request returns at most 3 tweets.
     */
    private val maxListItems = 3
    /**
     * A callback compares this with the value it captured to tell whether its bind is still the
     * current one.
     */
    private var bindGeneration = 0

    /**
     * Loads the Twitter list when a list name is set, otherwise the collection.
     */
    override fun onBind(view: LinearLayout) {
        var next: Long
        // Captured by the callback. For example, this bind makes the counter 4 and a later unbind
        // makes it 5, so a response arriving afterwards sees 4 != 5 and adds nothing.
        val generation = ++bindGeneration
        // Clears tweets left by an earlier bind before this request's results are appended.
        view.removeAllViews()

        val callback = object : Callback<TimelineResult<Tweet>>() {
            override fun success(result: Result<TimelineResult<Tweet>>?) {
                if (result != null && generation == bindGeneration) {
                    val tweets = result.data?.items
                    tweets?.forEach {
                        val tweetView = CompactTweetView(view.context, it)
                        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val px = view.resources.getDimension(R.dimen.cover_card_item_margin).toInt()
                        lp.bottomMargin = px

                        tweetView.layoutParams = lp
                        view.addView(tweetView)
                    }

                }
            }

            override fun failure(exception: TwitterException?) {
                if (exception != null)
                    // Failures are only reported, so the layout stays as cleared above.
                    crashManager.reportNonfatal(exception, "TweetListComponent:next")
            }
        }

        val listName = properties.twitterListName
        // An empty name counts as unset, so it falls through to the collection.
        if (!listName.isNullOrEmpty()) {
            val twitterList = TwitterListTimeline.Builder()
                    .slugWithOwnerScreenName(listName, properties.twitterScreenName)
                    .maxItemsPerRequest(maxListItems)
                    .build()
            twitterList.next(null, callback)
        } else {
            try {
                // A null id gives 0. A non-numeric id such as "abc" makes toLong throw; the error
                // is reported and the id also becomes 0.
                next = properties.twitterCollectionId?.toLong() ?: 0
            } catch (e: Exception) {
                crashManager.reportNonfatal(e, "TweetListComponent:onBind")
                next = 0
            }

            val collectionTimeline = CollectionTimeline.Builder()
                    .id(next)
                    .maxItemsPerRequest(maxListItems)
                    .build()
            collectionTimeline.next(null, callback)
        }
    }

    override fun onUnbind(view: LinearLayout) {
        super.onUnbind(view)
        bindGeneration++
        // A callback that lands after unbind is ignored; this clears what is present now.
        view.removeAllViews()
    }
}
