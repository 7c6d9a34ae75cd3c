package com.dalvolia.bedrock.v4.client.social

import com.dalvolia.bedrock.v4.client.social.model.SocialSignInRequestData
import com.dalvolia.bedrock.v4.client.social.model.SocialSignInResponse

/**
 * Sign-in with a token from a platform sign-in service.
 */
interface SocialService {
    suspend fun socialSignInForClient(data: SocialSignInRequestData): SocialSignInResponse
}
