/*
 * Models one news feed entry that Jackson builds from JSON and that SqlModelStore can persist as a
 * StorableModel. Raw JSON values such as the type strings, width, height, breaking flag and
 * freewheel target are kept as read and turned into typed values lazily on first access. Those
 * derived getters are marked JsonIgnore so they are not written back out. JSON keys with no
 * matching property are collected by setAnyMap and written back through anyMap. The companion
 * supplies a comparator that orders items by whether they have a linkOut, and a name-to-property
 * table for the store.
 */
package com.brarelia.newsappcommon.model.storables

import android.content.Context
import android.net.Uri
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.model.store.SqlModelStore
import java.util.Date
import kotlin.reflect.KProperty1

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
open class NewsItem(@param:JsonProperty("id") id: String?) : SqlModelStore.StorableModel {
    // Items without an id get a generated unique one
    override val id: String = id ?: "com.brarelia.noid-${System.nanoTime()}"

    @JsonProperty("url")
    val _url: String? = null
    open val actualUrl: String? = null
    @JsonProperty("mpscall")
    val mpsCall: Map<String, String> = emptyMap()
    val externalId: String? = null
    val published: Date? = null
    open val section: String? = null
    @JsonProperty("type")
    open val typeRaw: String = "Unknown"
    @get:JsonIgnore
    val type: Type by lazy {
        try {
            Type.mapping[typeRaw] ?: Type.Unknown
        } catch (e: IllegalArgumentException) {
            Type.Unknown
        }
    }

    /**
     * svalue is the exact wire string and is case-sensitive, so "card" resolves to Card while
     * "Card" resolves to Unknown.
     */
    enum class Type(val svalue: String) {
        Entry("Entry"),
        Video("Video"),
        Slideshow("Slideshow"),
        Image("Image"),
        Photo("Photo"),
        Promo("Promo"),
        Card("card"),
        TweetEmbed("tweet-embed2"),
        TwitterTimeline("twitter_timeline"),
        YouTube("youtubevideos"),
        FacebookEmbed("facebook-embedded-post"),
        Unknown("Unknown");

        companion object {
            /**
             * Built once from values() and keyed by svalue; since every svalue is distinct, each
             * constant gets its own key.
             */
            val mapping: Map<String, Type> by lazy {
                val out = HashMap<String, Type>()
                values().forEach { type ->
                    out[type.svalue] = type
                }
                out
            }
        }

    }

    @JsonProperty("videoType")
    open val videoTypeRaw: String = "Unknown"
    @get:JsonIgnore
    val videoType: VideoType by lazy {
        // Only the exact string "Non Broadcast Live Video" gives Live; any other value, including
        // the default, gives Unknown.
        try {
            VideoType.mapping[videoTypeRaw] ?: VideoType.Unknown
        } catch (e: IllegalArgumentException) {
            VideoType.Unknown
        }
    }

    enum class VideoType(val value: String) {
        Live("Non Broadcast Live Video"),
        Unknown("Unknown");

        companion object {
            val mapping: Map<String, VideoType> by lazy {
                val out = HashMap<String, VideoType>()
                values().forEach { type ->
                    out[type.value] = type
                }
                out
            }
        }
    }


    val fileName: String? = null
    var cardType: String? = null
    val breaking_news: Boolean? = false
    /**
     * A JSON null for breaking_news reads as not breaking.
     */
    val isBreaking: Boolean by lazy { breaking_news ?: false }

    @JsonProperty("breaking_news_headline")
    val breakingNewsHeadline: String = "BREAKING"
    var contentSrc: String? = null
    val cardDescription: String? = null
    val caption: String? = null
    val captionLinks: CaptionLinks? = null
    @JsonProperty
    open val properties: Properties? = null
    val title: String = ""
    val bylines: List<Bylines> = emptyList()
    val callToAction: String? = null
    val description: String? = null
    open val summary: String? = null
    val byline: String? = null
    open val coverArt: NewsItem? = null
    open val mainArt: NewsItem? = null

    // Falls back to the storyline when no push tag is set
    val pushTag: String? = null
        get() = field ?: storyline

    open val storyline: String? = null
    val source: Source? = null
    val brand: String? = null
    var searchable: Boolean = false
    val broadcastDate: String? = null
    open val linkOut: String? = null
    open val subSection: String? = null
    val freewheelTarget: String? = null
    @get:JsonIgnore
    val freewheelTargetingMap: Map<String, String> by lazy {
        val freewheelMap: HashMap<String, String> = HashMap()
        if (freewheelTarget != null) {
            freewheelTarget.split("&").forEach {
                val keyValArray = it.split("=")
                if (keyValArray.size > 1) {
                    freewheelMap[keyValArray[0]] = keyValArray[1]
                }
            }
        }
        freewheelMap
    }
    val freewheelSection: String? = null
    val shareUrl: String? = null
    open val sectionLabel: String? = null

