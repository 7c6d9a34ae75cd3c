/*
 * Defines the types shared across the stream code: enums for environment, device, format, player
 * and playback states, and error categories; string keys and a few mutable process-wide values in
 * the companion object; and event wrappers that implement the SSEvent marker interface. Callers
 * build one of the event wrappers and pass it to sendEvent, which hands it straight to SSEventBus.
 * The companion also classifies the running device from a package-manager feature, the
 * manufacturer string and the resource configuration, and maps stream metadata to an error content
 * type. Each wrapper compares and hashes by its event and data pair, so two wrappers with equal
 * contents are interchangeable as map keys or in equality checks.
 */
package com.calrara.streamsentrycore.shared

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.util.SSEventBus

/**
 * The outer class has no constructor parameters or instance state of its own; everything useful
 * lives in its nested types and its companion object, so callers reach members as
 * StreamSentryShared.X without creating an instance.
 */
class StreamSentryShared {

    enum class environment {
        PROD,
        STAGE,
        DEV
    }

    enum class DeviceType {
        FTV,
        ATV,
        FIRE_TABLET,
        TABLET,
        PHONE
    }

    enum class VideoFormat {
        HLS,
        DASH
    }

    enum class videoType {
        LINEAR,
        SHORTFORM,
        LONGFORM,
        ADFREE
    }
    /**
     * There is one copy of every companion field for the whole class, so a var set here by one
     * caller is what every other caller reads next.
     */
    companion object {

        /**
         * The two server version strings are private, so only code inside this companion can read
         * them.
         */
        private val CONFIG_SERVER_VERSION = "3.0"
        private val CONFIG_VOD_SERVER_VERSION = "2.4"
        private val info = "data"
        private val SSLive = "Live"
        private val SSExternalVOD = "ExternalVOD"
        val stackTrace = 2
        private val SSEventPlayer = "SSEventPlayer"
        private val externalURL = "externalURL"
        private val mutedAutoPlay = "mutedAutoPlay"
        private val videoFormat = "videoFormat"

        /**
         * Key names for stream options; most are private to the companion, while the public ones
         * further down can be used by other code as shared map or bundle keys.
         */
        private val resumeFromKey = "resumeFromKey"
        private val mediaTokenKey = "mediaTokenKey"
        private val externalAdvertiseIdKey = "externalAdvertiseIdKey"

        private val currentLiveEventID = "id"
        val currentLiveEventData = "eventData"
        private val geoLookupType = "geoLookupType"
        private val geoStation = "geo-station"
        private val currentEvent = "current_event"
        val mediaMetadata = "mediaMetadata"
        private val overrideSettings = "OverrideSettings"
        private val VODObject = "VODObject"
        private val videoInitiate = "videoInitiate"
        private val videoScreen = "videoScreen"
        private val adsFriendlyObstruction = "adsFriendlyObstruction"
        private val NA = "N/A"
        private val code = "code"
        private val live = "live"
        private val vod = "vod"
        private val ip = "IP"
        private val cable = "Cable"
        private val deviceName = "Device Name"
        private val authorized = "Authorized"
        private val authz = "authorized"
        val manual = "Manual"
        val normal = "Normal"
        private val message = "Message"
        private val full = "full"
        val auth = "auth"
        val free = "free"
        private val entitled = "entitled"
        private val yes = "yes"
        private val defaultValue = "Default"
        private val tv_g = "TV-G"
        private val mediaToken = "mediaToken"
        private val appId = "appId"
        private val clientId = "clientid"
        private val vcId = "vcid"
        private val appVersion = "appVersion"


        /**
         * Private mutable string that starts empty; only code inside this companion can change it.
         */
        private var appName: String = ""
        private val nielsenAppName = "appName"
        private val sfCode = "sfcode"
        private val nol_devDebug = "nol_devDebug"
        private val unknown = "unknown"
        private val streamSentryErrorClassName = "StreamSentryError"

        private val comcastId = "Comcast_SSO"
        private val heartbeat = "heartbeat"
        private val comscore = "comscore"
        private val streamLocationKey = "streamLocationKey"
        private val comscoreNull = "*null"
        private val preroll = "preroll"
        private val midroll = "midroll"
        private val postroll = "postroll"
        private val duration = "duration"
        private val liveTempPassQuota = "liveTempPassQuota"

        private val chartset = "UTF-8"
        private val TMS_ID = "tmsId"
        private val errorMessage = "Message"
        private val geoEndpointErrorMessage = "Geo Endpoint Error"


        /**
         * Public mutable value shared by all callers; it starts empty and keeps the last value any
         * caller assigned.
         */
        var mvpdId: String = ""


        /**
         * The advertising IDs start empty and are set from outside; each pairs with the
         * isGoogleLimitedAds or isAmazonLimitedAds flag declared further down.
         */
        var googleAdId: String = ""
        var amazonAdId: String = ""

        private val notAuthorizedReason = "not_authorized_reasons"
        private val notAuthorizedCode = "not_authorized_code"

        private val homeStation = "home-station"
        private val mvpdKey = "mvpd"
        private val countryCodeKey = "countryCode"
        private val serviceZipKey = "serviceZip"
        private val geoZipKey = "geoZip"
        private val geoLatKey = "geoLat"
        private val geoLongKey = "geoLong"
        private val homeLookupType = "homeLookupType"
        private val mvpdGeoStationRights = "has_mvpd_geo_station_rights"

        val videoInitStart = "start"
        private val videoInitBackground = "background"

        /**
         * appSessionId and userAgent are private and start empty, while mParticleId is public and
         * can be set by any caller.
         */
        private var appSessionId: String = ""
        var mParticleId: String = ""
        private var userAgent: String = ""

        private val isBrightLine = "brightlineAd"
        private val SSAdTitle = "SSAdTitle"
        private var adAdmBaseUrl: String = ""

        /**
         * Both limited-ads flags start false and keep whatever any caller last assigned.
         */
        var isGoogleLimitedAds = false
        var isAmazonLimitedAds = false
        private var defaultNewsGenre = "News"

        val SSAudioTracks = "AudioTracks"
        val SSTextTracks = "TextTracks"

        /**
         * Public ad-event keys; several neighbouring ad keys are private, so only the public ones
         * can be used outside this companion.
         */
        val SSIsBeginKey = "SSIsBeginKey"
        val SSAdIdKey = "SSAdIdKey"
        val SSSiteSectionID = "SSSiteSectionID"
        private val SSCreativeRenditionId = "SSCreativeRenditionId"
        private val SSAdDurationKey = "SSAdDurationKey"
        val SSAdPodDurationKey = "SSAdPodDurationKey"
        val SSAdPositionsKey = "SSAdPositionsKey"
        val SSNumAdsKey = "SSNumAdsKey"
        val SSAdIndexKey = "SSAdIndexKey"
        val SSAdBreakTypeKey = "SSAdBreakTypeKey"
        private val SSAdBreakIdKey = "SSAdBreakIdKey"
        val SSAdURL = "SSAdURL"
        val SSAdTrackingURL = "SSADTrackingURL"
        val SSBitrate = "SSBitrate"
        val SSAdStartTime = "SSAdStartTime"
        private val SSAdName = "SSAdName"
        private val SSAdMetadata = "SSAdMetadata"

        /**
         * The four ad-break type values are plain strings equal to their own names, so code
         * comparing them must match them exactly, including case.
         */
        val SSAdBreakTypePreroll = "SSAdBreakTypePreroll"
        val SSAdBreakTypeMidroll = "SSAdBreakTypeMidroll"
        val SSAdBreakTypePostroll = "SSAdBreakTypePostroll"
        val SSAdBreakTypeUnknown = "SSAdBreakTypeUnknown"

        private val SSAuthMVPDUrl = "SSAuthMVPDUrl"
        private val SSAuthZToken = "SSAuthZToken"
        private val SSAuthResourceId = "SSAuthResourceId"
        private val SSAuthMVPDId = "SSAuthMVPDId"
        private val SSAuthErrorCode = "SSAuthErrorCode"
        private val SSAuthErrorDescription = "SSAuthErrorDescription"
        private val SSAuthTrackingEventType = "SSAuthTrackingEventType"
        private val SSAuthTrackingEventData = "SSAuthTrackingEventData"

        private val tveAuthorized = "tve-authorized"

        private val tvePreviewAuthorized = "tve-preview-authorized"

        private val isRetranrights = "has_retrans_home_station_rights"
        private val mvpdHomeStationRights = "has_mvpd_home_station_rights"
        private val customMetaData = "custom_metadata"


        private val startTitleSequence = "startTitleSequence"
        private val endTitleSequence = "endTitleSequence"
        private val startPreviouslyOnSequence = "startPreviouslyOnSequence"
        private val endPreviouslyOnSequence = "endPreviouslyOnSequence"
        private val startTeaseSequence = "startTeaseSequence"
        private val endTeaseSequence = "endTeaseSequence"

        /**
         * Adds nothing to the event; the SSEvent is handed on unchanged to SSEventBus.sendEvent.
         */
        fun sendEvent(event: SSEvent) {
            SSEventBus.sendEvent(event = event)
        }

        /**
         * The result depends only on assetMetadata.isFullEpisode: true gives LongForm and false
         * gives ShortForm, so this method never returns Live, AdFree or Unknown.
         */
        fun contentDefault(streamMetadata: ExternalMetadataObject): SSErrorContentType {
            return if (streamMetadata.assetMetadata.isFullEpisode) {
                SSErrorContentType.LongForm
            } else {
                SSErrorContentType.ShortForm
            }
        }

        /**
         * The checks run in a fixed order and the first match wins, so a Fire TV that also reports
         * a television UI mode is still FTV rather than ATV.
         */
        fun getDevice(context: Context): DeviceType {
            // Fire TV is detected by the presence of the amazon.hardware.fire_tv system feature,
            // not by the manufacturer name.
            if (context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")) {
                return DeviceType.FTV
            } else if (android.os.Build.MANUFACTURER.equals("Amazon", ignoreCase = true)) {
                return DeviceType.FIRE_TABLET
            } else if (checkIsTelevision(context)) {
                return DeviceType.ATV
            } else if (context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return DeviceType.TABLET
            } else {
                return DeviceType.PHONE
            }
        }

        /**
         * uiMode packs the UI type and night-mode bits together; masking with UI_MODE_TYPE_MASK
         * keeps only the type, so night mode on or off does not change the answer.
         */
        fun checkIsTelevision(context: Context): Boolean {
            return (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
                    Configuration.UI_MODE_TYPE_TELEVISION
        }
    }

    /**
     * The SSPlayerStatusEvent wrapper carries one of these states.
     */
    enum class SSPlayerStatus{
        InitReady,
        MediaMetadataReady,
        AuthZTokenVerified,
        AuthZTokenError
    }

    enum class SSErrorFeature{
        Authentication,
        StreamSentry,
        ContentLoad,
        TVEEntitlement,
        Authorization,
        StreamSentryPlayer
    }

    enum class SSAdObserver{
        SSAdObserverAdBreakDataReceived,
        SSAdObserverAdBreakStarted,
        SSAdObserverAdStarted,
        SSAdObserverAdBreakEnded,
        SSAdObserverAdEnded
    }

    enum class SSErrorContentType{
        Live,
        LongForm,
        ShortForm,
        AdFree,
        Unknown
    }

    /**
     * The error codes carried by SSErrorObserverEvent, whose event field is nullable, so a wrapper
     * may hold none of these values.
     */
    enum class SSErrorObserver{
        StreamSentryErrorAuthentication,
        StreamSentryErrorUserNotAuthenticated,
        StreamSentryErrorIDMEpisodeTrialNotAvailable,
        StreamSentryErrorSSONotAvailable,
        StreamSentryErrorTempPassNotAvailable,
        StreamSentryErrorNoRequestorIdFound,
        StreamSentryErrorAuthRegCode,
        StreamSentryErrorAuthorization,
        StreamSentryErrorContextValidateAuthZ,
        StreamSentryErrorServiceZipNotAvailable,
        StreamSentryErrorTokenRequestFailedParentalRestriction,
        StreamSentryErrorTempPassExpired,
        StreamSentryErrorServiceZipNotRecognized,
        StreamSentryErrorGeoZipNotRecognized,
        StreamSentryErrorRetransStationRights,
        StreamSentryErrorRetransMVPDNotAvailableBlacklist,
        StreamSentryErrorRetransUserMVPDBlacklisted,
        StreamSentryErrorRetransMVPDNotAvailableWhitelist,
        StreamSentryErrorRetransChannelRights,
        StreamSentryErrorServiceZipBlank,
        StreamSentryErrorDeviceNotAllowed,
        StreamSentryErrorStreamingUserMVPDBlacklisted,
        StreamSentryErrorContextRatingsImageDownload,
        StreamSentryErrorDPIMMvpdList,
        StreamSentryErrorVideoLoadFailure,
        StreamSentryErrorVideoPlayback,
        StreamSentryErrorPlaybackDRM,
        StreamSentryErrorPlaybackHTTP,
        StreamSentryErrorDRMInit,
        StreamSentryErrorAdPlayback,
        StreamSentryErrorMediaTokenValidation,
        StreamSentryErrorPlayerNotCreated,
        StreamSentryErrorAuthInitializationError,
        StreamSentryErrorModuleNotAvailable,
        StreamSentryErrorGeneric
    }

    enum class SSErrorSource{
        Adobe,
        StreamSentryPlayer,
        Access,
        StreamSentry,
        DPIM
    }

    enum class SSErrorSeverity{
        Fatal,
        NonFatal
    }

    enum class SSPlaybackStatus{
        SSPlaybackStatusPlaying,
        SSPlaybackStatusPaused,
        SSPlaybackStatusStopped,
        SSPlaybackStatusSeeking,
        SSPlaybackStatusLoading,
        SSPlaybackStatusReady,
        SSPlaybackStatusTracksChanged
    }

    enum class SSContentLoadStatus{
        Ready,
        Cancelled
    }

    enum class SSPlaybackProgressObserver{
        SSPlaybackProgressObserverStarted,
        SSPlaybackProgressObserverReachedTheEnd,
        SSPlaybackProgressObserverBuffering,
        SSPlaybackProgressObserverBitrateChanged,
        SSPlaybackProgressObserverNewProgram
    }

    enum class SSAuthObserver{
        SSAuthenticationRequested,
        SSAuthenticated,
        SSAuthenticationObserverPreFlight,
        SSAuthenticationComplete
    }

    /**
     * Twelve constants, with NA first and F1 through F11 after it in that order.
     */
    enum class SSErrorOmnitureCode {
        NA,
        OMNITURE_CODE_F1,
        OMNITURE_CODE_F2,
        OMNITURE_CODE_F3,
        OMNITURE_CODE_F4,
        OMNITURE_CODE_F5,
        OMNITURE_CODE_F6,
        OMNITURE_CODE_F7,
        OMNITURE_CODE_F8,
        OMNITURE_CODE_F9,
        OMNITURE_CODE_F10,
        OMNITURE_CODE_F11
    }

    /**
     * SSEvent has no members, so it only marks types that sendEvent will accept; any class can
     * implement it.
     */
    interface SSEvent

    /**
     * equals first tests identity, then type, then event and data; these classes are final, so
     * only another SSErrorObserverEvent can be equal.
     */
    class SSErrorObserverEvent(val event: SSErrorObserver?,val data: Any) : SSEvent{
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSErrorObserverEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            // A null event contributes 0 instead of throwing; for example, a null event with data
            // hashing to 7 gives 31 * 0 + 7 = 7.
            var result = event?.hashCode() ?: 0
            // Hashing uses the same two fields that equals compares, so wrappers that are equal
            // always produce the same hash code.
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSErrorObserverEvent(event=$event, data=$data)"
        }
    }

