/*
 * Pairs a user session, which is never null, with profile data that may be null.
 */
package com.cylara.composables.subscriptions.repositories

import com.dalvolia.bedrock.v4.client.profile.model.GetProfileResponse
import com.dalvolia.bedrock.v4.session.UserSession

data class UserSessionProfile(
    val session: UserSession,
    val profile: GetProfileResponse.Data?,
)
