/*
 * Hosts the subscription and account flow: a top-level entry waits for the view model to finish
 * initializing, picks a start screen, and hands off to a layout wrapper. The wrapper shows the
 * flow either as a size-capped rounded card inside a dialog or as a full-screen view, depending on
 * a boolean resource. The shared content builds one NavHost with every flow destination, a top app
 * bar whose back and close actions report analytics and consult the view model, and a collector
 * that turns one-off view model events into navigation and snackbar actions. View model state
 * drives an error handler, a profile-sheet overlay and a blocking loading dialog drawn around the
 * navigation. Dark mode and the analytics instance travel to descendants through composition
 * locals.
 */
package com.cylara.composables.subscriptions

import androidx.activity.compose.BackHandler
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.cylara.R
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.analytics.MockNBCAnalytics
import com.cylara.analytics.NBCAnalytics
import com.cylara.analytics.NBCAnalyticsImplementation
import com.cylara.auth.AppleSignInWebView
import com.cylara.auth.factory.SocialAuth
import com.cylara.composables.PreviewData
import com.cylara.composables.appbars.SubscriptionAppBar
import com.cylara.composables.errorHandling.ErrorHandler
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.subscriptions.content.ContentPreferencesData
import com.cylara.composables.subscriptions.content.ContentPreferencesViewModel
import com.cylara.composables.subscriptions.screens.AppleSignInScreen
import com.cylara.composables.subscriptions.screens.ConfirmCodeScreen
import com.cylara.composables.subscriptions.screens.ConfirmSubscriptionScreen
import com.cylara.composables.subscriptions.screens.ContentPreferencesScreen
import com.cylara.composables.subscriptions.screens.CreateAccountScreen
import com.cylara.composables.subscriptions.screens.FirstNameScreen
import com.cylara.composables.subscriptions.screens.GoogleSignInScreen
import com.cylara.composables.subscriptions.screens.LoadingExperienceScreen
import com.cylara.composables.subscriptions.screens.LocationScreen
import com.cylara.composables.subscriptions.screens.PaywallScreen
import com.cylara.composables.subscriptions.screens.ProfileSheet
import com.cylara.composables.subscriptions.screens.PurchaseCancelledScreen
import com.cylara.composables.subscriptions.screens.PurchaseErrorScreen
import com.cylara.composables.subscriptions.screens.RegisterScreen
import com.cylara.composables.subscriptions.screens.ResetPasswordScreen
import com.cylara.composables.subscriptions.screens.SignInScreen
import com.cylara.composables.subscriptions.screens.SignInWithPasscodeScreen
import com.cylara.composables.subscriptions.screens.VerifyEmailScreen
import com.cylara.composables.subscriptions.screens.ResetPasswordSuccessScreen
import com.cylara.composables.subscriptions.screens.SignInSuccessScreen
import com.cylara.composables.subscriptions.screens.CreateAccountSuccessScreen
import com.cylara.composables.utils.TrackScreens
import com.cylara.instrumentation.NBCLog
import com.cylara.push.NBCAutopilot
import com.cylara.ui.theme.SubscriptionColorTheme
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.ui.theme.Blue40
import com.cylara.utils.MockUserConfigProvider
import java.util.UUID
import kotlinx.coroutines.Dispatchers

/**
 * Defaults to false outside the flow; SubscriptionContent provides viewModel.darkMode, and because
 * this is a tracking local, a change recomposes only the composables that read it.
 */
val LocalSubscriptionDarkMode = compositionLocalOf { false }

/**
 * Static local: callers outside the provider get NBCAnalyticsImplementation, and replacing the
 * provided value recomposes the whole subtree rather than only its readers; SubscriptionContent
 * supplies viewModel.analytics, so previews built with MockNBCAnalytics report to the mock.
 */
val LocalAnalytics = staticCompositionLocalOf<NBCAnalytics> { NBCAnalyticsImplementation }

/**
 * Public entry point: returns early with a centered spinner until state reports initialization, so
 * nothing below, including the remembered start screen and the NavHost, is created before then.
 */
