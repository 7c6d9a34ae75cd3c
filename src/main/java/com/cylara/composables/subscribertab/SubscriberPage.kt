/*
 * Defines the fixed set of subscriber tab pages. Each page pairs a display title, an icon and an
 * analytics banner location. The companion resolves a page from a deeplink key or from a title
 * string, and both lookups fall back to Briefings when nothing matches.
 */
package com.cylara.composables.subscribertab

import androidx.compose.ui.graphics.vector.ImageVector
import com.cylara.analytics.AnalyticsSubscriptionBannerLocation
import com.cylara.composables.vectors.icons.Briefing
import com.cylara.composables.vectors.icons.Podcast
import com.cylara.composables.vectors.icons.Show

sealed class SubscriberPage private constructor(val title: String, val icon: ImageVector, val analyticsLocation: AnalyticsSubscriptionBannerLocation) {
    companion object {
        /**
         * The map is built on first lookup rather than when the companion initializes. Keys are
         * lowercase and matched exactly, so "Shows" is not found here.
         */
        private val deeplinks: Map<String, SubscriberPage> by lazy { mapOf(
            "briefings" to Briefings,
            "shows" to Shows,
            "podcasts" to Podcasts,
        ) }

        /**
         * An unknown or empty link, for example "news", yields Briefings.
         */
        fun fromDeeplink(link: String): SubscriberPage = deeplinks[link] ?: Briefings

        /**
         * Compares against each page's title exactly, so a null title or an unmatched one such as
         * "shows" yields Briefings.
         */
        fun getPageFromTitle(title: String?): SubscriberPage = when (title) {
            Briefings.title -> Briefings
            Shows.title -> Shows
            Podcasts.title -> Podcasts
            else -> Briefings
        }
    }
    object Briefings : SubscriberPage(
        title = "Briefings",
        icon = Briefing,
        analyticsLocation = AnalyticsSubscriptionBannerLocation.BRIEFINGS
    )

    object Shows : SubscriberPage(
        title = "Shows",
        icon = Show,
        analyticsLocation = AnalyticsSubscriptionBannerLocation.SHOWS
    )

    object Podcasts : SubscriberPage(
        title = "Podcasts",
        icon = Podcast,
        analyticsLocation = AnalyticsSubscriptionBannerLocation.PODCASTS
    )
}
