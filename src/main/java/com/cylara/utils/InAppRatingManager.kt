package com.cylara.utils

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks the store for its in-app review dialog at launch and when an article is read. The store decides whether the dialog is
 * shown (it limits how often), so a failed request is simply dropped.
 */
class InAppRatingManager(context: Context) {
    private val reviewManager: ReviewManager = ReviewManagerFactory.create(context.applicationContext)

    fun performDialogCheckOnLaunch(activity: Activity) = requestReview(activity)

    fun performDialogCheckOnArticle(activity: Activity) = requestReview(activity)

    private fun requestReview(activity: Activity) {
        reviewManager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful && !activity.isFinishing) {
                reviewManager.launchReviewFlow(activity, request.result)
            }
        }
    }
}
