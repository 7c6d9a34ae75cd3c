/*
 * Shows a purchase failure by turning an integer error code into a SubscriptionError, logging it
 * to analytics, and showing its heading and message above a Close button. PurchaseErrorScreen
 * handles the view model and analytics, while PurchaseErrorScreenContent gets only the error and a
 * close callback. Pressing Close records a page click first and then calls the view model's
 * onClose.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionError
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.ui.theme.Red40

@Composable
fun PurchaseErrorScreen(
    viewModel: SubscriptionViewModel,
    navController: NavController,
    errorCode: Int,
    modifier: Modifier = Modifier
) {
    val analytics = LocalAnalytics.current
    // Runs again on every recomposition, so the error always follows the current errorCode.
    val error = SubscriptionError.from(errorCode)
    // Track subscription error when screen appears
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this logs once per entry into composition; a later errorCode change is
        // not logged again.
        analytics.trackSubscriptionError(error.code, error.heading)
    }
    
    // fillMaxSize is set here rather than in the content, so callers of PurchaseErrorScreenContent
    // choose its size.
    PurchaseErrorScreenContent(
        onClose = {
            analytics.trackPageClick(AnalyticsPageClickedType.CLOSE.value)
            viewModel.onClose()
        },
        error = error,
        modifier = modifier.fillMaxSize()
    )
}

@Composable
internal fun PurchaseErrorScreenContent(
    onClose: () -> Unit,
    error: SubscriptionError,
    modifier: Modifier = Modifier
) {
    // The 128dp gap separates the text block from the button, and CenterVertically centres the
    // pair in the full height.
    Column(
        modifier = modifier.padding(horizontal = 17.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(128.dp, Alignment.CenterVertically),
    ) {
        // Heading and message
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Heading and message share Red40 and differ only in text style.
            Text(
                text = error.heading,
                modifier = Modifier,
                style = TextStyles.headline1(false),
                color = Red40
            )
            Text(
                text = error.message,
                modifier = Modifier,
                style = TextStyles.tertiaryText(),
                color = Red40
            )
        }

        // Close button
        PrimaryButton(
            text = "Close",
            onClick = onClose,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
