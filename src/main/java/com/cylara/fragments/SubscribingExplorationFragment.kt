/*
 * Hosts the subscription screens inside a fragment, configured by the arguments that newInstance
 * packs into a bundle. Each time the view is created, it resets the activity-scoped
 * SubscriptionViewModel's flow, starts collecting its events, binds a LocationHandler and sets
 * attribution data. It then renders SubscriptionNavigation, starting at the screen resolved from
 * the "route" argument. The location handler is bound in onCreateView and cleared in
 * onDestroyView, so its binding follows the view's lifetime rather than the view model's.
 */
package com.cylara.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.subscriptions.SubscriptionEventHandler
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionNavigation
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.content.ContentPreferencesViewModel
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.utils.LocationHandler
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

class SubscribingExplorationFragment: NBCFragment(), KoinComponent {
    companion object {
        fun newInstance(route: String?, flow: String?, shouldTrackAttribution: Boolean, attributionId: String?): SubscribingExplorationFragment {
            val frag = SubscribingExplorationFragment()
            // These keys must match the strings read back in onCreateView.
            frag.arguments = bundleOf("route" to route, "flow" to flow, "shouldTrackAttribution" to shouldTrackAttribution, "attributionId" to attributionId)
            return frag
        }
    }

    private val socialAuth by inject<SocialAuth>()
    private val modelStore by inject<ModelStore>()
    /**
     * The ViewModel is scoped to the activity, so other fragments in the same activity share it.
     * The parameters are only used when it is first created. If the app config has no subscription
     * info, a SubscriptionInfo built from nulls and empty lists is passed instead.
     */
    private val viewModel: SubscriptionViewModel by activityViewModel(
        ownerProducer = { requireActivity() },
        parameters = {
            parametersOf(
                modelStore.appConfig.subscriptionInfo ?: Config.SubscriptionInfo(
                    "", null, emptyList(), null, null, emptyList(),
                    null, null, null, null, null, emptyList()
                )
            )
        }
    )

    /**
     * Unlike viewModel, this one is scoped to the fragment.
     */
    private val contentPreferencesViewModel: ContentPreferencesViewModel by viewModel(
        parameters = { parametersOf(modelStore.subscriptionPreferencesConfig.data)})

    private var initialSubscribed: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Reset the subscription flow from the arguments, falling back to FreeToSubscribed
        val flow = arguments?.getString("flow").orEmpty()
        // The ViewModel is shared and outlives this view, so every view creation re-applies the
        // flow from this fragment's arguments.
        viewModel.resetSubscriptionFlow(SubscriptionFlow.fromValue(flow) ?: SubscriptionFlow.FreeToSubscribed)

        // onClose pops back to the entry named "SubscribingExplorationFragment", inclusive, so
        // this only closes the screen if the transaction was added under that name.
        val handler = SubscriptionEventHandler(
            viewModel = viewModel,
            socialAuth = socialAuth,
            activityProvider = { activity },
            onClose = { parentFragmentManager.popBackStack("SubscribingExplorationFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE) }
        )
        // Collection is tied to the view lifecycle and stops when the view is destroyed.
        handler.collectEvents(viewLifecycleOwner.lifecycleScope)

        val locationHandler = get<LocationHandler>()
        viewModel.bindLocationHandler(locationHandler)
        
        val route = arguments?.getString("route")
        val landingScreen = SubscriptionScreen.from(route)

        // Set attribution data
        val isSubscribeFeatureEnabled =
            arguments?.getBoolean("shouldTrackAttribution") ?: false
        val subscribeId = arguments?.getString("attributionId")
        // getBoolean yields false when the key is absent, and the elvis operator covers null
        // arguments.
        viewModel.setAttributionData(isSubscribeFeatureEnabled, subscribeId)

        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view is detached from the window
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnDetachedFromWindow
            )

            setContent {
                SubscriptionNavigation(
                    viewModel = viewModel,
                    entryPoint = landingScreen,
                    contentPreferencesViewModel = contentPreferencesViewModel,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is read once, when the fragment is created and before any view exists.
        initialSubscribed = AppModule.bedrockRepository.isSubscribed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with bindLocationHandler in onCreateView, since the activity-scoped ViewModel
        // would otherwise keep the handler after the view is gone.
        viewModel.clearLocationHandler()
    }

    override fun refreshContent() {
    }

    override fun resetFrag() {
    }
}
