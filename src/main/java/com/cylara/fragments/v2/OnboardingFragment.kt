/*
 * Runs the onboarding flow as a fragment that hosts Compose content. The fragment wires its view
 * models: it resets the subscription flow, binds a location handler for the view's lifetime, and
 * turns onboarding events into a finish message posted on the app event bus.
 * OnboardingFragmentContent switches on the onboarding state. While the state is Intro it shows a
 * timed welcome screen and then a spinner, and it then moves to a pager of steps. On the
 * registration step it shows the subscription navigation. The notification permission request goes
 * through the fragment's launcher, and a completion callback is stored until the result arrives.
 */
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
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.composables.onboarding.NotificationScreen
import com.cylara.composables.onboarding.OnboardingStep
import com.cylara.composables.onboarding.WelcomeScreen
import com.cylara.composables.subscriptions.SubscriptionNavigation
import com.cylara.composables.subscriptions.SubscriptionRouting
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.ui.theme.NewsTheme
import com.cylara.ui.theme.Blue70
import com.cylara.utils.DarkThemeUtil

class OnboardingFragment : NBCFragment() {
  /**
   * Read lazily because resources are only available once the fragment is attached. The value is
   * passed on as centerContent to vertically center the steps.
   */
  private val isLargeLayout: Boolean by lazy { resources.getBoolean(R.bool.isLargeLayout) }
  private val socialAuth: SocialAuth by inject()
  private val modelStore: ModelStore by inject()
  /**
   * Built from the notification helper provider and the current notificationsPresented and
   * paywallSkipped flags, so the view model starts from the values stored when it is first
   * created.
   */
  private val viewModel: OnboardingViewModel by viewModels {
    OnboardingViewModel.Factory(
      NotificationHelperProvider(),
      UserConfigs.notificationsPresented,
      UserConfigs.paywallSkipped,
    )
  }
  /**
   * Scoped to the activity, so it outlives this fragment. When the app config has no subscription
   * info, a fallback with empty lists and null fields is passed instead.
   */
  private val subscriptionViewModel: SubscriptionViewModel by activityViewModel { parametersOf(
    modelStore.appConfig.subscriptionInfo ?: Config.SubscriptionInfo(
      "", null, emptyList(), null, null, emptyList(),
      null, null, null, null, null, emptyList()
    )
  ) }
  /**
   * Created with the raw subscription preferences config data as its only parameter.
   */
  private val contentPreferencesViewModel: ContentPreferencesViewModel by viewModel {
    val rawString = modelStore.subscriptionPreferencesConfig.data
    parametersOf(rawString)
  }
  /**
   * Holds the callback for the pending permission request. It starts as a no-op, so a result
   * without a prior request does nothing extra.
   */
  private var notificationCompletion: () -> Unit = {}
  
  /**
   * Registered as a field initializer so registration happens before the fragment is started, as
   * the Activity Result API requires.
   */
  private val requestPermissionLauncher =
    registerForActivityResult(ActivityResultContracts.RequestPermission()) { _ ->
      NotificationHelper.syncNotificationEnabledState()
      // Set whether or not permission was granted, because the result argument is ignored. Any
      // answer counts as the prompt having been shown.
      UserConfigs.notificationsPresented = true
      notificationCompletion.invoke()
    }

