/*
 * Hosts a Compose subscription-management screen inside a fragment. newInstance stores an optional
 * subscription id in the arguments, and onCreateView reads it back and passes it only to the Play
 * Store callback. The list of cards comes from the injected model store's app config, and closing
 * the screen pops the parent fragment manager's back stack.
 */
package com.cylara.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.composables.subscriptions.subscriptionManagement.SubscriptionManagement
import com.cylara.model.store.ModelStore
import com.cylara.utils.BrowserUtils
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class SubscriptionManagementFragment: NBCFragment(), KoinComponent {

    companion object {
        fun newInstance(subscriptionId: String?): SubscriptionManagementFragment {
            val fragment = SubscriptionManagementFragment()
            val args = Bundle()
            // A null id is stored as null, so getString later returns null and the id stays
            // optional end to end.
            args.putString("subscription_id", subscriptionId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Koin resolves this lazily, on first access, which happens inside setContent.
     */
    private val modelStore: ModelStore by inject()

    /**
     * Left empty, so this fragment keeps no state that needs resetting.
     */
    override fun resetFrag() { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val subscriptionId = arguments?.getString("subscription_id")
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view detaches from its window, not tied to the
            // fragment's view lifecycle.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow,
            )
            setContent {
                // A null subscriptionManagement config becomes an empty list, so the screen shows
                // no cards instead of failing.
                val subscriptionCards = modelStore.appConfig.subscriptionManagement ?: listOf()

                SubscriptionManagement(
                    items = subscriptionCards,
                    modifier = Modifier.fillMaxWidth(),
                    onClose = {
                        parentFragmentManager.popBackStack()
                    },
                    openBrowser = { context: Context, url: String ->
                        BrowserUtils.openBrowser(context = context, url = url)
                    },
                    openPlayStore = { context: Context, url: String ->
                        BrowserUtils.openPlayStore(context = context, url = url, subscriptionId = subscriptionId)
                    },
                    analytics = NBCAnalyticsImplementation
                )
            }
        }
    }

    /**
     * Nothing to refresh here, because the card list is read from the model store when the content
     * composes.
     */
    override fun refreshContent() {}
}
