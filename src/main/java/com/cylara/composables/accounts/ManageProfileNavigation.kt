/*
 * Shows the profile-management flow either as a floating rounded card inside a dialog on large
 * layouts or full screen otherwise, and hosts a nested navigation graph whose destinations share
 * one ManageProfileViewModel. The view model's state flow drives the error handler, a blocking
 * progress dialog during sign-out or field saves, and a result dialog after a field update. Its
 * event flow is collected into a ManageProfileEventCollector, which is handed the nav controller
 * and the flag that opens the result dialog. The app bar's back action pops the graph and closes
 * the flow once nothing is left to pop, while analytics records page clicks and the screen views
 * resolved from routes.
 */
package com.cylara.composables.accounts

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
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
import com.cylara.analytics.NBCAnalytics
import com.cylara.composables.appbars.ManageProfileAppBar
import com.cylara.composables.errorHandling.ErrorHandler
import com.cylara.composables.subscriptions.components.dropShadow
import com.cylara.composables.utils.TrackScreens
import com.cylara.model.store.ModelStore
import com.cylara.ui.theme.NewsTheme
import com.cylara.ui.theme.SubscriptionTheme
import com.cylara.ui.theme.Blue40
import org.koin.compose.koinInject
import com.cylara.composables.subscriptions.newsletters.ManageNewsLetters
import com.cylara.composables.subscriptions.newsletters.ManageNewslettersViewModel
import com.cylara.injection.AppModule

/**
 * Picks the container from the isLargeLayout boolean resource; both branches render the same
 * ManageProfileContent and differ only in the modifier and the surrounding Dialog.
 */
@Composable
fun ManageProfileNavigation(
    screen: ProfileManagementScreen,
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics
) {
    val manageProfileState by viewModel.state.collectAsStateWithLifecycle()
    val isLargeLayout = booleanResource(id = R.bool.isLargeLayout)

    if (isLargeLayout) {
        // Outside the Dialog, LocalView is the hosting view, so the cast only succeeds when this
        // composable already sits in a dialog window; that window's dim is lowered only while no
        // field update is in progress.
        if (!manageProfileState.updatedField.isUpdating) {
            val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
            if (dialogWindowProvider != null) {
                val dialogWindow = dialogWindowProvider.window
                dialogWindow.setDimAmount(.1f)
            }
        }

        // Taps on the dimmed area cannot close the card, but a back press still reaches
        // viewModel.onClose because dismissOnBackPress keeps its default; usePlatformDefaultWidth
        // is off so the content sets its own size.
        Dialog(
            onDismissRequest = viewModel::onClose,
            properties = DialogProperties(
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // Inside the Dialog content, LocalView belongs to the dialog's own window, so this
            // lowers its dim to 0.1 on every recomposition of the content.
            val dialogWindowProvider = LocalView.current.parent as? DialogWindowProvider
            if (dialogWindowProvider != null) {
                val dialogWindow = dialogWindowProvider.window
                dialogWindow.setDimAmount(.1f)
            }

            val dialogShape = RoundedCornerShape(20.dp)
            // The 44 dp vertical padding keeps the card off the top and bottom edges; the card is
            // centred and sizeIn only caps it, so on a screen shorter than 746 dp plus padding it
            // shrinks to fit.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 44.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The shadow modifier comes before clip, so clipping to the rounded shape applies
                // only to what follows and does not cut the shadow off.
                ManageProfileContent(
                    screen = screen,
                    viewModel = viewModel,
                    analytics = analytics,
                    modifier = Modifier
                        .sizeIn(maxWidth = 465.dp, maxHeight = 746.dp)
                        .dropShadow(
                            color = Color(0x4D000000),
                            shape = dialogShape,
                            blur = 35.dp,
                            offset = DpOffset(0.dp, 4.dp),
                            spread = 0.dp
                        )
                        .clip(shape = dialogShape),
                )
            }
        }

    } else {
        // On small layouts the content fills the screen and is padded by the status bar insets so
        // the app bar is not drawn under the status bar.
        ManageProfileContent(
            screen = screen,
            viewModel = viewModel,
            analytics = analytics,
            modifier = Modifier
                .fillMaxSize()
                .padding(WindowInsets.statusBars.asPaddingValues()),
        )
    }
}

