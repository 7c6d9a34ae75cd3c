package com.cylara.auth.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cylara.R

/**
 * Cached static composable lambdas used by [ProviderSearchContent] to avoid
 * unnecessary re-allocation during recompositions.
 *
 * This improves performance by reusing the same function instances across
 * recompositions, rather than creating new lambdas each time.
 */
internal object ComposableSingletonsProviderSearchContent {

    /**
     * Lambda that renders the placeholder text for the search field.
     *
     * This is reused to avoid repeated creation of the composable function.
     */
    val searchPlaceholderLambda: @Composable (() -> Unit) =
        {
            SearchPlaceholderText()
        }

    /**
     * Lambda that renders the back navigation icon.
     *
     * It displays an auto-mirrored back arrow that automatically reverses direction in RTL layouts.
     */
    val backIconLambda: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(id = R.string.live_video_search_exit_description),
        )
    }
}
