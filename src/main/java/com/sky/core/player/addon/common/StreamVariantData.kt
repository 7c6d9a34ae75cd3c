/*
 * Models a stream URL as a variant whose type comes from the playback type and from markers in the
 * URL path, so that the URL can be rewritten to another DVR window length and shown as a short
 * label. fromURL is the entry point: VOD-like playback types always become EncodingCom, while live
 * types are matched on path markers and become IStreamPlanet, Harmonic or Unknown. Each variant
 * keeps its original url and window duration and does not change them. convertTo returns a new
 * string built by text replacement on that url. toString builds a label from the variant name and
 * the duration or infinite-DVR suffix, then appends the codec and colour-space tag.
 */
package com.sky.core.player.addon.common

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import io.ktor.http.Url

sealed class StreamVariantData {
    abstract val vcodec: CommonPlayoutResponseData.VideoCodec
    abstract val colorSpace: CommonPlayoutResponseData.ColorSpace
    abstract val isInfiniteDvrWindow: Boolean
    abstract val isModified: Boolean // true for variants whose url can be converted between window durations
    /**
     * Returns the url rewritten for the requested window; variants or durations with no rule
     * return the url unchanged, so callers always get a usable string.
     */
    abstract fun convertTo(convertToDuration: WindowDuration): String

    /**
     * Each variant marks these durations in its own way: IStreamPlanet uses the path segments
     * "/2m/", "/2h/" and "/event/", while Harmonic uses the file names "master_2min.",
     * "master_2hr.", "master_4hr." and plain "master.".
     */
    enum class WindowDuration(){
        TwoMinutes,
        TwoHours,
        FourHours,
        FullEvent,
        Unknown
    }

    /**
     * Only H265 gets a tag, so every other codec yields null whatever the colour space; for
     * example H265 with HDR10Plus gives "HEVC_HDR10+", and H265 with an unlisted colour space
     * gives "HEVC_UNKNOWN".
     */
    private fun codecAndColorSpaceToString(): String? {
        val cS = when (colorSpace) {
            CommonPlayoutResponseData.ColorSpace.HDR10 -> "HDR10"
            CommonPlayoutResponseData.ColorSpace.HDR10Plus -> "HDR10+"
            CommonPlayoutResponseData.ColorSpace.DolbyVision -> "DOLBYVISION"
            CommonPlayoutResponseData.ColorSpace.SDR -> "SDR"
            else -> "UNKNOWN"
        }
        return when (vcodec) {
            CommonPlayoutResponseData.VideoCodec.H265 -> "HEVC_$cS"
            else -> null
        }
    }

    /**
     * When the codec has no tag the text comes back unchanged, so a label such as "ENCODING.COM"
     * stays bare for non-H265 streams.
     */
    protected fun appendColorSpace(text: String): String {
        val colorSpace = codecAndColorSpaceToString()
        return if (colorSpace != null) "$text $colorSpace" else text
    }

    /**
     * The toString methods use this in place of the duration label, so an infinite DVR window
     * hides which window the url actually has.
     */
    protected fun infiniteDvrSuffix(): String? {
        return if(isInfiniteDvrWindow) "EVENT_CLIENT_DIFF" else null
    }

    data class IStreamPlanet(
        val url: String,
        val windowDuration: WindowDuration,
        override val vcodec: CommonPlayoutResponseData.VideoCodec,
        override val colorSpace: CommonPlayoutResponseData.ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) :
        StreamVariantData() {
        override val isModified: Boolean = true
        override fun convertTo(convertToDuration: WindowDuration): String {
            // The source duration picks the replacement marker, because replace only works if the
            // url still holds its own marker; a source of Unknown or FourHours returns the url
            // unchanged whatever the target. Example: ".../2m/index.m3u8" converted to FullEvent
            // becomes ".../event/index.m3u8".
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> {
                    when (convertToDuration) {
                        WindowDuration.TwoHours -> url.replace("/2m/", "/2h/")
                        WindowDuration.FullEvent -> url.replace("/2m/", "/event/")
                        WindowDuration.Unknown -> url
                        WindowDuration.TwoMinutes -> url // already absorbed
                        WindowDuration.FourHours -> url.replace("/2m/", "/2h/")
                    }
                }

                WindowDuration.Unknown -> url
                WindowDuration.TwoHours -> {
                    when (convertToDuration) {
                        WindowDuration.TwoMinutes -> url.replace("/2h/", "/2m/")
                        WindowDuration.TwoHours -> url
                        WindowDuration.FullEvent -> url.replace("/2h/", "/event/")
                        WindowDuration.Unknown -> url
                        WindowDuration.FourHours -> url
                    }
                }

                WindowDuration.FourHours -> url
                WindowDuration.FullEvent -> {
                    when (convertToDuration) {
                        WindowDuration.TwoHours -> url.replace("/event/", "/2h/")
                        WindowDuration.FullEvent -> url
                        WindowDuration.Unknown -> url
                        WindowDuration.TwoMinutes -> url.replace("/event/", "/2m/")
                        WindowDuration.FourHours -> url
                    }
                }
            }
        }

