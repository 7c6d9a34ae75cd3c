package com.dalvolia.bedrock.v4.client.password

import com.dalvolia.bedrock.v4.model.MessageResponse

/**
 * Password operations; failures are thrown, so a returned Result is always a success.
 */
interface PasswordService {
    suspend fun forgotPassword(email: String, captcha: String): Result<MessageResponse>

    suspend fun forgotPassword(email: String): Result<MessageResponse>

    suspend fun updatePassword(email: String, oldPassword: String, newPassword: String): Result<MessageResponse>
}
