/*
 * Models a playback item as one of two variants, a continuous feed (Linear) or a clip (ShortForm).
 * Because the class is sealed, a `when` over it is exhaustive. Both variants carry per-provider
 * analytics maps, an optional VideoInitiate and a continuous-stream counter.
 */
package com.cylara.model.structures

import com.cylara.analytics.VideoExperience
import com.cylara.analytics.VideoInitiate
import java.util.Date

sealed class VideoInfo {
     /**
      * Every field is val, so initiate and continuousStreams keep their defaults of null and 0
      * unless the object is copied.
      */
     data class Linear(
         val id: String?,
         val adobeMap: Map<String, String>,
         val nielsen: HashMap<String, String>,
         val comscore: HashMap<String, String>,
         val mparticle: HashMap<String, String>,
         val initiate: VideoInitiate? = null,
         val continuousStreams: Int = 0,
         val title: String?,
         val pubDate: Date?,
         val serviceKey: String?,
         val url: String?,
         val isAuth: Boolean?,
         val searchTerm: String? = null
     ) : VideoInfo()

     /**
      * Unlike Linear, id is non-null, and initiate, continuousStreams, experience and searchTerm
      * can change in place. Those vars feed the data class's equals and hashCode, so changing them
      * on an instance stored as a hash key breaks lookups.
      */
     data class ShortForm(
         val freewheelSection: String?,
         val playlistPosition: Int,
         val playlistGroup: String? = null,
         var initiate: VideoInitiate? = null,
         var continuousStreams: Int = 0,
         var experience: VideoExperience? = null,
         val adobeMap: Map<String, String>,
         val nielsen: HashMap<String, String>,
         val comscore: HashMap<String, String>,
         val mparticle: HashMap<String, String>,
         val id: String,
         val title: String?,
         val externalId: String?,
         val videoDuration: String?,
         val isLive: Boolean,
         val fileName: String?,
         val contentSrc: String?,
         val thumbnail: String?,
         val srtUrl: String?,
         val vttUrl: String?,
         val url: String?,
         val summary: String?,
         val targetingMap: Map<String, String>,
         var searchTerm: String? = null,
         val pubDate: Date?,
         val disableAds: Boolean? = null,
         val kidsModeEnabled: Boolean? = false,
         val subType: Video.SubType? = null,
     ) : VideoInfo()

}
