package com.cylara.composables.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cylara.R
import com.cylara.composables.TextStyles

/**
 * Cached composable lambda for the profile screen's app bar title.
 */
object ComposableSingletonsProfileScreen {
    /**
     * Held in an object so every caller shares one lambda instance instead of allocating a new one
     * on each recomposition.
     */
    internal val lambda: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.profile), style = TextStyles.appbarTitle())
    }
}
