/*
 * Sets up the comScore SDK once at construction and passes video playback data to a StreamSense
 * instance. A caller resets the playlist with trackStreamSensePlaylist, describes each clip with
 * trackStreamSenseClip and reports playback events with trackStreamSenseEvent. All three share the
 * current streamSense object, and the first two share the running clip number. Each call also
 * posts a DebugHelper message on the event bus and writes a log line.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.app.Application
import android.text.TextUtils
import com.comscore.analytics.comScore
import com.comscore.streaming.StreamSense
import com.comscore.streaming.StreamSenseEventType
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.DebugHelper
import com.brarelia.newsappcommon.utils.NBCDateUtils
import de.greenrobot.event.EventBus

class ComscoreComponent(appContext: Application,
                        private val appVals: ApplicationVals,
                        private val eventBus: EventBus,
                        private val appConfig: ApplicationConfiguration,
                        private val util: EventTrackerUtil) {

    /**
     * Fallback c6 value when a source has no configured coding; COMSCORE_NULL fills every clip
     * field that has no value.
     */
    private val COMSCORE_CODING_DEFAULT = "brarelia"
    private val COMSCORE_NULL = "*null"
    /**
     * Decided once from the platform; it switches the app name suffix and how c3, c4 and c6 are
     * filled.
     */
    private val isMobile = appVals.platform == ApplicationVals.Platform.MOBILE

    private var streamSense: StreamSense = StreamSense()
    /**
     * Counts clips within the current playlist: starts at 1, goes up after every tracked clip and
     * returns to 1 on a playlist reset.
     */
    private var comScoreClipNumber: Int = 1


    init {
        // Any exception during setup is logged and swallowed, so a setup failure does not escape
        // the constructor; the start message is then not posted.
        try {
            comScore.setAppContext(appContext)

            var comscoreAppName = appVals.comscoreAppName

            // On mobile the configured name gets a space and a resource suffix appended before it
            // is set.
            if (!isMobile) {
                comScore.setAppName(comscoreAppName)
            } else {
                comscoreAppName += " ${appContext.resources.getString(R.string.comscore_app_name_suffix)}"
                comScore.setAppName(comscoreAppName)
            }

            comScore.setCustomerC2(appVals.comscoreC2)
            comScore.setPublisherSecret(appVals.comscorePublisher)
            NBCLog.i("Analytics", "Set comScore values: $comscoreAppName ${appVals.comscoreC2}")

            val msg = DebugHelper.MessageEvent("comScore start - $comscoreAppName")
            eventBus.post(msg)
        } catch (ex: Exception) {
            NBCLog.w("DEBUG", "Failed to initiate ComScore", ex)
        }
    }

    /** Resets the StreamSense playlist and the running clip number.  */

    fun trackStreamSensePlaylist() {
        // A fresh instance replaces the old one, so later clips and events go only to the new
        // instance.
        streamSense = StreamSense()
        streamSense.setPlaylist(null)
        comScoreClipNumber = 1
        val msg = DebugHelper.MessageEvent("comScore trackStreamSensePlaylist")
        eventBus.post(msg)
        NBCLog.i("Analytics", "Tracked StreamSense Playlist")
    }

    fun trackStreamSenseClip(contentType: String,
                             videoItem: NewsItem?) {
        if (videoItem != null) {
            var broadcastDate: String? = null

            try {
                // Reformats the broadcast date from MM/dd/yyyy to yyyy-MM-dd, e.g. "03/15/2020"
                // becomes "2020-03-15"; a missing formatter yields "*null" through
                // getMetadataValue, and a parse failure lands in the catch, which also sets
                // "*null".
                broadcastDate = getMetadataValue(util.getDateFormatMap().get("yyyy-MM-dd")
                        ?.format(util.getDateFormatMap().get("MM/dd/yyyy")?.parse(videoItem.broadcastDate)))
            } catch (e: Exception) {
                broadcastDate = COMSCORE_NULL
                e.printStackTrace()
            }

            val comScoreConfig = appConfig.config.comScore
            var c6 = COMSCORE_CODING_DEFAULT

            with(comScoreConfig) {
                // c6 takes the source's "coding" entry when the source is configured; a configured
                // source without that entry still gets the default.
                if (containsKey(videoItem.sourceName)) {
                    c6 = get(videoItem.sourceName)?.let {
                        it["coding"]
                    } ?: run {
                        COMSCORE_CODING_DEFAULT
                    }
                }
            }

            // On mobile c3 is the entity name, c4 the coding and c6 is sent as "*null"; otherwise
            // c3 is the platform name, c4 the entity name and c6 keeps the coding.
            val c3 = if (isMobile) appVals.comscoreEntityName else appVals.comscorePlatformName
            val c4 = if (isMobile) c6 else appVals.comscoreEntityName
            c6 = if (isMobile) COMSCORE_NULL else c6

            val clipData = hashMapOf<String, String>().apply {
                // The number sent is the value before this call increments it, so the first clip
                // after a reset reports "1".
                put("ns_st_cn", comScoreClipNumber.toString()) // Running clip number for the same user/session
                put("ns_st_ci", getMetadataValue(videoItem.fileName)) // Clip ID
                put("ns_st_ct", contentType) // Content Type (vc, ac or lc)
                put("ns_st_cl", NBCDateUtils.getMillisecondsFromDuration(videoItem.videoDuration).toString()) // The length of the content clip, presented in milliseconds.
                put("ns_st_st", appVals.comscoreAppName) // Stream Title (Set this value to the show/ title/ "Live stream")
                put("ns_st_pu", getMetadataValue(videoItem.brand)) // Publisher
                put("ns_st_pr", getMetadataValue(videoItem.subSection)) // Program
                put("ns_st_ep", getMetadataValue(videoItem.title)) // Episode/Video title
                put("ns_st_sn", COMSCORE_NULL); put("ns_st_en", COMSCORE_NULL)
                put("ns_st_ge", "News")
                put("ns_st_ti", COMSCORE_NULL) // Content part/ clip index in playlist index/content id
                put("ns_st_ia", "0") // “is advertisement” = false
                put("ns_st_ce", "0") // “is ad capable” = false
                put("ns_st_ddt", COMSCORE_NULL) // Episode episode digital air date
                put("ns_st_tdt", broadcastDate as String) // Tune digital date/time For media originally coming from a TV feed (program's "broadcast date")
                put("c3", c3)
                put("c4", c4)
                put("c6", c6)
            }

            streamSense.setClip(clipData)
            val msg1 = "Tracked StreamSense Clip " + clipData.entries.joinToString(transform = { "${it.key}=${it.value}" })
            comScoreClipNumber++

            eventBus.post(DebugHelper.MessageEvent("comScore trackStreamSenseClip - $contentType - $c3 - $c4 - $c6"))
            NBCLog.i("Analytics", msg1)
        }
    }

    /**
     * Turns null or empty strings into "*null" so every clip field carries a value.
     */
    private fun getMetadataValue(value: String?): String {
        return if (!TextUtils.isEmpty(value)) value as String else COMSCORE_NULL
    }

    /** Track a ComScore video event  */
    fun trackStreamSenseEvent(event: StreamSenseEventType, position: Long) {
        // Goes to whichever StreamSense instance is current; before any playlist reset it is the
        // one created with the component.
        streamSense.notify(event, position)
        eventBus.post(DebugHelper.MessageEvent("comScore trackStreamSenseEvent - ${event.getName()} - $position"))
        NBCLog.i("Analytics", "Tracked StreamSense Event ${event.name} $position")
    }



}
