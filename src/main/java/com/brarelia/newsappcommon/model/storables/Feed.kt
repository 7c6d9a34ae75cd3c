/*
 * Holds one feed (a section, playlist or multifeed entry) that Jackson maps to and from JSON and
 * that is stored as an SqlModelStore.StorableModel. The type and playlist type are kept as raw
 * strings and turned into enums only when first read, with Unknown for any value that does not
 * match. Several getters fall back to other data: pushTitle to title, bannerKey to adCategory, and
 * pushTag to a config lookup. getPopulatedFeedUrl fills the URL template from app settings, and
 * updateDerivedInfo or copyDerivedInfo keep the story count and image. The companion's indices
 * name the properties that the store reads.
 */
package com.brarelia.newsappcommon.model.storables

import android.net.Uri
import android.text.TextUtils
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.deserializers.WrappedAdInfoConverter
import com.brarelia.newsappcommon.model.deserializers.WrappedAdInfoSerConverter
import com.brarelia.newsappcommon.model.store.SqlModelStore
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.stumplate
import kotlin.reflect.KProperty1

/**
 * With NON_DEFAULT, Jackson leaves out any property that still holds its default value when it
 * writes JSON.
 */
@JsonInclude (JsonInclude.Include.NON_DEFAULT)
/**
 * typeIn is only used to seed _typeRaw, so a null type is stored as the string "Unknown".
 */
open class Feed(@JsonProperty("id") override val id: String, @Suppress("CanBePrimaryConstructorProperty") @JsonProperty("type") typeIn: Type? = null) : SqlModelStore.StorableModel, Comparable<Feed> {
    // Gives an empty id and type Unknown.
    constructor()
    : this("", null)

    // A feed built with a title is always a Section.
    constructor(id: String, title: String, imageUrl: String? = null) : this(id, Type.Section) {
        this.title = title
        this.imageUrl = imageUrl
    }

    constructor(longId: String, typeIn: Type, url: String) : this(longId, typeIn) {
        this.feedURLTemplate = url
    }

    enum class Type {
        Section,
        Playlist,
        MultifeedParent,
        MultifeedChild,

        Unknown
    }

    enum class PlaylistType(@get:JsonValue val sname:String) {
        Sections("SECTIONS"),
        TopStorylines("TOP STORYLINES"),
        TopStories("TOP STORIES"),
        Topic("topic"),
        Broadcasts("BROADCASTS"),
        MultifeedChild("MULTIFEEDCHILD"),
        Featured("FEATURED"),

        Unknown("Unknown");

        companion object {
            /**
             * Keys are the exact sname strings and the lookup is case-sensitive: "topic" maps to
             * Topic, but "TOPIC" has no entry.
             */
            val mapping: Map<String, PlaylistType> by lazy{
                val out = HashMap<String, PlaylistType>()
                values().forEach {
                    out[it.sname] = it
                }
                out
            }
        }
    }
    enum class Group(@get:JsonValue val sname:String) {

        Video("VIDEO"),
        TopStorylines("TOP STORYLINES"),

        Decision2016("DECISION-2016")
    }

    var group: String? = null
        private set

    @JsonProperty("type")
    internal val _typeRaw:String = typeIn?.toString() ?: "Unknown"
    @get:JsonIgnore
    val type:Type by lazy {
        try {
            Type.valueOf(_typeRaw)
        } catch (e: Exception) {
            Type.Unknown
        }
    }

    // Resolved lazily, the raw value is only filled in by deserialization after construction
    @JsonProperty("playlistType")
    internal val _playlistTypeRaw:String = ""
    @get:JsonIgnore
    val playlistType:PlaylistType by lazy {
        try {
            // A raw value with no entry, such as the empty default, gives Unknown.
            PlaylistType.mapping[_playlistTypeRaw] ?: PlaylistType.Unknown
        }catch(e:Exception){
            PlaylistType.Unknown}
    }

    var title: String? = ""
        private set

    var related:String? = null

    var adCategory: String? = null
        private set

