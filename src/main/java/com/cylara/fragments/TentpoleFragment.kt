/*
 * Shows a tentpole web page in a web fragment, configured by a TentpoleTabConfig that newInstance
 * parcels into the arguments and tentpoleConfig reads back. refreshContent first launches an
 * entitlements refresh, then loads the config's URL, if any, with stay-in-app parameters and the
 * auth cookie. The toolbar's profile button posts a route-to-profile event, and it is wired in
 * both onViewCreated and updateToolbar. Content routing and showing the nav bar are handed off as
 * event-bus posts rather than handled here.
 */
package com.cylara.fragments

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.cylara.activities.BaseActivity
import com.cylara.activities.MainActivity
import com.cylara.injection.AppModule
import com.cylara.model.structures.ContentItem
import com.cylara.model.structures.Story
import com.cylara.model.structures.TentpoleTabConfig
import com.cylara.utils.UriHelper
import kotlinx.coroutines.launch

class TentpoleFragment : NBCWebFragment() {
    companion object {
        fun newInstance(config: TentpoleTabConfig) = TentpoleFragment().apply {
            arguments = bundleOf("key.config.tentpole" to config)
        }
    }

    // Adds the stay-in-app parameters to the URL and loads it with the auth cookie.
    private fun loadTentpoleUrl(url: String) {
        val uri = Uri.parse(url)
        loadURLWithAuthCookie(urlWithAdditionalParams = UriHelper.addStayInAppUriParameters(uri).toString())
    }

    /**
     * The config is parsed from the arguments again on every read. checkNotNull throws
     * IllegalStateException with the message below if no config is stored under the key, and
     * requireArguments throws if the fragment has no arguments.
     */
    val tentpoleConfig: TentpoleTabConfig
        get() = checkNotNull(
            requireArguments().run {
                // From API 33 the class-typed getParcelable is used, and older API levels use the
                // untyped overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("key.config.tentpole", TentpoleTabConfig::class.java)
                } else {
                    getParcelable<TentpoleTabConfig?>("key.config.tentpole")
                }
            }
        ) {
            "Failed to obtain TentpoleTabConfig from arguments"
        }

    /**
     * Left empty, so this fragment attaches no toolbar to the activity.
     */
    override fun attachToolbarToActivity(activity: BaseActivity, header: String?) { }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.toolbar?.setProfilePressedListener {
            AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
        }
        // Sharing starts disabled, and updateToolbar later enables it only when the current
        // content item is a Story.
        binding?.toolbar?.setShareEnabled(false)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun updateNavBar() {
      eventBus.post(ShowNavBar())
    }

    override fun updateToolbar() {
        super.updateToolbar()

        binding?.toolbar?.setProfilePressedListener {
            AppModule.eventBus.post(MainActivity.RouteToProfileEvent)
        }
        // Sharing is enabled only for Story items, so any other content type, or a null item,
        // turns it off.
        binding?.toolbar?.setShareEnabled(contentItem is Story)
    }

    private fun refreshEntitlements() {
        // The refresh runs in the fragment's lifecycle scope, so it is cancelled if that lifecycle
        // is destroyed. The URL load in refreshContent does not wait for it.
        lifecycleScope.launch {
            AppModule
                .bedrockRepository
                .refreshEntitlements()
        }
    }

    override fun refreshContent() {
        refreshEntitlements()

        // If the config has no URL, nothing is loaded.
        tentpoleConfig.url?.let {
            loadTentpoleUrl(it)
        }
    }

    override fun routeToContent(item: ContentItem) {
      eventBus.post(MainActivity.RouteContentItemEvent(item))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up (home) item is handled as a back press through the activity's
        // dispatcher, and other items fall through to the base class.
        if (item.itemId == android.R.id.home) {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