@Composable
fun SubscriptionNavigation(viewModel: SubscriptionViewModel, entryPoint: SubscriptionScreen? = null, contentPreferencesViewModel: ContentPreferencesViewModel) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    if (!state.isInitialized) {
        Box(modifier = Modifier.fillMaxSize(), Alignment.Center) {
            CircularProgressIndicator(
                color = Blue40,
            )
        }
        return
    }
    // An explicit entryPoint always wins; otherwise the view model chooses from the current state,
    // and remember keeps that first choice so later state changes do not move the NavHost start
    // destination.
    val firstScreen = entryPoint ?: remember { viewModel.getEntryPoint(state) }
    // Keyed on Unit, so the chosen route and state are logged once each time this block enters
    // composition, not on every recomposition.
    LaunchedEffect(Unit) {
        NBCLog.d("SUBSCRIPTION_FLOW", "First screen: ${firstScreen.route}, context: $state")
    }

    SubscriptionNavigationContent(firstScreen, viewModel, contentPreferencesViewModel)
}

/**
 * Builds the whole flow UI once per layout mode; the caller supplies the outer modifier (card
 * sizing or full screen) and whether the large layout is active, which is passed on to the event
 * collector.
 */
@Composable
private fun SubscriptionContent(
    firstScreen: SubscriptionScreen,
    viewModel: SubscriptionViewModel,
    contentPreferencesViewModel: ContentPreferencesViewModel,
    isLargeLayout: Boolean,
    modifier: Modifier
) {
    val analytics = viewModel.analytics
    val state by viewModel.state.collectAsStateWithLifecycle()
    // This single controller is shared by screen tracking, the event collector, the app bar, every
    // destination and the back handlers, so all of them see the same back stack.
    val navController = rememberNavController()
    ////////////////////////////////////////////////////////////////////////////////
    // Analytics tracking to track user navigation and engagement
    ////////////////////////////////////////////////////////////////////////////////
    TrackScreens(
        navController = navController,
        pageNameResolver = { SubscriptionScreen.from(it)?.analyticsPageName },
        attributionData = viewModel.attributionData,
        analytics = analytics,
    )
    // Owned here so the event collector can post messages and the Scaffold's SnackbarHost can
    // display them.
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared flag: handed to the event collector and read at the bottom of this function to decide
    // whether the full-screen ProfileSheet overlay is drawn.
    val showProfileSheet = remember { mutableStateOf(false) }
    // Remembered per view model; it reacts only when the route being left is the paywall, and is
    // called from the close action and from the plain-pop branch of back navigation.
    val onRouteChanged = remember(viewModel) {
        { route: String? ->
            if (route == SubscriptionScreen.Paywall.route) {
                NBCAutopilot.setNwsSubscribeAbandonNow()
            }
        }
    }
    /////////////////////////////////////////////////////////////////////
    // Show errors, loading, etc. at the top-level
    viewModel.bedrockException.collectAsStateWithLifecycle().value?.let { exception ->
        val retry = remember(viewModel) { viewModel::clearBedrockException }
        ErrorHandler(
            e = exception,
            onDismiss = retry,
        )
    }
    // Handle one-off events emitted by the view model
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so collection starts once and restarts only if a different view
        // model is passed; each event gets a fresh collector wrapping the current controller,
        // snackbar host, layout flag and sheet flag.
        viewModel.events.collect {
            SubscriptionEventCollector(
                navController = navController,
                viewModel = viewModel,
                snackbarHostState = snackbarHostState,
                isLargeLayout = isLargeLayout,
                showProfileSheet = showProfileSheet,
            ).emit(it)
        }
    }
    // These fades are added to every horizontal slide in the NavHost, so each transition both
    // moves and fades over the same 300 ms.
    val enter = fadeIn(tween(300))
    val exit = fadeOut(tween(300))
    ///////////////////////////////////////////////////////////////
    /// The actual subscription navigation content
    /// incorporated into a SubscriptionTheme and using the NavHost navigation
    CompositionLocalProvider(
        LocalSubscriptionDarkMode provides viewModel.darkMode,
        LocalAnalytics provides analytics
    ) {
        SubscriptionTheme {
            Scaffold(
                modifier = modifier
                    .semantics {
                        // Exposes Compose testTag values as Android resource ids so UI automation
                        // outside Compose can find the tagged nodes, such as the loading
                        // indicator.
                        testTagsAsResourceId = true
                    },
                topBar = {
                    val onClose = remember(analytics, onRouteChanged, navController) {
                        {
                            // Close records the click and then reports the current route to
                            // onRouteChanged; viewModel.closeAction receives this lambda and
                            // returns the action the app bar actually calls.
                            analytics.trackPageClick(
                                AnalyticsPageClickedType.CLOSE.value,
                            )
                            val route = navController.currentBackStackEntry?.destination?.route
                            onRouteChanged.invoke(route)
                        }
                    }
                    val closeAction: () -> Unit = viewModel.closeAction(onClose)
                    val onBack: (String?) -> Unit = remember(analytics, viewModel, navController, onRouteChanged) {
                        { route: String? ->
                            analytics.trackPageClick(
                                AnalyticsPageClickedType.BACK.value,
                            )
                            // The view model decides where back goes; null means an ordinary pop,
                            // while a screen means jump there instead of returning to the previous
                            // entry.
                            val screen = viewModel.getScreenForBackNavigation(route)
                            NBCLog.i("SUBSCRIPTIONS", "getScreenForBackNavigation -> $screen")
                            if (screen == null) {
                                onRouteChanged.invoke(route)
                                // Reads viewModel.state.value directly because this remembered
                                // lambda would otherwise keep the state captured when it was
                                // created; only leaving CreateAccount while still unregistered
                                // flags abandonment.
                                if (route == SubscriptionScreen.CreateAccount.route && !viewModel.state.value.isRegistered)
                                    NBCAutopilot.updateFreeRegisteredUserAbandon(true)
                                navController.popBackStack()
                            } else {
                                navController.navigate(screen.route) {
                                    // popUpTo(0) removes the existing entries while navigating, so
                                    // the chosen screen is not stacked on top of the screen being
                                    // left and back will not return there.
                                    popUpTo(0)
                                }
                            }
                        }
                    }
                    SubscriptionAppBar(
                        navController = navController,
                        onClose = closeAction,
                        onBack = onBack,
                    )
                },
                snackbarHost = {
                    SnackbarHost(
                        snackbarHostState,
                        Modifier.padding(8.dp),
                        snackbar = {
                            SubscriptionSnackbar(Modifier, it)
                        }) // styling for snackbar
                },
                containerColor = SubscriptionColorTheme.color.background,
            ) { contentPadding ->
                CompositionLocalProvider(
                    LocalContentColor provides SubscriptionColorTheme.color.onBackground,
                ) {
                    // Only the Scaffold's top padding (the app bar height) is applied; bottom and
                    // side padding from the Scaffold are ignored.
                    Box(
                        modifier = Modifier
                            .padding(top = contentPadding.calculateTopPadding())
                            .fillMaxSize()
                            .background(SubscriptionColorTheme.color.background),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Slide offsets are fixed lambdas returning 100 or -100 pixels, not
                        // fractions of the width: a forward navigation brings the new screen in
                        // from 100 px to the right while the old one moves 100 px left, and pops
                        // mirror that.
                        NavHost(
                            navController = navController,
                            startDestination = firstScreen.route,
                            modifier = Modifier.fillMaxSize(),
                            enterTransition = {
                                slideInHorizontally(tween(300)) { 100 } + enter
                            },
                            exitTransition = {
                                slideOutHorizontally(tween(300)) { -100 } + exit
                            },
                            popEnterTransition = {
                                slideInHorizontally(tween(300)) { -100 } + enter
                            },
                            popExitTransition = {
                                slideOutHorizontally(tween(300)) { 100 } + exit
                            },
                        ) {
                            composable(SubscriptionScreen.Paywall.route) {
                                PaywallScreen(viewModel, navController, modifier = Modifier.fillMaxSize())
                            }

                            composable(SubscriptionScreen.CreateAccount.route) {
                                // A transaction id is generated once when this destination's
                                // content enters composition and is kept across recompositions.
                                val transactionId = remember { UUID.randomUUID().toString() }
                                CreateAccountScreen(viewModel, transactionId, navController)
                            }

                            composable(SubscriptionScreen.Register.route) { RegisterScreen(viewModel) }

                            // The empty BackHandler swallows system back presses on this screen;
                            // the app bar back button calls its own onBack and is not affected by
                            // it.
                            composable(SubscriptionScreen.VerifyEmail.route) {
                                BackHandler(enabled = true) { /* do nothing block back */ }
                                VerifyEmailScreen(viewModel, navController)
                            }

                            composable(SubscriptionScreen.SignIn.route) { SignInScreen(viewModel, navController) }

                            composable(SubscriptionScreen.SignInWithPasscode.route) {
                                SignInWithPasscodeScreen(viewModel, navController)
                            }

                            // The email is a required route argument; a missing bundle becomes an
                            // empty string so it falls into the blank check below.
                            composable(
                                route = SubscriptionScreen.ConfirmCodeScreen.route,
                                arguments = listOf(
                                    navArgument("email") {
                                        type = NavType.StringType
                                    }
                                )
                            ) { passedBackStackEntry ->
                                val argEmail = passedBackStackEntry.arguments?.getString("email") ?: ""
                                // With no usable email the code screen is never shown; for example
                                // an argument of "" or "   " is blank, so the entry pops itself.
                                if (argEmail.isBlank()) {
                                    // The pop runs inside an effect so it happens after
                                    // composition rather than as a side effect during it, and only
                                    // once for this entry.
                                    LaunchedEffect(Unit) {
                                        navController.popBackStack()
                                    }
                                } else {
                                    // While a valid code screen is showing, system back is
                                    // swallowed so the user cannot leave the confirmation step
                                    // that way.
                                    BackHandler(enabled = true) { /* do nothing to block back */ }
                                    ConfirmCodeScreen(viewModel, argEmail, navController)
                                }
                            }

                            composable(SubscriptionScreen.SocialSignIn.Apple.route) {
                                AppleSignInScreen(viewModel, navController)
                            }

                            composable(SubscriptionScreen.SocialSignIn.AppleWebView.route) {
                                AppleSignInWebView(viewModel)
                            }
                            composable(SubscriptionScreen.SocialSignIn.Google.route) {
                                GoogleSignInScreen(viewModel, navController)
                            }

                            composable(SubscriptionScreen.ResetPasswordScreen.route) {
                                ResetPasswordScreen(viewModel, navController)
                            }
                            ////////////////////////////////////////////////////////////////////////////////
                            // Show success screens for reset password, sign in, and create account
                            ////////////////////////////////////////////////////////////////////////////////
                            composable(SubscriptionScreen.ResetPasswordSuccessScreen.route) {
                                ResetPasswordSuccessScreen(viewModel, navController, Modifier.align(Alignment.Center))
                            }
                            composable(SubscriptionScreen.SignInSuccessScreen.route) {
                                SignInSuccessScreen(viewModel, navController, Modifier.align(Alignment.Center))
                            }
                            composable(SubscriptionScreen.CreateAccountSuccessScreen.route) {
                                CreateAccountSuccessScreen(viewModel, navController, Modifier.align(Alignment.Center))
                            }

                            // Shown as a navigation destination here, with back popping the entry;
                            // the same sheet can also appear as the overlay controlled by
                            // showProfileSheet.
                            composable(SubscriptionScreen.ProfileSheet.route) {
                                val onBack: () -> Unit = remember(navController) {
                                    { navController.popBackStack() }
                                }
                                ProfileSheet(onBack)
                            }

                            ////////////////////////////////////////////////////////////////////////////////
                            // Content preferences screens for managing user content preferences
                            ////////////////////////////////////////////////////////////////////////////////
                            composable(SubscriptionScreen.ContentPreferencesScreen.route) {
                                // The content preferences screen uses its own view model, and this
                                // callback is how it notifies the subscription view model,
                                // remembered so the screen receives a stable lambda.
                                val onContentPreferences: () -> Unit = remember(viewModel) {
                                    { viewModel.onContentPreferences() }
                                }
                                ContentPreferencesScreen(
                                    contentPreferencesViewModel,
                                    navController,
                                    onContentPreferences,
                                )

                            }

                            ////////////////////////////////////////////////////////////////////////////////
                            // Purchases section
                            ////////////////////////////////////////////////////////////////////////////////
                            composable(SubscriptionScreen.LocationScreen.route) {
                                LocationScreen(viewModel)
                            }

                            // The screen reports completion through onTimeout, and the greeting
                            // name comes from the state collected in this function, so it updates
                            // if firstName changes.
                            composable(SubscriptionScreen.LoadingExperienceScreen.route) {
                                LoadingExperienceScreen(
                                    onTimeout = viewModel::onLoadingExperienceFinished,
                                    name = state.firstName,
                                )
                            }

                            composable(
                                route = SubscriptionScreen.PurchaseCancelled.route,
                                arguments = listOf(
                                    navArgument("productId") {
                                        type = NavType.StringType
                                    }
                                )
                            ) { passedBackStackEntry ->
                                val productId = passedBackStackEntry.arguments?.getString("productId") ?: ""
                                // productId falls back to an empty string when the entry has no
                                // arguments bundle, so the screen always receives a non-null id.
                                PurchaseCancelledScreen(viewModel, navController, productId, Modifier.align(Alignment.Center))
                            }

                            composable(SubscriptionScreen.FirstName.route) {
                                FirstNameScreen(viewModel, Modifier.align(Alignment.Center))
                            }

                            composable(
                                route = SubscriptionScreen.PurchaseError.route,
                                arguments = listOf(
                                    navArgument("responseCode") {
                                        // Declared as IntType, so the value is read with getInt;
                                        // -999 is substituted only when the arguments bundle is
                                        // absent.
                                        type = NavType.IntType
                                    }
                                )
                            ) { passedBackStackEntry ->
                                val responseCode = passedBackStackEntry.arguments?.getInt("responseCode") ?: -999
                                PurchaseErrorScreen(
                                    viewModel,
                                    navController,
                                    responseCode,
                                    Modifier.align(Alignment.Center)
                                )
                            }

                            composable(SubscriptionScreen.ConfirmSubscriptionScreen.route) {
                                ConfirmSubscriptionScreen(viewModel, navController, Modifier.align(Alignment.Center))
                            }
                        }
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold, so the sheet covers the whole flow rather than appearing inside
    // the NavHost.
    if (showProfileSheet.value) {
        // Registered when the sheet appears, so it is the newest enabled handler and system back
        // closes the sheet instead of popping the navigation stack.
        BackHandler(true) {
            showProfileSheet.value = false
        }
        ProfileSheet(
            onDismiss = { showProfileSheet.value = false },
            Modifier.fillMaxSize()
        )
    }
    // Show loading dialog while loading or subscribing, except in previews
    val inPreview = LocalInspectionMode.current
    // Either flag alone is enough: true loading and false subscribing still shows the dialog.
    val isLoading = state.isLoading || state.isSubscribing
    // Inspection mode skips the dialog so previews render the screen underneath instead of a
    // blocking spinner.
    if (isLoading && !inPreview) {
        // The dialog ignores dismissal: onDismissRequest does nothing and back or outside taps are
        // disabled, so it disappears only when both state flags turn false.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false,
            ),
            content = {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(100.dp)
                        .testTag(SubScreenTag.Loading)
                        .background(Color.Transparent),
                )
            },
        )
    }
}

/**
 * Chooses the presentation from the isLargeLayout resource: a floating dialog card for large
 * layouts, otherwise the content directly at full size.
 */
@Composable
private fun SubscriptionNavigationContent(
    firstScreen: SubscriptionScreen,
    viewModel: SubscriptionViewModel,
    contentPreferencesViewModel: ContentPreferencesViewModel,
) {
    if (booleanResource(R.bool.isLargeLayout)) {
        // In the large layout, dismissal requests from the dialog go to viewModel.onClose; tapping
        // outside the card is disabled so it cannot close the flow.
        Dialog(
            onDismissRequest = viewModel::onClose,
            properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
        ) {
            // The safe cast means the dim setting is skipped when the view's parent is not a
            // dialog window provider; otherwise the backdrop is dimmed to 0.1.
            val view = LocalView.current
            (view.parent as? DialogWindowProvider)?.window?.setDimAmount(
                0.1f
            )

            // Vertical padding of 44 dp keeps the centered card away from the top and bottom
            // screen edges.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 44.dp),
                contentAlignment = Alignment.Center
            ) {
                // The card is capped at 465 by 746 dp and clipped to this 20 dp rounded shape; in
                // light mode dropShadow comes before clip in the chain, so the clip applies only
                // to what is inside and the shadow is drawn outside it.
                val shape = RoundedCornerShape(20.dp)
                SubscriptionContent(
                    firstScreen,
                    viewModel,
                    contentPreferencesViewModel,
                    isLargeLayout = true,
                    if (viewModel.darkMode)
                        Modifier
                            .sizeIn(
                                maxWidth = 465.dp,
                                maxHeight = 746.dp,
                            )
                            .clip(shape)
                    else
                        Modifier
                            .sizeIn(
                                maxWidth = 465.dp,
                                maxHeight = 746.dp,
                            )
                            .dropShadow(shape, Color(0x4D000000), 35.dp, DpOffset(0.dp, 4.dp), 0.dp)
                            .clip(shape)
                )
            }
        }
    } else {
        // The small layout fills the screen and pads by the status bar insets so the app bar sits
        // below the system status bar.
        SubscriptionContent(
            firstScreen,
            viewModel,
            contentPreferencesViewModel,
            isLargeLayout = false,
            Modifier
                .fillMaxSize()
                .padding(WindowInsets.statusBars.asPaddingValues()),
        )
    }
}
/**
 * Public entry to the layout wrapper that skips the initialization spinner and entry-point
 * resolution, rendering the given screen immediately.
 */
