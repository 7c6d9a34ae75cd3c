/*
 * Shared helper for analytics code: it holds reusable US-locale date formatters keyed by their
 * pattern, remembers the current page name and type, and builds colon-separated page names. It
 * also normalizes section and title strings, maps news item types to page types, and turns
 * MediaPlayer error codes into readable text. The page state is plain get and set, except that
 * setCurrentPageName with a page type stores the result of getPageName.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.media.MediaPlayer
import android.os.Build
import android.text.TextUtils
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappcommon.utils.ApplicationVals
import java.text.SimpleDateFormat
import java.util.Locale

class EventTrackerUtil(private val appVals: ApplicationVals) {
    /**
     * Keyed by the exact pattern string; getDateFormatMap returns this map itself, so callers
     * share the same formatter instances and can change the map.
     */
    private val dateFormatMap: HashMap<String, SimpleDateFormat> = hashMapOf()
    private var currentPageName: String?

    private var currentPageType: PageType? = null

    init {
        // The page name starts empty rather than null, while the page type starts null.
        currentPageName = ""

        dateFormatMap.put("MM-dd-yyyy", SimpleDateFormat("MM-dd-yyyy", Locale.US))
        dateFormatMap.put("MM/dd/yyyy", SimpleDateFormat("MM/dd/yyyy", Locale.US))
        dateFormatMap.put("yyyy-MM-dd", SimpleDateFormat("yyyy-MM-dd", Locale.US))
    }

    fun getDateFormatMap(): HashMap<String, SimpleDateFormat> {
        return dateFormatMap
    }

    fun getCurrentPageName(): String? {
        return currentPageName
    }

    fun setCurrentPageName(currentPageName: String?) {
        this.currentPageName = currentPageName
    }

    fun getCurrentPageType(): PageType? {
        return currentPageType
    }

    fun setCurrentPageType(currentPageType: PageType?) {
        this.currentPageType = currentPageType
    }

    fun setCurrentPageName(pageType: PageType?, vararg params: String) {
        currentPageName = getPageName(pageType, *params)
    }

    fun getPageName(pageType: PageType?, vararg params: String): String {
        // Every name starts with app name and platform; the page type value and each non-empty
        // param follow, each after a colon. For example app "A", platform "p", a type whose value
        // is "t" and params ("x", "", "y") give "A:p:t:x:y".
        val pageNameBuilder = StringBuilder(appVals.analyticsAppName)
        pageNameBuilder.append(':').append(appVals.analyticsPagePlatform)

        if (pageType != null) {
            pageNameBuilder.append(':').append(pageType.value)
        }

        for (param in params) {
            if (!TextUtils.isEmpty(param)) {
                pageNameBuilder.append(':').append(param)
            }
        }

        return pageNameBuilder.toString()
    }

    fun normalizeSectionString(input: String?): String {
        // Removes every space and lowercases, e.g. "Top Stories" becomes "topstories"; null gives
        // an empty string.
        return input?.replace(" ".toRegex(), "")?.lowercase(Locale.US) ?: ""
    }

    fun normalizeTitleString(input: String?): String {
        if (input != null) {
            // Trims, drops everything but ASCII letters, digits and spaces, turns each run of
            // spaces into one underscore and lowercases: " Hello, World  2! " becomes
            // "hello_world_2".
            val normalizedTitle = input.trim { it <= ' ' }.replace("[^A-Za-z0-9 ]".toRegex(), "").replace(" +".toRegex(), "_").lowercase(Locale.US)
            return normalizedTitle
        }
        return ""
    }

    fun getContentTypeFromNewsItemType(inType: NewsItem.Type?): PageType {
        when (inType) {
            NewsItem.Type.Entry -> return PageType.ARTICLE
            NewsItem.Type.Video -> return PageType.VIDEO
            NewsItem.Type.Slideshow -> return PageType.SLIDESHOW
            else -> {}
        }
        // Null and any type other than Entry, Video and Slideshow map to UNKNOWN.
        return PageType.UNKNOWN
    }

    fun getVideoViewErrorMessage(errorType: Int, extra: Int): String {
        // what starts as the decimal code, so unlisted codes, and the four API-gated ones on
        // devices below JELLY_BEAN_MR1, are reported as the number.
        var what = errorType.toString()
        var extraString = ""

        when (errorType) {
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> what = "Unknown media player error"
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> what = "Media server died"

            MediaPlayer.MEDIA_ERROR_IO -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) what = "File or network related operation errors"

            MediaPlayer.MEDIA_ERROR_MALFORMED -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) what = "Bitstream is not conforming to the related coding standard or file spec."

            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> what = "The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file."

            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) what = "Some operation took too long to complete (more than 3-5 seconds.)"

            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) what = "Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature."
        }

        // Native status codes counted up from Int.MIN_VALUE
        when (extra) {
            Int.MIN_VALUE -> extraString = "UNKNOWN_ERROR"
            Int.MIN_VALUE + 1 -> extraString = "BAD_TYPE"
            Int.MIN_VALUE + 2 -> extraString = "FAILED_TRANSACTION"
            Int.MIN_VALUE + 3 -> extraString = "NOT_ENOUGH_DATA"
            Int.MIN_VALUE + 4 -> extraString = "WOULD_BLOCK"
            Int.MIN_VALUE + 5 -> extraString = "TIMED_OUT"
            Int.MIN_VALUE + 6 -> extraString = "UNKNOWN_TRANSACTION"
            Int.MIN_VALUE + 7 -> extraString = "FDS_NOT_ALLOWED"
            else -> extraString = Integer.toString(extra, 16)
        }

        // Unlisted extras are shown in hex, keeping a minus sign for negatives:
        // MEDIA_ERROR_SERVER_DIED with extra -1004 gives "Error: Media server died (-3ec)".
        return "Error: $what ($extraString)"
    }
}
