/*
 * Records a login for the user id returned by a successful passcode verification.
 */
package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse

internal suspend fun SubscriptionViewModel.trackVerifiedPasscode(
    verified: OTPVerifyResponse
) {
    val userId = verified.data.userId
    trackLogin(userId)
}
