package com.cylara.auth.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cylara.R

/**
 * Cached `@Composable` lambda implementations used by [MvpdScaffold].
 *
 * These objects hold static copies of composable lambdas so they do not need to
 * be recreated on every recomposition. This improves performance and reduces
 * memory allocations by reusing the same function references.
 *
 * Since these lambdas do not capture any changing state, they are safe to reuse
 * and can be shared across recompositions and screens.
 */
internal object ComposableSingletonsMvpdScaffold {

    /**
     * Lambda that renders the close icon, representing exiting the screen.
     */
    val closeIconLambda: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = stringResource(id = R.string.live_video_search_exit_description),
            )
        }
}
