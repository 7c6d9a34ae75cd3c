/*
 * Models a feed that Jackson reads from and writes to JSON and that is kept as a
 * SqlModelStore.StorableModel. Raw type strings are stored as they arrive and turned into enums
 * lazily, falling back to Unknown. Several getters fall back to other fields or to app config when
 * their own value is unset. Callers build the request URL from feedURLTemplate and refresh
 * storyCount and imageUrl from loaded items with updateDerivedInfo, or copy them from another
 * instance of the same feed.
 */
package com.brarelia.newsappcommon.neomodel.model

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
import com.brarelia.newsappcommon.neomodel.deserializers.WrappedAdInfoConverter
import com.brarelia.newsappcommon.neomodel.deserializers.WrappedAdInfoSerConverter
import com.brarelia.newsappcommon.neomodel.store.SqlModelStore
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappcommon.utils.stumplate
import kotlin.reflect.KProperty1

/**
 * NON_DEFAULT leaves properties that still hold their default values out of the serialized JSON.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
open class Feed(@JsonProperty("id") override val id : String, @JsonProperty("type") typeIn : Type? = null) : SqlModelStore.StorableModel, Comparable<Feed> {
    /**
     * When no type is given, as in the no-argument constructor, the raw value is "Unknown", so
     * type resolves to Unknown.
     */
    @JsonProperty("type") val _typeRaw : String = typeIn?.toString() ?: "Unknown"
    @get:JsonIgnore val type : Type by lazy {
        try {
            // Any name that valueOf rejects yields Unknown instead of an exception, so unknown
            // types from the server don't break parsing.
            Type.valueOf(_typeRaw)
        }
        catch(e : Exception) {
            Type.Unknown
        }
    }
    @JsonProperty("playlistType") val _playlistTypeRaw : String = ""
    @get:JsonIgnore val playlistType : PlaylistType by lazy {
        try {
            // The lookup is by the JSON name, not the enum name, so "TOP STORIES" gives
            // TopStories; the empty default is not a key and gives Unknown.
            PlaylistType.mapping[_playlistTypeRaw] ?: PlaylistType.Unknown
        }
        catch(e: Exception) {
            PlaylistType.Unknown
        }
    }
    var title : String = ""
        private set
    var group : String? = null
        private set
    var bannerKey : String? = null
        private set
        get() = field ?: adCategory
    var priority: Int = 0
        private set
    open var feedOrder: Int = 0
    var adCategory: String? = null
        private set
    @JsonDeserialize(converter = WrappedAdInfoConverter::class)
    @JsonSerialize(converter = WrappedAdInfoSerConverter::class)
    var adInfo: AdInfo? = null
        private set
    var imageUrl : String? = null
        private set
    var pushTitle : String? = null
        private set
        get() = field ?: title
    var pushTag : String? = null
        private set
        get() {
            if(field == null) {
                val pushTags = D.I().appConfig.config.pushNotifications.tagLookup
                if(pushTags[this.id] != null)  {
                    return pushTags[this.id];
                }

                if(this.playlistType == PlaylistType.TopStorylines) {
                    return this.id;
                }
            }
            return field;
        }
    var related : String? = null
    var feedURLTemplate: String? = null
        private set
    var showAllEntries: Boolean = false
        private set
    var parentTitle: String? = null
        private set
    var analyticsPlaylistId: String? = null
    var storyCount: Int = 0

    enum class Group(@get:JsonValue val sname: String) {
        TopStorylines("TOP STORYLINES"),
        Decision2016("DECISION-2016"),
    }

    enum class Type {
        Section,
        Playlist,
        MultifeedParent,
        MultifeedChild,
        Unknown,
    }

    enum class PlaylistType(@get:JsonValue val sname: String) {
        Sections("SECTIONS"),
        TopStorylines("TOP STORYLINES"),
        TopStories("TOP STORIES"),
        Topic("topic"),
        Broadcasts("BROADCASTS"),
        MultifeedChild("MULTIFEEDCHILD"),
        Unknown("Unknown");

        companion object {
            /**
             * Built once on first use by keying each constant on its sname.
             */
            val mapping : Map<String, PlaylistType> by lazy {
                val out = hashMapOf<String, PlaylistType>()
                PlaylistType.values().forEach {
                    out.put(it.sname, it)
                }
                out
            }
        }
    }

    /**
     * Passes stumplate a map from the config's argument names to app name, platform, version, ad
     * server tier and asset type, then appends the feed id as the _devicefeed_ query parameter.
     */
    fun getPopulatedFeedUrl(appConfig: ApplicationConfiguration,
                            appVals: ApplicationVals): String {
        return Uri
            .parse(feedURLTemplate.toString().stumplate(mapOf(
                appConfig.APP_NAME_ARGUMENT to appVals.getAppIdentity(),
                appConfig.PLATFORM_ARGUMENT to appVals.getAppPlatformIdentity(),
                appConfig.APP_VERSION_ARGUMENT to appConfig.versionName,
                appConfig.AD_SERVER_TIER_ARGUMENT to appConfig.getMpsServer(),
                appConfig.ASSET_TYPE_ARGUMENT to appVals.videoAssetType)))
            .buildUpon()
            .appendQueryParameter("_devicefeed_", id)
            .build()
            .toString()
    }

    fun updateDerivedInfo(items: List<NewsItem>) {
        storyCount = items.size
        // Takes the first item whose coverArtUrl is non-empty; for cover art values "", null and
        // "a.jpg" the result is "a.jpg". If no item has one, imageUrl becomes null.
        imageUrl = items.find { item -> !TextUtils.isEmpty(item.coverArtUrl) }?.coverArtUrl
    }

    fun copyDerivedInfo(feed : Feed) {
        // A feed with a different id only triggers a nonfatal report and copies nothing.
        if (feed.id != id) {
            D.I().crashManager.reportNonfatal(
                    IllegalStateException("Only use this to initialize a feed object from an existing one"),
                    "Feed.copyDerivedInfo")
        } else {
            storyCount = feed.storyCount
            imageUrl = feed.imageUrl
        }
    }

    override fun compareTo(other: Feed): Int {
        // Orders feeds by feedOrder, so 2 against 5 gives -3 and places the first feed earlier.
        return feedOrder - other.feedOrder
    }

    constructor() : this("")

    /**
     * Feeds made with a title are always typed Section.
     */
    constructor(id : String, title : String, imageUrl: String? = null) : this(id, Type.Section) {
        this.title = title
        this.imageUrl = imageUrl
    }

    constructor(longId : String, typeIn : Type, url: String) : this(longId, typeIn) {
        this.feedURLTemplate = url
    }

    override fun toString(): String  {
        return "(Feed $id Type: $type Priority: $priority) $title"
    }

    companion object {
        @JvmStatic
        fun isSecondarySection(id : String) = when(id) {
            "XXXsaved" -> true
            "XXXsearch" -> true
            "XXXhistory" -> true
            else -> false
        }

        /**
         * Pairs each indexed property's name with its property reference, so these values can be
         * read by name.
         */
        val indices: Map<String, KProperty1<Feed, Any?>> = mapOf(
                Feed::bannerKey.name to Feed::bannerKey,
                Feed::priority.name to Feed::priority,
                Feed::feedOrder.name to Feed::feedOrder,
                Feed::_playlistTypeRaw.name to Feed::_playlistTypeRaw,
                Feed::_typeRaw.name to Feed::_typeRaw,
                Feed::group.name to Feed::group
        )
    }
}
