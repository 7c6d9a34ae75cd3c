/*
 * Records a login on the view model using the user id taken from the access data of a sign-in
 * response.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse

internal class SignInTrackLogin(
    private val viewModel: SubscriptionViewModel,
    private val result: SignInResponse
) {
    suspend fun run() {
        viewModel.trackLogin(result.accessData.userId)
    }
}