    /**
     * Both fields are private, so outside code can observe the status and its data only through
     * toString or by comparing with another wrapper.
     */
    class SSPlayerStatusEvent(private val event: SSPlayerStatus,private val data: Any) : SSEvent{
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSPlayerStatusEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSPlayerStatusEvent(event=$event, data=$data)"
        }
    }

    class SSAdObserverEvent(val event: SSAdObserver,val data: Any) : SSEvent{
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSAdObserverEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSAdObserverEvent(event=$event, data=$data)"
        }
    }

    /**
     * The playback status is public while its data stays private, so callers can branch on the
     * status but cannot read the payload.
     */
    class SSPlaybackStatusEvent(val event: SSPlaybackStatus,private val data: Any) : SSEvent{
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSPlaybackStatusEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSPlaybackStatusEvent(event=$event, data=$data)"
        }
    }

    /**
     * Follows the same pattern as the playback-status wrapper: the progress kind is public and the
     * data is private.
     */
    class SSPlaybackProgressObserverEvent(val event: SSPlaybackProgressObserver,private val data: Any) : SSEvent{
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSPlaybackProgressObserverEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSPlaybackProgressObserverEvent(event=$event, data=$data)"
        }
    }

    /**
     * There are no constructor parameters. equals, hashCode and toString all read the event and
     * data fields, which start as null.
     */
    class SSContentLoadStatusEvent() : SSEvent{
        private var event : SSContentLoadStatus? = null
        private var data : Any? = null
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSContentLoadStatusEvent) return false

            // Two instances whose fields are both still null pass both checks and compare equal.
            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            // Kotlin's hashCode on a nullable value returns 0 for null, so a new instance hashes
            // to 31 * 0 + 0 = 0 without throwing.
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSContentLoadStatusEvent(event=$event, data=$data)"
        }
    }

    /**
     * Built the same way as the content-load event. Its equals, hashCode and toString also read
     * the nullable event and data fields.
     */
    class SSAuthObserverEvent() : SSEvent{
        private var event : SSAuthObserver? = null
        private var data : Any? = null
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is SSAuthObserverEvent) return false

            if (event != other.event) return false
            if (data != other.data) return false

            return true
        }

        override fun hashCode(): Int {
            // As with the content-load wrapper, a null event and null data give a hash of 0, and
            // two instances with both fields null compare equal.
            var result = event.hashCode()
            result = 31 * result + data.hashCode()
            return result
        }

        override fun toString(): String {
            return "SSAuthObserverEvent(event=$event, data=$data)"
        }
    }

}
