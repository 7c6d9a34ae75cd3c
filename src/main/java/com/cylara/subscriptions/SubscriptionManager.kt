/*
 * Wraps Google Play Billing for subscription products: it connects a lazily built BillingClient,
 * loads product details and owned purchases, launches purchase flows and acknowledges purchases,
 * and publishes the results through state flows, shared flows and a channel. connect() starts the
 * connection. A successful setup runs finalizeSetup, which marks the client connected and then
 * queries the billing config, the product details and the owned purchases. A failed setup or a
 * disconnect goes to retryBillingServiceConnection, which retries with backoff. launchBillingFlow
 * works only after querySubscriptions has filled productDetailsMapByProductId. The purchases
 * listener reports new unacknowledged purchases, cancellations and errors, and clears the
 * in-flight flag that launchBillingFlow sets.
 */
package com.cylara.subscriptions

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.cylara.application.NBCApplication
import com.cylara.instrumentation.NBCLog
import com.cylara.mediators.PurchaseSource
import com.cylara.model.store.ModelStore
import com.cylara.push.NBCAutopilot
import com.cylara.subscriptions.models.Subscription
import com.cylara.subscriptions.models.asDomainSubscription
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlin.coroutines.resume
import kotlin.math.pow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Singleton object managing subscriptions using Google Play Billing Library
 */
object SubscriptionManager : KoinComponent, PurchaseSource {

    private const val SUBSCRIPTIONS_TAG = "SUBSCRIPTIONS"
    /**
     * Fallback profile id passed to the billing flow when the app config supplies none.
     */
    private const val PROFILE_ID = "406"
    
    private val nbcApplication: NBCApplication by inject()
    private val modelStore: ModelStore by inject()
    
    /**
     * Set by launchBillingFlow so a second call returns early while a flow is open; cleared at the
     * end of every purchasesUpdatedListener callback, whatever the response code.
     */
    private var purchaseFlowStarted = false

    /**
     * Rebuilt by querySubscriptions on each OK result and read by launchBillingFlow to turn a
     * Subscription.id into the ProductDetails the flow needs.
     */
    private val productDetailsMapByProductId = mutableMapOf<String, ProductDetails>()