/**
 * Owns the nav controller for the flow, so it must be composed once per flow; every destination
 * except newsletters receives the same viewModel and analytics passed in here.
 */
@Composable
private fun ManageProfileContent(
    screen: ProfileManagementScreen,
    viewModel: ManageProfileViewModel,
    analytics: NBCAnalytics,
    modifier: Modifier = Modifier
) {
    // These fades are added to every slide in the NavHost transitions, so each transition runs a
    // 300 ms slide and a 300 ms fade together.
    val enter = fadeIn(animationSpec = tween(durationMillis = 300))
    val exit = fadeOut(animationSpec = tween(durationMillis = 300))
    // The injected store is read only by the delete-account destination, for the subscription info
    // in the app config.
    val store: ModelStore = koinInject()

    val navController = rememberNavController()
    val manageProfileState by viewModel.state.collectAsStateWithLifecycle()
    // Remembered flag shared by two writers: the event collector can raise it, and the result
    // dialog clears it when closed.
    val showUpdateFieldDialog = remember { mutableStateOf(false) }
    // Keyed on the whole state, so the derived value is rebuilt whenever the state object changes,
    // not only when the error does.
    val updateFieldError by remember(manageProfileState) { derivedStateOf { manageProfileState.updatedField.error } }
    // ErrorHandler is composed only while hasError is true and leaves the composition as soon as
    // the flag clears.
    if (manageProfileState.updatedField.hasError) ErrorHandler(updateFieldError)

    // Collection is keyed on the view model, so it runs for as long as this content stays composed
    // and restarts only if a different view model instance is passed.
    LaunchedEffect(key1 = viewModel) {
        viewModel.events.collect(ManageProfileEventCollector(navController, showUpdateFieldDialog))
    }

    // Maps the current route to a page name for screen tracking; a route that
    // ProfileManagementScreen.from does not recognise yields null.
    TrackScreens(
        navController = navController,
        pageNameResolver = { ProfileManagementScreen.from(it)?.analyticsPageName },
        analytics = analytics
    )

    NewsTheme {
        // testTagsAsResourceId exposes the test tags below as resource ids for UI automation; in
        // the app bar, back first pops the graph and, when popBackStack returns false because
        // nothing is left to pop, closes the whole flow like the close button.
        Scaffold(
            modifier = modifier
                .semantics { testTagsAsResourceId = true }
                .testTag("manage-profile-screen"),
            topBar = {
                ManageProfileAppBar(
                    navController = navController,
                    onClose = {
                        analytics.trackPageClick(AnalyticsPageClickedType.CLOSE.value)
                        viewModel.onClose()
                    },
                    onBack = {
                        analytics.trackPageClick(AnalyticsPageClickedType.BACK.value)
                        if (!navController.popBackStack()) viewModel.onClose()
                    }
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .padding(innerPadding)
                    .fillMaxSize()
                    .background(color = Color.White),
                contentAlignment = Alignment.TopStart
            ) {
                // Slide offsets are fixed at 100 pixels, not a share of the width: going forward
                // the new screen enters from +100 px while the old one leaves toward -100 px, and
                // popping mirrors both signs.
                NavHost(
                    navController = navController,
                    startDestination = screen.route,
                    enterTransition = {
                        slideInHorizontally(animationSpec = tween(durationMillis = 300)) { 100 } + enter
                    },
                    exitTransition = {
                        slideOutHorizontally(animationSpec = tween(durationMillis = 300)) { -100 } + exit
                    },
                    popEnterTransition = {
                        slideInHorizontally(animationSpec = tween(durationMillis = 300)) { -100 } + enter
                    },
                    popExitTransition = {
                        slideOutHorizontally(animationSpec = tween(durationMillis = 300)) { 100 } + exit
                    }
                ) {
                    composable(route = ProfileManagementScreen.ManageProfile.route) {
                        ManageProfile(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    // The newsletters screen gets its own view model from viewModel with a factory
                    // built on AppModule.bedrockRepository, so inside the NavHost it is owned by
                    // this back stack entry rather than shared with the profile view model.
                    composable(route = ProfileManagementScreen.ManageNewsLetters.route) {
                        ManageNewsLetters(
                            androidx.lifecycle.viewmodel.compose.viewModel(factory = ManageNewslettersViewModel.Factory(AppModule.bedrockRepository)),
                            analytics
                        )
                    }

                    composable(route = ProfileManagementScreen.UpdateFirstname.route) {
                        UpdateFirstname(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.UpdatePassword.route) {
                        UpdatePassword(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.UpdateEmail.route) {
                        UpdateEmail(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    // If the entry carries no email argument, the screen receives an empty string
                    // instead of null; the password confirmation below reads its argument the same
                    // way.
                    composable(
                        route = ProfileManagementScreen.ConfirmWithEmail.route,
                        arguments = listOf(navArgument("email") {
                            type = NavType.StringType
                        })
                    ) { navBackStackEntry ->
                        val email = navBackStackEntry.arguments?.getString("email") ?: ""
                        ConfirmWithEmail(email, viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(
                        route = ProfileManagementScreen.ConfirmWithPassword.route,
                        arguments = listOf(navArgument("email") {
                            type = NavType.StringType
                        })
                    ) { navBackStackEntry ->
                        val email = navBackStackEntry.arguments?.getString("email") ?: ""
                        ConfirmWithPassword(email, viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.DeleteAccount.route) {
                        // Subscription info is read from the store's app config each time this
                        // destination composes.
                        DeleteAccount(viewModel, analytics, store.appConfig.subscriptionInfo, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.ConfirmDeleteAccount.route) {
                        ConfirmDeleteAccount(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.VerifyDeleteAccount.route) {
                        VerifyDeleteAccount(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }

                    composable(route = ProfileManagementScreen.CompleteDeleteAccount.route) {
                        CompleteDeleteAccount(viewModel, analytics, modifier = Modifier.fillMaxSize())
                    }
                }
            }
        }
    }

    // Blocking progress dialog: back, outside taps and dismiss requests are all ignored, so it
    // stays until the state reports that sign-out or the field update has finished.
    if (manageProfileState.isSigningOut || manageProfileState.updatedField.isUpdating) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            SigningOutIndicator()
        }
    }

    // The result dialog needs all three conditions: the flag raised, no error, and a field
    // actually recorded as last updated; clearing any one of them removes it.
    if (
        showUpdateFieldDialog.value &&
        !manageProfileState.updatedField.hasError &&
        manageProfileState.updatedField.lastUpdated != ManageProfileViewModel.FieldUpdate.None
    ) {
        val text = getMessageForUpdateFieldState(manageProfileState.updatedField)
        UpdateFieldDialog(showUpdateFieldDialog, text, {
            // hasError is checked again when the dialog closes because the state may change while
            // it is open; on success popUpTo(0) clears the stack so ManageProfile is left at the
            // root, and back from there closes the flow.
            if (!manageProfileState.updatedField.hasError) {
                navController.navigate(ProfileManagementScreen.ManageProfile.route) {
                    popUpTo(0)
                }
            }
        })
    }
}

/**
 * Chooses a success and a failure text by lastUpdated, with None or any other value falling to the
 * generic pair, then returns one by hasError; for example Email with hasError false gives "Email
 * successfully updated".
 */
private fun getMessageForUpdateFieldState(state: ManageProfileViewModel.UpdateFieldState): String {
    val successMessage: String
    val errorMessage: String
    when (state.lastUpdated) {
        ManageProfileViewModel.FieldUpdate.Password -> {
            successMessage = "Password successfully updated"
            errorMessage = "Unable to update password"
        }

        ManageProfileViewModel.FieldUpdate.Firstname -> {
            successMessage = "First name successfully updated"
            errorMessage = "Unable to update first name"
        }

        ManageProfileViewModel.FieldUpdate.Email -> {
            successMessage = "Email successfully updated"
            errorMessage = "Unable to update email"
        }

        else -> {
            successMessage = "Successfully updated profile"
            errorMessage = "Unable to update profile"
        }
    }

    return if (state.hasError) errorMessage else successMessage
}

/**
 * Both the confirm button and a dismiss request clear the flag before calling onConfirm, so the
 * dialog leaves the composition before any navigation runs; back and outside taps are disabled, so
 * the OK button is the normal way out.
 */
@Composable
private fun UpdateFieldDialog(
    showUpdateFieldDialog: MutableState<Boolean>,
    message: String,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier
) {
    SubscriptionTheme {
        AlertDialog(
            onDismissRequest = {
                showUpdateFieldDialog.value = false
                onConfirm()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showUpdateFieldDialog.value = false
                        onConfirm()
                    },
                    shape = RectangleShape,
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = Blue40
                    )
                ) {
                    ConfirmButtonLabel()
                }
            },
            modifier = modifier,
            text = {
                Text(text = message)
            },
            shape = RoundedCornerShape(12.dp),
            containerColor = Color.White,
            titleContentColor = Color.Black,
            textContentColor = Color.Black,
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false
            )
        )
    }
}

/** Progress shown while the account signs out or a field is saved. */
@Composable
private fun SigningOutIndicator() {
    androidx.compose.material3.CircularProgressIndicator(color = Blue40)
}

@Composable
private fun ConfirmButtonLabel() {
    Text(text = "OK")
}

/**
 * The personal information page: one row per editable field, then newsletters, delete profile
 * and sign out. Rows send their choice to the view model, which answers with navigation events.
 */
@Composable
fun ManageProfile(viewModel: ManageProfileViewModel, analytics: NBCAnalytics, modifier: Modifier = Modifier) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed on the view model, so the user is fetched once each time this page enters the
    // composition, including on return to it from another destination.
    LaunchedEffect(viewModel) { viewModel.getUser(false) }
    androidx.compose.foundation.layout.Column(modifier = modifier.padding(horizontal = 20.dp)) {
        ManageProfileRow(ProfileManagementScreen.UpdateFirstname.title, state.firstname, "manage-profile-firstname") {
            viewModel.onUpdateField(ManageProfileViewModel.FieldUpdate.Firstname)
        }
        // For social accounts the email and password rows still show but ignore taps, because
        // clickable is disabled.
        ManageProfileRow(ProfileManagementScreen.UpdateEmail.title, state.email, "manage-profile-email", enabled = !state.isSocial) {
            viewModel.onUpdateField(ManageProfileViewModel.FieldUpdate.Email)
        }
        // The password row always shows a fixed mask, never a value taken from the state.
        ManageProfileRow(ProfileManagementScreen.UpdatePassword.title, "••••••••", "manage-profile-password", enabled = !state.isSocial) {
            viewModel.onUpdateField(ManageProfileViewModel.FieldUpdate.Password)
        }
        // Rows given a null value show only their title; delete and sign-out only report the
        // choice to the view model.
        ManageProfileRow(ProfileManagementScreen.DeleteAccount.title, null, "manage-profile-delete") { viewModel.onDeleteAccount() }
        ManageProfileRow("Sign Out", null, "manage-profile-sign-out") { viewModel.onSignOut() }
    }
}

/**
 * Clickable comes before padding, so the whole padded row is the touch target, and the tag lets
 * tests find each row.
 */
@Composable
private fun ManageProfileRow(title: String, value: String?, tag: String, enabled: Boolean = true, onClick: () -> Unit) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .testTag(tag)
            .padding(vertical = 16.dp)
    ) {
        Text(text = title)
        value?.let { Text(text = it, color = Color.Gray) }
    }
}
