/*
 * Fans app events out to several analytics and diagnostics wrappers (MParticleComponent,
 * AdobeAnalyticsComponent, NielsenComponent, FirebaseAnalyticsComponent, ComscoreComponent and
 * HeartbeatComponent), and writes a crash-log breadcrumb through logCrashlytics. initialize() must
 * run before most members, because it builds the lateinit util and the Adobe, Nielsen and Firebase
 * wrappers. The Comscore wrapper is only built on the first activityResume, so Comscore calls do
 * nothing until then. Playback is tracked one session at a time: a clip load or audio session
 * start ends the other kind first, replaces the single heartbeat and marks its analytics object
 * true in util.activeAnalytics. Unload sets that flag back to false, so a later play or ad event
 * restarts the session. Page views go through trackPage, which updates util's current page before
 * sending to every SDK, while the login, identity and consent methods write shared state into
 * UserConfigs, AnalyticsGlobalData and optedInStatus.
 */
package com.cylara.analytics

import android.app.Activity
import android.location.Location
import android.net.Uri
import com.cylara.analytics.ComscoreComponent.AudioStreamEvent
import com.cylara.analytics.ComscoreComponent.VideoStreamEventType
import com.cylara.composables.listentab.ui.models.StreamType
import com.cylara.config.AppValues
import com.cylara.featureflags.ConfigManager
import com.cylara.features.Features
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.CrashlyticsValue
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.Analytics
import com.cylara.model.structures.VideoInfo
import com.cylara.podcasts.PodcastViewModel
import com.cylara.push.NBCAutopilot
import com.cylara.utils.MediaProgress
import com.cylara.utils.NBCDateUtils
import com.cylara.utils.UserConfigs
import com.cylara.utils.UserIdUtils
import com.calrara.streamsentrycore.model.MVPD
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager
import com.urbanairship.push.PushMessage
import java.util.Locale
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Implements KoinComponent so the by inject() delegates below resolve UserIdUtils and CrashManager
 * from Koin lazily, on first access.
 */
class AnalyticsEventTracker : KoinComponent {

    /**
     * Built eagerly, unlike the lateinit wrappers, so methods that only touch mParticle and
     * crashManager (content loaded, quiet time, location) work even before initialize().
     */
    private val mParticle = MParticleComponent()
    /**
     * The lateinit wrappers here and below are assigned only in initialize(); reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adobe: AdobeAnalyticsComponent
    private lateinit var nielsen: NielsenComponent
    private lateinit var firebaseTracking: FirebaseAnalyticsComponent
    /**
     * Stays null until the first activityResume. Every use goes through a safe call, so Comscore
     * events sent before that are dropped without error.
     */
    private var comscore: ComscoreComponent? = null
    /**
     * Holds the shared tracking state the methods read and write: current and previous page, the
     * active video and audio analytics objects and the activeAnalytics flag map. Its initialized
     * state is also the guard in initialize().
     */
    private lateinit var util: EventTrackerUtil
    /**
     * At most one heartbeat exists at a time; setupHeartbeat destroys the previous one before
     * making a new one. It is null until the first media session, so heartbeat calls before that
     * are skipped.
     */
    private var heartbeat: HeartbeatComponent? = null
    private val userIdUtils: UserIdUtils by inject()
    private val crashManager: CrashManager by inject()
    /**
     * Null until setUserConsent is called. It is kept so that a Comscore wrapper created later, in
     * activityResume, receives the same consent.
     */
    private var optedInStatus: Boolean? = null

    /**
     * Read only by trackErrorEvent, which drops these keys from the crash-log text; the mParticle
     * error event itself still gets the full map.
     */
    private val personalDataMParticleKeys = listOf(
        MParticleKey.ADOBE_MARKETING_CLOUD_ID.value,
        MParticleKey.AIRSHIP_ID.value,
        MParticleKey.AMAZON_ID.value,
        MParticleKey.GAID.value
    ) // list of MParticle data containing personally identifiable information

    /**
     * Read only by trackPageEventAction, which drops these keys from the logged text; Adobe still
     * receives the unfiltered context data.
     */
    private val personalDataAdobeKeys = listOf(
        AdobeContextData.CHANNEL_ID,
        AdobeContextData.VIDEO_VISITOR_ID,
        AdobeContextData.OMNITURE_ID
    ) // list of Adobe data containing personally identifiable information

    /**
     * Delegates to the Nielsen wrapper, so reading it before initialize() throws.
     */
    val nielsenOptOutUrl: String
        get() = nielsen.getUserOptOutURLString()

    val currentPageName: String
        get() = util.currentPageName

    /**
     * A null title becomes an empty string, and each component's value becomes one vararg segment:
     * two components give two page-name strings to getPageName.
     */
    fun trackOnboardingPage(pageTitle: PageTitle?, pageName: List<PageNameComponent>) {
        trackPage(PageType.ONBOARDING, pageTitle?.value ?: "", *pageName.map { it.value }.toTypedArray())
    }

    fun nielsenUserOptOut(url: String) {
        nielsen.userOptOut(url)
    }

    fun initialize() {
        // Uses util as the done flag, so repeat calls neither register with the event bus a second
        // time nor rebuild the wrappers. util must be assigned before the Adobe wrapper is built,
        // because its constructor takes it.
        if (!::util.isInitialized) {
            AppModule.eventBus.register(this)

            util = EventTrackerUtil()
            adobe = AdobeAnalyticsComponent(AppModule.application, util, AppModule.eventBus)
            nielsen = NielsenComponent(AppModule.application, AppModule.eventBus)
            firebaseTracking = FirebaseAnalyticsComponent()
        }
    }

    private fun setupHeartbeat(mediaAnalytics: MediaPlayerAnalytics?, isAudio: Boolean) {
        // Destroying first stops the old session's reporting. Both callers pass a non-null
        // analytics object, so each new video or audio session gets a fresh HeartbeatComponent
        // with the matching isAudio flag.
        heartbeat?.destroy()
        if (mediaAnalytics != null) {
            heartbeat = HeartbeatComponent(util, AppModule.eventBus, isAudio)
        }
    }

    fun updateAdobePlayerName(playerName: AdobeAnalyticsComponent.PlayerName) {
        adobe.updatePlayerName(playerName)
    }

