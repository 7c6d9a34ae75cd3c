package com.cylara.composables.subscriptions.components

import androidx.compose.runtime.Composable
import com.cylara.ui.theme.SubscriptionTheme

/**
 * Holds the preview lambdas once each so they are not rebuilt on every recomposition.
 */
internal object `ComposableSingletons$InputsKt` {
  private val `lambda$491789444`: @Composable () -> Unit = @Composable {
    InputTextFieldPreviewContent()
  }

  /**
   * Wraps the input field preview in SubscriptionTheme; the other themed entries below follow the
   * same pattern.
   */
  private val `lambda$513963843`: @Composable () -> Unit = @Composable {
    SubscriptionTheme(`lambda$491789444`)
  }

  private val `lambda$-1961105495`: @Composable () -> Unit = @Composable {
    OnboardingInputTextFieldPreviewContent()
  }

  private val `lambda$191307688`: @Composable () -> Unit = @Composable {
    SubscriptionTheme(`lambda$-1961105495`)
  }

  /**
   * This one renders the OTP preview without the theme wrapper.
   */
  private val `lambda$-2105773705`: @Composable () -> Unit = @Composable {
    OTPInputTextPreviewContent()
  }

  private val `lambda$-1234251813`: @Composable () -> Unit = @Composable {
    OTPInputTextPreviewContent()
  }

  private val `lambda$768003674`: @Composable () -> Unit = @Composable {
    SubscriptionTheme(`lambda$-1234251813`)
  }

  private val `lambda$368563607`: @Composable () -> Unit = @Composable {
    RequirementIndicatorPreviewContent()
  }

  private val `lambda$-1216828165`: @Composable () -> Unit = @Composable {
    RequirementIndicatorPreviewContent()
  }

  private val `lambda$1541782650`: @Composable () -> Unit = @Composable {
    SubscriptionTheme(`lambda$-1216828165`)
  }
}
