/*
 * Holds one composable lambda that shows LegalAgreement at full width with fixed sample text, a
 * true flag and an empty callback.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal object ComposableSingletonsLegalAgreement {
  private val legalAgreementPreviewLambda: @Composable () -> Unit = @Composable {
    LegalAgreement(
      "tapping Continue with Google",
      true,
      {},
      Modifier.fillMaxWidth()
    )
  }
}
