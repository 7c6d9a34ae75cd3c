/*
 * Reports an accessibility state to the caller as a Boolean. It sends one value when the effect
 * starts, then another on each touch-exploration change, until the composable leaves composition
 * and the listener is removed.
 */
package com.cylara.composables.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun TalkBackStateListener(
    onStateChanged: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val accessibilityManager = remember {
        context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    }
    // Lets the registered listener call the newest callback after recomposition without
    // registering the listener again.
    val currentOnStateChanged by rememberUpdatedState(onStateChanged)

    DisposableEffect(accessibilityManager) {
        val touchListener = AccessibilityManager.TouchExplorationStateChangeListener {
            currentOnStateChanged(it)
        }

        // Sends the current touch-exploration value right away, because the listener only
        // reports later changes.
        currentOnStateChanged(accessibilityManager.isTouchExplorationEnabled)
        accessibilityManager.addTouchExplorationStateChangeListener(touchListener)

        onDispose {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchListener)
        }
    }
}
