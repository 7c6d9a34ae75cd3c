/*
 * Declares the app's feature flags as Feature objects, each built from a kebab-case key string, a
 * readable label and a fallback value whose runtime type decides how the value is read. Two
 * fallbacks come from boolean resources, read once when the companion object first initializes, so
 * AppModule.context must be usable at that moment. remoteFeaturesList gathers the flags into one
 * list, and loggedFeatures ties three flag keys to Crashlytics keys.
 */
package com.cylara.features

import com.cylara.R
import com.cylara.featureflags.Feature
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey

class Features  {
    companion object {
        /**
         * The empty-string fallback makes this a String flag.
         */
        val iterateSurveyId = Feature(
            "iterate-survey-preview",
            "Iterate Survey Preview",
            ""
        )
        val userLogin = Feature(
            "user-login",
            "User Login",
            false
        )
        /**
         * Private, so it is reachable from outside only through remoteFeaturesList.
         */
        private val versionFlag = Feature(
            "version-test-flag",
            "Version Test Flag",
            false
        )

        val cloudinaryDebug = Feature(
            "cloudinary-debug",
            "Cloudinary Debug",
            false
        )

        val coreVideo = Feature(
            "corevideo",
            "DRM",
            "fallbackString"
        )

        val skipVodAdsDebug = Feature(
            "debug-skip-vod-ads",
            "DEBUG - Skip ads on VODs",
            false
        )

        /**
         * An Int fallback of 3000 routes this flag through intVariation in
         * LaunchDarklyFeatureManager.
         */
        val vodBufferMsDebug = Feature(
            "debug-vod-buffer-ms",
            "DEBUG - VOD buffer time ms",
            3000
        )

        val liveVideoEmbed = Feature(
            "live-video-embed",
            "Live Video Embed Package",
            true
        )

        val liveVideoOpenNatively = Feature(
            "live-video-open-natively",
            "Open Live Video in player",
            true
        )

        val newWatchTab = Feature(
            "new-watch-tab",
            "New Watch Tab",
            true
        )

        /**
         * Whole-number literals such as 180000 are Int in Kotlin, so none of these fallbacks takes
         * the Double branch.
         */
        val webEmbedRereshTimerMs = Feature(
            "web-embed-refresh-timer-ms",
            "Web Embed Refresh Timer",
            180000
        )

        val webEmbedMaxTextZoom = Feature(
            "web-embed-max-text-zoom",
            "Web Embed Max Text Zoom",
            200
        )

        val displayAd = Feature(
            "display-ad",
            "Control whether ads are displayed to users",
            true
        )

        val daysForFlexibleUpdate = Feature(
            "days-for-flexible-update",
            "Days for flexible update",
            365
        )

        val daysForImmediateUpdate = Feature(
            "days-for-immediate-update",
            "Days for immediate update",
            730
        )

        /**
         * Read once, during companion initialization. Later resource changes are not picked up by
         * this object.
         */
        private val fastChannelDefault = AppModule.context.resources.getBoolean(R.bool.fastChannelFeatureFlagDefault)

        val fastChannel = Feature(
            "enable-fast-channel",
            "Fast Channels",
            fastChannelDefault
        )

        val darkModeLiveTab = Feature(
            "enable-dark-mode-live-tab",
            "Dark Mode for Live Tab",
            true
        )

        val verticalVideo = Feature(
            "vertical-video",
            "Vertical Video",
            true
        )

        val verticalVideoAds = Feature(
            "vertical-video-ads",
            "Vertical Video Ads",
            true
        )

        private val inAppPodcasts = Feature(
            "in-app-podcasts",
            "In App Podcast UI",
            false
        )

        val featuredPocast = Feature(
            "featured-podcast",
            "Show Featured Podcast in Docked Audio Player",
            false
        )

        val useHomeWebFragment = Feature(
            "enable-home-web-fragment",
            "Toggle to WebCover",
            true
        )

        private val shortsTabDefault =
            AppModule.context.resources.getBoolean(R.bool.shortsTabFeatureFlagDefault)

        val shortsTab = Feature("shorts-tab", "Shorts tab", shortsTabDefault)

        val subscriptionBanner = Feature("subscription-banner", "Subscription banner", false)

        /**
         * Holds every feature declared above except cloudinaryDebug, in declaration order. The
         * private versionFlag and inAppPodcasts are exposed only through this list.
         */
        val remoteFeaturesList = listOf(
            iterateSurveyId,
            userLogin,
            versionFlag,
            coreVideo,
            skipVodAdsDebug,
            vodBufferMsDebug,
            liveVideoEmbed,
            liveVideoOpenNatively,
            newWatchTab,
            webEmbedRereshTimerMs,
            webEmbedMaxTextZoom,
            displayAd,
            daysForFlexibleUpdate,
            daysForImmediateUpdate,
            fastChannel,
            darkModeLiveTab,
            verticalVideo,
            verticalVideoAds,
            inAppPodcasts,
            featuredPocast,
            useHomeWebFragment,
            shortsTab,
            subscriptionBanner
        )

        /**
         * Keyed by the flags' string keys, not the Feature objects. Values are typed Any, so
         * lookups do not return a CrashlyticsKey type.
         */
        val loggedFeatures = mapOf<String, Any>(
            userLogin.key to CrashlyticsKey.LD_USER_LOGIN,
            iterateSurveyId.key to CrashlyticsKey.LD_ITERATE,
            liveVideoEmbed.key to CrashlyticsKey.LD_LIVE_VIDEO_EMBED
        )
    }
}
