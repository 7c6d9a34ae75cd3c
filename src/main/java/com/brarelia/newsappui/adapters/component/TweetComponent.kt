/*
 * Sets a fixed tweet id on a TweetLayout, found by default under the tweet_layout id.
 */
package com.brarelia.newsappui.adapters.component

import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.TweetLayout

class TweetComponent(viewId: Int = R.id.tweet_layout, private val tweetId: Long) : Component<TweetLayout>(viewId, TweetLayout::class.java){

    override fun onBind(view: TweetLayout) {
        view.tweetId = tweetId
    }
}
