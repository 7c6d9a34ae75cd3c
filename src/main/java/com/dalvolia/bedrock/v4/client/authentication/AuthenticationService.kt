/*
 * Each suspending account call returns its response model directly rather than a Result. The
 * one-time-code calls take the email they concern, and verification also takes the code received.
 */
package com.dalvolia.bedrock.v4.client.authentication

import com.dalvolia.bedrock.v4.client.authentication.model.SignInResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterForm
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPRegisterResponse
import com.dalvolia.bedrock.v4.client.authentication.model.otp.OTPVerifyResponse
import com.dalvolia.bedrock.v4.model.MessageResponse

/**
 * Sign-in, one-time-code registration and sign-out; failures are thrown.
 */
interface AuthenticationService {
    suspend fun requestOneTimeCode(email: String): MessageResponse

    suspend fun verifyOneTimeCode(email: String, code: String): OTPVerifyResponse

    suspend fun registerOTPEnabled(form: OTPRegisterForm): OTPRegisterResponse

    suspend fun signIn(email: String, password: String, rememberMe: Boolean): SignInResponse

    /**
     * Takes no arguments, so it acts on whatever session the implementation holds.
     */
    suspend fun signOut(): MessageResponse
}
