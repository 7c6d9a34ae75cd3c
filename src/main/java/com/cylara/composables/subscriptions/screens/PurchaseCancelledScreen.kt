/*
 * Shows the screen after a subscription purchase is cancelled. The wrapper collects the view
 * model's subscriptions, picks the one whose id matches productId, and passes it with a Continue
 * callback to a content composable that holds no state. Pressing Continue records a page-click
 * analytics event, then notifies the view model.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.cylara.analytics.AnalyticsPageClickedType
import com.cylara.composables.PrimaryButton
import com.cylara.composables.TextStyles
import com.cylara.composables.subscriptions.LocalAnalytics
import com.cylara.composables.subscriptions.SubscriptionViewModel
import com.cylara.subscriptions.models.Subscription
import com.cylara.ui.theme.SubscriptionColorTheme

@Composable
fun PurchaseCancelledScreen(
  viewModel: SubscriptionViewModel,
  navController: NavController,
  productId: String,
  modifier: Modifier = Modifier
) {

  val analytics = LocalAnalytics.current
  // Collection pauses while the lifecycle is below started, and each new map recomposes the
  // screen, so the lookup below runs again.
  val subscriptions by viewModel.subscriptions.collectAsStateWithLifecycle()

  // The lookup gives null when the map is null or no key's id equals productId; with duplicate ids
  // the first key in iteration order wins.
  PurchaseCancelledScreenContent(onContinue = {
    analytics.trackPageClick(AnalyticsPageClickedType.CONTINUE.value)
    viewModel.onSubscriptionCancelled()
  }, subscription = subscriptions?.keys?.firstOrNull { it.id == productId },
    modifier.fillMaxSize())
}

@Composable
internal fun PurchaseCancelledScreenContent(
  onContinue: () -> Unit,
  subscription: Subscription?,
  modifier: Modifier = Modifier
) {
  // The 128dp spacing separates the text group from the button, and the pair is centred
  // vertically.
  Column(
    modifier = modifier.padding(horizontal = 17.dp),
    verticalArrangement = Arrangement.spacedBy(128.dp, alignment = Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    Column(
      modifier = Modifier.fillMaxWidth(),
      verticalArrangement = Arrangement.spacedBy(12.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Text(
        text = "Purchase Cancelled",
        modifier = Modifier,
        style = TextStyles.headline1(false),
        color = SubscriptionColorTheme.color.purchaseCancelled
      )

      // With a null subscription only the headline and button are shown.
      subscription?.let {
        Text(
          text = "You have cancelled the purchase of the ${subscription.name} subscription.",
          modifier = Modifier,
          style = TextStyles.tertiaryText(),
          color = SubscriptionColorTheme.color.purchaseCancelled
        )
      }
    }
    // Fills the width left inside the 17dp horizontal padding.
    PrimaryButton(
      "Continue",
      onContinue,
      Modifier.fillMaxWidth()
    )

  }
}
