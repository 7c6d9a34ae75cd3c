package com.cylara.composables.subscriptions

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.cylara.ui.theme.SubscriptionColorTheme

/** Test tags of the subscription flow's shared elements. */
object SubScreenTag {
    const val Loading = "subscription-loading"
    const val Snackbar = "subscription-snackbar"
}

/**
 * Snackbar of the subscription flow: error visuals show in the input error colour, and their
 * action label runs the action they carry.
 */
@Composable
fun SubscriptionSnackbar(modifier: Modifier, data: SnackbarData) {
    val visuals = data.visuals as? SnackbarVisualsWithError
    val isError = visuals?.isError == true
    Snackbar(
        modifier = modifier.testTag(SubScreenTag.Snackbar),
        containerColor = if (isError) SubscriptionColorTheme.color.inputError else SubscriptionColorTheme.color.onBackground,
        contentColor = Color.White,
        action = data.visuals.actionLabel?.let { label ->
            {
                androidx.compose.material3.TextButton(onClick = {
                    visuals?.action?.invoke()
                    data.performAction()
                }) { Text(label, color = Color.White) }
            }
        },
    ) {
        Text(data.visuals.message)
    }
}
