/*
 * Hosts a Freewheel ad view in Compose for one short-form clip. The view is built once per clip id
 * and configured from the app config's pre-roll settings. A launched effect starts its ads once
 * autoplay is allowed, and AndroidView shows that same instance. A new clip id builds a fresh
 * view, which restarts the effect and, through key, the hosted AndroidView.
 */
package com.cylara.composables.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.cylara.adsupport.FreewheelAdManager
import com.cylara.analytics.MediaPlayerAnalytics
import com.cylara.injection.AppModule
import com.cylara.model.structures.Config
import com.cylara.model.structures.VideoInfo
import com.cylara.views.MobileFreewheelAdView

/**
 * A clip's pre-roll ads, configured from the app config's video pre-roll settings. The ads start
 * once the clip may play (canAutoPlay); onHideAd runs when no ad is left.
 */
@Composable
fun AdView(
    form: VideoInfo.ShortForm,
    canAutoPlay: Boolean,
    description: String,
    modifier: Modifier = Modifier,
    analytics: MediaPlayerAnalytics,
    onHideAd: () -> Unit,
) {
    val context = LocalContext.current
    val adView = remember(form.id) {
        MobileFreewheelAdView(context).apply {
            contentDescription = description
            // Without pre-roll settings a default Config.VideoPreroll is used, so the view is
            // still configured.
            val preroll = AppModule.modelStore.appConfig.videoPreroll ?: Config.VideoPreroll()
            setConfigData(
                FreewheelAdManager.ConfigData(
                    preroll.serverUrl,
                    preroll.networkId,
                    preroll.playerProfile,
                    preroll.networkId,
                    if (form.isLive) preroll.siteFallbackIdLive else preroll.siteFallbackIdOnDemand,
                    preroll.networkId,
                    preroll.assetFallbackId,
                    AppModule.adIdHelper.playAdvertisingId
                )
            )
        }
    }
    // Keyed on the view and canAutoPlay, so begin runs again whenever either changes while
    // canAutoPlay is true.
    LaunchedEffect(adView, canAutoPlay) {
        if (canAutoPlay) adView.begin(form, analytics, onHideAd)
    }
    key(adView) {
        AndroidView(factory = { adView }, modifier = modifier)
    }
}
