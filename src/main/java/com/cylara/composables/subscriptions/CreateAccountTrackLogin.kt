/*
 * Records a login on the view model using the user id taken from the data of an OTP registration
 * response.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse

internal class CreateAccountTrackLogin(
    private val viewModel: SubscriptionViewModel,
    private val result: OTPRegisterResponse
) {
    suspend fun run() {
        viewModel.trackLogin(result.data.userId)
    }
}