@Composable
fun SubscriptionNavigationPreview(
    firstScreen: SubscriptionScreen,
    viewModel: SubscriptionViewModel,
    contentPreferencesViewModel: ContentPreferencesViewModel,
) {
    SubscriptionNavigationContent(firstScreen, viewModel, contentPreferencesViewModel)
}

/**
 * Builds both view models from mock repositories, analytics and config, so preview rendering uses
 * only local data.
 */
@Preview
@Composable
fun ScreenPreview(screen: SubscriptionScreen, email: String = "demo@preview.com", darkMode: Boolean = false) {
    // subscription view model
    val viewModel = SubscriptionViewModel(
        PreviewData.subscriptionInfo,
        MockBedrockRepository,
        SocialAuth.COMPOSE_PREVIEW_INSTANCE,
        MockNBCAnalytics,
        MockUserConfigProvider,
        ioDispatcher = Dispatchers.IO,
    )
    // create the content preferences view model
    val contentPreferencesViewModel = ContentPreferencesViewModel(
        repository = MockBedrockRepository,
        preferences = ContentPreferencesData.contentPreferences
    )
    // The email is written into the view model before rendering so screens that read it have a
    // value on first composition.
    viewModel.updateEmail(email)
    // Dark mode is switched on only when requested; the view model's darkMode then flows into
    // LocalSubscriptionDarkMode and the choice of card modifier.
    if (darkMode) viewModel.setDarkMode()
    // Uses the preview entry, so the requested screen becomes the NavHost start destination
    // directly.
    SubscriptionNavigationPreview(screen, viewModel, contentPreferencesViewModel)
}
