/*
 * Records a login on the view model using the user id taken from the response data of a social
 * sign-in.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse

internal class SocialSignInTrackLogin(
    private val viewModel: SubscriptionViewModel,
    private val result: SocialSignInResponse
) {
    suspend fun run() {
        viewModel.trackLogin(result.socialSignInResponseData.userId)
    }
}