    @JsonProperty("short_url")
    val shortUrl: String? = null
    var videoDuration: String? = null
    @get:JsonIgnore
    val width: Int by lazy { widthRaw ?: 0 }
    @get:JsonIgnore
    val height: Int by lazy { heightRaw ?: 0 }
    @field:JsonIgnore
    var coverArtUrl: String? = null
        get() = coverArt?.url ?: mainArt?.url

    val captionUrl: String?
        @JsonIgnore get() = captionLinks?.srt

    val sourceName: String?
        @JsonIgnore get() = source?.sourceName

    /**
     * Tag, Bylines, CaptionLinks, Source and Properties are nested shapes bound directly from the
     * matching JSON objects.
     */
    data class Tag(@JsonProperty("id") val id:String?,
                   @JsonProperty("schema") val schema:String?,
                   @JsonProperty("label") val label:String?,
                   @JsonProperty("url") val url:String?)

    class CaptionLinks {
        @JsonProperty
        val requiresCaptioning: Boolean? = false

        @JsonProperty("smpte-tt")
        val smpteTt: String = ""

        @JsonProperty("web-vtt")
        val webVtt: String = ""

        val srt: String = ""
    }

    data class Bylines(@JsonProperty("name") val name:String?, @JsonProperty("picture") val picture: NewsItem?)

    class Source {
        @JsonProperty("sourceName")
        val sourceName: String? = null
    }

    // Unmapped JSON properties are collected into propertyBag
    class Properties {
        val post_url: String? = null
        val label: String? = null
        val linkUrl: String? = null
        val linkType: String? = null
        val id: String? = null
        val teaseUrl: String? = null
        val twitterScreenName: String? = null
        val twitterListName: String? = null
        val twitterCollectionId: String? = null
        val tweet_Url: String? = null
        val tweet_Id: String? = null

        /**
         * Holds the Properties keys that match none of the fields above, so they survive a read
         * and write round trip.
         */
        private val propertyBag = HashMap<String, Any?>()

        @JsonAnySetter
        fun setPropertyBag(key: String, value: Any?) = propertyBag.put(key, value)

        @JsonAnyGetter
        fun getPropertyBag(): Map<String, Any?> = propertyBag
    }

    /**
     * Raw values kept private; callers read the non-null width and height instead.
     */
    @JsonProperty("width") private val widthRaw: Int? = 0
    @JsonProperty("height") private val heightRaw: Int? = 0
    private val _anyMap = HashMap<String, Any?>()

    /**
     * Delegates with a null id, so an item made this way always gets a generated id.
     */
    constructor() : this(null)

    @JsonIgnore
    fun getAppIndexUri(context: Context?): Uri {
        val origUri = Uri.parse("${url}")
        return Uri.parse("android-app://${context?.packageName}/http/${origUri.host}${origUri.path}")
    }

    /**
     * Stores any JSON key->value pair that has no matching property.
     */
    @JsonAnySetter
    fun setAnyMap(key: String, value: Any?) = _anyMap.put(key, value)

    /**
     * The key->value pairs collected by [setAnyMap].
     */
    @get:JsonAnyGetter
    val anyMap: Map<String, Any?> = _anyMap

    val url: String
        /**
         * Precedence is actualUrl, then the JSON "url" value, then id, so the result is never
         * null.
         */
        @JsonIgnore get() = (actualUrl ?: _url ?: id)

    companion object {
        @JvmField
        val linkOutSort = Comparator<NewsItem> { left: NewsItem, r: NewsItem ->
            val rval: Int = if (r.linkOut.isNullOrEmpty()) 1 else 0
            val lval: Int = if (left.linkOut.isNullOrEmpty()) 1 else 0
            // Sorts items with a null or empty linkOut ahead of those with one; two items in the
            // same group compare as 0, so a stable sort keeps their order.
            rval.compareTo(lval)
        }
        // Maps property names to their getters; only searchable, typeRaw and title are listed.
        val indices = mapOf<String, KProperty1<NewsItem, Any?>>(
                "searchable" to NewsItem::searchable,
                "typeRaw" to NewsItem::typeRaw,
                "title" to NewsItem::title
        )
    }
}
