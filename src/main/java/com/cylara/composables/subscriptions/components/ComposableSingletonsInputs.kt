/*
 * Keeps composable preview lambdas as fields of one object, so each lambda is built once. Each
 * input preview has a lambda that draws its content. It also has a themed lambda that hands a
 * content lambda to SubscriptionTheme, which draws it inside the subscription theme.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.runtime.Composable
import com.cylara.ui.theme.SubscriptionTheme

internal object ComposableSingletonsInputs {
  private val inputTextFieldContentLambda: @Composable () -> Unit = @Composable {
    InputTextFieldPreviewContent()
  }

  private val themedInputTextFieldLambda: @Composable () -> Unit = @Composable {
    // The content lambda is passed, not called, so SubscriptionTheme decides where the preview is
    // composed.
    SubscriptionTheme(inputTextFieldContentLambda)
  }

  private val onboardingInputTextFieldContentLambda: @Composable () -> Unit = @Composable {
    OnboardingInputTextFieldPreviewContent()
  }

  private val themedOnboardingInputTextFieldLambda: @Composable () -> Unit = @Composable {
    SubscriptionTheme(onboardingInputTextFieldContentLambda)
  }

  private val otpInputTextLambda: @Composable () -> Unit = @Composable {
    OTPInputTextPreviewContent()
  }

  private val otpInputTextContentLambda: @Composable () -> Unit = @Composable {
    OTPInputTextPreviewContent()
  }

  /**
   * Wraps otpInputTextContentLambda, while otpInputTextLambda draws the same preview without the
   * theme.
   */
  private val themedOtpInputTextLambda: @Composable () -> Unit = @Composable {
    SubscriptionTheme(otpInputTextContentLambda)
  }

  private val requirementIndicatorLambda: @Composable () -> Unit = @Composable {
    RequirementIndicatorPreviewContent()
  }

  private val requirementIndicatorContentLambda: @Composable () -> Unit = @Composable {
    RequirementIndicatorPreviewContent()
  }

  private val themedRequirementIndicatorLambda: @Composable () -> Unit = @Composable {
    SubscriptionTheme(requirementIndicatorContentLambda)
  }
}
