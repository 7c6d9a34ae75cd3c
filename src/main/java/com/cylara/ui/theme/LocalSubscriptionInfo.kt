package com.cylara.ui.theme

import androidx.compose.runtime.compositionLocalOf
import com.cylara.model.structures.Config

/**
 * The subscription texts of the app config for the screens below the provider; null where no
 * screen above provides them, and the screens then fall back to their string resources.
 */
val LocalSubscriptionInfo = compositionLocalOf<Config.SubscriptionInfo?> { null }
