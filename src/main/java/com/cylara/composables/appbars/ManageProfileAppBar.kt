/*
 * Draws the top app bar for the profile-management flow, with its title and back arrow driven by
 * the navigation back stack. On each back-stack change it reads the current route and maps it
 * through ProfileManagementScreen.from to get the title. On the ManageProfile route, or when there
 * is no route, the back arrow is hidden. Back presses pass the current route to onBack, so the
 * caller picks the target. Close presses go straight to onClose.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.cylara.R
import com.cylara.composables.BackArrowButton
import com.cylara.composables.CloseButton
import com.cylara.composables.TextStyles
import com.cylara.composables.accounts.ProfileManagementScreen

@Composable
fun ManageProfileAppBar(
    navController: NavHostController,
    onClose: () -> Unit,
    onBack: (route: String?) -> Unit,
    modifier: Modifier = Modifier
) {
    // The delegated State makes the bar recompose whenever the back stack changes. The entry is
    // null before any destination exists.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val screen = ProfileManagementScreen.from(currentRoute)
    val isPreview = LocalInspectionMode.current
    val maxHeight = if (isPreview) Dp.Unspecified else dimensionResource(R.dimen.actionBarHeight)
    // A null route counts as the profile page, so no back arrow shows before navigation has
    // settled.
    val isProfilePage = currentRoute == null || currentRoute == ProfileManagementScreen.ManageProfile.route

    CenterAlignedTopAppBar(
        modifier = modifier.heightIn(max = maxHeight),
        title = {
            Text(
                text = screen?.title ?: "",
                style = TextStyles.appbarTitle()
            )
        },
        navigationIcon = {
            if (!isProfilePage) {
                // Passes the route read in this composition, so onBack can tell which sub-screen
                // the user is leaving.
                BackArrowButton(
                    onBackPressed = {
                        onBack(currentRoute)
                    },
                    modifier = Modifier
                )
            }
        },
        actions = {
            CloseButton(
                onClosePressed = onClose,
                modifier = Modifier,
                colors = IconButtonDefaults.iconButtonColors(
                    contentColor = Color.Black                  // X icon color
                )
            )
        },
        colors =
            TopAppBarDefaults.centerAlignedTopAppBarColors(
                containerColor = Color.White,
                titleContentColor = Color.Black,
                actionIconContentColor = Color.Black
            ),
        windowInsets = WindowInsets(
            top = 0.dp,
            bottom = 0.dp
        )
    )
}
