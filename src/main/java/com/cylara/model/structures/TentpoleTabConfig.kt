/*
 * Holds a remotely configured tentpole tab setting, which can be read from JSON and passed between
 * Android components as a Parcelable, and turns it into a bottom navigation item. The companion
 * maps each known tentpole id to its icon and label resources, and provideNavItemFromConfig merges
 * those with the config's title, tint flag and url.
 */
package com.cylara.model.structures

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import com.cylara.R
import com.cylara.views.BottomNavItem
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class TentpoleTabConfig(
    @JsonProperty("id")
    val id: String,
    @JsonProperty("showTab")
    val showTab: Boolean,
    @JsonProperty("title")
    val title: String?,
    @JsonProperty("url")
    val url: String?,
    @JsonProperty("tintable")
    val tintable: Boolean = true
) : Parcelable{
    companion object {
        const val SUPER_BOWL = "super_bowl"
        const val NBA_PLAYOFFS = "nba_playoffs"
        const val OLYMPICS = "olympics"

        // Tentpole id to (icon drawable, bottom nav label string)
        private val mappings = mapOf(
            SUPER_BOWL to Pair(R.drawable.ic_tentpole_container_super_bowl, R.string.bottom_nav_super_bowl_label),
            NBA_PLAYOFFS to Pair(R.drawable.ic_tentpole_container_nba_playoffs, R.string.bottom_nav_nba_playoffs_label),
            OLYMPICS to Pair(R.drawable.ic_tentpole_container_olympics, R.string.bottom_nav_olympics_label)
        )

        fun provideNavItemFromConfig(config: TentpoleTabConfig?): BottomNavItem? {
            // A null config fails this check, because null compared with true is false, so it
            // yields no item just like showTab being false.
            return if (config?.showTab == true) {
                // Ids other than the three constants find no mapping and also produce null; for
                // example "olympics" resolves to the olympics icon and label.
                mappings[config.id]?.let {
                    // The pair is unpacked in reverse order here: its second value, the label, is
                    // passed before its first value, the icon.
                    BottomNavItem(
                        R.id.bottom_nav_tentpole,
                        config.title,
                        it.second,
                        R.string.bottom_nav_tentpole_analytics,
                        it.first,
                        config.tintable,
                        config.url
                    )
                }
            } else {
                null
            }
        }
    }
}
