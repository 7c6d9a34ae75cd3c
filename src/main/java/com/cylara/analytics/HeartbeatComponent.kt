/*
 * Reports video, ad, seek and audio playback to an Adobe Media tracker, and also posts debug
 * messages to the EventBus and NBCLog. Each public track method first calls a base method that
 * only logs, then runs the tracker call inside safely, which turns any exception into a non-fatal
 * crash report. Session and ad starts build a media object plus a context-data map that merges
 * fixed app values, Eastern-time values, page context from util and the item's own adobeMap. One
 * tracker, created at construction, is shared by every call until destroy clears it.
 * previousVideoPageName carries the page name from one video metadata build into the next.
 */
package com.cylara.analytics

import com.adobe.marketing.mobile.Media
import com.adobe.marketing.mobile.MediaTracker
import com.cylara.config.AppValues
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.NBCAudioInfo
import com.cylara.model.structures.VideoInfo
import com.cylara.podcasts.PodcastViewModel
import com.cylara.utils.DebugHelper
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.NBCDateUtils
import de.greenrobot.event.EventBus
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * util supplies page context, audio session state, date formatting and the conversion of
 * AdobeContextData keys to string keys. eventBus receives the debug messages.
 */
class HeartbeatComponent(
    private val util: EventTrackerUtil,
    private val eventBus: EventBus,
    private val isAudio: Boolean
) : KoinComponent {

    // -------------------------------------------------------------------------
    // Private Comp Values
    // -------------------------------------------------------------------------

    private val crashManager by inject<CrashManager>()
    /**
     * getMetadataValue substitutes this for null or empty strings, so the tracker always gets a
     * non-empty title, id or name.
     */
    private val NOT_AVAILABLE = "not available"

    /**
     * Built once at construction, so the app version is read then. getCommonContextData copies it
     * first into every metadata map, so later per-call puts override any overlapping key.
     */
    private val persistentContextData: Map<AdobeContextData, String> = mapOf(
        AdobeContextData.VIDEO_APP to AppValues.analyticsAppName,
        AdobeContextData.VIDEO_APP_VERSION to "${DeviceInfoUtils.versionName}.${DeviceInfoUtils.versionCode}",
        AdobeContextData.VIDEO_PLATFORM to "Android",
        AdobeContextData.VIDEO_NETWORK to AppValues.analyticsAppName,
        AdobeContextData.PLAYER_VERSION to "2.18.7"
    )

    /**
     * All sessions of this component go through this one tracker. Each call uses ?. on it, so
     * after destroy sets it to null, tracker calls are silently skipped while logging still runs.
     */
    private var mediaHeartbeat: MediaTracker? = createMediaTracker()
    /**
     * Starts empty, so the first video session reports an empty previous page name. Only
     * getVideoMetaData updates it; getAudioMetaData reads it but leaves it unchanged.
     */
    private var previousVideoPageName = ""

    /**
     * Property initializers run before this block, so the tracker already exists when "Heartbeat
     * start" is posted.
     */
    init {
        eventBus.post(DebugHelper.MessageEvent("Heartbeat start"))
        NBCLog.i("Analytics", "Heartbeat start")
    }

    // -------------------------------------------------------------------------
    // Public Functions
    // -------------------------------------------------------------------------

    fun destroy() {
        // This only drops the reference and sends nothing to the tracker, so a session is ended
        // only if trackSessionEnd or trackAudioSessionEnd ran earlier.
        mediaHeartbeat = null
        eventBus.post(DebugHelper.MessageEvent("Heartbeat destroy"))
        NBCLog.i("Analytics", "Heartbeat destroy")
    }

    //region Video
    fun trackSessionEnd(videoInfo: VideoInfo.ShortForm?) {
        // With a null videoInfo, the base call logs an error and returns, yet the tracker's
        // session end below still runs.
        trackVideoActionBase(videoInfo, "trackSessionEnd")
        safely("trackSessionEnd") { mediaHeartbeat?.trackSessionEnd() }
    }

    fun trackSessionStart(videoInfo: VideoInfo.ShortForm?, videoScreen: MediaScreen) {
        trackVideoActionBase(videoInfo, "trackSessionStart")
        // Starting a session needs videoInfo to build the media object and metadata, so a null
        // value gives only the error log and no session.
        if (videoInfo != null)
            safely("trackSessionStart") {
                // Building the metadata also moves previousVideoPageName forward as a side effect.
                mediaHeartbeat?.trackSessionStart(getVideoInfo(videoInfo), getMainVideoMetadata(videoInfo, videoScreen))
            }
    }

    fun trackPlay(videoInfo: VideoInfo.ShortForm?) {
        trackVideoActionBase(videoInfo, "trackPlay")
        safely("trackPlay") { mediaHeartbeat?.trackPlay() }
    }

    /**
     * No base logging happens here, and the position is passed to the tracker unchanged, with no
     * unit conversion.
     */
    fun updateCurrentPlayhead(position: Double) {
        safely("updateCurrentPlayhead") { mediaHeartbeat?.updateCurrentPlayhead(position) }
    }

    fun trackComplete(videoInfo: VideoInfo.ShortForm?) {
        trackVideoActionBase(videoInfo, "trackComplete")
        safely("trackComplete") { mediaHeartbeat?.trackComplete() }
    }

    fun trackPause(videoInfo: VideoInfo.ShortForm?) {
        trackVideoActionBase(videoInfo, "trackPause")
        safely("trackPause") { mediaHeartbeat?.trackPause() }
    }
    //endregion


    //region Ad Tracking
    fun trackAdStart(videoInfo: VideoInfo.ShortForm?, videoScreen: MediaScreen, adId: String, adDuration: Double, adPosition: Long) {
        // This does the same null check and logging as trackVideoActionBase, and nothing more.
        trackVideoAdActionBase(videoInfo, "trackAdStart")
        if (videoInfo != null)
        {
            // Both events run in one safely block, so if AdBreakStart throws, AdStart is skipped.
            // For example, adPosition 2 and adId "x" give a break named "x" at position 2 with
            // start time 0.0.
            safely("trackAdStart") {
                // Ad Break Start event
                mediaHeartbeat?.let { trackEvent(it, Media.Event.AdBreakStart, getAdBreakInfo(adPosition, adId)) }
                // Ad Start event
                mediaHeartbeat?.trackEvent(Media.Event.AdStart, getAdInfo(adId, adDuration, adPosition), getAdVideoMetadata(videoInfo, adId, videoScreen))
            }
        }
    }

    /**
     * Without videoInfo, neither completion event is sent.
     */
    fun trackAdComplete(videoInfo: VideoInfo.ShortForm?) {
        trackVideoAdActionBase(videoInfo, "trackAdComplete")
        if (videoInfo != null)
        {
            // Closing mirrors opening in reverse: the ad completes before its break. Neither event
            // carries info or metadata.
            safely("trackAdComplete") {
                // Ad Complete event
                mediaHeartbeat?.let { trackEvent(it, Media.Event.AdComplete) }
                // Ad Break Complete event
                mediaHeartbeat?.let { trackEvent(it, Media.Event.AdBreakComplete) }
            }
        }
    }
    //endregion


    //region Seek Tracking
    fun trackSeekStart(videoInfo: VideoInfo.ShortForm?) {
        trackVideoActionBase(videoInfo, "trackSeekStart")
        // SeekStart goes without info or metadata. trackSeekComplete sends the matching
        // SeekComplete.
        safely("trackSeekStart") { mediaHeartbeat?.let { trackEvent(it, Media.Event.SeekStart) } }
    }

    fun trackSeekComplete(videoInfo: VideoInfo.ShortForm?) {
        trackVideoActionBase(videoInfo, "trackSeekComplete")
        safely("trackSeekComplete") { mediaHeartbeat?.let { trackEvent(it, Media.Event.SeekComplete) } }
    }
    //endregion


    //region Audio
    fun trackAudioSessionEnd() {
        // Audio methods take no argument. The base method reads util.audioAnalytics only for
        // logging, and the tracker call runs even when that state is missing.
        trackAudioActionBase("trackAudioSessionEnd")
        safely("trackAudioSessionEnd") { mediaHeartbeat?.trackSessionEnd() }
    }

    fun trackAudioSessionStart() {
        trackAudioActionBase("trackAudioSessionStart")
        safely("trackAudioSessionStart") {
            // return@safely leaves only the lambda, so with no audioAnalytics or audioInfo no
            // session starts and nothing is reported.
            val audioAnalytics = util.audioAnalytics ?: return@safely
            // This runs before trackSessionStart, so util holds the player name by the time the
            // session opens.
            util.addPlayerNameConfiguration(audioAnalytics.playerName)
            val audioInfo = audioAnalytics.audioInfo ?: return@safely
            // On a key clash, the plus operator keeps the right-hand value, so screen and page
            // metadata override audioInfo.adobeMap.
            val metadata = audioInfo.adobeMap + getAudioMetaData(audioAnalytics.mediaScreen)
            mediaHeartbeat?.trackSessionStart(getAudioInfo(audioInfo), metadata)
        }
    }

    fun trackAudioPlay() {
        trackAudioActionBase("trackAudioPlay")
        safely("trackAudioPlay") { mediaHeartbeat?.trackPlay() }
    }

    fun trackAudioPause() {
        trackAudioActionBase("trackAudioPause")
        safely("trackAudioPlay") { mediaHeartbeat?.trackPause() }
    }

    fun trackAudioSeekBack() {
        trackAudioActionBase("trackAudioSeekBack")
        // Only SeekStart is sent; no SeekComplete follows from this method.
        safely("trackAudioPlay") { mediaHeartbeat?.let { trackEvent(it, Media.Event.SeekStart) } }
    }
    //endregion

    // -------------------------------------------------------------------------
    // Private Functions
    // -------------------------------------------------------------------------

    //region Util
    private fun getMetadataValue(value: String?): String {
        // null and "" both become "not available"; any other string, including whitespace, passes
        // through unchanged.
        return if (value.isNullOrEmpty()) return NOT_AVAILABLE else value
    }
    //endregion

    //region Tracks
    private fun trackVideoAdActionBase(videoInfo: VideoInfo.ShortForm?, heartbeatAction: String) {
        // A null videoInfo only logs an error and returns; each caller decides on its own whether
        // the tracker call still runs.
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
            return
        }
        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.title}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }

    /**
     * Base call for all Main Video heartbeat calls
     */
    private fun trackVideoActionBase(videoInfo: VideoInfo.ShortForm?, heartbeatAction: String) {
        if (videoInfo == null) {
            NBCLog.e("Analytics", "Tried to $heartbeatAction but videoInfo was null!")
            return
        }
        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${videoInfo.title}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }

    /**
     * Base call for all Audio heartbeat calls.
     */
    private fun trackAudioActionBase(heartbeatAction: String) {
        // Missing audio state returns silently, with no error log, unlike the video base methods.
        val playerInfo = util.audioAnalytics ?: return
        val audioInfo = playerInfo.audioInfo ?: return
        eventBus.post(DebugHelper.MessageEvent("Heartbeat $heartbeatAction - ${audioInfo.description}"))
        NBCLog.i("Analytics", "Heartbeat $heartbeatAction")
    }
    //endregion

    //region Track Info
    //Track info
    private fun getVideoInfo(videoInfo: VideoInfo.ShortForm): HashMap<String, Any> {
        // Get main track data Map
        return Media.createMediaObject(
            getMetadataValue(videoInfo.title),
            getMetadataValue(videoInfo.externalId),
            if (videoInfo.isLive) MEDIA_DEFAULT_LENGTH else NBCDateUtils.getSecondsFromDuration(videoInfo.videoDuration),
            getAdobeStreamType(videoInfo),
            Media.MediaType.Video
        )
    }


    /**
     * Live content gives "linear". Otherwise, a fileName containing "nn_netcast" gives "VOD
     * Episode", and anything else, including a null or empty fileName, gives "VOD Clip".
     */
    private fun getAdobeStreamType(videoInfo: VideoInfo.ShortForm): String {
        return if (videoInfo.isLive) "linear" else {
            return if (!videoInfo.fileName.isNullOrEmpty() && videoInfo.fileName!!.contains("nn_netcast")) "VOD Episode" else "VOD Clip"
        }
    }

    // Ad Info
    private fun getAdBreakInfo(adPodPosition: Long, adId: String): HashMap<String, Any> {
        // The ad id doubles as the break name, adPodPosition is the break position, and the start
        // time is fixed at 0.0.
        return Media.createAdBreakObject(adId, adPodPosition, 0.0)
    }

    private fun getAdInfo(adId: String, adDuration: Double, adPodPosition: Long): HashMap<String, Any> {
        // adId is the ad name, with the "not available" fallback, and also the raw id, without
        // one.
        return Media.createAdObject(adId, getMetadataValue(adId), adPodPosition, adDuration)
    }

    // Audio Info
    private fun getAudioInfo(audioInfo: NBCAudioInfo): HashMap<String, Any> {
        // The podcast check alone picks the stream type label: "podcast" or else "live".
        val isPodcast = PodcastViewModel.isPodcast(audioInfo.guideId)
        // toLong followed by integer division by 1000 drops the remainder: 90500 gives 90. A null
        // duration falls back to MEDIA_DEFAULT_LENGTH.
        val duration = if (audioInfo.duration != null) audioInfo.duration!!.toLong() / 1000 else null
        val mediaType = if (isPodcast) "podcast" else "live"

        // Media Info
        return Media.createMediaObject(
            getMetadataValue(audioInfo.title),
            getMetadataValue(audioInfo.streamUrl),
            duration?.toDouble() ?: MEDIA_DEFAULT_LENGTH,
            mediaType,
            Media.MediaType.Audio
        )
    }
    //endregion

    //region Track Metadata
    private fun getVideoMetaData(videoInfo: VideoInfo.ShortForm, screen: MediaScreen): HashMap<AdobeContextData, String?> {
        // Values are nullable, so keys such as SEARCH_TERM or VIDEO_CONTENT_CATEGORY may hold null
        // here. Common data goes in first so the video-specific puts win on overlap.
        val map: HashMap<AdobeContextData, String?> = HashMap()
        map.putAll(getCommonContextData()) // Get common data
        map[AdobeContextData.VIDEO_PROGRAM] = AppValues.analyticsAppName
        map[AdobeContextData.VIDEO_STATUS] = "unrestricted"
        map[AdobeContextData.CONTENT_TYPE] = "Video"
        map[AdobeContextData.VIDEO_CONTENT_TYPE] = "Video"
        // This is looked up by the string value of CONTENT_CATEGORY in the current page context,
        // and is null when absent.
        map[AdobeContextData.VIDEO_CONTENT_CATEGORY] = util.currentPageContextData[AdobeContextData.CONTENT_CATEGORY.value]
        map[AdobeContextData.VIDEO_VISITOR_ID] =
            MParticleGlobalData.get(MParticleKey.ADOBE_MARKETING_CLOUD_ID.value)
        map[AdobeContextData.VIDEO_SCREEN] = screen.value
        // The position is shifted by one, so playlistPosition 0 is reported as "1".
        map[AdobeContextData.VIDEO_ITEM_NUMBER] = (videoInfo.playlistPosition + 1).toString()
        // These two keys are set only when non-null, so otherwise they are absent rather than
        // mapped to null.
        videoInfo.initiate?.let { map[AdobeContextData.VIDEO_INITIATE] = it.value }
        videoInfo.experience?.let { map[AdobeContextData.VIDEO_EXPERIENCE] = it.value }

        // Only replace the pageName if it was empty
        val newPageName: String = util.currentPageName
        val newPageType: String = util.currentPageType ?: PageType.FRONT.value

        // An empty current page name is replaced by util's page name for PageType.FRONT and the
        // video's playlistGroup; a non-empty one is kept.
        val fallbackPageName: String = if (newPageName.isEmpty()) {
            util.getPageName(
                PageType.FRONT,
                videoInfo.playlistGroup
            )
        } else newPageName

        map[AdobeContextData.PAGE_NAME] = fallbackPageName
        map[AdobeContextData.PREVIOUS_PAGE_NAME] = previousVideoPageName
        // Every build shifts this value, including the one for an ad start, so an ad start after a
        // session start reports the session's page name as previous.
        previousVideoPageName = fallbackPageName

        map[AdobeContextData.PAGE_TYPE] = newPageType
        map[AdobeContextData.VIDEO_STREAM_COUNT] = videoInfo.continuousStreams.toString()
        map[AdobeContextData.SEARCH_TERM] = videoInfo.searchTerm
        // pubDate is formatted as MM/dd/yyyy through util.
        map[AdobeContextData.VIDEO_AIRDATE] =
            util.getFormattedDate("MM/dd/yyyy", videoInfo.pubDate)
        map[AdobeContextData.VIDEO_LANGUAGE] = "en_US"

        return map
    }

    private fun getMainVideoMetadata(videoInfo: VideoInfo.ShortForm, screen: MediaScreen): Map<String, String> {
        val baseMetadata = getVideoMetaData(videoInfo, screen)
        // CHANNEL is added here for the main content only; the ad metadata does not carry it.
        baseMetadata[AdobeContextData.CHANNEL] = "on-domain"
        val metadata = hashMapOf<String, String>()
        metadata.putAll(util.convertVideoContextDataMapping(baseMetadata))
        // adobeMap entries go in after the converted context data, so they override any converted
        // key with the same name.
        metadata.putAll(videoInfo.adobeMap)
        // Removed after the merge, so no "a.media.length" entry, including one from adobeMap, is
        // sent as metadata.
        metadata.remove("a.media.length")
        return metadata
    }

    /**
     * Same base map as the main video, plus AD_NAME, with adobeMap again taking precedence. This
     * call also updates previousVideoPageName.
     */
    private fun getAdVideoMetadata(videoInfo: VideoInfo.ShortForm, adId: String, screen: MediaScreen): Map<String, String> {
        val baseMetadata = getVideoMetaData(videoInfo, screen)
        baseMetadata[AdobeContextData.AD_NAME] = adId
        val metadata = hashMapOf<String, String>()
        metadata.putAll(util.convertVideoContextDataMapping(baseMetadata))
        metadata.putAll(videoInfo.adobeMap)
        return metadata
    }

    private fun getAudioMetaData(screen: MediaScreen): Map<String, String> {
        // Unlike the video path, the page name is used with no empty-name fallback, and
        // previousVideoPageName is only read, not updated.
        val map: HashMap<AdobeContextData, String> = HashMap()
        map.putAll(getCommonContextData()) // Get common data
        map[AdobeContextData.VIDEO_INITIATE] = "Manual"
        map[AdobeContextData.VIDEO_SCREEN] = screen.value
        map[AdobeContextData.VIDEO_STATUS] = "unrestricted"
        map[AdobeContextData.PAGE_NAME] = util.currentPageName
        map[AdobeContextData.PREVIOUS_PAGE_NAME] = previousVideoPageName
        map[AdobeContextData.CONTENT_TYPE] = "Audio"
        map[AdobeContextData.VIDEO_CONTENT_TYPE] = "Audio"
        map[AdobeContextData.PAGE_TYPE] = util.currentPageType ?: PageType.FRONT.value
        map[AdobeContextData.CHANNEL] = "on-domain"
        return util.convertVideoContextDataMapping(map)
    }

    private fun getCommonContextData(): HashMap<AdobeContextData, String> {
        // Time related values
        val map: HashMap<AdobeContextData, String> = HashMap()
        map.putAll(persistentContextData)
        // Each value comes from a separate Eastern-time call. VIDEO_HOUR keeps only the hour and
        // appends ":00", so 06:53 gives "06:00".
        map[AdobeContextData.VIDEO_MINUTE] = util.getCurrentEasternTime("HH:mm") // "06:53"
        map[AdobeContextData.VIDEO_HOUR] = "${util.getCurrentEasternTime("HH")}:00" // "06:00"
        map[AdobeContextData.VIDEO_DAY] = util.getCurrentEasternTime("EEEE") // "Tuesday"
        map[AdobeContextData.VIDEO_DATE] = util.getCurrentEasternTime("MM/dd/yyyy") // "09/10/2019"
        return map
    }


    private fun getNielsenAdMetadata(adId: String, adDuration: Double): HashMap<String, Any> {
        val adMetadata = HashMap<String, Any>()
        adMetadata["type"] = "preroll"
        adMetadata["assetid"] = adId
        adMetadata["length"] = adDuration
        return adMetadata
    }

    private fun getNielsenAppValues(): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["clientid"] = "YOUR_NIELSEN_CLIENT_ID"
        map["subbrand"] = "YOUR_NIELSEN_SUBBRAND"
        map["adloadtype"] = "2"
        return map
    }
    //endregion

    //region Tracker Creation
    /**
     * Creates a MediaTracker on the on-domain channel, not flagged as downloaded content
     */
    private fun createMediaTracker(): MediaTracker {
        // Each component creates exactly one tracker, and every session it reports shares this
        // configuration.
        return Media.createTracker(
            hashMapOf(
                "config.channel" to "on-domain",
                "config.downloadedcontent" to false
            )
        )
    }
    //endregion

    //region Safely
    /**
     * "Safely" calls the action sent in as a parameter, if Heartbeat call fails it is reported to the crash manager as a non-fatal crash
     */
    private fun safely(errorNote: String, action: () -> Unit) {
        // Only Exception is caught. The note becomes a tag such as "HeartbeatComponent:trackPlay"
        // in the non-fatal report.
        try {
            action.invoke()
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "HeartbeatComponent:$errorNote")
        }
    }
    //endregion

    private fun trackEvent(tracker: MediaTracker, event: Media.Event) {
        // Both overloads always pass null metadata; only the second can pass event info.
        tracker.trackEvent(event, null, null)
    }

    private fun trackEvent(tracker: MediaTracker, event: Media.Event, info: Map<String, Any>?) {
        tracker.trackEvent(event, info, null)
    }

    // -------------------------------------------------------------------------
    // Companion Object
    // -------------------------------------------------------------------------
    companion object {

        /**
         * This is the length reported for live video and for audio without a duration.
         */
        private const val MEDIA_DEFAULT_LENGTH = 86400.0 // 24 hours in seconds
    }
}
