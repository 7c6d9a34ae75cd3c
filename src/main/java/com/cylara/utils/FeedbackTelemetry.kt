/*
 * Holds two app-wide snapshots, the signed-in account and the latest account-service error. Each
 * update method replaces its whole snapshot, and readers use the public getters. Both fields are
 * @Volatile and always get a new immutable data instance. So a reader on another thread sees
 * either the old value or the new one, never a half-written mix.
 */
package com.cylara.utils

import java.time.Instant
import java.time.temporal.ChronoUnit

/**
 * Keeps the signed-in account and the last account-service error, for feedback reports.
 */
object FeedbackTelemetry {

    data class Account(val email: String?, val userId: String, val accountService: String, val isSubscriber: Boolean)

    data class AccountError(
        val requestName: String,
        val userMessage: String,
        val underlyingMessage: String,
        val timestamp: String,
        val traceId: String,
        val code: String
    )

    @Volatile
    var account: Account? = null
        private set

    @Volatile
    var lastError: AccountError? = null
        private set

    fun updateAccount(email: String?, userId: String, accountService: String, isSubscriber: Boolean) {
        account = Account(email, userId, accountService, isSubscriber)
    }

    fun clearAccount() {
        // Only the account is cleared here; the last error stays until another error is recorded.
        account = null
    }

    fun recordLastError(requestName: String, userMessage: String, underlyingMessage: String, timestamp: String, traceId: String, code: String) {
        lastError = AccountError(requestName, userMessage, underlyingMessage, timestamp, traceId, code)
    }

    /** The current UTC time to the second, e.g. "2024-01-24T15:30:00Z". */
    fun nowIso8601(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
}
