/*
 * Turns player, authentication, DRM and content failures into StreamSentryError objects and
 * publishes each one as an SSErrorObserverEvent through StreamSentryShared.sendEvent. Every public
 * send method picks its SSErrorObserver type and forwards to the private sendErrorBase, which
 * fills any field the caller left out from its own defaults. Nullable descriptions and source
 * codes become empty strings before they are forwarded. The object keeps no state. getContentType
 * maps a video type, or else stream metadata, to the SSErrorContentType that the DPIM, player-init
 * and module send methods accept.
 */
package com.calrara.streamsentrycore.error

import com.calrara.streamsentrycore.model.ExternalMetadataObject
import com.calrara.streamsentrycore.shared.StreamSentryError
import com.calrara.streamsentrycore.shared.StreamSentryShared

object SSErrorManager {

    /**
     * Passes only the code and type, so description and source code stay empty and the content
     * type stays Unknown.
     */
    fun sendErrorRequestorId(code:String){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorNoRequestorIdFound)
    }

    fun sendErrorAuthInit(code:String,sourceCode:String,description:String){
        sendErrorBase(code,
                StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthInitializationError,
                errorDescription = description,errorSourceCode = sourceCode)
    }

    fun sendErrorAuthRegCode(code:String,description:String){
        sendErrorBase(code, StreamSentryShared.SSErrorObserver.StreamSentryErrorAuthRegCode,
                errorDescription = description)
    }

    fun sendErrorDPIMMvpdList(code:String, sourceCode: String,
                              description: String, contentType: StreamSentryShared.SSErrorContentType){
        sendErrorBase(code,
                StreamSentryShared.SSErrorObserver.StreamSentryErrorDPIMMvpdList,
                errorDescription = description, errorSourceCode = sourceCode,contentType = contentType)
    }

    /**
     * guid is forwarded as given, so unlike the descriptions it can stay null in the error.
     */
    fun sendErrorPlayerInitFailure(code:String, guid:String?, contentType: StreamSentryShared.SSErrorContentType){
        sendErrorBase(code,
                StreamSentryShared.SSErrorObserver.StreamSentryErrorPlayerNotCreated,guid = guid,
                contentType = contentType)
    }

    fun sendErrorModuleNotAvailable(code:String, guid:String?, contentType: StreamSentryShared.SSErrorContentType){
        sendErrorBase(code,
                StreamSentryShared.SSErrorObserver.StreamSentryErrorModuleNotAvailable, guid = guid,
                contentType = contentType)
    }

    fun sendErrorVideoLoad(code:String,description: String?,errorCode:String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoLoadFailure,
                errorDescription =  description ?: "", errorSourceCode = errorCode ?: "")
    }
    fun sendErrorPlayback(code: String,description: String?,errorCode: String?,isFatal:Boolean){
        // This is the only sender that sets a severity. Every other sender leaves it null.
        val severity = if (isFatal) StreamSentryShared.SSErrorSeverity.Fatal else StreamSentryShared.SSErrorSeverity.NonFatal
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorVideoPlayback,
                errorDescription = description ?: "",errorSourceCode = errorCode ?: "",
                errorSeverity = severity)
    }
    /**
     * There is no description parameter, so the error's description keeps the empty default.
     */
    fun sendErrorPlaybackDRM(code:String,errorCode:String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorPlaybackDRM,
                errorSourceCode = errorCode ?: "")
    }

    fun sendErrorDRMInit(code: String, description: String?,errorCode: String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorDRMInit,
                errorDescription = description ?: "", errorSourceCode = errorCode ?: "")
    }

    /**
     * As with the DRM sender, only the source code is filled in and the description stays empty.
     */
    fun sendErrorPlaybackHttp(code: String,errorCode: String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorPlaybackHTTP,
                errorSourceCode = errorCode ?: "")
    }

    fun sendErrorAdPlayback(code: String,description: String?,errorCode: String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorAdPlayback,
                errorDescription =  description ?: "",errorSourceCode = errorCode ?: "")
    }

    fun sendErrorMediaTokenValidation(code: String, description: String?){
        sendErrorBase(code,StreamSentryShared.SSErrorObserver.StreamSentryErrorMediaTokenValidation,
                errorDescription = description ?: "")
    }

    /**
     * The description is the same fixed text for every call; only the source code varies.
     */
    fun sendErrorRatingsImageDownload(code:String,errorCode: String?){
        sendErrorBase(code,
                StreamSentryShared.SSErrorObserver.StreamSentryErrorContextRatingsImageDownload,
                errorDescription =  "No Rating Image Found",errorSourceCode = errorCode ?: "")
    }

    /**
     * errorType, guid and severity default to null and contentType to Unknown. For example,
     * sendErrorRequestorId("x") yields an error with code "x", an empty description and source
     * code, a null guid and a null severity.
     */
    private fun sendErrorBase(code:String,errorType: StreamSentryShared.SSErrorObserver? = null,
                       errorDescription:String? = "",errorSourceCode:String? = "",
                       guid:String? = null,contentType: StreamSentryShared.SSErrorContentType? =StreamSentryShared.SSErrorContentType.Unknown,
                       errorSeverity: StreamSentryShared.SSErrorSeverity? = null){
        // The arguments are positional, so they bind in this order to the constructor's
        // parameters.
        val e = StreamSentryError(errorType,errorDescription, code, errorSourceCode, guid,
                contentType, errorSeverity)
        // The event key and the error's own type are always the same value, and the full error
        // travels as data.
        StreamSentryShared.sendEvent(StreamSentryShared.SSErrorObserverEvent(event = e.errorType,
                data = e))
    }

    fun getContentType(eventID: StreamSentryShared.videoType?, streamMetadata: ExternalMetadataObject?
    ) : StreamSentryShared.SSErrorContentType {
        // Example: LINEAR gives Live and ADFREE gives AdFree. A null eventID with metadata defers
        // to contentDefault, and a null eventID without metadata gives Unknown.
        return when (eventID) {
            StreamSentryShared.videoType.LINEAR -> { StreamSentryShared.SSErrorContentType.Live }
            StreamSentryShared.videoType.LONGFORM -> { StreamSentryShared.SSErrorContentType.LongForm }
            StreamSentryShared.videoType.SHORTFORM -> { StreamSentryShared.SSErrorContentType.ShortForm }
            StreamSentryShared.videoType.ADFREE -> { StreamSentryShared.SSErrorContentType.AdFree }
            else -> { if (streamMetadata != null) {
                StreamSentryShared.contentDefault(streamMetadata)
            } else {
                StreamSentryShared.SSErrorContentType.Unknown }
            }
        }
    }
}
