/*
 * Renders a tile that combines local news headlines with local weather. `bind` hides everything
 * unless the local news manager reports that news or weather has arrived. It then fills the
 * branding header, an accessibility label, up to a configured number of headline rows in a nested
 * RecyclerView, and the weather section. `setNewsGone` and `setupLocalNewsHeaderLogo` share the
 * job of the news views: the first hides or shows them as a group, and the second then decides
 * whether the logo image or the fallback logo and text label stays visible. Both bindings are
 * assigned only in `bind`, so other members depend on it having run.
 */
package com.cylara.adapters.component

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.databinding.LocalNewsSubitemsBinding
import com.cylara.databinding.TileLocalNewsContentItemHeadlinePublishedBinding
import com.cylara.databinding.TileLocalNewsModuleBinding
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.getAccessibilityType
import com.cylara.utils.DateUtils
import com.cylara.views.setGone
import kotlin.math.min

class LocalNewsWeatherHolder(private val accentColor: String? = null) : ComponentItem(0L, 0L, R.layout.tile_local_news_module), ComponentBinding, Scrollable {

    /**
     * Lateinit, and assigned only after the manager null check in `bind`, so it stays
     * uninitialized when no local news manager exists.
     */
    private lateinit var binding: TileLocalNewsModuleBinding
    private lateinit var localNewsSubitemsBinding: LocalNewsSubitemsBinding
    private val headerBinder = BrandingHeaderBinder()
    private val localNewsManager = AppModule.localNewsManager
    /**
     * Upper limit on headline rows, read once when the holder is created.
     */
    private val localNewsItemShown: Int = AppModule.context.resources.getInteger(R.integer.local_news_item_shown)
    /**
     * Read once when the holder is created, then reused on every bind for the header text and the
     * content description.
     */
    private val headerTile = localNewsManager?.cityStateName

    override fun bind(view: View) {
        // With no manager, the view is left exactly as inflated and none of the bindings are
        // assigned.
        if (localNewsManager == null)
            return
        val binding = TileLocalNewsModuleBinding.bind(view)
        this.binding = binding
        this.localNewsSubitemsBinding = LocalNewsSubitemsBinding.bind(binding.root)

        // Either source is enough: with weather but no news items, the header and weather show and
        // the else branch below hides the news views.
        val shouldShow = localNewsManager.newsReceived || localNewsManager.weatherReceived

        binding.header.root.setGone(!shouldShow)
        binding.localWeatherModule.setGone(!shouldShow)
        setNewsGone(!shouldShow)


        if (shouldShow) {
            headerBinder.bindAndReturnHeaderDescription(
                binding.header.itemviewText,
                headerTile,
                binding.header.logo,
                null,
                binding.header.decoration.primaryLine,
                accentColor
            )
            binding.root.contentDescription =
                AppModule.context.getString(R.string.local_news_and_weather_module_accessibility_label) + " $headerTile"

            val localNewsModule = localNewsManager.news
            // Null entries are dropped before the emptiness check, so a list holding only nulls
            // hides the news section.
            val localNews: List<ContentItem>? = localNewsModule?.items?.filterNotNull()
            if (localNewsModule != null && localNews != null && localNews.isNotEmpty()) {
                localNewsSubitemsBinding.subitems.setGone(false)
                setupLocalNewsHeaderLogo(localNewsModule.positiveLogo?.url, localNewsModule.header)

                // Every bind installs a new adapter over the current list instead of updating the
                // existing one.
                localNewsSubitemsBinding.subitems.swapAdapter(LocalNewsAdapter(localNews), false)
            } else setNewsGone(true)

            // The binder instance is not kept; it is only built from the weather data and the
            // weather view.
            LocalNewsWeatherRecyclerViewBinder(
                localNewsManager?.weather, binding.localWeatherModule
            )
        } else {
            setNewsGone(true)
        }

    }

    /**
     * Toggles all four news views as a group; `setupLocalNewsHeaderLogo` may afterwards hide some
     * of them again.
     */
    private fun setNewsGone(gone: Boolean) {
        binding.ivLocalNewsPositiveLogo.setGone(gone)
        binding.ivFallbackPeacockLogo.setGone(gone)
        binding.tvFallbackSubHeaderLabel.setGone(gone)
        localNewsSubitemsBinding.subitems.setGone(gone)
    }

    /**
     * Keeps either the logo image or the fallback logo plus label visible: a non-empty URL shows
     * only the image, while a null or empty URL shows the fallback logo and the label.
     */
    private fun setupLocalNewsHeaderLogo(logoUrl: String?, header: String?) {
        binding.tvFallbackSubHeaderLabel.setGone(logoUrl.isNullOrEmpty().not())
        binding.ivFallbackPeacockLogo.setGone(logoUrl.isNullOrEmpty().not())
        binding.ivLocalNewsPositiveLogo.setGone(logoUrl.isNullOrEmpty())

        // A null header falls back to the default label, and that text becomes the description for
        // whichever view is shown.
        val description = header ?: AppModule.context.getString(R.string.local_news_default_header_label)

        binding.ivFallbackPeacockLogo.contentDescription = description

        if (!logoUrl.isNullOrEmpty()) {
            binding.ivLocalNewsPositiveLogo.setImage(logoUrl)
            binding.ivLocalNewsPositiveLogo.contentDescription = description
        } else {
            binding.tvFallbackSubHeaderLabel.text = description
        }
    }

    /**
     * Declared inner so it can read `localNewsItemShown` from the holder.
     */
    private inner class LocalNewsAdapter(private var localNews: List<ContentItem>) : RecyclerView.Adapter<LocalNewsHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalNewsHolder {
            val binding = TileLocalNewsContentItemHeadlinePublishedBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return LocalNewsHolder(binding)
        }

        override fun getItemCount(): Int {
            // Caps the rows, for example a limit of 3 with 10 items gives 3 rows, and with 2 items
            // gives 2.
            return min(localNewsItemShown, localNews.size)
        }

        override fun onBindViewHolder(holder: LocalNewsHolder, position: Int) {
            holder.bind(localNews[position])
        }
    }

    private class LocalNewsHolder(private val binding: TileLocalNewsContentItemHeadlinePublishedBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ContentItem) {
            binding.itemviewText.text = item.headline
            // The accessibility type string is joined directly to the headline, with no separator.
            binding.itemviewText.contentDescription = item.getAccessibilityType() + item.headline
            binding.itemPublished.text = DateUtils.getRelativeDateString(item.published, item.isUpdated)
            // The click only posts a routing event with the item; navigation is left to whichever
            // subscriber handles it.
            binding.root.setOnClickListener { AppModule.eventBus.post(MainActivity.RouteContentItemEvent(item)) }
        }
    }
   override fun resetScroll() {
        // `bind` may have returned early, or never run, so the lateinit bindings may be unset.
        if (!::binding.isInitialized) return
        localNewsSubitemsBinding.subitems.smoothScrollToPosition(0)
    }
}