    var priority: Int = 0
        private set

    var feedURLTemplate: String? = null
        private set

    // Until the backing field is given a value, this returns title.
    val pushTitle: String? = null
        get() = if (field != null) field else title

    var bannerKey: String? = null
        get() = if (field == null) adCategory else field
        private set

    val pushTag: String? = null
        get() = if (field != null) field else {
            val tagLookup = D.I().appConfig.config.pushNotifications.tagLookup
            if (tagLookup[id] != null) {
                tagLookup[id]
            } else if (playlistType == PlaylistType.TopStorylines) {
                id
            } else {
                null
            }
        }

    var imageUrl: String? = null
        private set

    @JsonDeserialize(converter = WrappedAdInfoConverter::class)
    @JsonSerialize(converter = WrappedAdInfoSerConverter::class)
    var adInfo: AdInfo? = null
        private set

    fun getPopulatedFeedUrl(appConfig:ApplicationConfiguration, appVals:ApplicationVals):String {
        // Each key is a placeholder name from appConfig, and stumplate replaces it in the template
        // with the value paired to it.
        val rMap = mapOf(
        appConfig.APP_NAME_ARGUMENT   to appVals.appIdentity,
        appConfig.PLATFORM_ARGUMENT       to appVals.appPlatformIdentity,
        appConfig.APP_VERSION_ARGUMENT    to appConfig.versionName,
        appConfig.AD_SERVER_TIER_ARGUMENT to appConfig.getMpsServer(),
        appConfig.ASSET_TYPE_ARGUMENT     to appVals.videoAssetType
        )

        // After the placeholders are filled in, the feed id is added as _devicefeed_. For example,
        // ".../x?a=1" becomes ".../x?a=1&_devicefeed_=<id>".
        return Uri.parse(feedURLTemplate.toString().stumplate(rMap))
            .buildUpon()
            .appendQueryParameter("_devicefeed_", id)
            .build()
            .toString()
    }

    // Story count, and the image of the first item that has cover art
    var storyCount: Int = 0
    @Suppress("DEPRECATION")
    fun updateDerivedInfo(items: List<NewsItem>) {
        storyCount = items.size
        // The image is null when no item has a non-empty cover art URL.
        imageUrl = items.firstOrNull { !TextUtils.isEmpty(it.coverArtUrl) }?.coverArtUrl
    }

    fun copyDerivedInfo(feed:Feed) {
        // Copying is only allowed between feeds with the same id; on a mismatch the error is
        // reported as nonfatal and nothing is changed.
        if(feed.id != id) {
            D.I().crashManager.reportNonfatal(IllegalStateException("Only use this to initialize a feed object from an existing one"), "Feed.copyDerivedInfo")
            return
        }
        storyCount = feed.storyCount
        imageUrl = feed.imageUrl
    }

    val showAllEntries: Boolean = false

    val parentTitle: String? = null

    var analyticsPlaylistId: String? = null
    override fun compareTo(other: Feed): Int {
        // Feeds sort in ascending feedOrder: a feed with order 2 compared with one of order 5
        // gives -3.
        return feedOrder - other.feedOrder
    }

    override fun toString(): String {
        return "(Feed $id Type: $type Priority: $priority) $title"
    }

    open var feedOrder = 0

    companion object {
        @JvmStatic
        fun isSecondarySection(id:String):Boolean{
            when(id) {
                "XXXsaved" -> return true
                "XXXsearch" -> return true
                "XXXhistory" -> return true
                else -> return false
            }
        }

        /**
         * Maps each index name to a property reference, so the stored values come from the
         * getters, including the bannerKey fallback.
         */
        val indices:Map<String,KProperty1<Feed,Any?>> = mapOf(
            "bannerKey" to Feed::bannerKey,
            "priority" to Feed::priority,
            "feedOrder" to Feed::feedOrder,
            "_playlistTypeRaw" to Feed::_playlistTypeRaw,
            "_typeRaw" to Feed::_typeRaw,
             "group" to Feed::group
        )
    }
}
