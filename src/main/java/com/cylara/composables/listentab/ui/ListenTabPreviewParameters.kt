/*
 * Supplies Compose preview states for the listen tab: offline, loading, and a completed state with
 * two live sections built from the brand stream tile preview values.
 */
package com.cylara.composables.listentab.ui

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.cylara.composables.listentab.ui.models.ListenTabState
import com.cylara.composables.listentab.ui.models.LiveSection
import com.cylara.composables.listentab.ui.previews.BrandsStreamTileParameters

class ListenTabPreviewParameters : PreviewParameterProvider<ListenTabState> {
    override val values: Sequence<ListenTabState>
        get() {
            // Converted to a list once per access so that take and drop split the same items: the
            // first tile forms an untitled section and the rest go under a headline.
            val brandsParams = BrandsStreamTileParameters().values.toList()
            return sequenceOf(
                ListenTabState.Offline,
                ListenTabState.Loading,
                ListenTabState.Completed(
                    providerLogo = "",
                    liveSections = listOf(
                        LiveSection(streams = brandsParams.take(1)),
                        LiveSection(header = "More From NBC", streams = brandsParams.drop(1)),
                    )
                )
            )
        }
}
