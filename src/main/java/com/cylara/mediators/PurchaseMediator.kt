package com.cylara.mediators

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.dalvolia.bedrock.v4.core.failure.BedrockException
import com.cylara.composables.subscriptions.repositories.BedrockRepository
import com.cylara.instrumentation.CrashManager
import com.cylara.subscriptions.models.Subscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/*  Purchase Mediator
   This class is responsible for handling purchase updates and Bedrock receipt submission.

   params [ source ] - A `PurchaseSource` instance.
   params [ repository ] - A Bedrock `Repository` instance.
   params [ crashManager ] - A `CrashManager` instance.
 */

class PurchaseMediator(
    private val source: PurchaseSource,
    private val repository: BedrockRepository,
    private val crashManager: CrashManager,
) {

    /**
     * Passed straight through from the source, with no copy or filtering.
     */
    val activeSubscriptions = source.activeSubscriptions

    /**
     * Starts Idle. The only public view is a read-only StateFlow.
     */
    private val _state = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    val state = _state.asStateFlow()

    /*
     Listen for incoming purchases and kick off processing.
     */
    fun awaitPurchases(scope: CoroutineScope) {
        // This collection runs until the given scope is cancelled, and purchases are handled one
        // at a time in order.
        scope.launch {
            // newPurchases is a SharedFlow, so purchases emitted before collection starts may be
            // missed.
            source.newPurchases.collect { purchase ->
                handlePurchase(purchase)
            }
        }
    }

    /*
     Process an incoming purchase by submitting the receipt to Bedrock.
     Upon success, move into an "acknowledge" phase, which handles any outstanding
     acknowledgements as needed.

     params [ purchase ] - Incoming purchase.
     */
    suspend fun handlePurchase(purchase: Purchase) {
        // Submitting is set before the network call so observers can show progress.
        _state.value = PurchaseState.Submitting
        repository.awaitSubmitReceipt(purchase).mapCatching { result ->
            if (!result) {
                // A false result is turned into a failure, so it falls through to the generic
                // Error branch below.
                throw Exception("Receipt submission failed")
            }
        }.onFailure { error ->
            _state.value = when (error) {
                is BedrockException -> PurchaseState.BedrockException(error)
                else -> {
                    // A fallback message is used so the log and the state never hold a null
                    // message.
                    val message = error.message ?: "An error occurred during receipt submission."
                    crashManager.log("handlePurchase -> $message")
                    // Code 5 marks a receipt submission failure in Error.
                    PurchaseState.Error(5, message)
                }
            }
        }.onSuccess {
            // Acknowledging starts only after the receipt is accepted; the purchase is never
            // acknowledged if submission fails.
            _state.value = PurchaseState.Acknowledging
            source.acknowledgePurchase(purchase) {
                // If acknowledgement fails the state stays Acknowledging, since no failure state
                // is set.
                if (it) _state.value = PurchaseState.Success
            }
        }
    }

    /**
     * Launches a billing flow from an [Activity] instance for the given [offerToken].
     *
     * params [activity] - The [Activity] Context
     * params [accountId] - The account identifier
     * params [subscription] - The [Subscription] details
     * params [offerToken] - The offer token
     */
    fun launchBillingFlow(activity: Activity, accountId: String, subscription: Subscription, offerToken: String) {
        // Resets any earlier Success or Error so observers only react to the outcome of this flow.
        _state.value = PurchaseState.Idle
        source.launchBillingFlow(activity, accountId, subscription, offerToken)
    }

    /*
    Triggers a query with the source for updated active subscriptions
     */
    suspend fun refreshActiveSubscriptions() = source.queryActiveSubscriptions()
}
