/*
 * Converts the shared playout response model (CommonPlayoutResponseData) into this SDK's OVP types
 * and per-playback-type response classes. Callers enter through
 * CommonPlayoutResponseData.toBase(sessionItem), which picks a private mapper by the session
 * item's asset type. Each mapper builds its response by calling the nested-type toBase extensions
 * for session, protection, asset, heartbeat, third-party data and enums. The mappers are stateless
 * and share nothing, so they can be called in any order. Nullable nested parts stay null, except
 * protection, which every mapper but the preview one requires.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.addon.common.playout.CommonDrmType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionItem

/**
 * The response shape comes from sessionItem.assetType, not from anything inside the response
 * itself. The when has no else branch, so it must list every PlaybackType; adding a new type fails
 * to compile until a mapper is chosen here.
 */
fun CommonPlayoutResponseData.toBase(
    sessionItem: SessionItem
): PlayoutResponse =
    when (sessionItem.assetType) {
        PlaybackType.Linear -> mapLivePlayoutResponse(this)
        // VOD and Clip share one mapper, so both produce a VodPlayoutResponse.
        PlaybackType.VOD, PlaybackType.Clip -> mapVodPlayoutResponse(this)
        PlaybackType.FullEventReplay -> mapFerPlayoutResponse(this)
        // Only the download branch passes the session item on, because the download mapper reads
        // the record id and offline metadata from it.
        PlaybackType.Download -> mapDownloadResponse(this, sessionItem)
        PlaybackType.SingleLiveEvent -> mapSlePlayoutResponse(this)
        PlaybackType.Preview -> mapPreviewPlayoutResponse(this)
    }

/**
 * Endpoints are mapped one by one, so the list keeps its length and order; an empty endpoint list
 * gives an empty list. The source field format becomes capabilities.
 */
fun CommonPlayoutResponseData.Asset.toBase(): OVP.Asset =
    OVP.Asset(
        endpoints = endpoints.map { cdn -> cdn.toBase() },
        capabilities = format.toBase()
    )

/**
 * Transport, protection and container pass through unchanged; only the video codec, audio codec
 * and color space enums are converted.
 */
fun CommonPlayoutResponseData.Capabilities.toBase(): OVP.Capabilities =
    OVP.Capabilities(
        transport = transport,
        protection = protection,
        vCodec = vCodec.toBase(),
        aCodec = aCodec.toBase(),
        container = container,
        colorSpace = colorSpace.toBase()
    )

/**
 * The when lists both session subtypes and needs no else, so the original versus SSAI distinction
 * survives into the OVP result.
 */
fun CommonPlayoutResponseData.Session.toBase(): OVP.Session =
    when (this) {
        is CommonPlayoutResponseData.Session.Original -> this.toBase()
        is CommonPlayoutResponseData.Session.SSAIModified -> this.toBase()
    }

fun CommonPlayoutResponseData.Session.Original.toBase(): OVP.Session.Original =
    OVP.Session.Original(
        streamUrl = streamUrl,
        adsUrl = adsUrl
    )

/**
 * The wrapped originalSession is converted through the session mappers too, so the result holds
 * both the ad-modified stream and the session it replaced.
 */
fun CommonPlayoutResponseData.Session.SSAIModified.toBase(): OVP.Session.SSAIModified =
    OVP.Session.SSAIModified(
        streamUrl = streamUrl,
        adsUrl = adsUrl,
        originalSession = originalSession.toBase(),
        resultCode = resultCode
    )

fun CommonPlayoutResponseData.Bookmark.toBase(): OVP.Bookmark =
    OVP.Bookmark(
        positionMS = positionMS
    )

fun CommonPlayoutResponseData.Heartbeat.toBase(): OVP.Heartbeat =
    OVP.Heartbeat(
        url = url,
        frequency = frequency,
        allowedMissed = allowedMissed,
    )

/**
 * Each vendor block is optional; a missing block stays null rather than becoming an empty object.
 */
fun CommonPlayoutResponseData.ThirdParty.toBase(): OVP.ThirdParty =
    OVP.ThirdParty(
        comscore = comscore?.toBase(),
        conviva = conviva?.toBase(),
        freewheel = freewheel?.toBase()
    )

fun CommonPlayoutResponseData.Cdn.toBase(): OVP.Cdn =
    OVP.Cdn(
        url = url,
        adsUrl = adsUrl,
        name = name,
        priority = priority,
        original = original
    )

/**
 * The source field contentReference is stored as contentId, and the DRM type goes through the
 * CommonDrmType mapper below.
 */
fun CommonPlayoutResponseData.Protection.toBase(): OVP.Protection =
    OVP.Protection(
        type = type.toBase(),
        assetId = assetId,
        licenceToken = licenceToken,
        userId = userId,
        licenceAcquisitionUrl = licenceAcquisitionUrl,
        contentId = contentReference,
        deviceId = deviceId
    )

