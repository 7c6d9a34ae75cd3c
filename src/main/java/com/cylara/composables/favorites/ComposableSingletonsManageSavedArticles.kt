/*
 * Holds two reusable composable lambdas for the saved-articles screen. One renders the app bar
 * title from a string resource in the app bar text style. The other draws a centered progress
 * spinner over an image slot while Glide is still loading.
 */
package com.cylara.composables.favorites

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cylara.R
import com.cylara.composables.TextStyles
import com.skydoves.landscapist.glide.GlideImageState

internal val savedArticlesTitleLambda: @Composable () -> Unit =
    {
        Text(
            text = stringResource(R.string.saved_articles_title),
            style = TextStyles.appbarTitle(),
        )
    }

/**
 * Ignores the loading state it receives. The outer Box fills the parent BoxScope, so the padded
 * spinner centers over whatever area the image occupies.
 */
internal val loadingIndicatorLambda: @Composable BoxScope.(GlideImageState.Loading) -> Unit =
    { _ ->
        Box(
            modifier = Modifier.matchParentSize(),
            contentAlignment = Alignment.TopStart,
            content = {
                CircularProgressIndicator(
                    modifier =
                        Modifier
                            .align(alignment = Alignment.Center)
                            .padding(4.dp),
                )
            },
        )
    }
