/*
 * Models one news feed entry that Jackson fills from JSON and that SqlModelStore can persist as a
 * StorableModel. Most fields are read-only properties with defaults, so a key missing from the
 * JSON leaves its default in place. Derived values such as type and freewheelTargetingMap are
 * computed lazily on first read and then cached. JSON keys with no matching property are collected
 * into _anyMap and written back out on serialization.
 */
package com.brarelia.newsappcommon.neomodel.model

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonAnyGetter
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import java.util.Date
import kotlin.reflect.KProperty1

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)

open class NewsItem(@JsonProperty("id") id: String?) : SqlModelStore.StorableModel {
    val title : String= ""

    /**
     * A null id is replaced by a generated id built from System.nanoTime(), so the id is never
     * null.
     */
    override val id: String = id ?: "com.brarelia.noid-${System.nanoTime()}"

    @JsonProperty("url")
    val _url : String? = null

    @JsonIgnore
    fun getUrl(): String {
        // Resolution order is actualUrl, then the JSON "url" value, then id, so the result is
        // never null.
        return actualUrl ?: _url ?: id
    }


    val bylines: List<Bylines> = emptyList()

    @JsonProperty("type")
    open val typeRaw: String = "Unknown"

    @get:JsonIgnore
    val type: Type by lazy {
        try {
            Type.mapping.get(typeRaw) ?: Type.Unknown
        } catch ( e: IllegalArgumentException) {
            Type.Unknown
        }
    }

    /**
     * svalue is the raw JSON "type" string, and its spelling differs per constant (mixed case,
     * hyphens, underscores).
     */
    enum class Type(val svalue: String){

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
             * Built once from values(), keyed by svalue; if two constants shared an svalue, the
             * later one would win.
             */
            val mapping: Map<String, Type> by lazy {
                val out = hashMapOf<String, Type>()
                Type.values().forEach {out.put(it.svalue, it)}
                out
            }
        }
    }

    open val section: String? = null

    open val subSection: String? = null

    open val sectionLabel: String? = null

    open val storyline: String? = null


    /**
     * Holds the nested "properties" object; any keys beyond the named fields land in _propertyBag
     * through the any-setter.
     */
    class Properties {
        var id: String? = null
            private set

        var post_url: String? = null
            private set

        var teaseUrl: String? = null
            private set

        var tweet_Id: String? = null
            private set

        var tweet_Url: String? = null
            private set

        var twitterScreenName: String? = null
            private set

        var twitterListName: String? = null
            private set

        var twitterCollectionId: String? = null
            private set

        private val _propertyBag: MutableMap<String, Any?> = hashMapOf()
        val propertyBag: Map<String, Any?> = _propertyBag
            @JsonAnyGetter get
        @JsonAnySetter fun setPropertyBag(key: String, value: Any?): Any?
            = _propertyBag.put(key, value)
    }

    @JsonProperty
    open val properties: Properties? = null


    data class Tag (
        @JsonProperty("id") val id: String?,
        @JsonProperty("schema") val schema: String?,
        @JsonProperty("label") val label: String?,
        @JsonProperty("url") val url: String?
    )

    /**
     * Reads fall back to storyline whenever no pushTag was set.
     */
    var pushTag: String? = null
        private set
        get() = field ?: storyline

    @JsonProperty("mpscall")
    val mpsCall: Map<String, String> = emptyMap()

    val callToAction: String? = null

    val externalId: String? = null

    val freewheelSection: String? = null

    val freewheelTarget: String? = null

    val broadcastDate: String? = null

    @get:JsonIgnore
    val freewheelTargetingMap : Map<String, String> by lazy {
        val freewheelMap = hashMapOf<String, String>()
        freewheelTarget?.let {
            it.split("&").forEach {
                val keyValArray = it.split("=")
                if (keyValArray.count() > 1) {
                    freewheelMap[keyValArray[0]] = keyValArray[1]
                }
            }
        }
        freewheelMap
    }

    val byline: String? = null

    open val mainArt: NewsItem? = null

    open val coverArt: NewsItem? = null

    @JsonIgnore
    var coverArtUrl: String? = null
        get() = coverArt?.getUrl() ?: mainArt?.getUrl()

    val caption: String? = null

    val description: String? = null

    val fileName: String? = null

    val height: Int = 0

    val width: Int = 0

    val brand: String? = null

    open val summary: String? = null

    var videoDuration: String? = null

    @JsonProperty("breaking_news")
    val isBreaking: Boolean = false

    @JsonProperty("breaking_news_headline")
    val breakingNewsHeadline: String = "BREAKING"

    val shareUrl: String? = null

    @JsonProperty("short_url")
    val shortUrl: String? = null

    var searchable: Boolean = false
    open val actualUrl: String? = null
    var contentSrc: String? = null
    open val linkOut: String? = null

    companion object {

        // Items without a link out sort first.
        @JvmField
        val linkOutSort = Comparator<NewsItem> { lhs, rhs -> TextUtils.isEmpty(rhs.linkOut) compareTo TextUtils.isEmpty(lhs.linkOut)
        }

        /**
         * Exposes three properties by name as reflective getters, so callers can read searchable,
         * typeRaw and title without naming the class's members.
         */
        val indices: Map<String, KProperty1<NewsItem, Any>> = mapOf("searchable" to NewsItem::searchable,
                "typeRaw" to NewsItem::typeRaw,
                "title" to NewsItem::title)
    }

    @JsonIgnore
    fun getAppIndexUri(context: Context?): Uri {
        val origUri = Uri.parse(getUrl())
        // Keeps only the host and path of getUrl() and always uses the "http" segment, so the
        // query, fragment and original scheme are dropped.
        return Uri.parse("android-app://" + context?.packageName + "/http/" + origUri.host + origUri.path)
    }

    @get:JsonIgnore
    val captionUrl : String?
        get() = captionLinks?.srt

    @Suppress("unused")
    class CaptionLinks {
        @JsonProperty
        var requiresCaptioning: Boolean = false
            private set

        @JsonProperty("web-vtt")
        val webVtt: String = ""

        @JsonProperty("smpte-tt")
        val smpteTt: String = ""

        val srt: String = ""
    }

    var captionLinks: CaptionLinks? = null
            private set

    class Source {
        @JsonProperty("sourceName")
        var sourceName: String? = null
            private set
    }

    var source: Source? = null
            private set

    @get:JsonIgnore
    val sourceName : String?
        get() = source?.sourceName

    val published: Date? = null

    data class Bylines(
            @JsonProperty("name") val name: String?,
            @JsonProperty("picture") val picture: NewsItem?
    )

    /**
     * Gives a no-argument constructor, which delegates with a null id and so gets a generated id.
     */
    constructor() : this(null)

    private val _anyMap: MutableMap<String, Any?> = hashMapOf()

    /**
     * Returns the unknown JSON keys so that serialization emits them again alongside the declared
     * properties.
     */
    @JsonAnyGetter fun getAnyMap(): Map<String, Any?> = _anyMap

    @JsonAnySetter fun setAnyMap(key: String, value: Any?) = _anyMap.put(key, value)

}
