/*
 * Holds four private composable lambdas for the success screens. Three of them, for account
 * created, password reset and sign-in, each centre their content in a full-size Box. The fourth
 * draws account-created-with-subscription content inside a Scaffold. Every onClick is empty.
 */
package com.cylara.composables.subscriptions.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.cylara.composables.PreviewData

object ComposableSingletonsSuccessScreens {
    /**
     * align(Center) overrides the Box's TopStart default, and with fillMaxWidth only the vertical
     * centring shows; the next two lambdas follow the same layout.
     */
    private val createAccountSuccess: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            CreateAccountSuccessContent(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
            )
        }
    }

    /**
     * This is the only success variant that takes an email string, and the content receives it as
     * given.
     */
    private val resetPasswordSuccess: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            ResetPasswordSuccessContent(
                email = "reader@sample.example",
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
            )
        }
    }

    private val signInSuccess: @Composable () -> Unit = {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            SignInSuccessContent(
                onClick = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.Center),
            )
        }
    }

    /**
     * Scaffold hands its content an innerPadding that covers its bars and window insets. Applying
     * that padding to the Box keeps the content out from under them.
     */
    private val scaffoldWithPayload: @Composable () -> Unit = {
        Scaffold { innerPadding: PaddingValues ->
            Box(
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.TopStart,
            ) {
                // first() throws NoSuchElementException on an empty list, so
                // PreviewData.testSubscriptions must hold at least one subscription. Unlike the
                // other three lambdas, this content fills the whole padded area instead of being
                // centred.
                AccountCreatedWithSubscriptionPayloadContent(
                    onClick = {},
                    subscription = PreviewData.testSubscriptions.first(),
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
