package com.cylara.composables.subscriptions

import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.dalvolia.bedrock.v4.session.BedrockUser
import com.dalvolia.bedrock.v4.session.UserSession
import com.cylara.composables.subscriptions.repositories.AccountStatus
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MockBedrockRepository: BedrockRepository {
    override val accountStatus: StateFlow<AccountStatus> =
        MutableStateFlow(AccountStatus.REGISTERED).asStateFlow()
    override val lastHttpErrorException: HttpErrorException?
        get() = null

    /**
     * Account creation, sign-in and sign-out all return null, so callers never get a session from
     * this object.
     */
    override suspend fun createAccount(email: String, password: String): UserSession? {
        return null
    }

    /**
     * The token is returned as given, with no refresh.
     */
    override suspend fun ensureValidAccessToken(accessToken: String): String {
        return accessToken
    }

    override suspend fun getPreferences(): Map<String, Any> {
        return mapOf("shows" to "show_meet_the_press")
    }

    override suspend fun getUserSubscriptions(): List<Any?>? {
        return emptyList<Any>()
    }

    override suspend fun getUser(): BedrockUser {
        return BedrockUser("12345", false, "email")
    }

    override suspend fun requestPasscode(email: String): Boolean {
        return true
    }

    override suspend fun forgotPassword(email: String): Boolean {
        return true
    }

    /**
     * Each read builds a new flow holding an empty UserSession, so updates are never shared
     * between collectors.
     */
    override val userSession: StateFlow<UserSession>
        get() = MutableStateFlow(UserSession())

    override suspend fun signIn(email: String, password: String): UserSession? {
        return null
    }
    override suspend fun signOut(): UserSession? {
        return null
    }

}
