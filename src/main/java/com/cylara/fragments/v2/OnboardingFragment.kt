package com.cylara.fragments.v2

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.application.NBCApplication
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.onboarding.NotificationHelperProvider
import com.cylara.composables.onboarding.OnboardingViewModel
import com.cylara.composables.subscriptions.SubscriptionEventHandler
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.composables.subscriptions.content.ContentPreferencesViewModel
import com.cylara.fragments.NBCFragment
import com.cylara.injection.AppModule
import com.cylara.model.store.ModelStore
import com.cylara.model.structures.Config
import com.cylara.utils.LocationHandler
import com.cylara.utils.NotificationHelper
import com.cylara.utils.UserConfigs
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoinScope
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class OnboardingFragment : NBCFragment() {
  private val isLargeLayout: Boolean by lazy { resources.getBoolean(R.bool.isLargeLayout) }
  private val socialAuth: SocialAuth by inject()
  private val modelStore: ModelStore by inject()
  private val viewModel: OnboardingViewModel by viewModels {
    OnboardingViewModel.Factory(
      NotificationHelperProvider(),
      UserConfigs.notificationsPresented,
      UserConfigs.paywallSkipped,
    )
  }
  /**
   * This view model is scoped to the activity and may already exist, so these parameters are used
   * only when it is first created. With no subscription info in the app config, an empty
   * placeholder is passed instead.
   */
  private val subscriptionViewModel: SubscriptionViewModel by activityViewModel { parametersOf(
    modelStore.appConfig.subscriptionInfo ?: Config.SubscriptionInfo(
      __typename = "",
      accountTypes = emptyList(),
      affiliateSSOLinks = emptyList(),
      entitlementOptions = emptyList(),
      loginPageUrlSuffix = null,
      marketName = null,
      redirectPath = null,
      registrationPageUrlSuffix = null,
      selectMarketPath = null,
      stations = emptyList()
    )
  ) }
  private val contentPreferencesViewModel: ContentPreferencesViewModel by viewModel {
    val rawString = modelStore.subscriptionPreferencesConfig.data
    parametersOf(rawString)
  }
  private var notificationCompletion: () -> Unit = {}
  
  /**
   * The granted flag is ignored; the notification state is re-read from the system, and the prompt
   * is marked as presented whether the user allows or denies.
   */
  private val requestPermissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
      NotificationHelper.syncNotificationEnabledState()
      // Setting this flag before running the completion means later onboarding logic sees the
      // prompt as already shown.
      UserConfigs.notificationsPresented = true
      notificationCompletion.invoke()
    }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Reset on every view creation so an activity-scoped flow from earlier use starts again as a
    // first install.
    subscriptionViewModel.resetSubscriptionFlow(SubscriptionFlow.FirstInstall)
    SubscriptionEventHandler(subscriptionViewModel, socialAuth, activityProvider = { activity }) {
      // Pops this fragment and everything above it, matching the back stack entry name
      // "OnboardingFragment".
      parentFragmentManager.popBackStack("OnboardingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }.collectEvents(viewLifecycleOwner.lifecycleScope)

    // Bound per view and cleared in onDestroyView, so the handler is not held while the view is
    // gone.
    subscriptionViewModel.bindLocationHandler(getKoinScope().get<LocationHandler>())

    lifecycleScope.launch {
      // Events are collected only while resumed, so an event emitted while paused is not handled
      // until the view resumes.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.events.collect {
          when (it) {
            is OnboardingViewModel.Event.Close -> {
              AppModule.eventBus.post(MainActivity.OnOnboardingV2FlowFinished())
            }

            is OnboardingViewModel.Event.CompleteImmediately -> {
              // Only the immediate-completion path records the onboarding key; a normal close just
              // posts the finished event.
              UserConfigs.updateOnboardingV2Key()
              AppModule.eventBus.post(MainActivity.OnOnboardingV2FlowFinished())
            }
          }
        }
      }
    }

    return ComposeView(requireContext()).apply {
      // Disposing on detach ties the composition to the window rather than to the view lifecycle.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
      setContent {
        OnboardingFragmentContent(
          viewModel = viewModel,
          subscriptionViewModel = subscriptionViewModel,
          contentPreferencesViewModel = contentPreferencesViewModel,
          onRequestNotificationPermission = ::onRequestNotificationPermission,
          trackPage = { title, name -> eventTracker.trackOnboardingPage(title, name) },
          trackSkip = { eventTracker.trackOnboardingSkippedEvent() },
          modifier = Modifier.fillMaxWidth(),
          isLargeLayout,
        )
      }
    }
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
  }

  override fun onDestroyView() {
    super.onDestroyView()

    subscriptionViewModel.clearLocationHandler()
  }
  
  override fun resetFrag() {}

  override fun refreshContent() {}
  
  private fun onRequestNotificationPermission(completion: () -> Unit) {
    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    // The permission result arrives asynchronously after launch returns, so the completion stored
    // here is the one invoked by the result callback.
    notificationCompletion = completion
  }

  companion object : KoinComponent {
    private val nbcApplication: NBCApplication by inject()

    /**
     * Read once, on first access, from the injected application's resources.
     */
    val ENABLED: Boolean by lazy {
      nbcApplication.resources.getBoolean(R.bool.onboardingV2Enabled)
    }

    /**
     * Returns true while onboarding v2 has not been finished.
     */
    fun processOnboardingStatus(): Boolean = !UserConfigs.isOnboardingV2Finished
  }
}
