/*
 * Draws the subscription flow's top bar and picks its controls from the current navigation
 * destination. The route is read as Compose state from the NavHostController, so the bar
 * recomposes on each navigation change. A few routes hide the bar entirely. Other routes go
 * through SubscriptionScreen.from to get back and close flags, and a back arrow takes precedence
 * over the close button, with a help icon filling the actions slot otherwise.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.cylara.R
import com.cylara.composables.BackArrowButton
import com.cylara.composables.CloseButton
import com.cylara.composables.HelpIcon
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.ui.theme.SubscriptionColorTheme

@Composable
fun SubscriptionAppBar(
    navController: NavHostController,
    onClose: (() -> Unit)?,
    onBack: (routeName: String?) -> Unit,
    modifier: Modifier = Modifier,
)  {
    // Observing the back stack as state is what makes the bar update after navigation; with no
    // current entry, the route is null.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    val currentRoute = currentDestination?.route

    // These routes render without an app bar
    val shouldHideForOnboardingRoutes = currentRoute in listOf(
        SubscriptionScreen.Preparing.Subscription.route,
        SubscriptionScreen.Preparing.Free.route,
        SubscriptionScreen.ProfileSheet.route,
        SubscriptionScreen.LoadingExperienceScreen.route,
    )
    // Returning before the app bar call emits nothing, so these screens get no bar and no reserved
    // height.
    if (shouldHideForOnboardingRoutes) return

    // A null or unrecognised route can give a null screen; the `== true` checks then make both
    // flags false, leaving only the help icon.
    val screen = SubscriptionScreen.from(currentRoute)
    val showBack = screen?.backSupported == true
    val showClose = screen?.closeSupported == true

    // In inspection (preview) mode a fixed 56.dp replaces the dimension resource.
    val columnHeight =
        if (LocalInspectionMode.current) 56.dp
        else dimensionResource(R.dimen.actionBarHeight)

    // A screen that supports back but is the first entry on the stack shows no arrow, since there
    // is nothing to pop.
    val canGoBack = showBack && (navController.previousBackStackEntry != null)

    CenterAlignedTopAppBar(
        title = {},
        modifier = modifier
            .heightIn(max = columnHeight)
            .background(SubscriptionColorTheme.color.background),
        navigationIcon = {
            when {
                // The route being left is passed up so the caller can decide how to handle back
                // for it.
                canGoBack -> BackArrowButton(onBackPressed = { onBack(currentRoute) }, modifier = Modifier)
            }
        },
        actions = {
            if (showClose && !canGoBack && onClose != null) {
                // Close needs three things: the screen allows it, no back arrow is shown, and a
                // callback exists. A back-capable screen with a previous entry therefore shows the
                // arrow plus the help icon and no close button.
                CloseButton(
                    onClosePressed = onClose,
                    modifier = Modifier,
                    colors = IconButtonDefaults.iconButtonColors(
                        contentColor = Color.Black,
                    )
                )
            } else {
                HelpIcon(Modifier.padding(end = 16.dp))
            }
        },
        windowInsets = WindowInsets(top = 0.dp, bottom = 0.dp),
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = SubscriptionColorTheme.color.background,
            navigationIconContentColor = SubscriptionColorTheme.color.onBackground,
            titleContentColor = SubscriptionColorTheme.color.onBackground,
            actionIconContentColor = SubscriptionColorTheme.color.onBackground,
        ),
    )
}
