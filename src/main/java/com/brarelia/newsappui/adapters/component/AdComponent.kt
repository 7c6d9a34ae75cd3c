/*
 * Wraps a Google Publisher ad view as a list component that moves between whatever containers it
 * is bound to. Sizes are chosen once, on the first bind, from the ad's own size list, then the app
 * config, then a plain banner. The ad request is sent once, on the first bind, and the same view
 * is reused afterward. Unbinding pauses the ad, and destroy, pause and resume let the host forward
 * its lifecycle.
 */
package com.brarelia.newsappui.adapters.component

import android.view.ViewGroup
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.AdInfo
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class AdComponent(
        private val adSizeString: String,
        private val adInfo: AdInfo,
        viewId: Int
) : Component<ViewGroup>(viewId, ViewGroup::class.java) {
    private val resources = D.I().resources
    private val appConfig = D.I().appConfig
    private val context = D.I().context
    private val adView = PublisherAdView(context).apply {
        id = R.id.publisher_ad_view
        adUnitId = adInfo.getAdUnitId(appConfig.useTestAds)
    }

    private var initialized = false
    private var loaded = false

    /**
     * Each width is scaled by screen density before comparing with maxAdWidth in pixels. For
     * example, width 320 at density 2 gives 640; with maxAdWidth 600 that entry becomes a BANNER,
     * while at density 1.5 (480) the real size is kept.
     */
    private fun convertToDoubleclickAdSize(sizes: List<AdInfo.AdSize>, maxAdWidth: Int): Array<AdSize> {
        val doubleclickSizes = ArrayList<AdSize>()
        for (adSize in sizes) {
            val adFormatWidth = adSize.width * resources.displayMetrics.density
            if (adFormatWidth < maxAdWidth) {
                doubleclickSizes.add(AdSize(adSize.width, adSize.height))
            } else {
                doubleclickSizes.add(AdSize.BANNER)
            }
        }
        return doubleclickSizes.toTypedArray()
    }

    private fun defaultAdSizesForString(adSizeString: String, maxAdWidth: Int): Array<AdSize> {
        val list = appConfig.config.adConfig.getAdUnitSizes(adSizeString)
        // An empty config list yields a single BANNER, so setAdSizes always receives at least one
        // size.
        return if (list.isEmpty()) arrayOf(AdSize.BANNER) else convertToDoubleclickAdSize(list, maxAdWidth)
    }

    /**
     * Sizes on the ad itself take priority, and the app-wide config is used only when the ad lists
     * none.
     */
    private fun adSizesForString(adSizeString: String, adInfo: AdInfo, maxAdWidth: Int): Array<AdSize> {
        val list = adInfo.getAdUnitSizes(adSizeString)
        return if (list.isEmpty()) {
            // If there are no values then return the default sizes
            defaultAdSizesForString(adSizeString, maxAdWidth)
        } else {
            convertToDoubleclickAdSize(list, maxAdWidth)
        }
    }

    private val customTargetingExtras: Map<String, Any>
        get() = adInfo.getTargetingMap(adSizeString)

    private fun loadAd() {
        // Any failure while loading the ad is logged instead of being rethrown
        try {
            val builder = PublisherAdRequest.Builder()
            for ((key, value) in customTargetingExtras) {
                // Targeting values may be of any type and are sent as their string form.
                builder.addCustomTargeting(key, value.toString())
            }
            val adRequest = builder.build()
            adView.loadAd(adRequest)
        } catch (t: Throwable) {
            NBCLog.w("DEBUG", "Failed to load ad", t)
        }
    }

    /**
     * Size setup runs only on the first bind, so later rebinds keep the sizes chosen then.
     */
    override fun onBind(view: ViewGroup) {
        if (!initialized) {
            // Set the child as not focusable so that it doesn't grab focus from its
            // parent
            view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

            // Set the ad sizes
            val maxAdWidth = if (view.width > 0) view.width else resources.displayMetrics.widthPixels
            // When the container has not been laid out yet, its width is 0 and the screen width is
            // used instead.
            var adSizes = adSizesForString(adSizeString, adInfo, maxAdWidth)
            adView.setAdSizes(*adSizes)

            initialized = true
        }

        // A view may have only one parent, so the shared ad view is detached from its previous
        // container before being added here.
        if (adView.parent != null) {
            // remove from parent
            val parent = adView.parent
            (parent as ViewGroup).removeView(adView)
        }

        adView.resume()

        // Attaching to parent
        view.addView(adView)

        // The request is issued once for the component's lifetime, so rebinding while scrolling
        // shows the already loaded ad.
        if (!loaded) {
            loadAd()
            loaded = true
        }

    }

    override fun onUnbind(view: ViewGroup) {
        adView.pause()
        view.removeView(adView)
    }

    fun destroy() = adView.destroy()

    fun pause() = adView.pause()

    fun resume() = adView.resume()
}
