/*
 * Exercises two failure paths on a SubscriptionViewModel taken from Koin's global context, with
 * PreviewData.subscriptionInfo as its parameter. start copies the account service's response files
 * under api/v4/client/android in a temporary directory and serves them on port 18080. It deletes
 * the passcode-verify response so that call cannot succeed. Each test records the view model's
 * events, starts a job, and polls with waitFor for the expected event before checking state.
 */
package com.cylara.subscriptions

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.cylara.composables.PreviewData
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.SubscriptionViewModel.Event
import com.cylara.injection.AppModule
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Error paths of the sign-in and purchase jobs on the flow's view model as Koin builds it,
 * with the account service as the stand-in server on localhost:18080.
 */
@RunWith(RobolectricTestRunner::class)
class SubscriptionRulesTest {
    private lateinit var server: StandInServer

    @Before fun start() {
        val dir = Files.createTempDirectory("subs").toFile()
        File("src/test/resources/bedrock/api/v4/client/test").copyRecursively(File(dir, "api/v4/client/android"))
        // the service accepts no passcode
        File(dir, "api/v4/client/android/users/otp/verify").delete()
        server = StandInServer(dir, 18080)
    }

    @After fun stop() = server.close()

    private fun viewModel(events: MutableList<Event>): SubscriptionViewModel {
        // parametersOf hands the subscription info to the view model's constructor, and each call
        // builds a view model through Koin.
        val vm = GlobalContext.get().get<SubscriptionViewModel> { parametersOf(PreviewData.subscriptionInfo) }
        // The Unconfined dispatcher starts collecting at once on this thread, so every event
        // emitted after this line is recorded.
        CoroutineScope(Dispatchers.Unconfined).launch { vm.events.collect { events += it } }
        return vm
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), and runs the main looper before
     * each check. It returns quietly on timeout, so callers assert afterwards.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
    }

    @Test fun wrongPasscodeShowsAnErrorAndSignsNobodyIn() {
        val events = mutableListOf<Event>()
        val vm = viewModel(events)
        // The verify request reaches /users/otp/verify, which has no response file in the served
        // copy.
        vm.verifyPasscode("ann@example.com", "000000")
        waitFor { events.any { it is Event.Error } }
        assertTrue(events.any { it is Event.Error })
        assertTrue(server.requests.any { it.contains("/users/otp/verify") })
        // The failed verification leaves hasVerifiedEmail false.
        assertEquals(false, vm.state.value.hasVerifiedEmail)
    }

    @Test fun cancelledStorePurchaseLeadsToThePurchaseCancelledScreenOfThatPlan() {
        val events = mutableListOf<Event>()
        val vm = viewModel(events)
        val plan = PreviewData.testSubscriptions.first()
        vm.purchaseSubscription(plan, "offer-token")
        // the store's answer to the purchase flow: the user cancelled
        val listener = SubscriptionManager::class.java.getDeclaredField("purchasesUpdatedListener").apply { isAccessible = true }
            .get(SubscriptionManager) as PurchasesUpdatedListener
        // Calling the private listener directly plays the store's USER_CANCELED reply, with no
        // purchase list, without any billing connection.
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null)
        waitFor { events.any { it is Event.PurchaseCancelled } }
        // The cancelled event must name the same plan that was passed to purchaseSubscription.
        assertTrue(events.any { it is Event.PurchaseCancelled && it.subscription == plan })
        assertEquals(false, vm.state.value.isSubscribing)
        assertEquals(false, AppModule.bedrockRepository.isSubscribed())
    }
}