        /**
         * Replaces the data-class toString; for example TwoHours with an infinite window, H265 and
         * SDR gives "ISTREAMPLANET EVENT_CLIENT_DIFF HEVC_SDR", and TwoHours without it gives
         * "ISTREAMPLANET 2H HEVC_SDR".
         */
        override fun toString(): String {
            var result = when (windowDuration) {
                WindowDuration.TwoMinutes -> "ISTREAMPLANET " + (infiniteDvrSuffix() ?: "2M")
                WindowDuration.TwoHours -> "ISTREAMPLANET " + (infiniteDvrSuffix() ?: "2H")
                WindowDuration.FullEvent -> "ISTREAMPLANET " + (infiniteDvrSuffix() ?: "EVENT")
                // Unknown duration drops the variant name and never shows the infinite-DVR suffix,
                // though appendColorSpace still adds the codec tag.
                WindowDuration.Unknown -> "UNKNOWN"
                WindowDuration.FourHours -> "ISTREAMPLANET " + (infiniteDvrSuffix() ?: "4H")
            }
            result = appendColorSpace(result)
            return result
        }

        companion object { }
    }

    data class Harmonic(
        val url: String,
        val windowDuration: WindowDuration,
        override val vcodec: CommonPlayoutResponseData.VideoCodec,
        override val colorSpace: CommonPlayoutResponseData.ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamVariantData() {
        override val isModified: Boolean = true
        /**
         * Every pair of the four known durations has its own file-name swap, and an Unknown source
         * or target returns the url unchanged. Example: ".../master_2hr.m3u8" converted to
         * FourHours becomes ".../master_4hr.m3u8", and converted to FullEvent it becomes
         * ".../master.m3u8".
         */
        override fun convertTo(convertToDuration: WindowDuration): String {
            return when (windowDuration) {
                WindowDuration.TwoMinutes -> when (convertToDuration) {
                    WindowDuration.TwoHours -> url.replace("master_2min.", "master_2hr.")
                    WindowDuration.FullEvent -> url.replace("master_2min.", "master.")
                    WindowDuration.Unknown -> url
                    WindowDuration.TwoMinutes -> url // already absorbed
                    WindowDuration.FourHours -> url.replace("master_2min.", "master_4hr.")
                }

                WindowDuration.Unknown -> url
                WindowDuration.TwoHours -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace("master_2hr.", "master_2min.")
                    WindowDuration.TwoHours -> url
                    WindowDuration.FullEvent -> url.replace("master_2hr.", "master.")
                    WindowDuration.Unknown -> url
                    WindowDuration.FourHours -> url.replace("master_2hr.", "master_4hr.")
                }

                WindowDuration.FourHours -> when (convertToDuration) {
                    WindowDuration.TwoMinutes -> url.replace("master_4hr.", "master_2min.")
                    WindowDuration.TwoHours -> url.replace("master_4hr.", "master_2hr.")
                    WindowDuration.FullEvent -> url.replace("master_4hr.", "master.")
                    WindowDuration.Unknown -> url
                    WindowDuration.FourHours -> url // already absorbed
                }

                WindowDuration.FullEvent -> when (convertToDuration) {
                    // The "master." pattern does not occur inside "master_2min." and the other
                    // suffixed names, so a full-event url is only matched on its plain file name.
                    WindowDuration.TwoMinutes -> url.replace("master.", "master_2min.")
                    WindowDuration.TwoHours -> url.replace("master.", "master_2hr.")
                    WindowDuration.Unknown -> url
                    WindowDuration.FullEvent -> url // already absorbed
                    WindowDuration.FourHours -> url.replace("master.", "master_4hr.")
                }
            }
        }

        override fun toString(): String {
            var result = when (windowDuration) {
                WindowDuration.TwoMinutes -> "HARMONIC " + (infiniteDvrSuffix() ?: "2M")
                WindowDuration.TwoHours -> "HARMONIC " + (infiniteDvrSuffix() ?: "2H")
                // The full-event label here is "ENCODER START", while IStreamPlanet uses "EVENT"
                // for the same duration.
                WindowDuration.FullEvent -> "HARMONIC " + (infiniteDvrSuffix() ?: "ENCODER START")
                WindowDuration.Unknown -> "UNKNOWN"
                WindowDuration.FourHours -> "HARMONIC " + (infiniteDvrSuffix() ?: "4H")
            }
            result = appendColorSpace(result)
            return result
        }

        companion object { }
    }

    /**
     * The window duration is fixed and conversion is a no-op, so this variant only carries the url
     * and its codec data for labelling.
     */
    data class EncodingCom(
        val url: String,
        override val vcodec: CommonPlayoutResponseData.VideoCodec,
        override val colorSpace: CommonPlayoutResponseData.ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamVariantData() {
        private val windowDuration = WindowDuration.FullEvent
        override val isModified: Boolean = false
        override fun convertTo(convertToDuration: WindowDuration): String {
            return url // not handling this case for now
        }

        /**
         * isInfiniteDvrWindow is not used in this label, so only the codec tag can follow
         * "ENCODING.COM".
         */
        override fun toString(): String {
            var result = "ENCODING.COM"
            result = appendColorSpace(result)
            return result
        }

        companion object { }
    }

    data class Unknown(
        val url: String,
        override val vcodec: CommonPlayoutResponseData.VideoCodec,
        override val colorSpace: CommonPlayoutResponseData.ColorSpace,
        override val isInfiniteDvrWindow: Boolean
    ) : StreamVariantData() {
        private val windowDuration = WindowDuration.Unknown
        override val isModified: Boolean = false
        override fun convertTo(convertToDuration: WindowDuration): String {
            return url // not handling this case for now
        }

        /**
         * Gives the same "UNKNOWN" text that IStreamPlanet and Harmonic show for an unknown
         * duration, with the codec tag appended when there is one.
         */
        override fun toString(): String {
            var result = "UNKNOWN"
            result = appendColorSpace(result)
            return result
        }
    }

    companion object {
        /**
         * vcodec and colorSpace default to Unknown, which gives no codec tag in any label, and
         * isInfiniteDvrWindow defaults to false, which keeps the duration labels.
         */
        fun fromURL(
            url: String,
            playbackType: CommonPlaybackType,
            vcodec: CommonPlayoutResponseData.VideoCodec = CommonPlayoutResponseData.VideoCodec.Unknown,
            colorSpace: CommonPlayoutResponseData.ColorSpace = CommonPlayoutResponseData.ColorSpace.Unknown,
            isInfiniteDvrWindow: Boolean = false
        ): StreamVariantData {

            // The when covers the playback types by name, so adding a new CommonPlaybackType value
            // makes this fail to compile until it is given a branch.
            return when (playbackType) {
                // These types never look at the url, so any url, even one with live markers,
                // becomes EncodingCom.
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb,
                CommonPlaybackType.Preview,
                CommonPlaybackType.Download,
                CommonPlaybackType.Clip ->
                    EncodingCom(url, vcodec, colorSpace, isInfiniteDvrWindow)
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb,
                CommonPlaybackType.SingleLiveEvent,
                CommonPlaybackType.FullEventReplay-> {
                    // the window duration is derived from markers in the url path
                    val urlPath = Url(url).encodedPath
                    // Only the encoded path is searched, so markers in the host or query string do
                    // not count, and the first matching branch wins. "-4s-v2" must be tested
                    // before "-4s", because every v2 path also contains "-4s" and would otherwise
                    // be rewritten again to "-4s-v2-v2".
                    when {
                        urlPath.contains("/2m/") -> IStreamPlanet(url, WindowDuration.TwoMinutes, vcodec, colorSpace, isInfiniteDvrWindow)
                        urlPath.contains("/2h/") -> IStreamPlanet(url, WindowDuration.TwoHours, vcodec, colorSpace, isInfiniteDvrWindow)
                        urlPath.contains("/event/") -> IStreamPlanet(url, WindowDuration.FullEvent, vcodec, colorSpace, isInfiniteDvrWindow)
                        urlPath.contains("-4s-v2") -> harmonicv2FromUrl(urlPath, url, vcodec, colorSpace, isInfiniteDvrWindow)
                        // A bare "-4s" url is upgraded before it is stored:
                        // ".../abc-4s/master.m3u8" becomes ".../abc-4s-v2/master_2min.m3u8" and is
                        // typed TwoMinutes, so later conversions find the v2 file names they
                        // expect.
                        urlPath.contains("-4s") -> Harmonic(url.replace("-4s", "-4s-v2").replace("master.", "master_2min."), WindowDuration.TwoMinutes, vcodec, colorSpace, isInfiniteDvrWindow)
                        else -> Unknown(url, vcodec, colorSpace, isInfiniteDvrWindow)
                    }
                }
            }
        }

        /**
         * Reads the duration from the Harmonic file name in the path, but builds the variant from
         * the full url so that its host and query are kept.
         */
        private fun harmonicv2FromUrl(
            urlPath: String,
            url: String,
            vcodec: CommonPlayoutResponseData.VideoCodec,
            colorSpace: CommonPlayoutResponseData.ColorSpace,
            isInfiniteDvrWindow: Boolean
        ) =
            when {
                urlPath.contains("master_2min.") -> Harmonic(url, WindowDuration.TwoMinutes, vcodec, colorSpace, isInfiniteDvrWindow)
                urlPath.contains("master_2hr.") -> Harmonic(url, WindowDuration.TwoHours, vcodec, colorSpace, isInfiniteDvrWindow)
                urlPath.contains("master_4hr.") -> Harmonic(url, WindowDuration.FourHours, vcodec, colorSpace, isInfiniteDvrWindow)
                // Plain "master." is tested last and means the full event; a v2 path with none of
                // these file names falls back to Unknown, whose convertTo returns the url
                // unchanged.
                urlPath.contains("master.") -> Harmonic(url, WindowDuration.FullEvent, vcodec, colorSpace, isInfiniteDvrWindow)
                else -> Unknown(url, vcodec, colorSpace, isInfiniteDvrWindow)
            }
    }
}
