/*
 * Holds one cached composable lambda that draws the preferences app bar with the header "Manage
 * Newsletters" at full width, passing a close callback with an empty body.
 */
package com.cylara.composables.appbars

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

object ComposableSingletonsManagePreferencesAppBar {
    /**
     * The fixed key identifies this lambda's group to the Compose runtime.
     */
    private val manageNewslettersAppBarLambda = composableLambdaInstance(
        key = -1419812988,
        tracked = false,
        block = @Composable {
            ManagePreferencesAppBar(
                header = "Manage Newsletters",
                onClose = {

                }, modifier = Modifier
                    .fillMaxWidth()
            )
        })
}
