package com.cylara.composables.subscriptions.repositories

import com.android.billingclient.api.Purchase
import com.dalvolia.bedrock.v4.client.BedrockClientContract
import com.dalvolia.bedrock.v4.client.subscriptions.model.PostPaymentReceiptResponse
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.dalvolia.bedrock.v4.core.failure.HttpErrorException
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BedrockEnvKey
import com.cylara.model.structures.BedrockEnvPreference
import com.cylara.subscriptions.SubscriptionManager
import com.cylara.utils.FeedbackTelemetry
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import org.koin.core.component.KoinComponent

internal class BedrockRepositoryImpl: BedrockRepository,
    KoinComponent {
    private var lastHttpErrorException: HttpErrorException? = null
    internal lateinit var client: BedrockClientContract
    private lateinit var bedrockEnvPreference: BedrockEnvPreference

    override suspend fun awaitSubmitReceipt(
        purchase: Purchase
    ): Result<Boolean> {
        crashManager.log("BedrockRepository::submitReceipt")
        // Cleared on every submit so a code kept by an earlier call cannot be read as this one's.
        lastHttpErrorException = null

        val session = client.sessionFlow.firstOrNull()
        val productId = purchase.products.firstOrNull()
        val orderId = purchase.orderId

        // Fails without calling the server when the session, first product or order id is absent,
        // since the receipt cannot be built without them.
        if (session == null || productId.isNullOrEmpty() || orderId.isNullOrEmpty()) {
            val missingFields = buildList {
                if (session == null) add("session")
                if (productId.isNullOrEmpty()) add("productId")
                if (orderId.isNullOrEmpty()) add("orderId")
            }
            val missing = missingFields.joinToString()
            NBCLog.w("SUBSCRIPTIONS", "submitReceipt: Missing required purchase context: $missing")
            crashManager.log("submitReceipt: Missing required purchase context: $missing")
            // The user only sees a generic message; which fields were missing goes to the logs.
            return Result.failure(Exception("Unable to verify your purchase. Please try again."))
        }

        // Ids set on the purchase win; otherwise the session user's id and
        // SubscriptionManager.profileId are used.
        val receipt = purchase.run {
            toPostPaymentReceipt(
                obfuscatedAccountId = accountIdentifiers?.obfuscatedAccountId ?: session.bedrockUser.userId,
                obfuscatedProfileId = accountIdentifiers?.obfuscatedProfileId ?: SubscriptionManager.profileId
            )
        }

        NBCLog.i("SUBSCRIPTIONS", "submitReceipt: $receipt")

        var attempts = 0
        var result: Result<PostPaymentReceiptResponse>
        var retry: Boolean
        do {
            retry = false
            result = runCatching {
                client.postPaymentReceipt(
                    request = receipt,
                    useFlexibleBundle = true
                )
            }

            if (result.isFailure) {
                val error = result.exceptionOrNull()
                val reason = error?.let { "${it::class.java.simpleName}: ${it.message}" }
                val attemptNumber = attempts + 1

                crashManager.log("BedrockRepository::submitReceipt failure on attempt $attemptNumber: $reason")
                NBCLog.e("SUBSCRIPTIONS", "submitReceipt attempt $attemptNumber failed: $reason")

                // At most three retries, each one waiting a little longer than the last
                val shouldRetry = when (error) {
                    is HttpErrorException -> error.retry && attempts < 3
                    else -> attempts < 3
                }

                if (shouldRetry) {
                    // Waits 200, 400 then 600 ms before retries one to three, so a failing submit
                    // makes at most four calls and sleeps 1.2 s in total.
                    delay(((attempts + 1L) * 200L).toDuration(DurationUnit.MILLISECONDS))
                    retry = true
                    attempts++
                }
            }
        } while (retry)

        // On success the caller gets the response's success flag, which may be false; the Result
        // is a failure only once retries are used up or refused.
        return result.map { it.success }.onFailure { e ->
            handleSubmitReceiptError(e,
                productId,
                purchase.purchaseToken,
                purchase.orderId ?: "",
                e.message ?: "Failed to submit receipt to Bedrock",
                bedrockEnvPreference.bedrockEnvKey)
            // report is false here because handleSubmitReceiptError has already sent a non-fatal
            // with the purchase details, so this only records telemetry.
            recordBedrockError("submitReceipt", e, report = false)
        }
    }

    private fun handleSubmitReceiptError(
        original: Throwable,
        productId: String,
        purchaseToken: String,
        orderId: String,
        errorDescription: String,
        environment: BedrockEnvKey,
    ) {
        val data = mapOf(
            "type" to "SubmitReceiptError",
            "productId" to productId,
            "orderId" to orderId,
            "purchaseToken" to purchaseToken,
            "description" to errorDescription,
            "environment" to environment.value
        )

        // The original error stays as the cause so the report keeps its stack trace.
        val wrapped = Exception("SubmitReceiptError: $errorDescription", original)

        NBCLog.e("SUBSCRIPTIONS", "handleSubmitReceiptError -> $data")

        crashManager.reportNonFatalWithParams(
            throwable = wrapped,
            customMessage = "SubmitReceiptError",
            customParams = { data.forEach { (name, value) -> key(name, value) } }
        )
    }

    /**
     * Returns false only for an HttpErrorException whose code is in errorCodes, keeping it in
     * lastHttpErrorException; every other failure is rethrown, so this never returns true.
     */
    private fun handleFailure(failure: Throwable, vararg errorCodes: ErrorCode): Boolean {
        NBCLog.e("SUBSCRIPTIONS", "handleFailure", failure)
        return when (failure) {
            is HttpErrorException -> {
                val errorCode = ErrorCode.from(failure.internalCode)
                val userMessage = failure.userMessage
                val developerMessage = failure.apiMessage
                NBCLog.e("SUBSCRIPTIONS", "handleFailure -> $errorCode, userMessage: $userMessage, apiMessage: $developerMessage")
                if (errorCode in errorCodes) {
                    lastHttpErrorException = failure
                    false
                } else {
                    throw failure
                }
            }

            else -> throw failure
        }
    }

    internal fun recordBedrockError(functionName: String, t: Throwable, report: Boolean = true) {
        // Cancellation is rethrown rather than recorded so the calling coroutine still stops.
        if (t is CancellationException) throw t

        val bedrockException = t as? BedrockException

        // Prefers the server's user message, then its API message, blank values counting as
        // absent, then the throwable's own message, and finally an empty string.
        val userMessage = bedrockException?.userMessage?.ifBlank { null }
            ?: bedrockException?.apiMessage?.ifBlank { null }
            ?: t.message
            ?: ""

        FeedbackTelemetry.recordLastError(
            requestName = functionName,
            userMessage = userMessage,
            underlyingMessage = t.cause?.message ?: "",
            timestamp = FeedbackTelemetry.nowIso8601(),
            traceId = bedrockException?.traceId ?: "",
            code = bedrockException?.internalCode ?: ""
        )

        if (report) {
            crashManager.reportNonfatal(t, "BedrockRepository::$functionName")
        }
    }

    @Suppress("DEPRECATION")
    override suspend fun getRefreshTokenState() = client.getRefreshTokenState()

    companion object
}