fun CommonPlayoutResponseData.ComscoreData.toBase(): OVP.ComscoreData =
    OVP.ComscoreData(
        userId = userId,
        contentId = contentId
    )

fun CommonPlayoutResponseData.ConvivaData.toBase(): OVP.ConvivaData =
    OVP.ConvivaData(
        userId = userId
    )

fun CommonPlayoutResponseData.FreewheelData.toBase(): OVP.FreewheelData =
    OVP.FreewheelData(
        userId = userId,
        contentId = contentId,
        adCompatibilityEncodingProfile = adCompatibilityEncodingProfile,
        adCompatibilityLegacyVodSupport = adCompatibilityLegacyVodSupport
    )

/**
 * Unlike the other enum mappers, this one has an else branch: any CommonDrmType other than
 * Widevine, PlayReady and VGC yields DrmType.None instead of failing to compile, so new
 * common-side DRM values need a branch here to keep their meaning.
 */
fun CommonDrmType.toBase(): DrmType =
    when (this) {
        CommonDrmType.Widevine -> DrmType.Widevine
        CommonDrmType.PlayReady -> DrmType.PlayReady
        CommonDrmType.VGC -> DrmType.VGC
        else -> DrmType.None
    }

/**
 * Name-for-name mapping with no else branch, as are the audio codec, color space and Nielsen
 * mappers below; a new source value stops compilation until it is mapped.
 */
fun CommonPlayoutResponseData.VideoCodec.toBase(): OVP.VideoCodec =
    when (this) {
        CommonPlayoutResponseData.VideoCodec.AVCI -> OVP.VideoCodec.AVCI
        CommonPlayoutResponseData.VideoCodec.DVCPRO100 -> OVP.VideoCodec.DVCPRO100
        CommonPlayoutResponseData.VideoCodec.IMX50 -> OVP.VideoCodec.IMX50
        CommonPlayoutResponseData.VideoCodec.H265 -> OVP.VideoCodec.H265
        CommonPlayoutResponseData.VideoCodec.H264 -> OVP.VideoCodec.H264
        CommonPlayoutResponseData.VideoCodec.WMV -> OVP.VideoCodec.WMV
        CommonPlayoutResponseData.VideoCodec.Unknown -> OVP.VideoCodec.Unknown
    }

fun CommonPlayoutResponseData.AudioCodec.toBase(): OVP.AudioCodec =
    when (this) {
        CommonPlayoutResponseData.AudioCodec.PCM -> OVP.AudioCodec.PCM
        CommonPlayoutResponseData.AudioCodec.DolbyE -> OVP.AudioCodec.DolbyE
        CommonPlayoutResponseData.AudioCodec.WMA9 -> OVP.AudioCodec.WMA9
        CommonPlayoutResponseData.AudioCodec.AAC -> OVP.AudioCodec.AAC
        CommonPlayoutResponseData.AudioCodec.Atmos -> OVP.AudioCodec.Atmos
        CommonPlayoutResponseData.AudioCodec.AC3 -> OVP.AudioCodec.AC3
        CommonPlayoutResponseData.AudioCodec.EAC3 -> OVP.AudioCodec.EAC3
        CommonPlayoutResponseData.AudioCodec.Unknown -> OVP.AudioCodec.Unknown
    }

fun CommonPlayoutResponseData.ColorSpace.toBase(): OVP.ColorSpace =
    when (this) {
        CommonPlayoutResponseData.ColorSpace.PQ -> OVP.ColorSpace.PQ
        CommonPlayoutResponseData.ColorSpace.DisplayHDR -> OVP.ColorSpace.DisplayHDR
        CommonPlayoutResponseData.ColorSpace.HDR10 -> OVP.ColorSpace.HDR10
        CommonPlayoutResponseData.ColorSpace.HDR10Plus -> OVP.ColorSpace.HDR10Plus
        CommonPlayoutResponseData.ColorSpace.DolbyVision -> OVP.ColorSpace.DolbyVision
        CommonPlayoutResponseData.ColorSpace.HLG -> OVP.ColorSpace.HLG
        CommonPlayoutResponseData.ColorSpace.SLHDR1 -> OVP.ColorSpace.SLHDR1
        CommonPlayoutResponseData.ColorSpace.SDR -> OVP.ColorSpace.SDR
        CommonPlayoutResponseData.ColorSpace.Unknown -> OVP.ColorSpace.Unknown
    }

