/*
 * Places a Compose ad slot in a list item, deriving the ad unit path, size and custom targeting
 * from the ads config, the holder's page and its position index. bind attaches the binding and
 * sets a disposal strategy, then sets Compose content that passes those values to AdContainer. The
 * composition lives until the view tree's lifecycle is destroyed, so detaching a recycled view
 * does not dispose it.
 */
package com.cylara.adapters.component

import android.view.View
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.booleanResource
import androidx.compose.ui.res.stringResource
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.cylara.R
import com.cylara.composables.AdContainer
import com.cylara.databinding.TileAdsComposeModuleBinding
import com.cylara.model.structures.Config

class DisplayAdHolder(
    packageId: Long,
    private val config: Config.Ads,
    private val page: String,
    private val index: Int,
    order: Long
) : ComponentItem(packageId, order, R.layout.tile_ads_compose_module), ComponentBinding {

    override fun bind(view: View) {
        val binding = TileAdsComposeModuleBinding.bind(view).apply {
            composeViewHolder.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
        }

        binding.composeViewHolder.setContent {
            val isLargeLayout = booleanResource(R.bool.isLargeLayout)
            val site = stringResource(R.string.config_analytics_page_app_name)
            val networkId = config.networkId
            // The tablet or phone size entry is chosen by the isLargeLayout resource. A missing
            // entry, a null type or an unknown type name all fall back to MEDIUM_RECTANGLE.
            val size = with(config) { if (isLargeLayout) adSizes.tablet else adSizes.phone }
                ?.type.let { AD_SIZES[it] ?: AdSize.MEDIUM_RECTANGLE }

            // The first tag entry whose page equals this holder's page wins, and with no match
            // "home" is used. For example, network 123 and site "app" give the ad unit
            // "/123/app/home".
            val tag = config.tag.firstOrNull { it.page == page }?.tag ?: "home"
            val adUnit = "/$networkId/$site/$tag"

            // The targeting lambda is remembered with site, tag and this holder as keys, so
            // recompositions reuse it unless one of those changes. Each map entry is added to the
            // request builder as custom targeting.
            val onBindTags = remember(site, tag, this) {
                { adRequest: AdManagerAdRequest.Builder ->
                    mapOf(
                        "site" to site,
                        "pageid" to tag,
                        "cont" to site,
                        "brand" to site,
                        "targeting" to "[$site $tag]",
                        "pos" to index.toString(),
                        "device" to "android",
                        "geo" to "us",
                        "module" to tag
                    ).forEach { adRequest.addCustomTargeting(it.key, it.value) }
                }
            }

            AdContainer(
                adUnitId = adUnit,
                size = size,
                configureRequest = onBindTags
            )
        }
    }

    companion object {
        /**
         * Maps the size type names allowed in the ads config to AdSize values; names must match
         * exactly.
         */
        internal val AD_SIZES = mapOf(
            "MEDIUM_RECTANGLE" to AdSize.MEDIUM_RECTANGLE,
            "LEADERBOARD" to AdSize.LEADERBOARD
        )
    }
}