    /**
     * Starts a video session. It first ends any active audio session, since only one heartbeat
     * exists. It then makes videoAnalytics util's current video and marks it active, opens a
     * Comscore playlist, builds a video heartbeat and starts its session, and finally sends
     * CLIP_START to mParticle.
     */
    fun trackActionClipLoad(videoAnalytics: VideoPlayerAnalytics, videoInfo: VideoInfo.ShortForm) {
        if (util.isAudioPlayerActive) {
            trackActionAudioUnload()
        }

        util.videoAnalytics = videoAnalytics
        // This true flag is what trackExistingVideoSession tests. trackActionClipUnload sets it to
        // false.
        util.activeAnalytics[videoAnalytics] = true

        trackStreamingAnalyticsPlaylist()
        setupHeartbeat(videoAnalytics, false)
        heartbeat?.trackSessionStart(videoInfo, videoAnalytics.mediaScreen)
        mParticle.trackEvent(
            VideoEvent(
                MParticleEventName.CLIP_START,
                videoInfo,
                videoAnalytics.mediaScreen,
                videoAnalytics.playerName
            )
        )
        logCrashlytics("VOD Clip Start, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoAnalytics.mediaScreen.value}")
    }

    fun trackActionClipUnload(videoInfo: VideoInfo.ShortForm) {
        // Does nothing without an active player and a heartbeat. Otherwise it ends the heartbeat
        // session, sends Comscore END at the current progress and sets the flag to false, so the
        // next play or ad start reloads the session.
        if (util.isVideoPlayerActive) {
            heartbeat?.let {
                it.trackSessionEnd(videoInfo)
                util.videoAnalytics?.let { videoAnalytics ->
                    trackStreamingAnalyticsEvent(
                        ComscoreComponent.VideoStreamEventType.END,
                        videoAnalytics.progress
                    )
                    util.activeAnalytics[videoAnalytics] = false
                }
            }
        }
    }

    private fun trackExistingVideoSession(videoInfo: VideoInfo.ShortForm) {
        // Restarts only when the current videoAnalytics is explicitly marked false; a missing
        // entry (null) or true does nothing. Example: load, then unload, then play. The flag is
        // false, so play reruns trackActionClipLoad (flag back to true) and sends clip metadata
        // with a Comscore PLAY at 0, all before the heartbeat play.
        util.videoAnalytics?.let {
            if (util.activeAnalytics[it] == false) { // new video session
                trackActionClipLoad(it, videoInfo)
                trackStreamingAnalyticsClip(videoInfo.comscore)
            }
        }
    }

    fun trackActionClipPlay(videoInfo: VideoInfo.ShortForm) {
        // The restart check runs before heartbeat play, so a resumed clip gets its session start
        // ahead of the play event.
        trackExistingVideoSession(videoInfo)

        heartbeat?.trackPlay(videoInfo)

        val clipUrl = videoInfo.url
        val title = videoInfo.title
        val videoScreen = util.videoAnalytics?.mediaScreen?.value
        logCrashlytics("Clip play, url: $clipUrl, title: $title, video screen: $videoScreen")
    }

    /**
     * VOD progress reports its own position in seconds. Live progress reports the value of
     * NBCDateUtils.getSecondsSinceUtcMidnight instead. Progress that is neither leaves the last
     * playhead unchanged.
     */
    val playheadCallback: (MediaProgress) -> Unit = { progress ->
        if (progress.isVod()) updateCurrentPlayhead(progress.positionAsSeconds())
        else if (progress.isPlayingLive()) updateCurrentPlayhead(NBCDateUtils.getSecondsSinceUtcMidnight())
    }

    private fun updateCurrentPlayhead(position: Double) {
        heartbeat?.updateCurrentPlayhead(position)
        // Also stored as a crash key, so a crash report carries the last known playhead.
        crashManager.set(CrashlyticsKey.CURRENT_PLAYHEAD, position)
    }

