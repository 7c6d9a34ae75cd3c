/*
 * Holds immutable toolbar settings whose defaults show both buttons with white icons and no-op
 * click handlers.
 */
package com.cylara.composables

import androidx.compose.ui.graphics.Color

data class AccountToolbarState(
    val buttonText: String = "",
    val isLoading: Boolean = false,
    val isRegisteredUser: Boolean = false,
    val showSubscribeButton: Boolean = true,
    val showProfileButton: Boolean = true,
    val actionIconTint: Color = Color.White,
    val onSubscribeClick: () -> Unit = {},
    val onProfileClick: () -> Unit = {}
)