fun CommonPlayoutResponseData.NielsenTrackingType.toBase(): OVP.NielsenTrackingType =
    when (this) {
        CommonPlayoutResponseData.NielsenTrackingType.DTVR -> OVP.NielsenTrackingType.DTVR
        CommonPlayoutResponseData.NielsenTrackingType.DCR -> OVP.NielsenTrackingType.DCR
        CommonPlayoutResponseData.NielsenTrackingType.None -> OVP.NielsenTrackingType.None
    }

/**
 * The DAI flags are renamed: daiPreRollEnabled becomes preRoll and daiMidRollEnabled becomes
 * midRoll.
 */
fun CommonPlayoutResponseData.AdInstructions.toBase(): OVP.AdInstructions =
    OVP.AdInstructions(
        preRoll = daiPreRollEnabled,
        midRoll = daiMidRollEnabled,
    )

/**
 * run makes the response the receiver, so its fields are read unqualified below. Live responses
 * carry serviceKey, the mandatory pin event flag and DVR window support, but no rating or
 * bookmark.
 */
private fun mapLivePlayoutResponse(response: CommonPlayoutResponseData) = response.run {
    // Protection must be present: protection?.toBase()!! throws NullPointerException when it is
    // null, so a response without protection fails here instead of yielding a live response; the
    // VOD, full event replay, single live event and download mappers apply the same rule.
    LivePlayoutResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        contentId = contentId,
        serviceKey = serviceKey,
        containsMandatoryPinEvents = containsMandatoryPinEvents,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        adInstructions = adInstructions?.toBase(),
        isDvrWindowSupported = isDvrWindowSupported,
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}

/**
 * VOD adds rating and bookmark and drops serviceKey, the pin event flag and the DVR flag.
 */
private fun mapVodPlayoutResponse(response: CommonPlayoutResponseData) = response.run {
    VodPlayoutResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        rating = rating,
        bookmark = bookmark?.toBase(),
        contentId = contentId,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        adInstructions = adInstructions?.toBase(),
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}

/**
 * Full event replay takes exactly the same fields as VOD and differs only in the result class.
 */
private fun mapFerPlayoutResponse(response: CommonPlayoutResponseData) = response.run {
    FullEventReplayPlayoutResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        rating = rating,
        bookmark = bookmark?.toBase(),
        contentId = contentId,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        adInstructions = adInstructions?.toBase(),
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}

/**
 * Single live event combines the live fields (serviceKey, DVR window, pin events) with rating and
 * adds durationMs, making it the widest mapper.
 */
private fun mapSlePlayoutResponse(response: CommonPlayoutResponseData) = response.run {
    SingleLiveEventPlayoutResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        contentId = contentId,
        serviceKey = serviceKey,
        durationMs = durationMs,
        rating = rating,
        containsMandatoryPinEvents = containsMandatoryPinEvents,
        nielsenTrackingType = nielsenTrackingType?.toBase(),
        adInstructions = adInstructions?.toBase(),
        isDvrWindowSupported = isDvrWindowSupported,
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}

/**
 * Preview is the only mapper that reads no protection, heartbeat, third-party data or ad
 * instructions, so a preview response without protection maps without error. It names response
 * explicitly instead of using run.
 */
private fun mapPreviewPlayoutResponse(
    response: CommonPlayoutResponseData
): PreviewPlayoutResponse =
    PreviewPlayoutResponse(
        session = response.session.toBase(),
        asset = response.asset?.toBase(),
        rating = response.rating,
        bookmark = response.bookmark?.toBase(),
        contentId = response.contentId,
        serviceKey = response.serviceKey,
        containsMandatoryPinEvents = response.containsMandatoryPinEvents,
        nielsenTrackingType = response.nielsenTrackingType?.toBase(),
        streamVariables = response.streamVariables,
        variantResolution = response.variantResolution
    )

// Download playouts always come with a DownloadSessionItem carrying the offline record.
private fun mapDownloadResponse(
    response: CommonPlayoutResponseData,
    sessionItem: SessionItem
): DownloadResponse = response.run {
    // The cast throws ClassCastException if a SessionItem of Download type is not a
    // DownloadSessionItem. After the cast, sessionItem is treated as a DownloadSessionItem for the
    // following arguments too, which is how sessionItem.item is read. The bookmark and Nielsen
    // type are read through response, which here is the same object as the run receiver.
    DownloadResponse(
        session = session.toBase(),
        protection = protection?.toBase()!!,
        asset = asset?.toBase(),
        heartbeat = heartbeat?.toBase(),
        thirdPartyData = thirdPartyData?.toBase(),
        contentId = contentId,
        recordId = (sessionItem as DownloadSessionItem).recordId,
        offlineMetadata = sessionItem.item.offlineMetadata(),
        bookmark = response.bookmark?.toBase(),
        nielsenTrackingType = response.nielsenTrackingType?.toBase(),
        streamVariables = streamVariables,
        variantResolution = variantResolution
    )
}
