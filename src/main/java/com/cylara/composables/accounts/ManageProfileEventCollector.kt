/*
 * Turns each ManageProfileViewModel event collected from a flow into a NavHostController
 * navigation or a dialog flag. It keeps no state of its own beyond the controller and the shared
 * MutableState that the hosting composable reads. Events arrive one at a time through emit, so
 * each navigation call runs in the order the view model emitted the events.
 */
package com.cylara.composables.accounts

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.cylara.instrumentation.NBCLog
import kotlinx.coroutines.flow.FlowCollector

/**
 * Routes manage-profile events to navigation or to the update-complete dialog.
 */
class ManageProfileEventCollector(
    private val navController: NavHostController,
    private val showUpdateFieldDialog: MutableState<Boolean>
) : FlowCollector<ManageProfileViewModel.Event> {

    override suspend fun emit(value: ManageProfileViewModel.Event) {
        // Any event type not matched below is ignored silently.
        when (value) {
            is ManageProfileViewModel.Event.Navigation -> {
                NBCLog.i("MANAGE_PROFILE", "ManageProfileContent > Navigation -> $value")
                navController.navigate(value.screen.route)
            }

            is ManageProfileViewModel.Event.Back -> {
                NBCLog.i("MANAGE_PROFILE", "ManageProfileContent > Back -> $value")
                // Navigating with popUpTo(0) clears the back stack first. Repeated Back events
                // therefore return to a single ManageProfile entry instead of stacking copies of
                // it.
                navController.navigate(ProfileManagementScreen.ManageProfile.route) {
                    popUpTo(0)
                }
            }

            is ManageProfileViewModel.Event.Update -> {
                NBCLog.i("MANAGE_PROFILE", "ManageProfileContent > Update -> $value")
                // Only the Firstname, Email and Password fields open an edit screen. Any other
                // field value falls through and does nothing.
                when (value.field) {
                    ManageProfileViewModel.FieldUpdate.Firstname -> {
                        navController.navigate(ProfileManagementScreen.UpdateFirstname.route)
                    }

                    ManageProfileViewModel.FieldUpdate.Email -> {
                        navController.navigate(ProfileManagementScreen.UpdateEmail.route)
                    }

                    ManageProfileViewModel.FieldUpdate.Password -> {
                        navController.navigate(ProfileManagementScreen.UpdatePassword.route)
                    }

                    else -> {}
                }
            }

            is ManageProfileViewModel.Event.ConfirmWithEmail -> {
                // Fills the route's "{email}" placeholder with the event's email. If the route has
                // no such placeholder, the route is used unchanged.
                navController.navigate(
                    ProfileManagementScreen.ConfirmWithEmail.route
                        .replace("{email}", value.email)
                )
            }
            is ManageProfileViewModel.Event.ConfirmWithPassword -> {
                navController.navigate(
                    ProfileManagementScreen.ConfirmWithPassword.route
                        .replace("{email}", value.email)
                )
            }

            is ManageProfileViewModel.Event.UpdateComplete -> {
                // The collector only ever sets this flag to true and never clears it, so whatever
                // shows the dialog has to reset it.
                showUpdateFieldDialog.value = true
            }
            else -> {}
        }
    }
}
