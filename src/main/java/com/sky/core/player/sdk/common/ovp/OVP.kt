/*
 * Models the playback data an online video platform hands to the player as types nested in OVP:
 * stream endpoints, formats, DRM protection, session URLs and third-party tracking identifiers.
 * Most types only hold data. The only logic builds a Capabilities from a manifest URL:
 * Transport.fromManifestUrl picks the transport from the file extension, and the DrmType supplies
 * the protection name. A malformed or unrecognised URL raises IllegalArgumentException, which
 * passes straight out of Capabilities.fromManifestUrl.
 */
package com.sky.core.player.sdk.common.ovp

import com.sky.core.player.sdk.data.DrmType
import java.net.MalformedURLException
import java.net.URL

class OVP {

    enum class NielsenTrackingType {
        DTVR,
        DCR,
        None,
    }

    data class FreewheelData(
        val userId: String?,
        val contentId: String?,
        val adCompatibilityEncodingProfile: String?,
        val adCompatibilityLegacyVodSupport: Boolean?,
    )

    data class ComscoreData(
        val userId: String,
        val contentId: String,
    )

    data class ConvivaData(
        val userId: String,
    )

    data class ThirdParty(
        val comscore: ComscoreData?,
        val conviva: ConvivaData?,
        val freewheel: FreewheelData?,
    )

    data class Bookmark(
        val positionMS: Long,
    )

    data class Heartbeat(
        val url: String,
        val frequency: Int,
        val allowedMissed: Int,
    )

    data class Capabilities(
        val transport: String,
        val protection: String = "",
        val vCodec: VideoCodec = VideoCodec.Unknown,
        val aCodec: AudioCodec = AudioCodec.Unknown,
        val container: String = "",
        val colorSpace: ColorSpace = ColorSpace.Unknown,
    ) {
        companion object {
            /**
             * Only transport and protection are filled in, each from an enum's name; codecs and
             * colour space stay Unknown and container stays empty. A URL that Transport cannot
             * resolve makes this throw.
             */
            fun fromManifestUrl(manifestUrl: String, drmType: DrmType) =
                Capabilities(
                    transport = Transport.fromManifestUrl(manifestUrl).name,
                    protection = drmType.name,
                )
        }
    }

    data class Cdn(
        val url: String,
        val adsUrl: String? = null,
        val name: String,
        val priority: Int? = null,
        val original: Boolean = true,
    )

    data class AdInstructions(
        val daiPreRollEnabled: Boolean? = null,
        val daiMidRollEnabled: Boolean? = null,
    )

    data class Asset(
        var endpoints: List<Cdn>,
        val format: Capabilities,
    )

    data class Protection(
        val type: DrmType,
        val assetId: String? = null,
        val licenceToken: String?,
        val userId: String?,
        val licenceAcquisitionUrl: String? = null,
        val contentReference: String? = null,
        val deviceId: String? = null,
    )

    /**
     * Both subclasses take a non-null streamUrl, so a null is possible only through the abstract
     * type. An SSAIModified session keeps the Original it was derived from, along with a mutable
     * resultCode.
     */
    sealed class Session {
        abstract val streamUrl: String?
        abstract val adsUrl: String?

        data class Original(
            override val streamUrl: String,
            override val adsUrl: String? = null
        ): Session()

        data class SSAIModified(
            override val streamUrl: String,
            override val adsUrl: String?,
            val originalSession: Original,
            var resultCode: Int,
        ): Session()
    }

    enum class VideoCodec {
        AVCI,
        DVCPRO100,
        IMX50,
        H264,
        H265,
        WMV,
        Unknown
    }

    enum class AudioCodec {
        PCM,
        DolbyE,
        WMA9,
        AAC,
        Atmos,
        AC3,
        EAC3,
        Unknown
    }

    enum class ColorSpace {
        PQ,
        DisplayHDR,
        HDR10,
        HDR10Plus,
        DolbyVision,
        HLG,
        SLHDR1,
        SDR,
        Unknown
    }

    /**
     * PDL has the same extension as MP4, and MP4 is tested first below, so a ".mp4" manifest
     * always resolves to MP4.
     */
    enum class Transport(internal val extension: String) {
        HLS("m3u8"),
        DASH("mpd"),
        MP4("mp4"),
        HSS("manifest"),
        PDL("mp4");

        companion object {
            // Picks the transport from the extension of the last path segment of the manifest URL.
            fun fromManifestUrl(manifestUrl: String): Transport {
                val url = try {
                    URL(manifestUrl)
                } catch (e: MalformedURLException) {
                    // Rewrapping means callers only need to handle IllegalArgumentException for
                    // both a bad URL and an unknown type.
                    throw IllegalArgumentException("Manifest URL is malformed: $manifestUrl", e)
                }

                val fileName = url.path.split("/").last()

                // The suffix test ignores case, so "Index.MPD" resolves to DASH. Only the end of
                // the name is checked, so "xmanifest" also resolves to HSS.
                return when {
                    fileName.endsWith(HLS.extension, true) -> HLS
                    fileName.endsWith(DASH.extension, true) -> DASH
                    fileName.endsWith(MP4.extension, true) -> MP4
                    fileName.endsWith(HSS.extension, true) -> HSS
                    else -> throw IllegalArgumentException(
                        "Attempted playback of unknown type: $fileName"
                    )
                }
            }
        }
    }
}
