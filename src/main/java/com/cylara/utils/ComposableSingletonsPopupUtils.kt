/*
 * Keeps the token error dialog as one composable lambda stored in an object, so every use reads
 * the same lambda instance. The dialog is always composed with showDialog set to true, so whoever
 * composes it decides when it is visible. On dismiss, the stored PopupUtils.tokenStatusDialog is
 * cleared before the sign-in route is posted on the event bus.
 */
package com.cylara.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cylara.R
import com.cylara.composables.errorHandling.ErrorDialog
import com.cylara.composables.subscriptions.SubscriptionFlow
import com.cylara.composables.subscriptions.SubscriptionScreen
import com.cylara.fragments.BaseProfileFragment
import com.cylara.injection.AppModule

object ComposableSingletonsPopupUtils {

  /**
   * Token error dialog shown already open; dismissing it tears itself down and routes the user to
   * sign-in.
   */
  internal val tokenErrorDialog: @Composable (() -> Unit) = {
    ErrorDialog(
        showDialog = true,
        
        text = stringResource(R.string.token_exception_message),
        
        onDismiss = {
              PopupUtils.tokenStatusDialog?.dismiss()
              PopupUtils.tokenStatusDialog = null
              AppModule.eventBus.post(BaseProfileFragment.Subscriptions(SubscriptionScreen.SignIn.route,
                  SubscriptionFlow.FreeToSubscribed.value))
              },
        
        title = stringResource(R.string.token_exception_title),
        
        buttonText = stringResource(R.string.token_exception_action_title)
    )
  }
}