    fun trackActionClipEnd(videoInfo: VideoInfo.ShortForm, videoScreen: MediaScreen) {
        if (util.isVideoPlayerActive) {
            // Completion is sent only when util has a videoAnalytics. The screen comes from the
            // parameter, but the player name comes from util's videoAnalytics.
            util.videoAnalytics?.let {
                heartbeat?.trackComplete(videoInfo)
                mParticle.trackEvent(
                    VideoEvent(
                        MParticleEventName.CLIP_COMPLETE,
                        videoInfo,
                        videoScreen,
                        it.playerName
                    )
                )

                logCrashlytics("Clip complete, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
            }
        }
    }

    fun trackActionClipAdPause(videoInfo: VideoInfo.ShortForm, videoScreen: MediaScreen) {
        if (util.isVideoPlayerActive) {
            // Ad pause reports through the heartbeat's ordinary pause call.
            heartbeat?.trackPause(videoInfo)
            logCrashlytics("Clip Ad pause, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
        }
    }

    fun trackActionClipAdPlay(videoInfo: VideoInfo.ShortForm) {
        // Same restart check as clip play, so an ad that plays after an unload reopens the session
        // first.
        trackExistingVideoSession(videoInfo)
        heartbeat?.trackPlay(videoInfo)
        val clipUrl = videoInfo.url
        val title = videoInfo.title
        val videoScreen = util.videoAnalytics?.mediaScreen?.value

        logCrashlytics("Clip Ad play, url: $clipUrl, title: $title, video screen: $videoScreen")
    }

    fun trackActionClipPause(videoInfo: VideoInfo.ShortForm, videoScreen: MediaScreen) {
        if (util.isVideoPlayerActive) {
            heartbeat?.trackPause(videoInfo)
            logCrashlytics("Clip pause, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
        }
    }

    fun trackActionClipAdStart(
        videoInfo: VideoInfo.ShortForm,
        videoScreen: MediaScreen,
        adId: String,
        adDuration: Double,
        adPosition: Long
    ) {
        // Restart check first, so an ad starting on a reloaded clip lands in a live session. The
        // ad id, duration and position go to the heartbeat unchanged.
        trackExistingVideoSession(videoInfo)
        heartbeat?.trackAdStart(videoInfo, videoScreen, adId, adDuration, adPosition)
        logCrashlytics("Clip Ad start, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
    }

    fun trackActionClipAdEnd(videoInfo: VideoInfo.ShortForm) {
        // These ad-end, scrub-start and scrub-complete calls only reach the heartbeat while util
        // reports an active video player.
        if (util.isVideoPlayerActive) {
            heartbeat?.trackAdComplete(videoInfo)
            logCrashlytics("Ad complete, url: ${videoInfo.url}, title: ${videoInfo.title}")
        }
    }

    fun trackActionClipScrubStart(videoInfo: VideoInfo.ShortForm, videoScreen: MediaScreen) {
        if (util.isVideoPlayerActive) {
            heartbeat?.trackSeekStart(videoInfo)
            logCrashlytics("Clip scrub start, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
        }
    }

    fun trackActionClipScrubComplete(videoInfo: VideoInfo.ShortForm, videoScreen: MediaScreen) {
        if (util.isVideoPlayerActive) {
            heartbeat?.trackSeekComplete(videoInfo)
            logCrashlytics("Clip scrub complete, url: ${videoInfo.url}, title: ${videoInfo.title}, video screen: ${videoScreen.value}")
        }
    }

    fun trackActionAudioSessionStart(audioAnalytics: AudioPlayerAnalytics) {
        // If we start a new audio session, we need to stop video heartbeats
        if (util.isVideoPlayerActive) {
            // Ending the clip needs the stored videoInfo; if it is null, the video session is not
            // ended here.
            util.videoAnalytics?.videoInfo?.let {
                trackActionClipUnload(it)
            }
        }

        util.audioAnalytics = audioAnalytics
        // Marked true here; trackActionAudioUnload sets it back to false.
        util.activeAnalytics[audioAnalytics] = true

        // Replaces any remaining video heartbeat with an audio one before its session start is
        // sent.
        setupHeartbeat(audioAnalytics, true)
        heartbeat?.trackAudioSessionStart()
        // Sends Comscore Play with the item's comscore metadata and current progress; this is
        // skipped before the first activityResume.
        comscore?.trackStreamingAnalyticsEvent(AudioStreamEvent.Play(audioAnalytics.audioInfo?.comscore, audioAnalytics.progress))
        trackAudioEventMParticle(MParticleEventName.AUDIO_STARTED, audioAnalytics)
        notifyAudioUxActive()
        logCrashlytics("Audio Session Start: ${audioAnalytics.audioInfo?.guideId} ${audioAnalytics.audioInfo?.title}")
    }

    fun trackActionAudioUnload() {
        // Acts only with an active audio player and an existing heartbeat. It ends the heartbeat
        // session, sends Comscore Pause and mParticle AUDIO_STOPPED, signals UX inactive, then
        // clears the active flag. The log line sits inside the heartbeat block, so nothing is
        // logged without a heartbeat.
        if (util.isAudioPlayerActive) {
            heartbeat?.let {
                it.trackAudioSessionEnd()
                util.audioAnalytics?.let { audioAnalytics ->
                    comscore?.trackStreamingAnalyticsEvent(AudioStreamEvent.Pause(audioAnalytics.audioInfo?.comscore))
                    trackAudioEventMParticle(MParticleEventName.AUDIO_STOPPED, audioAnalytics)
                    notifyAudioUxInactive()
                    util.activeAnalytics[audioAnalytics] = false
                }
                logCrashlytics("Audio Session End: ${util.audioAnalytics?.audioInfo?.guideId} ${util.audioAnalytics?.audioInfo?.title}")
            }
        }
    }

    private fun trackAudioEventMParticle(event: MParticleEventName, audioAnalytics: AudioPlayerAnalytics) {
        // Sends nothing when the analytics object carries no audioInfo.
        val audioInfo = audioAnalytics.audioInfo ?: return
        mParticle.trackEvent(
            AudioEvent(
                event,
                audioInfo,
                audioAnalytics.playerName
            )
        )
    }

    fun trackActionAudioPlay() {
        if (util.isAudioPlayerActive) {
            heartbeat?.trackAudioPlay()
            util.audioAnalytics?.let {
                // The Adobe play action is sent only when PodcastViewModel.isPodcast accepts the
                // item's guideId. The title goes in with a leading ": ".
                if (PodcastViewModel.isPodcast(it.audioInfo?.guideId)) {
                    adobe.trackAction(
                        AnalyticsAction.AUDIO_PLAYING,
                        hashMapOf(),
                        AnalyticsAudioStreamType.PODCAST.value,
                        ": ${it.audioInfo?.title}"
                    )

                }
            }
            logCrashlytics("Audio play")
        }
    }

    fun trackActionAudioPause() {
        if (util.isAudioPlayerActive) {
            heartbeat?.trackAudioPause()
            util.audioAnalytics?.let {
                // Pause reports to Adobe, mParticle and Comscore for the current audio item, after
                // the heartbeat pause.
                adobe.trackAction(
                    AnalyticsAction.AUDIO_PAUSED,
                    hashMapOf(),
                    AnalyticsAudioStreamType.PODCAST.value,
                    ": ${it.audioInfo?.title}"
                )
                trackAudioEventMParticle(MParticleEventName.AUDIO_PAUSED, it)
                comscore?.trackStreamingAnalyticsEvent(AudioStreamEvent.Pause(it.audioInfo?.comscore))
            }
            logCrashlytics("Audio Pause")
        }
    }

    fun trackActionAudioSeekBack() {
        // Unlike the other audio calls, this one has no active-player check; it only relies on the
        // heartbeat being non-null.
        heartbeat?.trackAudioSeekBack()
        logCrashlytics("Audio Seek Back")
    }

    fun trackActionAudioComplete() {
        if (util.isAudioPlayerActive) {
            // Ends the heartbeat session and reports completion to mParticle and Adobe, keyed by
            // the item title.
            heartbeat?.trackAudioSessionEnd()
            util.audioAnalytics?.let {
                trackAudioEventMParticle(MParticleEventName.AUDIO_COMPLETED, it)
                adobe.trackAction(AnalyticsAction.AUDIO_COMPLETED, hashMapOf(), it.audioInfo?.title)
            }
            logCrashlytics("Audio complete")
        }
    }

    fun trackEventSystemNotifications() {
        trackNotificationAction(AnalyticsAction.SYSTEM_NOTIFICATIONS)
    }

    private fun trackNotificationAction(
        action: AnalyticsAction,
        inputData: HashMap<AdobeContextData, String>? = null
    ) {
        // A supplied inputData map is filled in place rather than copied. The page fields come
        // from util's current state, and a missing page type is passed to getMetadataValue as an
        // empty string.
        val data = inputData ?: hashMapOf()
        data[AdobeContextData.PAGE_EVENTS] = action.value
        data[AdobeContextData.PAGE_NAME] = util.getMetadataValue(util.currentPageName)
        data[AdobeContextData.PREVIOUS_PAGE_NAME] = util.getMetadataValue(util.previousPageName)
        data[AdobeContextData.PAGE_TYPE] = util.getMetadataValue(util.currentPageType ?: "")
        adobe.trackAction(action, util.convertContextDataMapping(data))
        logCrashlytics("Action: ${action.value}")
    }

    fun trackPage(pageType: PageType, pageTitle: String, vararg pageName: String) {
        // Builds the mParticle, Adobe and Nielsen maps from the same three inputs. The Adobe map
        // reads util.previousPageName here, before the overload below updates the page, so it
        // records the page being left.
        val mParticleMap = HashMap<String, String>()

        mParticleMap[MParticleKey.PAGE_NAME.value] =
            util.getPageName(pageType, pageTitle, *pageName)
        mParticleMap[MParticleKey.PAGE_TYPE.value] = pageType.value
        mParticleMap[MParticleKey.PAGE_SECTION.value] = pageTitle

        trackPage(
            mParticleMap,
            composePageAdobeMap(pageType, pageTitle, *pageName),
            composePageNielsenMap(pageType, pageTitle, *pageName)
        )
    }

    fun updateCurrentPage(pageType: PageType, pageTitle: String, vararg pageName: String) {
        // Records the page in util without sending anything. composePageAdobeMap always fills both
        // keys with non-null strings, so the null check passes for maps built there.
        composePageAdobeMap(pageType, pageTitle, *pageName).let {
            val pageNameValue = it[AdobeContextData.PAGE_NAME.value]
            val pageTypeValue = it[AdobeContextData.NEW_PAGE_TYPE.value]
            if (pageNameValue != null && pageTypeValue != null) {
                util.updateCurrentPage(pageNameValue, pageTypeValue, HashMap(it))
            }
        }
    }

    fun trackPage(
        mParticleMap: HashMap<String, String>?,
        adobeMap: HashMap<String, String>?,
        nielsenMap: HashMap<String, String>? = null,
        shouldTrackAttribution: Boolean = false,
    ) {
        // The feature flag is turned into a string and put under "isWebCover" in every non-null
        // map. This changes the caller's maps.
        val isWebValue = ConfigManager.getFeatureValue(Features.useHomeWebFragment).toString()
        listOf(mParticleMap, adobeMap, nielsenMap).forEach { map ->
            map?.put("isWebCover", isWebValue)
        }

        // The mParticle keys take priority and the Adobe keys are the fallback. Example: a null
        // mParticle map and an Adobe map holding PAGE_NAME and NEW_PAGE_TYPE take both values from
        // Adobe. If either value is still null, nothing is updated or sent.
        val pageName =
            mParticleMap?.get(MParticleKey.PAGE_NAME.value) ?: adobeMap?.get(AdobeContextData.PAGE_NAME.value)

        val pageType =
            mParticleMap?.get(MParticleKey.PAGE_TYPE.value) ?: adobeMap?.get(AdobeContextData.NEW_PAGE_TYPE.value)

        if (pageName != null && pageType != null) {
            // A copy, so later changes to the caller's map don't alter the context util keeps for
            // the current page.
            val contextData = if (adobeMap.isNullOrEmpty()) HashMap() else HashMap(adobeMap)

            // util must be updated first: adobe.trackPage sends util.currentPageContextData, and
            // the crash-log line reads util.currentPageName, and both should show the new page.
            util.updateCurrentPage(pageName, pageType, contextData)
            util.updateAttributionPage(shouldTrackAttribution)
            adobe.trackPage(pageName, util.currentPageContextData)
            // A null Nielsen map is sent as an empty one.
            nielsen.trackPage(pageName, nielsenMap.orEmpty())
            mParticle.trackEvent(PageViewEvent(mParticleMap))
            firebaseTracking.trackPage(pageName, pageType)

            logCrashlytics("Track page: ${util.currentPageName}")
        }
    }

    fun trackPageClick(clickType: String) {
        val contextData = hashMapOf<AdobeContextData, String>()
        val action = AnalyticsAction.PAGE_CLICKED
        // The click type is suffixed with " click"; for example "share" becomes "share click".
        contextData[AdobeContextData.PAGE_EVENTS] = "$clickType click"
        trackActionBase(action, contextData)

        mParticle.trackEvent(PageClickedEvent(clickType))
    }

    private fun logCrashlytics(message: String) {
        // Each message goes both to the crash manager's breadcrumb log and to the debug log under
        // the tag "FIREBASE".
        crashManager.log(message)
        NBCLog.d("FIREBASE", message)
    }

    private fun composePageAdobeMap(
        pageType: PageType,
        pageTitle: String,
        vararg pageName: String
    ): HashMap<String, String> =
        hashMapOf<String, String>().apply {
            // Page name comes from util.getPageName and previous page from util. The page type
            // goes under NEW_PAGE_TYPE, the title under CONTENT_CATEGORY and the app name under
            // SERVER.
            this[AdobeContextData.PAGE_NAME.value] =
                util.getPageName(pageType, pageTitle, *pageName)
            this[AdobeContextData.PREVIOUS_PAGE_NAME.value] = util.previousPageName
            this[AdobeContextData.NEW_PAGE_TYPE.value] = pageType.value
            this[AdobeContextData.CONTENT_CATEGORY.value] = pageTitle
            this[AdobeContextData.SERVER.value] = AppValues.analyticsPageAppName
        }

    private fun composePageNielsenMap(
        pageType: PageType,
        pageTitle: String,
        vararg pageName: String
    ): HashMap<String, String> {
        // Nielsen gets a static type, the page type as section, the title as asset id and the page
        // name as SEG_A. SEG_C is the app name, " - " and the page name.
        val pageNameValue = util.getPageName(pageType, pageTitle, *pageName)
        return hashMapOf(
            NielsenContextData.TYPE.value to NielsenContextData.TYPE_STATIC.value,
            NielsenContextData.SECTION.value to pageType.value,
            NielsenContextData.ASSET_ID.value to pageTitle,
            NielsenContextData.SEG_A.value to pageNameValue,
            NielsenContextData.SEG_C.value to "${AppValues.analyticsAppName} - $pageNameValue",
        )
    }

    fun trackPageAnalytics(analytics: Analytics?) {
        // Null analytics is ignored. Otherwise its three maps go to trackPage with attribution
        // left off.
        if (analytics != null) {
            trackPage(analytics.mparticle, analytics.adobe, analytics.nielsen)
        }
    }

    fun trackSubscribeButtonClick(location: AnalyticsSubscriptionBannerLocation) {
        val contextData = hashMapOf<AdobeContextData, String>()
        val action = AnalyticsAction.SUBSCRIBE_BUTTON_CLICK
        // Adobe gets the banner location and the action value; mParticle gets only the location.
        contextData[AdobeContextData.LINK_LOCATION] = location.value
        contextData[AdobeContextData.PAGE_EVENTS] = action.value
        trackActionBase(action, contextData)

        mParticle.trackEvent(SubscribeButtonClickedEvent(location.value))
    }

    fun trackNavEvent(position: String) {
        val contextData = hashMapOf<AdobeContextData, String>()
        // Adobe gets the position under NAVIGATION_BAR_CLICK. mParticle gets the same position
        // with the fixed location "navigation bar".
        contextData[AdobeContextData.NAVIGATION_BAR_CLICK] = position
        trackActionBase(AnalyticsAction.NAVIGATION_BAR_CLICK, contextData)

        val navData = hashMapOf<String, String?>()
        navData[MParticleKey.LOCATION.value] = "navigation bar"
        navData[MParticleKey.POSITION.value] = position
        mParticle.trackEvent(NavClickEvent(navData))
    }

    /**
     * Sends the modal location and item to Adobe as link location and link position, with the
     * action value as page events.
     */
    fun trackClickModalEvent(location: String, item: String) {
        val action = AnalyticsAction.MODAL_CLICK
        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.LINK_LOCATION] = location
        contextData[AdobeContextData.LINK_POSITION] = item
        contextData[AdobeContextData.PAGE_EVENTS] = action.value
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, link location: $location, link position: $item")
    }

    fun trackNBCProfileAction(
        action: AnalyticsAction,
        pageType: PageType,
        pageTitle: String,
        vararg pageName: String
    ) {
        // Sends the Adobe page-event action first. mParticle then gets location "Identity", the
        // action value lowercased as position and the page name built from the varargs.
        trackPageEventAction(action)

        mParticle.trackEvent(
            NBCProfileEvent(
                hashMapOf<String, String?>().apply {
                    this[MParticleKey.LOCATION.value] = "Identity"
                    this[MParticleKey.POSITION.value] = action.value.lowercase(Locale.US)
                    this[MParticleKey.PAGE_NAME.value] =
                        util.getPageName(pageType, pageTitle, *pageName)
                })
        )
    }

    fun trackPageEventAction(action: AnalyticsAction) {
        val contextData = hashMapOf<AdobeContextData, String>()
        // Locale.US keeps the lowercased value the same on every device locale; under a Turkish
        // locale, for example, "I" would otherwise lower to a dotless i.
        contextData[AdobeContextData.PAGE_EVENTS] = action.value.lowercase(Locale.US)

        trackActionBase(action, contextData)

        // adobe data contains personally identifiable information
        val filteredContextData = contextData.filter {
            !personalDataAdobeKeys.contains(it.key)
        }
        logCrashlytics("Action: ${action.value}, data: ${filteredContextData.entries.joinToString { "${it.key}=${it.value}" }}")
    }

    fun trackMoreButtonEventAction(action: AnalyticsAction, sectionName: String) {
        val contextData = hashMapOf<AdobeContextData, String>()
        // action.value is used as a format pattern with sectionName as its only argument, so a
        // value with a single %s gets the section name there.
        val pageEvents = String.format(action.value, sectionName)
        contextData[AdobeContextData.PAGE_EVENTS] = pageEvents

        adobe.trackAction(action, util.convertContextDataMapping(contextData), sectionName)
        logCrashlytics("Action: $pageEvents")
    }

    fun trackSearchXSelect(searchTerm: String) =
        trackSearchEventAction(AnalyticsAction.SEARCH_X_SELECT, MParticleEventName.SEARCH_X, searchTerm)

    /**
     * The full error info goes to mParticle. Keys in personalDataMParticleKeys are removed only
     * from the logged text.
     */
    fun trackErrorEvent(error: AnalyticsError) {
        mParticle.trackEvent(ErrorEvent(error.info))

        // mParticle data contains personally identifiable information
        val filteredData = error.info.filter {
            !personalDataMParticleKeys.contains(it.key)
        }
        logCrashlytics("Error, info: ${filteredData.entries.joinToString { "${it.key}=${it.value}" }}")
    }

    fun trackSearchEnterSelect(searchTerm: String) =
        trackSearchEventAction(AnalyticsAction.SEARCH_ENTER_SELECT, MParticleEventName.SEARCH_ENTER, searchTerm)

    fun trackDiscoverClose(searchTerm: String) =
        trackSearchEventAction(AnalyticsAction.DISCOVER_CLOSE, MParticleEventName.DISCOVER_CLOSE, searchTerm)

    private fun trackSearchEventAction(
        action: AnalyticsAction,
        mParticleEvent: MParticleEventName,
        searchTerm: String
    ) {
        // Adobe gets the action and search term, and mParticle gets the matching event name and
        // term. The three search methods above differ only in those two names.
        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = action.value
        contextData[AdobeContextData.SEARCH_TERM] = searchTerm
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, search term: $searchTerm")

        mParticle.trackEvent(SearchTextEvent(mParticleEvent, searchTerm))
    }

    fun trackNotificationSettingsChanged(enabled: Boolean) {
        // Chooses the enabled or disabled action, sends it as a lowercased page event, then sends
        // the boolean to mParticle.
        val action = if (enabled) { AnalyticsAction.NOTIFICATION_ENABLED } else { AnalyticsAction.NOTIFICATION_DISABLED }
        trackPageEventAction(action)

        mParticle.trackEvent(NotificationEnabledEvent(enabled))
    }

    /**
     * Only the flag is sent to mParticle; the start and end times appear only in the log.
     */
    fun trackQuietTimeEnabled(enabled: Boolean, startTime: String?, endTime: String?) {
        mParticle.trackEvent(QuietTimeEnabledEvent(enabled))
        logCrashlytics("Quiet time enabled: $enabled, $startTime - $endTime")
    }

    fun trackQuietTimeChanged(startTime: String?, endTime: String?) {
        mParticle.trackEvent(QuietTimeChangedEvent(startTime, endTime))
        logCrashlytics("Quiet time changed: $startTime - $endTime")
    }

    fun trackSlideshowAction(action: AnalyticsAction, slideshowName: String?, position: Int) {
        val contextData = hashMapOf<AdobeContextData, String>()

        // position is zero-based, while the reported number is one-based: position 0 is sent as
        // "1". A null name is sent as an empty string.
        val slideshowNumber = (position + 1).toString()
        val name = slideshowName ?: ""

        contextData[AdobeContextData.SLIDESHOW_ACTION] = action.value
        contextData[AdobeContextData.SLIDESHOW_NAME] = name
        contextData[AdobeContextData.SLIDESHOW_NUMBER] = slideshowNumber

        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, name: $name, number: $slideshowNumber")
    }

    fun trackShareAction(action: AnalyticsAction, platform: String, adobeMap: Map<String, String>) {
        val contextData = hashMapOf<String, String>()
        contextData[AdobeContextData.SOCIAL_ACTION.value] = action.value
        contextData[AdobeContextData.SOCIAL_PLATFORM.value] = platform
        // adobeMap is added after the two social keys, so any of its entries with the same key
        // overwrite them.
        contextData.putAll(adobeMap)
        adobe.trackAction(action, contextData)
        logCrashlytics("Action: ${action.value}, social platform: $platform")
    }

    fun trackExitLink(uri: Uri) {
        val action = AnalyticsAction.EXIT_LINK_TAPPED

        val contextData = hashMapOf<AdobeContextData, String>()
        // The same URI string goes to Adobe as EXIT_LINK and to mParticle.
        contextData[AdobeContextData.EXIT_LINK] = uri.toString()
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, exit link: $uri")

        mParticle.trackEvent(ExitLinkEvent(uri.toString()))
    }

    fun trackFastChannelTap(channel: String) {
        val action = AnalyticsAction.FAST_CHANNEL_TAP
        // For example, channel "news" gives "fast channel tap: news".
        val pageEvents = "fast channel tap: $channel"

        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = pageEvents
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, $pageEvents")
    }

    fun trackVerticalVideoClosedCaptionsClick(videoId: String) {
        val action = AnalyticsAction.VIDEO_PLAYER_CC
        // For example, video id "abc" gives "video:cc:abc".
        val pageEvents = "video:cc:$videoId"

        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = pageEvents
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, $pageEvents")
    }

    fun trackVerticalVideoVolumeClick(videoId: String, mute: Boolean) {
        val action = AnalyticsAction.VIDEO_PLAYER_VOLUME
        // For example, mute true with id "abc" gives "video:mute:abc", and false gives
        // "video:unmute:abc".
        val pageEvents = if (mute) "video:mute:$videoId" else "video:unmute:$videoId"

        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = pageEvents
        trackActionBase(action, contextData)
        logCrashlytics("Action: ${action.value}, $pageEvents")
    }

    private fun trackActionBase(action: AnalyticsAction, contextData: HashMap<AdobeContextData, String>) {
        // Shared path for the enum-keyed actions: util converts the AdobeContextData keys to the
        // string keys Adobe receives.
        adobe.trackAction(action, util.convertContextDataMapping(contextData))
    }

    fun trackAudioPlayerEvents(
        action: AnalyticsAction,
        streamName: String,
        streamType: StreamType?
    ) {
        // Only StreamType.PODCAST is reported as a podcast; null and every other type are reported
        // as LIVE.
        val audioStreamType = if (streamType == StreamType.PODCAST) {
            AnalyticsAudioStreamType.PODCAST
        } else {
            AnalyticsAudioStreamType.LIVE
        }

        // action.value is a format pattern that takes the stream type value first and the stream
        // name second.
        val pageEvents = String.format(action.value, audioStreamType.value, streamName)

        // Closing the player also sends a Comscore Stop for the current audio item, if util has
        // one.
        if (action == AnalyticsAction.AUDIO_PLAYER_CLOSE) {
            comscore?.trackStreamingAnalyticsEvent(AudioStreamEvent.Stop(util.audioAnalytics?.audioInfo?.comscore))
        }

        val contextData = hashMapOf<AdobeContextData, String>()
        contextData[AdobeContextData.PAGE_EVENTS] = pageEvents
        adobe.trackAction(
            action,
            util.convertContextDataMapping(contextData),
            audioStreamType.value,
            streamName
        )
        logCrashlytics("Action: $pageEvents")
    }

    fun trackNotificationOpened(
        message: PushMessage,
        buttonId: String? = null
    ) {
        // A null buttonId sends the Adobe open action. The mParticle event below is sent in every
        // case, with buttonId passed through.
        if (buttonId == null) {
            val action = AnalyticsAction.NOTIFICATION_OPEN
            val contextData = hashMapOf<AdobeContextData, String>().apply {
                // Uses the alert text unless it is empty, in which case the message title is used.
                put(AdobeContextData.NOTIFICATION_TITLE, if (message.alert?.isEmpty() == true) message.title.orEmpty() else message.alert.orEmpty())
                put(AdobeContextData.PAGE_EVENTS, action.value)
            }

            trackActionBase(action, contextData)

            with(message.pushBundle) {
                val link = getString("link")
                val url = getString("url")
                // The "external" extra is logged as "false" when the bundle does not carry it.
                val external = getString("external") ?: "false"
                logCrashlytics("Action: ${action.value}, link: $link, url: $url, exterrnal: $external, buttonId: $buttonId")
            }
        }

        mParticle.trackEvent(NotificationOpenedEvent(message, buttonId))
    }

    fun trackContentLoaded(url: String, etag: String?, lastModified: String?) {
        mParticle.trackEvent(ContentLoadedEvent(url, etag, lastModified))
        logCrashlytics("Content Loaded, url: $url, lastModified: $lastModified")
    }

    fun trackStoryLoaded(story: String) {
        mParticle.trackEvent(StoryLoadedEvent(story))
        logCrashlytics("Story Loaded, url: $story")
        // The story is also stored as the last-article crash key, so crash reports carry the last
        // story loaded.
        crashManager.set(CrashlyticsKey.LAST_ARTICLE_URL, story)
    }

    fun trackAirshipRegistration(pushManager: PushManager) {
        mParticle.trackEvent(AirshipRegistrationEvent(pushManager))
        logCrashlytics("Push registered")
    }

    fun trackNotificationReceived(message: PushMessage, backgroundNotificationPosted: Boolean) {
        mParticle.trackEvent(NotificationReceivedEvent(message, backgroundNotificationPosted))
        logCrashlytics("Notification Received, title: ${message.title}, url: ${message.pushBundle.getString("url")}, link: ${message.pushBundle.getString("link")}, background: $backgroundNotificationPosted")
    }

    fun trackAppLaunchEvent() {
        mParticle.trackEvent(AppLaunchEvent())
        logCrashlytics("Application Launch")

        // Track Firebase Analytics
        firebaseTracking.appLaunch()

        // Update crash manager with the user's assigned id
        crashManager.setUserId(userIdUtils.userId)
    }

    fun trackEmailSubscribedEvent(email: String) {
        // The email is added to mParticle before the subscription event with the newsletter id is
        // sent.
        mParticle.addEmail(email)
        mParticle.trackEvent(EmailSubscribedEvent(email, AppValues.newsletterId))
        logCrashlytics("Email subscribed")
    }

    fun trackOnboardingSkippedEvent() {
        val action = AnalyticsAction.ONBAORDING_SKIPPED
        val linkContext = hashMapOf<AdobeContextData, String>()
        linkContext[AdobeContextData.LINK_LOCATION] = "onboarding"
        linkContext[AdobeContextData.LINK_POSITION] = "skip"
        linkContext[AdobeContextData.PAGE_EVENTS] = action.value
        // The Adobe link context is fixed to "onboarding" and "skip"; mParticle gets an event with
        // no fields.
        trackActionBase(action, linkContext)
        logCrashlytics("Action: ${action.value}, link location: onboarding, link position: skip")

        mParticle.trackEvent(OnboardingSkippedEvent())
    }

    fun enableLocationTracking() {
        // In case we've previously set a user-defined location, clear it now.
        mParticle.setLocation(null)
        // Clearing the manual location before enabling means a location set earlier by
        // trackUserDefinedLocation is not kept once automatic tracking is on.
        mParticle.enableLocationTracking()
        logCrashlytics("Enable Location Tracking")
    }

    fun trackUserDefinedLocation(location: Location?) {
        // Automatic tracking is turned off before the manual location is set, so only the chosen
        // location is left in place.
        mParticle.disableLocationTracking()
        mParticle.setLocation(location)
        logCrashlytics("User Defined Location")
    }

    fun disableLocationTracking() {
        // Clear any user-defined locations before disabling location services
        mParticle.setLocation(null)
        mParticle.disableLocationTracking()
        // A LocationOff event is sent after tracking is disabled; the enable path sends no
        // matching event.
        mParticle.trackEvent(LocationOffEvent())
        logCrashlytics("Disable Location Tracking")
    }

    fun trackSelectLocation(pageLocation: String) {
        mParticle.trackEvent(SelectLocationEvent(pageLocation))
        logCrashlytics("Select location tracking")
    }

    fun trackSelectZipCode(pageLocation: String) {
        mParticle.trackEvent(SelectZipCodeEvent(pageLocation))
        logCrashlytics("Select Zip Code tracking")
    }

    fun trackLogin(bedrockId: String, subscriptionPlan: String?) {
        // The id is stored in UserConfigs before the mParticle login. The global auth state and
        // bedrock id are then set, and setSubscriptionPlan writes the plan, or its not-available
        // value for null.
        UserConfigs.setBedrockId(bedrockId)
        mParticle.login(bedrockId)
        updateAuthenticationStatus(bedrockId, true)
        setSubscriptionPlan(subscriptionPlan)
    }

    fun trackLogout() {
        // Mirrors trackLogin: clears the stored id, logs out of mParticle and resets the global
        // auth state, bedrock id and plan.
        UserConfigs.setBedrockId(null)
        mParticle.logout()
        updateAuthenticationStatus(null, false)
        setSubscriptionPlan(null)
    }

    /**
     * Sets MParticle identity if values have changed prior.
     */
    fun trackIdentity(bedrockId: String?) {
        // Acts only when the id differs from the stored one and is non-null. A change to null is
        // ignored here; trackLogout is what clears the id.
        if (UserConfigs.getBedrockId() != bedrockId) {
            bedrockId?.let {
                UserConfigs.setBedrockId(it)
                mParticle.setIdentity(it)
                updateAuthenticationStatus(it, true)
            }
        }
    }

    fun setSubscriptionPlan(id: String?) {
        // A null plan is stored in global data as util.NOT_AVAILABLE, but the mParticle user
        // attribute receives the null as it is.
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.SUBSCRIPTION_PLAN, id ?: util.NOT_AVAILABLE)
        mParticle.setUserAttribute(MParticleKey.SUBSCRIPTION_PLAN.value, id)

    }

    private fun updateAuthenticationStatus(bedrockId: String?, authenticated: Boolean) {
        // Writes both the auth state and the bedrock id to AnalyticsGlobalData; a null id is
        // stored as util.NOT_AVAILABLE.
        val identityAuthentication = if(authenticated) IdentityAuthenticationState.AUTHENTICATED else IdentityAuthenticationState.UNAUTHENTICATED
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.IDENTITY_AUTH, identityAuthentication.value)
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.BEDROCK_ID, bedrockId ?: util.NOT_AVAILABLE)

    }

    private fun trackStreamingAnalyticsPlaylist() {
        comscore?.trackStreamingAnalyticsPlaylist()
    }

    fun trackStreamingAnalyticsAd(mapping: HashMap<String, String>, length: String, adTagUrl: String?) {
        // Clip metadata is registered with the AD media type, then a PLAY at position 0 is sent.
        // trackStreamingAnalyticsClip below does the same with the VIDEO type.
        comscore?.trackStreamingAnalyticsClip(mapping, ComScoreMediaType.AD.value, length, adTagUrl)
        trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
    }

    fun trackStreamingAnalyticsClip(mapping: HashMap<String, String>) {
        comscore?.trackStreamingAnalyticsClip(mapping, ComScoreMediaType.VIDEO.value)
        trackStreamingAnalyticsEvent(ComscoreComponent.VideoStreamEventType.PLAY, 0)
    }

    fun trackStreamingAnalyticsEvent(event: VideoStreamEventType, position: Long) {
        // Skipped by Comscore before the first activityResume, but logged in either case.
        comscore?.trackStreamingAnalyticsEvent(event, position)
        logCrashlytics("Video stream event: ${event.name}, position: $position")
    }

    fun activityDestroy() {
        mParticle.cleanUp()
    }

    fun activityResume(activity: Activity) {
        // The Comscore wrapper is created on the first resume only. A consent value already given
        // to setUserConsent is applied to it right away.
        adobe.resume(activity)

        if (comscore == null) {
            comscore = ComscoreComponent(AppModule.application, AppModule.eventBus)
            optedInStatus?.let { comscore?.updateUserConsent(it) }
        }

        // The foreground notice goes through Comscore's static Analytics API, so it runs whether
        // or not the wrapper exists.
        com.comscore.Analytics.notifyEnterForeground()
    }

    fun activityPause() {
        adobe.pause()

        // Pauses Adobe and tells Comscore's static API the app left the foreground.
        com.comscore.Analytics.notifyExitForeground()
    }

    private fun notifyAudioUxInactive() {
        com.comscore.Analytics.notifyUxInactive()
        NBCLog.i("NGGOOG-6355", "Comscore notifyUxInactive")
    }

    private fun notifyAudioUxActive() {
        com.comscore.Analytics.notifyUxActive()
        NBCLog.i("NGGOOG-6355", "Comscore notifyUxActive")
    }

    /**
     * Handler for the event bus this object registers with in initialize(); it stores the push
     * channel id under AIRSHIP_ID in AnalyticsGlobalData.
     */
    fun onEventMainThread(event: NBCAutopilot.TakeOffEvent) {
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.AIRSHIP_ID, UAirship.shared().channel.id)
    }