    /**
     * Lazy creation runs on first use, after the object's initializers have finished, so
     * purchasesUpdatedListener, declared further down, is already set when it is passed in here.
     */
    private val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(nbcApplication)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build()
            ).build()
    }

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and disconnect cancels
     * only the children, so the scope stays usable for a later connect.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Replaced with the latest OK result of queryPurchasesAsync; registerAcknowledgePurchase
     * matches purchase tokens against it.
     */
    private val cachedPurchases = mutableListOf<Purchase>()
    private val productDetailsCache = mutableMapOf<String, ProductDetails>()

    // StateFlow for subscriptions
    private val _subscriptions = MutableStateFlow<List<Subscription>>(emptyList())
    val subscriptions = _subscriptions.asStateFlow()
    private val _purchases = MutableStateFlow<List<Purchase>>(emptyList())

    private val purchases = _purchases.asStateFlow()
    /**
     * Both sources are StateFlows that always hold a value, so a collector first gets a pair of
     * the current lists, then a new pair whenever either list changes.
     */
    val purchasesWithSubscriptions = purchases.combine(subscriptions) {
        purchases, subscriptions -> purchases to subscriptions
    }

    private val _isBillingClientConnected = MutableStateFlow(false)
    private val isBillingClientConnected = _isBillingClientConnected.asStateFlow()

    /**
     * Replays the newest value, so a late collector still gets the country from
     * queryBillingConfig, or "NA" after the connection retries give up.
     */
    private val _countryCode = mutableSharedFlow<String>()
    val countryCode = _countryCode.asSharedFlow()

    /**
     * No replay and one buffered slot that drops the oldest value, so emit never suspends, but a
     * collector that subscribes after a cancellation does not see it.
     */
    private val _cancellation = MutableSharedFlow<Unit>(0, 1, BufferOverflow.DROP_OLDEST)
    val cancellation = _cancellation.asSharedFlow()

    /**
     * Fed by registerAcknowledgePurchase only for purchases whose token is not in cachedPurchases.
     */
    private val _acknowledgePurchase = mutableSharedFlow<Purchase>()
    private val acknowledgePurchase = _acknowledgePurchase.asSharedFlow()

    private val _billingError = mutableSharedFlow<BillingResult>()
    val billingError = _billingError.asSharedFlow()

    /**
     * As a channel, each message reaches only one collector; when the buffer is full, older
     * messages are dropped instead of suspending the sender.
     */
    private val _errorMessage = Channel<String>(capacity = Channel.BUFFERED, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val errorMessage = _errorMessage.receiveAsFlow()

    /**
     * With no replay or buffer, emit waits until every current subscriber takes the purchase; if
     * none is subscribed, the purchase is not kept.
     */
    private val _newPurchases = MutableSharedFlow<Purchase>()
    override val newPurchases = _newPurchases.asSharedFlow()

    /**
     * Holds only the purchased and acknowledged subscriptions from the last successful
     * queryActiveSubscriptions call.
     */
    private val _activeSubscriptions = MutableStateFlow<List<Purchase>>(emptyList())
    override val activeSubscriptions = _activeSubscriptions.asStateFlow()


    /**
     * Start connection to Google Play Billing
     */
    fun connect() {
        // startConnection reports its outcome asynchronously through billingClientStateListener;
        // calling connect on a ready client does nothing.
        if (!billingClient.isReady) {
            billingClient.startConnection(billingClientStateListener)
        }
    }

    /**
     * Disconnect from Google Play Billing
     */
    fun disconnect() {
        // Cancels pending queries and retry loops before the connection ends, so none of them runs
        // against a closed client.
        scope.coroutineContext.cancelChildren()
        _isBillingClientConnected.value = false
        billingClient.endConnection()
    }

    val profileId: String
        get() {
            // The value from the app config wins; PROFILE_ID is used only when it is null.
            return modelStore.appConfig.profileId ?: PROFILE_ID
        }

    override fun launchBillingFlow(activity: Activity, accountId: String, subscription: Subscription, offerToken: String): Int {
        NBCLog.d(SUBSCRIPTIONS_TAG, "launchBillingFlow -> ${subscription.name}")
        // Both precondition failures return -400 before purchaseFlowStarted is touched, so they
        // never block a later call.
        if (!billingClient.isReady) {
            NBCLog.w(SUBSCRIPTIONS_TAG, "client not ready!")
            return -400
        }

        val productId = subscription.id
        // Present only after querySubscriptions got an OK result that included this product id.
        val value = productDetailsMapByProductId[productId]

        if (value == null) {
            println("can't find id!")
            return -400
        }

        // While a flow is open, the call returns 1 without launching anything; the flag is cleared
        // only by purchasesUpdatedListener.
        if (purchaseFlowStarted) {
            return 1
        } else {
            purchaseFlowStarted = true
        }
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(value)
                .setOfferToken(offerToken)
                .build()
        )

        // The account and profile ids are attached to the purchase so that later purchase data can
        // be tied back to this account.
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setObfuscatedAccountId(accountId)
            .setObfuscatedProfileId(profileId)
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        val billingResult: BillingResult = billingClient.launchBillingFlow(activity, billingFlowParams)

        NBCLog.i(SUBSCRIPTIONS_TAG,"billingResult: $billingResult")
        // This code only says whether the flow could start; the outcome of the purchase arrives
        // later in purchasesUpdatedListener.
        return billingResult.responseCode
    }

    /**
     * Billing client state listener
     */
    private val billingClientStateListener = object : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            // Clearing the flag first makes querySubscriptions and the purchase queries return
            // early until a reconnect succeeds.
            _isBillingClientConnected.value = false
            NBCLog.w(SUBSCRIPTIONS_TAG, "Billing service disconnected")
            retryBillingServiceConnection()
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                NBCLog.i(SUBSCRIPTIONS_TAG, "Billing connection success")
                finalizeSetup()
            } else {
                NBCLog.e(SUBSCRIPTIONS_TAG,"Billing connection failed with message: ${billingResult.debugMessage}")
                retryBillingServiceConnection()
            }
        }
    }

    private fun finalizeSetup() {
        // The flag must be set before the queries, because querySubscriptions,
        // queryActiveSubscriptions and queryPurchasesAsync all return early while it is false.
        _isBillingClientConnected.value = true
        queryBillingConfig()
        querySubscriptions()
        querySubscriptionPurchases()
    }

    /**
     * Purchases updated listener
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list does nothing; pending and already acknowledged purchases are
                // skipped, so only purchased, unacknowledged ones reach newPurchases for the
                // caller to acknowledge.
                purchases?.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                        scope.launch {
                            _newPurchases.emit(purchase)
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user canceling the purchase flow
                NBCLog.w(SUBSCRIPTIONS_TAG, "User canceled the purchase.")
                NBCAutopilot.setNwsSubscribeAbandonNow()
                scope.launch {
                    _cancellation.emit(Unit)
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Handle an error caused by the user already owning the item
                NBCLog.w(SUBSCRIPTIONS_TAG,"User already owns this item.")
                // Re-querying refreshes purchases and cachedPurchases, so the item the user
                // already owns appears in the purchase flows.
                querySubscriptionPurchases()
            }
            else -> {
                // Handle any other error codes
                NBCLog.e(SUBSCRIPTIONS_TAG,"Billing error: ${billingResult.responseCode} - ${billingResult.debugMessage}")
                scope.launch {
                    _billingError.emit(billingResult)
                }
            }
        }
        // Runs after every branch, so a new purchase flow can start after any result, including
        // errors.
        purchaseFlowStarted = false
    }

    override fun acknowledgePurchase(purchase: Purchase, onComplete: (success: Boolean) -> Unit) {
        NBCLog.i("PURCHASE", "acknowledgePurchase -> purchase[isAcknowledged: ${purchase.isAcknowledged}]: ${purchase.orderId}")
        // A purchase that is already acknowledged skips the billing call and counts as success,
        // but it still goes through registerAcknowledgePurchase.
        if (!purchase.isAcknowledged) {
            acknowledgePurchase(purchase.purchaseToken) { result ->
                val success = if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    NBCLog.i(SUBSCRIPTIONS_TAG,"Purchase acknowledged.")
                    // Emits on acknowledgePurchase only if this token was missing from the last
                    // purchase query.
                    registerAcknowledgePurchase(purchase)
                    true
                } else {
                    NBCLog.e(SUBSCRIPTIONS_TAG,"Failed to acknowledge purchase: ${result.responseCode}")
                    scope.launch {
                        _billingError.emit(result)
                    }
                    false
                }
                onComplete(success)
            }
        } else {
            registerAcknowledgePurchase(purchase)
            onComplete(true)
        }
    }

    /**
     * When the client is not ready, the callback gets a locally built SERVICE_UNAVAILABLE result,
     * so callers take their failure path without a separate check.
     */
    private fun acknowledgePurchase(purchaseToken: String, callback: (BillingResult) -> Unit) {
        if (!billingClient.isReady) {
            NBCLog.w(SUBSCRIPTIONS_TAG,"BillingClient is not ready.")
            val result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                .build()
            callback(result)
            return
        }

        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            callback(billingResult)
        }
    }

    // Function to query available subscriptions
    fun querySubscriptions() {
        // The flag is set by finalizeSetup and cleared on disconnect; isReady reflects the
        // client's own connection state.
        if (!_isBillingClientConnected.value || !billingClient.isReady) {
            NBCLog.w(SUBSCRIPTIONS_TAG,"BillingClient is not ready.")
            return
        }
        val productIdList = modelStore.appConfig.subscriptionInfo?.subscriptionOptions?.map { subscriptionOption ->
            subscriptionOption.id
        } ?: emptyList()

        if (productIdList.isEmpty()) {
            NBCLog.w(SUBSCRIPTIONS_TAG,"No subscription productIds found.")
        }
        // With no ids in the config, the query falls back to two fixed product ids, all requested
        // as SUBS.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
            (productIdList.ifEmpty {
                listOf("com.cylara.brarelia.monthly", "com.cylara.brarelia.annual")
            }).map { productId ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }
        ).build()

        scope.launch {
            val productDetailsResult = billingClient.queryProductDetails(queryProductDetailsParams)
            val billingResult = productDetailsResult.billingResult
            val productDetailsList = productDetailsResult.productDetailsList ?: emptyList()

            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Cleared only on an OK result, so a failed query keeps the previous details and
                // the previous subscriptions list.
                productDetailsMapByProductId.clear()
                for (productDetails in productDetailsList) {
                    productDetailsMapByProductId[productDetails.productId] = productDetails
                }

                // Details of any other product type are dropped, and each SUBS entry is mapped
                // with asDomainSubscription into the public subscriptions list.
                val subscriptions = productDetailsList.mapNotNull { details ->
                    if (details.productType == BillingClient.ProductType.SUBS) {
                        val subscription = details.asDomainSubscription()
                        println(subscription)
                        subscription
                    } else {
                        null
                    }
                }
                NBCLog.i(SUBSCRIPTIONS_TAG,"queryProductDetails -> ${subscriptions.size} subscriptions found.")
                _subscriptions.value = subscriptions
            } else {
                NBCLog.e(SUBSCRIPTIONS_TAG,"Failed to query subscriptions: ${billingResult.responseCode}")
            }
        }
    }

    override suspend fun queryActiveSubscriptions(): List<Purchase> {
        // Returns the full purchase list, while _activeSubscriptions keeps only purchased and
        // acknowledged entries; a non-OK result returns an empty list and leaves
        // _activeSubscriptions unchanged.
        return if (!_isBillingClientConnected.value || !billingClient.isReady) {
            emptyList()
        } else {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()

            // Bridges the callback API into this suspend function; each callback path resumes the
            // continuation once.
            return suspendCancellableCoroutine { cont ->
                billingClient.queryPurchasesAsync(params) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        _activeSubscriptions.value = purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && it.isAcknowledged }
                        cont.resume(purchases)
                    } else {
                        cont.resume(emptyList())
                    }
                }
            }
        }
    }

    // Function to query purchases
    suspend fun queryPurchasesAsync(): List<Purchase> {
        if (!_isBillingClientConnected.value || !billingClient.isReady) {
            NBCLog.w(SUBSCRIPTIONS_TAG,"BillingClient is not ready.")
            return emptyList()
        }
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()

        val purchasesResult = billingClient.queryPurchasesAsync(queryPurchasesParams)
        val billingResult = purchasesResult.billingResult
        val purchases = purchasesResult.purchasesList

        // On a non-OK result the list from the result is returned, without updating
        // cachedPurchases or _purchases.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            NBCLog.e(SUBSCRIPTIONS_TAG,"Failed to query subscription purchases: ${billingResult.responseCode}")
            return purchases
        } else {
            // Replacing the cache keeps registerAcknowledgePurchase comparing against the latest
            // owned purchases.
            cachedPurchases.clear()
            cachedPurchases.addAll(purchases)
            _purchases.emit(purchases)

            for (purchase in purchases) {
                NBCLog.d(SUBSCRIPTIONS_TAG,"Found existing subscription purchase: ${purchase.orderId} -> isAutoRenewing = ${purchase.isAutoRenewing}")
                // Acknowledgements started here are only logged; their results update no flows and
                // do not call registerAcknowledgePurchase.
                if (!purchase.isAcknowledged) {
                    acknowledgePurchase(purchase.purchaseToken) { result ->
                        NBCLog.i(SUBSCRIPTIONS_TAG,"Acknowledgement result: ${result.responseCode}")
                    }
                }
            }
        }
        return purchases
    }

    /**
     * Runs the purchase query on the IO scope for callers outside a coroutine; the returned list
     * is discarded, and results arrive through purchases and purchasesWithSubscriptions.
     */
    fun querySubscriptionPurchases() {
        scope.launch {
            queryPurchasesAsync()
        }
    }

    private fun queryBillingConfig() {
        val getBillingConfigParams = GetBillingConfigParams.newBuilder().build()
        billingClient.getBillingConfigAsync(getBillingConfigParams) { billingResult, billingConfig ->
            scope.launch {
                _countryCode.emit(
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // An OK result with no config yields an empty string; any other response
                        // code yields "NA".
                        billingConfig?.countryCode ?: ""
                    } else {
                        "NA"
                    }
                )
            }
        }
    }

    /**
     * Retries the billing service connection with exponential backoff in case it disconnects.
     */
    private fun retryBillingServiceConnection() {
        // Delay after each unsuccessful attempt is 2^tries × 100 ms: 200, 400, then 800 ms. tries
        // reaches 4 after the third attempt and ends the loop, so there are at most three
        // startConnection calls and about 1.4 s of waiting.
        val maxTries = 3
        var tries = 1
        var isConnectionEstablished = false
        scope.launch {
            do {
                try {
                    // startConnection returns at once, so isConnectionEstablished changes only if
                    // the callback runs before the following delay ends. This listener replaces
                    // billingClientStateListener for later callbacks, and its disconnect handler
                    // does nothing.
                    billingClient.startConnection(object : BillingClientStateListener {
                        override fun onBillingServiceDisconnected() {}

                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                NBCLog.i(SUBSCRIPTIONS_TAG,"Billing connection retry succeeded.")
                                isConnectionEstablished = true
                                finalizeSetup()
                            } else {
                                NBCLog.e(SUBSCRIPTIONS_TAG,"Billing connection retry failed[${billingResult.responseCode}]: ${billingResult.debugMessage}")
                            }
                        }
                    })
                } catch (e: Exception) {
                    e.message?.let {
                        NBCLog.e(SUBSCRIPTIONS_TAG,"Billing connection retry failed: $it")
                    }
                } finally {
                    if (!isConnectionEstablished) {
                        delay((2.0.pow(tries.toDouble()) * 100).toLong())
                        tries++
                    }
                }
            } while (tries <= maxTries && !isConnectionEstablished)
            // After the attempts run out, listeners get an error message, an empty subscription
            // list and "NA" as the country code, posted from the main dispatcher.
            if (!isConnectionEstablished) {
                withContext(Dispatchers.Main) {
                    _errorMessage.trySend("Billing service unavailable on device.")
                    _subscriptions.emit(emptyList())
                    _countryCode.emit("NA")
                }
            }
        }
    }

    /**
     * Emits only for purchases absent from the last OK purchase query, matched by purchase token.
     */
    private fun registerAcknowledgePurchase(purchase: Purchase) {
        // Check if a purchase with the same purchaseToken exists in cachedPurchases
        val existingPurchase = cachedPurchases.find { it.purchaseToken == purchase.purchaseToken }

        // If the purchase does not exist, emit a new one
        if (existingPurchase == null) {
            scope.launch {
                _acknowledgePurchase.emit(purchase)
            }
        }
    }
}

/*
 * Creates shared flows that replay the newest value to late collectors; emitting never suspends
 * because older values are dropped.
 */
fun <T : Any> mutableSharedFlow(): MutableSharedFlow<T> {
    return MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
}
