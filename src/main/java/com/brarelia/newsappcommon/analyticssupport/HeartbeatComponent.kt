/*
 * Reports video and ad playback to Adobe video heartbeat tracking and builds the analytics context
 * data sent with each report. The constructor wires a player plugin, an analytics plugin and a
 * heartbeat plugin into one Heartbeat instance, and the player plugin reads video and ad details
 * from a shared delegate. Each public track call first refreshes that delegate and the analytics
 * plugin's metadata from the given NBCVideoInfo, then fires the matching player plugin call, so
 * metadata is always current before the event. The plugins and heartbeat live in nullable fields;
 * after destroy() no further plugin or metadata calls happen, though debug events are still
 * posted.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Application
import android.text.TextUtils
import com.adobe.primetime.core.ICallback
import com.adobe.primetime.core.plugin.IPlugin
import com.adobe.primetime.va.Heartbeat
import com.adobe.primetime.va.HeartbeatConfig
import com.adobe.primetime.va.HeartbeatDelegate
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate
import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo
import com.adobe.primetime.va.plugins.videoplayer.AdInfo
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig
import com.devbrackets.android.exomedia.util.EMCompatUtil
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.NBCDateUtils
import com.brarelia.newsappcommon.video.VideoPlayer
import de.greenrobot.event.EventBus
import java.util.Arrays
import java.util.HashMap

/**
 * Create one instance per VideoPlayer; the player is only handed to the delegate and is not kept
 * as a field here.
 */