  @OptIn(KoinInternalApi::class)
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Restarts the subscription flow in FirstInstall mode on every view creation. Without this,
    // the activity-scoped view model could keep state from an earlier flow.
    subscriptionViewModel.resetSubscriptionFlow(SubscriptionFlow.FirstInstall)
    SubscriptionEventHandler(subscriptionViewModel, socialAuth, activityProvider = { activity }) {
      // Pops the back stack down to and including the entry named "OnboardingFragment", which
      // removes this fragment.
      parentFragmentManager.popBackStack("OnboardingFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }.collectEvents(viewLifecycleOwner.lifecycleScope)

    // Paired with clearLocationHandler in onDestroyView, so the activity-scoped view model holds
    // the handler only while this view exists.
    subscriptionViewModel.bindLocationHandler(getKoinScope().get<LocationHandler>())

    lifecycleScope.launch {
      // Collection runs only while the view is at least RESUMED. It is cancelled when the view
      // drops below that and started again on each resume.
      viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.events.collect {
          when (it) {
            is OnboardingViewModel.Event.Close -> {
              // Close only posts the finish message. Unlike CompleteImmediately, it leaves the
              // onboarding key untouched.
              AppModule.eventBus.post(MainActivity.OnOnboardingV2FlowFinished())
            }

            is OnboardingViewModel.Event.CompleteImmediately -> {
              // The key is updated before the finish message is posted, so code reacting to the
              // message already sees onboarding as finished.
              UserConfigs.updateOnboardingV2Key()
              AppModule.eventBus.post(MainActivity.OnOnboardingV2FlowFinished())
            }

            else -> Unit
          }
        }
      }
    }

    return ComposeView(requireContext()).apply {
      // Disposes the composition when the view leaves the window, rather than waiting for the
      // fragment lifecycle.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
      setContent {
        // The last argument is positional and fills centerContent.
        OnboardingFragmentContent(
          viewModel = viewModel,
          subscriptionViewModel = subscriptionViewModel,
          contentPreferencesViewModel = contentPreferencesViewModel,
          onNotificationPermission = ::onRequestNotificationPermission,
          trackPage = { title, name -> eventTracker.trackOnboardingPage(title, name) },
          trackSkipClick = { eventTracker.trackOnboardingSkippedEvent() },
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

    // Releases the handler bound in onCreateView. Otherwise the activity-scoped view model would
    // keep a reference to it after this view is gone.
    subscriptionViewModel.clearLocationHandler()
  }
  
  override fun resetFrag() {}

  override fun refreshContent() {}
  
  private fun onRequestNotificationPermission(completion: () -> Unit) {
    // launch only starts the request, and the result callback runs later. By then the completion
    // assigned below is in place and gets invoked there.
    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    notificationCompletion = completion
  }

  companion object : KoinComponent {
    /**
     * Injected lazily from Koin on first access.
     */
    private val nbcApplication: NBCApplication by inject()

    /**
     * Read from resources once, on first access, and cached for the rest of the process.
     */
    val ENABLED: Boolean by lazy {
      nbcApplication.resources.getBoolean(R.bool.onboardingV2Enabled)
    }

    /**
     * Returns true while onboarding v2 has not been marked finished.
     */
    fun processOnboardingStatus(): Boolean = !UserConfigs.isOnboardingV2Finished
  }
}

@Composable
fun OnboardingFragmentContent(
    viewModel: OnboardingViewModel,
    subscriptionViewModel: SubscriptionViewModel,
    contentPreferencesViewModel: ContentPreferencesViewModel,
    onNotificationPermission: (() -> Unit) -> Unit,
    trackPage: (pageTitle: PageTitle, buttonsAdobeNames: List<PageNameComponent>) -> Unit,
    trackSkipClick: () -> Unit,
    modifier: Modifier,
    centerContent: Boolean,
) {
    // Used to run the pager scroll animation from the click callback.
    val scope = rememberCoroutineScope()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The page count is read through a lambda, so it follows the size of viewModel.steps.
    val pagerState = rememberPagerState(pageCount = { viewModel.steps.size })
    // Screen the subscription flow should open on; null until it has been resolved.
    var resumeFirstScreen by remember { mutableStateOf<SubscriptionScreen?>(null) }
    // Whether the resume screen is known; the subscription flow stays hidden while this is false.
    var resumeResolved by remember { mutableStateOf(!viewModel.paywallAlreadySkipped) }
    // Set once the welcome animation has finished.
    var welcomeDone by remember { mutableStateOf(false) }
    // Subscription state; its initialization gates the intro completion below.
    val authState by subscriptionViewModel.state.collectAsStateWithLifecycle()
    // Advances one page with a 500 ms animation. On the last page it finishes onboarding instead:
    // with 3 steps, page 2 calls onFinishOnboarding.
    val goToNextPage: () -> Unit = {
        if (pagerState.currentPage < pagerState.pageCount - 1) {
            scope.launch {
                pagerState.animateScrollToPage(
                    pagerState.currentPage + 1,
                    animationSpec = tween(durationMillis = 500)
                )
            }
        } else {
            viewModel.onFinishOnboarding()
        }
    }
    // For example, with centerContent and a screen 800dp tall, the top padding is (800 - 640) / 2
    // = 80dp. On a 600dp screen the result would be -20dp, which is clamped to 0.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Height of each onboarding step; used to vertically center the content.
    val elementHeight = 640.dp
    val topContentPadding = if (centerContent) {
        ((screenHeight - elementHeight) / 2).coerceAtLeast(0.dp)
    } else {
        0.dp
    }

    LaunchedEffect(state) {
        when (state) {
            OnboardingViewModel.OnboardingState.Complete -> {
                // Restores the light theme set to dark on entry. Both view models are then closed,
                // which leads to the Close event handled by the fragment.
                DarkThemeUtil.setDarkTheme(false)
                subscriptionViewModel.onClose()
                viewModel.onClose()
            }
            else -> {
                // Do nothing
            }
        }
    }

    // Switch to dark mode and listen for the event telling where the subscription flow resumes.
    LaunchedEffect(Unit) {
        // Switches the app and the subscription flow to dark mode when the composition first
        // starts.
        DarkThemeUtil.setDarkTheme(true)
        subscriptionViewModel.setDarkMode()
        // This collector lives as long as the composition, so a ResumeAtScreen event sets the
        // start screen at any point in the flow.
        viewModel.events.collect { event ->
            if (event is OnboardingViewModel.Event.ResumeAtScreen) {
                resumeFirstScreen = event.screen
                resumeResolved = true
            }
        }
    }

    // Once the welcome animation is done and the subscription state is initialized, complete the
    // intro, resolving the resume screen first when the paywall was already skipped.
    LaunchedEffect(welcomeDone, authState.isInitialized) {
        // Both keys restart this effect whenever either changes. The intro completes only once
        // both the welcome is done and the subscription state is initialized, whichever comes
        // last.
        if (welcomeDone && authState.isInitialized) {
            if (viewModel.paywallAlreadySkipped) {
                // When the paywall was skipped, the start screen is computed from the current
                // subscription state. It is stored locally and also handed to the view model.
                val screen = SubscriptionRouting.afterSkipPaywall(authState)
                resumeFirstScreen = screen
                resumeResolved = true
                viewModel.onIntroCompleted(screen)
            } else {
                // With no skipped paywall, resumeResolved is already true, and the subscription
                // flow starts from its default screen (null).
                viewModel.onIntroCompleted(null)
            }
        }
    }

    NewsTheme(darkTheme = true) {
        Scaffold(
            modifier = modifier.testTag("onboarding-scaffold"),
            containerColor = Blue70
        ) { padding ->
            if (state == OnboardingViewModel.OnboardingState.Intro) {
                if (!welcomeDone) {
                    // Show the welcome animation until it completes.
                    LaunchedEffect(Unit) {
                        // Keyed on Unit, so the intro page is tracked once each time this branch
                        // enters the composition.
                        trackPage(PageTitle.INTRO, mutableListOf())
                    }
                    // The welcome screen's onTimeout flips welcomeDone, which swaps in the spinner
                    // and triggers the intro-completion effect.
                    WelcomeScreen(
                        onTimeout = { welcomeDone = true },
                        durationMs = 4750L,
                    )
                } else {
                    // Loading spinner on the onboarding background until the intro completes.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Blue70),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = Color.White)
                    }
                }
            }

            // Content slides in from the right by its full width and leaves downward by its full
            // height, each over 500 ms.
            AnimatedVisibility(
                visible = state == OnboardingViewModel.OnboardingState.Content,
                enter = slideInHorizontally(
                    animationSpec = tween(durationMillis = 500),
                    initialOffsetX = { it }
                ),
                exit = slideOutVertically(
                    animationSpec = tween(durationMillis = 500),
                    targetOffsetY = { it }
                )
            ) {
                // The centering padding is applied outside fillMaxSize, and the scaffold padding
                // inside it.
                Column(
                    modifier = Modifier
                        .padding(top = topContentPadding)
                        .fillMaxSize()
                        .padding(padding)
                        .background(Blue70)
                        .testTag("onboarding-content"),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.padding(top = 20.dp)
                    ) { page ->
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .verticalScroll(rememberScrollState()),
                            contentAlignment = Alignment.TopCenter
                        ) {
                            OnboardingStepContent(
                                modifier = Modifier.size(334.dp, elementHeight),
                                step = viewModel.steps[page],
                                goToNextPage = goToNextPage,
                                onNotificationClick = onNotificationPermission,
                                trackPage = trackPage,
                                trackSkipClick = trackSkipClick
                            )
                        }
                    }
                }
            }

            // While on the registration step, finish onboarding when the subscription flow closes.
            val isOnRegistrationStep = state == OnboardingViewModel.OnboardingState.Content &&
                viewModel.steps[pagerState.currentPage] == OnboardingStep.Registration
            // Evaluated on each recomposition from the current page, so moving away from
            // registration removes the effect below.
            if (isOnRegistrationStep) {
                // Collection starts when the registration step appears and is cancelled when it
                // leaves. A Close from the subscription flow finishes onboarding only while that
                // step is showing.
                LaunchedEffect(subscriptionViewModel) {
                    subscriptionViewModel.events.collect { event ->
                        if (event is SubscriptionViewModel.Event.Close) {
                            viewModel.onFinishOnboarding()
                        }
                    }
                }
            }

            // Needs both the registration step and a resolved start screen, so the flow never
            // opens on a default screen before the resume screen is known.
            AnimatedVisibility(
                visible = isOnRegistrationStep && resumeResolved,
                enter = slideInHorizontally(
                    animationSpec = tween(durationMillis = 500),
                    initialOffsetX = { it }
                ),
                exit = slideOutVertically(
                    animationSpec = tween(durationMillis = 500),
                    targetOffsetY = { it }
                )
            ) {
                // Shown only once the resume screen has been resolved.
                SubscriptionNavigation(
                    subscriptionViewModel,
                    resumeFirstScreen,
                    contentPreferencesViewModel
                )
            }
        }
    }
}

@Composable
fun OnboardingStepContent(
    modifier: Modifier = Modifier,
    step: OnboardingStep,
    goToNextPage: () -> Unit,
    onNotificationClick: (() -> Unit) -> Unit,
    trackPage: (pageTitle: PageTitle, buttonsAdobeNames: List<PageNameComponent>) -> Unit,
    trackSkipClick: () -> Unit
) {
    // Only Notifications draws content inside the pager, so a Registration page shows an empty
    // box.
    when (step) {
        is OnboardingStep.Notifications -> NotificationScreen(
            modifier = modifier,
            onNotificationsClick = { onNotificationClick { goToNextPage() } },
            onSkip = {
                trackSkipClick()
                // Skipping still marks the notifications prompt as presented.
                UserConfigs.setNotificationsPresented(true)
                goToNextPage()
            },
            trackPage = { trackPage(PageTitle.NOTIFICATION, mutableListOf()) }
        )

        // Registration is rendered by the AnimatedVisibility in OnboardingFragmentContent.
        else -> Unit
    }
}
