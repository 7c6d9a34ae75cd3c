/*
 * Stacks an Apple sign-in button above a Google sign-in button, both full width, and each one only
 * forwards its click to the matching callback.
 */
package com.cylara.composables.subscriptions.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.cylara.composables.AppleSignInButton
import com.cylara.composables.GoogleSignInButton

/**
 * Apple and Google sign-in buttons.
 */
@Composable
fun MoreButtons(
    onSignInWithApple: () -> Unit,
    onSignInWithGoogle: () -> Unit,
    modifier: Modifier = Modifier,
    buttonGap: Dp = 10.dp,
) {
    // buttonGap sets only the space between the two buttons. The column fills the width the caller
    // gives, so each button's own fillMaxWidth stretches to that width.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(buttonGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppleSignInButton(onClick = onSignInWithApple, modifier = Modifier.fillMaxWidth())
        GoogleSignInButton(onClick = onSignInWithGoogle, modifier = Modifier.fillMaxWidth())
    }
}