    fun setUserConsent(optedIn: Boolean) {
        // Stored first, so consent given before the Comscore wrapper exists is applied when
        // activityResume creates it.
        optedInStatus = optedIn
        comscore?.updateUserConsent(optedIn)
    }

    fun trackMVPDState(action: AnalyticsAction) {
        val data = hashMapOf<AdobeContextData, String>()
        // The selector flag is added only for OPEN_MVPD_SELECTOR. Every MVPD state action records
        // its own value as the title, with the content hub and app name alongside.
        if (action == AnalyticsAction.OPEN_MVPD_SELECTOR) {
            data[AdobeContextData.TVE_PASS_MVPD_SELECTOR] = "true"
        }
        data[AdobeContextData.TVE_TITLE] = action.value
        data[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
        data[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
        adobe.trackAction(action, util.convertContextDataMapping(data))
    }

    fun trackMVPDSelected(mvpd: MVPD) {
        val data = hashMapOf<AdobeContextData, String>()
        data[AdobeContextData.TVE_PASS_SELECTED] = "true"
        data[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
        data[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
        data[AdobeContextData.TVE_PASS_MVPD] = mvpd.name
        // The MVPD id is passed to trackAction as an extra argument, after the converted context.
        adobe.trackAction(AnalyticsAction.ADOBE_PASS_MVPD_SELECTED, util.convertContextDataMapping(data), mvpd.id)
    }

    fun trackAuthentication(success: Boolean, mvpd: MVPD) {
        val data = hashMapOf<AdobeContextData, String>()
        data[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
        data[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
        data[AdobeContextData.TVE_PASS_MVPD] = mvpd.name
        // The branch fills the success or failure fields and returns the action. Only success
        // records the MVPD user id, and both outcomes store the MVPD name and id as crash keys.
        val action = if (success) {
            data[AdobeContextData.TVE_PASS_AUTHN_SUCCESS] = "true"
            data[AdobeContextData.TVE_PASS_AUTHN] = "Authenticated"
            data[AdobeContextData.TVE_PASS_GUID] = mvpd.userId
            AnalyticsAction.ADOBE_PASS_AUTHENTICATE_SUCCESS
        } else {
            data[AdobeContextData.TVE_PASS_AUTHN_FAIL] = "true"
            data[AdobeContextData.TVE_PASS_AUTHN] = "Not Authenticated"
            AnalyticsAction.ADOBE_PASS_AUTHENTICATE_FAIL
        }
        adobe.trackAction(action, util.convertContextDataMapping(data))
        crashManager.set(CrashlyticsKey.MVPD_NAME, mvpd.name)
        crashManager.set(CrashlyticsKey.MVPD_ID, mvpd.id)
    }

    fun trackAuthorization(success: Boolean, mvpd: MVPD, error: String? = null) {
        val data = hashMapOf<AdobeContextData, String>()
        data[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
        // Records mvpd.id as the network value, where the other Adobe Pass methods use the app
        // name. A failure adds the error text, or an empty string when none is given.
        data[AdobeContextData.TVE_PASS_NETWORK] = mvpd.id
        data[AdobeContextData.TVE_PASS_MVPD] = mvpd.name
        data[AdobeContextData.TVE_PASS_GUID] = mvpd.userId
        val action = if (success) {
            data[AdobeContextData.TVE_PASS_AUTHZ_SUCCESS] = "true"
            data[AdobeContextData.TVE_PASS_AUTHZ] = "Authorized"
            AnalyticsAction.ADOBE_PASS_AUTHORIZE_SUCCESS
        } else {
            data[AdobeContextData.TVE_PASS_AUTHZ_FAIL] = "true"
            data[AdobeContextData.TVE_PASS_AUTHZ] = "Not Authorized"
            data[AdobeContextData.TVE_FAIL] = error ?: ""
            AnalyticsAction.ADOBE_PASS_AUTHORIZE_FAIL
        }
        adobe.trackAction(action, util.convertContextDataMapping(data))
    }

    fun trackAuthenticationSignOut() {
        // Sends the deactivate action and sets both MVPD crash keys to the not-authenticated
        // value. trackNotAuthenticated below builds the same data under a different action.
        hashMapOf<AdobeContextData, String>().apply {
            this[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
            this[AdobeContextData.TVE_PASS_AUTHN] = "Not Authenticated"
            this[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
        }.also {
            adobe.trackAction(AnalyticsAction.ADOBE_PASS_AUTHENTICATE_DEACTIVATE, util.convertContextDataMapping(it))
            crashManager.set(CrashlyticsKey.MVPD_NAME, CrashlyticsValue.NOT_AUTHENTICATED.value)
            crashManager.set(CrashlyticsKey.MVPD_ID, CrashlyticsValue.NOT_AUTHENTICATED.value)
        }
    }

    fun trackNotAuthenticated() {
        hashMapOf<AdobeContextData, String>().apply {
            this[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
            this[AdobeContextData.TVE_PASS_AUTHN] = "Not Authenticated"
            this[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
        }.also {
            adobe.trackAction(AnalyticsAction.ADOBE_PASS_NOT_AUTHENTICATED, util.convertContextDataMapping(it))
            crashManager.set(CrashlyticsKey.MVPD_NAME, CrashlyticsValue.NOT_AUTHENTICATED.value)
            crashManager.set(CrashlyticsKey.MVPD_ID, CrashlyticsValue.NOT_AUTHENTICATED.value)
        }
    }

    fun trackPreAuthenticated(mvpd: MVPD) {
        // Records the pre-authenticated source, MVPD user id and name, then stores the MVPD name
        // and id as crash keys.
        hashMapOf<AdobeContextData, String>().apply {
            this[AdobeContextData.TVE_CONTENT_HUB] = "Adobe Pass"
            this[AdobeContextData.TVE_PASS_PRE_AUTHN] = "true"
            this[AdobeContextData.TVE_PASS_AUTHN] = "Authenticated"
            this[AdobeContextData.TVE_PASS_SOURCE] = "Pre-Authenticated"
            this[AdobeContextData.TVE_PASS_NETWORK] = AppValues.analyticsPageAppName
            this[AdobeContextData.TVE_PASS_GUID] = mvpd.userId
            this[AdobeContextData.TVE_PASS_MVPD] = mvpd.name
        }.also {
            adobe.trackAction(AnalyticsAction.ADOBE_PASS_PRE_AUTHENTICATED, util.convertContextDataMapping(it))
            crashManager.set(CrashlyticsKey.MVPD_NAME, mvpd.name)
            crashManager.set(CrashlyticsKey.MVPD_ID, mvpd.id)
        }
    }
}