class HeartbeatComponent(player: VideoPlayer,
                         private val appConfig: ApplicationConfiguration,
                         private val application: Application,
                         private val adobeAnalytics: AdobeAnalyticsComponent,
                         private val appVals: ApplicationVals,
                         private val util: EventTrackerUtil,
                         private val eventBus: EventBus) {

    /**
     * Server and publisher passed to the heartbeat plugin configuration in init.
     */
    private val HEARTBEAT_SERVER = "heartbeat.example"
    private val HEARTBEAT_PUBLISHER = "PUBLISHER_ID"

    private val NOT_AVAILABLE = "not available"
    /**
     * Shared by the player plugin and the setVideoInfo/setAdInfo paths; the plugin is built with
     * this delegate, so info set here is what the plugin works from.
     */
    private var playerPluginDelegate: NBCVideoPlayerPluginDelegate? = null
    private var playerPlugin: VideoPlayerPlugin? = null
    private var aaPlugin: AdobeAnalyticsPlugin? = null
    private var ahPlugin: AdobeHeartbeatPlugin? = null
    private var heartBeat: Heartbeat? = null

    /**
     * Each plugin is created and configured before the Heartbeat is built, and debug logging
     * everywhere follows appConfig.isDebugMode().
     */
    init {
        playerPluginDelegate = NBCVideoPlayerPluginDelegate(player)
        val playerPluginConfig = VideoPlayerPluginConfig()
        playerPlugin = VideoPlayerPlugin(playerPluginDelegate)
        playerPluginConfig.debugLogging = appConfig.isDebugMode()
        playerPlugin!!.configure(playerPluginConfig)

        //Creating the AA plugin
        val aaPluginConfig = AdobeAnalyticsPluginConfig()
        // The channel set here matches the CHANNEL value that setVideoInfo puts into the video
        // metadata.
        aaPlugin = AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate())
        aaPluginConfig.channel = "on-domain"
        aaPluginConfig.debugLogging = appConfig.isDebugMode()
        aaPlugin!!.configure(aaPluginConfig)

        //Creating AHPlugin plugin
        ahPlugin = AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate())

        val config = AdobeHeartbeatPluginConfig(HEARTBEAT_SERVER, HEARTBEAT_PUBLISHER)
        config.debugLogging = appConfig.isDebugMode()
        ahPlugin!!.configure(config)

        val heartBeatDelegate = HeartbeatDelegate()

        //Linking plugins to the heartbeat
        val plugins = Arrays.asList<IPlugin>(playerPlugin!!, aaPlugin!!, ahPlugin!!)

        // The Heartbeat is configured only after it has been given its plugins.
        heartBeat = Heartbeat(heartBeatDelegate, plugins)

        val heartbeatConfig = HeartbeatConfig()
        heartbeatConfig.debugLogging = appConfig.isDebugMode()
        heartBeat!!.configure(heartbeatConfig)
        // The "Heartbeat start" message goes both to the event bus for debug display and to the
        // log.
        eventBus.post(DebugHelper.MessageEvent("Heartbeat start"))
        NBCLog.i("Analytics", "Heartbeat start")
    }


    /**
     * Does nothing once destroy() has set heartBeat to null; otherwise it fills a new VideoInfo
     * for the delegate and sends metadata to the analytics plugin.
     */
    private fun setVideoInfo(videoInfo: NBCVideoInfo, videoScreen: VideoScreen) {
        heartBeat?.let {
            val videoNewsItem = videoInfo.videoItem
            var isLiveVideo = false
            // A null fileName leaves isLiveVideo false, so the item is then treated as on-demand.
            videoNewsItem.fileName?.let {
                isLiveVideo = videoNewsItem.fileName!!.contains("nbcnewslive")
            }

            val adobeVideoInfo = VideoInfo()
            adobeVideoInfo.id = getMetadataValue(videoNewsItem.externalId)

            // Live streams report a length of -1.0 instead of a duration.
            if (isLiveVideo) {
                adobeVideoInfo.length = -1.0
            } else {
                val durationInMillis = NBCDateUtils.getMillisecondsFromDuration(videoNewsItem.videoDuration)
                // Converts milliseconds to seconds; for example, 90500 ms gives a length of 90.5.
                adobeVideoInfo.length = java.lang.Double.valueOf(durationInMillis / 1000.0)
            }

            adobeVideoInfo.name = getMetadataValue(videoNewsItem.title)

            val streamType = getStreamType(videoNewsItem, isLiveVideo)
            adobeVideoInfo.streamType = streamType

            // The player name reflects whether ExoMedia supports ExoPlayer on this device,
            // otherwise "Native"; setAdInfo uses the same rule.
            adobeVideoInfo.playerName = if (EMCompatUtil.supportsExo(application))
                "Exoplayer"
            else
                "Native"

            // Copies the resume flag straight from the caller's NBCVideoInfo.
            adobeVideoInfo.resumed = videoInfo.resumed

            // The context map is rebuilt on every call, so page name and type reflect the screen
            // at the moment of tracking.
            val data = getMetaData(videoInfo, videoScreen)
            data.put(AdobeContextData.CHANNEL, "on-domain")

            // The metadata goes out with string keys, and every missing or empty value becomes
            // "not available".
            if (aaPlugin != null)
                aaPlugin!!.setVideoMetadata(convertContextDataMapping(data))
            if (playerPluginDelegate != null) {
                playerPluginDelegate?.setVideoInfo(adobeVideoInfo)
            }
        }
    }

    /**
     * Live gives "linear"; a non-empty fileName containing "nn_netcast" gives "VOD Episode"; any
     * other case, including an empty or null fileName, gives "VOD Clip".
     */
    private fun getStreamType(videoNewsItem: NewsItem, isLiveVideo: Boolean): String? {
        var streamType: String
        if (isLiveVideo) {
            streamType = "linear"
        } else if (!TextUtils.isEmpty(videoNewsItem.fileName)) {
            streamType = "VOD Clip"
            if (videoNewsItem.fileName!!.contains("nn_netcast")) {
                streamType = "VOD Episode"
            }
        } else {
            streamType = "VOD Clip"
        }
        return streamType
    }

    /**
     * The ad break and the ad share one position, and the ad metadata is the video metadata plus
     * the ad player name, without the CHANNEL entry that setVideoInfo adds.
     */
    private fun setAdInfo(id: String, length: Double, adPosition: Long, videoInfo: NBCVideoInfo, videoScreen: VideoScreen) {
        heartBeat?.let {
            val adBreakInfo = AdBreakInfo()
            adBreakInfo.playerName = if (EMCompatUtil.supportsExo(application))
                "Exoplayer"
            else
                "Native"
            // adPosition is used both as the break position and as the ad's position within it.
            adBreakInfo.position = adPosition
            val customAdInfo = AdInfo()
            customAdInfo.id = getMetadataValue(id)
            customAdInfo.length = length
            customAdInfo.position = adPosition
            // The ad player name is added on top of the shared video context data.
            val data = getMetaData(videoInfo, videoScreen)
            val playerName = if (EMCompatUtil.supportsExo(application))
                "Exoplayer"
            else
                "Native"
            data.put(AdobeContextData.AD_PLAYERNAME, playerName)
            if (aaPlugin != null)
                aaPlugin!!.setAdMetadata(convertContextDataMapping(data))
            if (playerPluginDelegate != null) {
                playerPluginDelegate?.setAdBreakInfo(adBreakInfo)
            }
            if (playerPluginDelegate != null) {
                playerPluginDelegate?.setAdInfo(customAdInfo)
            }

        }
    }

    /**
     * Starts from a copy of the common context data, so the entries put here override any matching
     * common keys without changing the source map; values may be null here and are replaced later
     * in convertContextDataMapping.
     */
    fun getMetaData(videoInfo: NBCVideoInfo, videoScreen: VideoScreen): HashMap<AdobeContextData, String?> {
        val results: HashMap<AdobeContextData, String?>
        // The copy keeps these per-video entries out of the map returned by
        // getCommonContextData().
        results = HashMap<AdobeContextData, String?>(adobeAnalytics.getCommonContextData())
        results.put(AdobeContextData.VIDEO_PROGRAM, appVals.analyticsAppName)
        results.put(AdobeContextData.VIDEO_STATUS, "unrestricted")
        results.put(AdobeContextData.CONTENT_TYPE, "Video")
        results.put(AdobeContextData.VIDEO_SCREEN, videoScreen.value)

        results.put(AdobeContextData.PLAYLIST, videoInfo.playlistName)
        results.put(AdobeContextData.PLAYLIST_ID, videoInfo.playlistAnalyticsId)


        val videoNewsItem = videoInfo.videoItem

        // When no page type is known it defaults to FRONT's value.
        var pageName = util.getCurrentPageName()
        var pageType = util.getCurrentPageType()?.value ?: PageType.FRONT.value
        if (TextUtils.isEmpty(pageName)) {
            pageName = util.getPageName(PageType.FRONT, videoInfo.playlistGroup.orEmpty())
        }
        // Full-screen playback always overrides both page name and type with the video player
        // page, even when a current page name existed.
        if (videoScreen == VideoScreen.FULL) {
            pageName = util.getPageName(PageType.VIDEO_PLAYER, videoNewsItem.title)
            pageType = PageType.VIDEO_PLAYER.value
        }

        results.put(AdobeContextData.PAGE_NAME, pageName)
        results.put(AdobeContextData.PAGE_TYPE, pageType)
        results.put(AdobeContextData.VIDEO_CONTENT_CATEGORY, videoNewsItem.section)
        results.put(AdobeContextData.SUBCAT_1, videoNewsItem.subSection)
        results.put(AdobeContextData.VIDEO_CONTENT_SOURCE, videoNewsItem.sourceName)
        results.put(AdobeContextData.VIDEO_TITLE, videoNewsItem.title)
        results.put(AdobeContextData.VIDEO_GUID, videoNewsItem.fileName)

        // The publish date is added only when present, formatted with the "MM-dd-yyyy" formatter
        // from the util's map; if that map has no such entry, the value put is null.
        videoNewsItem.published?.let {
            results.put(AdobeContextData.VIDEO_PUBLISH_DATE, util.getDateFormatMap()["MM-dd-yyyy"]?.format(it))
        }
        videoInfo.initiate?.let {
            results.put(AdobeContextData.VIDEO_INITIATE, it.value)
        }

        return results
    }

    /**
     * Destroys the Heartbeat, then drops the references so later track calls become no-ops on the
     * plugins.
     */
    fun destroy() {
        heartBeat?.destroy()
        // Nulling heartBeat makes setVideoInfo and setAdInfo skip their work from now on.
        heartBeat = null
        aaPlugin = null
        playerPlugin = null
        ahPlugin = null
        eventBus.post(DebugHelper.MessageEvent("Heartbeat destroy"))
        NBCLog.i("Analytics", "Heartbeat destroy")
    }

    /**
     * Every track method below follows the same order: update metadata through the base helper,
     * then call the player plugin. A null videoInfo only logs an error, and the plugin call still
     * happens.
     */
    fun trackVideoLoad(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackVideoLoad")
        playerPlugin?.trackVideoLoad()
    }

    fun trackVideoUnload(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackVideoUnload")
        playerPlugin?.trackVideoUnload()
    }

    fun trackSessionStart(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackSessionStart")
        playerPlugin?.trackSessionStart()
    }

    fun trackPlay(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackPlay")
        playerPlugin?.trackPlay()
    }

    fun trackComplete(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackComplete")
        // The completion callback ignores its result and returns null.
        playerPlugin?.trackComplete(object : ICallback{
            override fun call(result: Any?): Void? {
                return null
            }

        })
    }

    fun trackPause(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackPause")
        playerPlugin?.trackPause()
    }

    /**
     * The ad variants send ad info instead of video info before calling the plugin.
     */
    fun trackAdStart(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen, adId: String, adDuration: Double, adPosition: Long) {
        trackVideoAdActionBase(videoInfo, videoScreen, adId, adDuration, adPosition, "trackAdStart")
        playerPlugin?.trackAdStart()
    }

    fun trackAdComplete(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen, adId: String, adDuration: Double, adPosition: Long) {
        // After the completion is reported, the ad break and ad info on the delegate are reset to
        // null.
        trackVideoAdActionBase(videoInfo, videoScreen, adId, adDuration, adPosition, "trackAdComplete")
        playerPlugin?.trackAdComplete()
        playerPluginDelegate?.setAdBreakInfo(null)
        playerPluginDelegate?.setAdInfo(null)
    }

    fun trackSeekStart(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackSeekStart")
        playerPlugin?.trackSeekStart()
    }

    fun trackSeekComplete(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen) {
        trackVideoActionBase(videoInfo, videoScreen, "trackSeekComplete")
        playerPlugin?.trackSeekComplete()
    }

    /**
     * Each key's string value is rewritten so a leading "news" plus any one character becomes
     * "video"; if two keys end up equal, the later entry's value wins.
     */
    private fun convertContextDataMapping(input: Map<AdobeContextData, String?>): Map<String, String> {
        return input.mapKeys { it.key.value.replace(Regex("^news."), "video") }
                .mapValues { getMetadataValue(it.value) }
    }

    /**
     * Logs an error and skips setAdInfo when videoInfo is null; otherwise it sets the ad info,
     * then posts a debug event naming the action and the video title.
     */
    private fun trackVideoAdActionBase(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen, adId: String, adDuration: Double, adPosition: Long, heartbeatAction: String) {
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
        } else {
            setAdInfo(adId, adDuration, adPosition, videoInfo, videoScreen)
            eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.videoItem.title}"))
            NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
        }

    }

    /**
     * Same shape as the ad helper but calls setVideoInfo; the debug event includes the video
     * title, so videoInfo must be non-null to reach it.
     */
    private fun trackVideoActionBase(videoInfo: NBCVideoInfo?, videoScreen: VideoScreen, heartbeatAction: String) {
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
        } else {
            // Runs before the caller's plugin call so the delegate and the analytics metadata
            // already match this video when the event fires.
            setVideoInfo(videoInfo, videoScreen)
            eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.videoItem.title}"))
            NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
        }
    }

    /**
     * Returns the value unchanged unless it is null or empty, in which case it returns "not
     * available".
     */
    private fun getMetadataValue(value: String?): String {
        return if (!TextUtils.isEmpty(value)) value!! else NOT_AVAILABLE
    }
}
