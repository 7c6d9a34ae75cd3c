/*
 * Builds the label-to-string maps that back StreamingMetadata through a mutable Builder. Each
 * Builder field holds a label and its value as a pair, and most start at a default of "*null" or
 * "0". The with-setters replace a pair and return the same Builder so calls can be chained.
 * build() turns the content fields into one map, and buildAd() turns asset length and the ad
 * fields into a separate map. A Builder can be changed and built again, and each build call starts
 * from a new HashMap.
 */
package com.sky.core.player.sdk.addon.comScore

import com.sky.core.player.addon.common.internal.util.formatDate
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The constructor is private, so instances come only from Builder.build() or Builder.buildAd(),
 * which pass the finished map to Metadata.
 */
class StreamingMetadata private constructor(props: Map<Label, String>) :
    Metadata(props) {

    /**
     * Fields are stored as label/value pairs so the build methods can copy them into the map
     * without looking up labels again.
     */
    class Builder {
        /**
         * These ad fields stay null until a setter gets a non-null value, and buildAd() writes
         * only the ones that are set.
         */
        private var adCreativeId: Pair<Label, String>? = null
        private var adPlacementId: Pair<Label, String>? = null
        private var adServerCampaignId: Pair<Label, String>? = null
        private var adTagUrl: Pair<Label, String>? = null
        private var episodeId: Pair<Label, String>? = null
        private var programId: Pair<Label, String>? = null
        /**
         * Fields with a default are always written by build(), so the map has every one of these
         * labels even when nothing was set.
         */
        private var c3: Pair<Label, String> = Pair(Label.VideoMetrixDictC3, DEFAULT)
        private var c4: Pair<Label, String> = Pair(Label.VideoMetrixDictC4, DEFAULT)
        private var c6: Pair<Label, String> = Pair(Label.VideoMetrixDictC6, DEFAULT)
        private var contentId: Pair<Label, String> = Pair(Label.ContentId, ZERO)
        private var assetLength: Pair<Label, String> = Pair(Label.AssetLength, ZERO)
        private var advertLoadFlag: Pair<Label, String> = Pair(Label.AdvertisementLoadFlag, DEFAULT)
        private var seasonNumber: Pair<Label, String> = Pair(Label.SeasonNumber, DEFAULT)
        private var episodeNumber: Pair<Label, String> = Pair(Label.EpisodeNumber, DEFAULT)
        private var episodeTitle: Pair<Label, String> = Pair(Label.EpisodeTitle, DEFAULT)
        private var brand: Pair<Label, String> = Pair(Label.PublisherBrand, DEFAULT)
        private var station: Pair<Label, String> = Pair(Label.StationTitle, DEFAULT)
        private var completeEpisode: Pair<Label, String> = Pair(Label.CompleteEpisodeFlag, ZERO)
        private var tvAirdate: Pair<Label, String> = Pair(Label.TVAirdate, DEFAULT)
        private var digitalAirdate: Pair<Label, String> = Pair(Label.DigitalAirdate, DEFAULT)
        private var genre: Pair<Label, String> = Pair(Label.ContentGenre, DEFAULT)
        private var programTitle: Pair<Label, String> = Pair(Label.ProgramTitle, DEFAULT)
        private var feedType: Pair<Label, String>? = Pair(Label.FeedType, DEFAULT)

        /**
         * Joins subgenres with commas, for example ["Drama","Crime"] gives "Drama,Crime", and an
         * empty list gives DEFAULT.
         */
        private fun getGenreString(subgenres: List<String>): String {
            return subgenres.takeIf { it.isNotEmpty() }?.joinToString(",") ?: DEFAULT
        }

        /**
         * Left-pads to at least three characters: "7" becomes "007" and "12" becomes "012", while
         * "1234" is unchanged.
         */
        private fun zeroPad(number: String): String {
            return number.padStart(3, '0')
        }

        /**
         * The defaulted pairs all have different labels, so putAll adds each one without
         * overwriting another, and the optional pairs are added afterwards.
         */
        fun build(): StreamingMetadata {
            val properties = HashMap<Label, String>()

            properties.putAll(
                listOf(
                    c3, c4, c6,
                    assetLength, contentId, brand,
                    programTitle, episodeTitle,
                    seasonNumber, episodeNumber,
                    genre, advertLoadFlag,
                    digitalAirdate, tvAirdate,
                    station, completeEpisode
                )
            )

            episodeId?.let { id -> properties[id.first] = id.second }
            feedType?.let { feedType ->
                properties[feedType.first] = feedType.second
            }
            programId?.let { id -> properties[id.first] = id.second }

            return StreamingMetadata(properties)
        }

        /**
         * Leaves out all content fields; asset length is "0" unless withAssetLength was given a
         * value.
         */
        fun buildAd(): StreamingMetadata {
            val properties = HashMap<Label, String>()

            properties[assetLength.first] = assetLength.second

            adTagUrl?.let { adTagUrl -> properties[adTagUrl.first] = adTagUrl.second }
            adServerCampaignId?.let { adServerCampaignId ->
                properties[adServerCampaignId.first] = adServerCampaignId.second
            }
            adCreativeId?.let { adCreativeId -> properties[adCreativeId.first] = adCreativeId.second }
            adPlacementId?.let { adPlacementId -> properties[adPlacementId.first] = adPlacementId.second }

            return StreamingMetadata(properties)
        }

        /**
         * A null argument keeps the earlier value, and the same rule holds for the other nullable
         * setters except withFeedType.
         */
        fun withAdCreativeId(creative: String?): Builder {
            return this.apply { creative?.let { adCreativeId = Pair(Label.AdCreativeID, creative) } }
        }

        fun withAdPlacementId(placement: String?): Builder {
            return this.apply {
                placement?.let {
                    adPlacementId = Pair(
                        Label.AdPlacementID,
                        placement
                    )
                }
            }
        }

        fun withAdServerCampaign(campaign: String?): Builder {
            return this.apply {
                campaign?.let {
                    adServerCampaignId = Pair(
                        Label.AdServerCampaign,
                        campaign
                    )
                }
            }
        }

        fun withAdTagUrl(adUrl: String?): Builder {
            return this.apply { adUrl?.let { adTagUrl = Pair(Label.AdTagUrl, it) } }
        }

        /**
         * The flag is never null, so every call overwrites advertLoadFlag with the value from
         * stringSwitch().
         */
        fun withAdvertisementLoadFlag(flag: Boolean): Builder {
            return this.apply { this.advertLoadFlag = Pair(Label.AdvertisementLoadFlag, flag.stringSwitch()) }
        }

        /**
         * The number is stored in decimal, for example 3600 becomes "3600".
         */
        fun withAssetLength(length: Long?): Builder {
            return this.apply {
                length?.let {
                    this.assetLength = Pair(
                        Label.AssetLength,
                        length.toString()
                    )
                }
            }
        }

        fun withBrand(brand: String?): Builder {
            return this.apply { brand?.let { this.brand = Pair(Label.PublisherBrand, brand) } }
        }

        fun withC3(c3: String?): Builder {
            return this.apply { c3?.let { this.c3 = Pair(Label.VideoMetrixDictC3, it) } }
        }

        fun withC4(c4: String?): Builder {
            return this.apply { c4?.let { this.c4 = Pair(Label.VideoMetrixDictC4, it) } }
        }

        fun withC6(c6: String?): Builder {
            return this.apply { c6?.let { this.c6 = Pair(Label.VideoMetrixDictC6, it) } }
        }

        /**
         * Combines three inputs into one c6 value and stores it through the single-argument
         * withC6. For example, a null originator, title "News" and an empty genre list give
         * "*null_News_*null".
         */
        fun withC6(contentOriginator: String?, programTitle: String?, programGenre: List<String>): Builder {
            return this.apply {
                withC6("${contentOriginator ?: DEFAULT}_${programTitle ?: DEFAULT}_${getGenreString(programGenre)}")
            }
        }

        fun withCompleteEpisode(completeEpisode: Boolean?): Builder {
            return this.apply {
                completeEpisode?.let {
                    this.completeEpisode =
                        Pair(Label.CompleteEpisodeFlag, completeEpisode.stringSwitch())
                }
            }
        }

        /**
         * An empty list keeps the earlier genre and does not reset it to DEFAULT; this differs
         * from getGenreString.
         */
        fun withContentGenre(subgenres: List<String>): Builder {
            return this.apply {
                subgenres
                    .takeIf { it.isNotEmpty() }
                    ?.let { genre = Pair(Label.ContentGenre, it.joinToString(",")) }
            }
        }

        fun withContentId(cid: String?): Builder {
            return this.apply { cid?.let { contentId = Pair(Label.ContentId, it) } }
        }

        /**
         * The string is stored as given, with no formatting or check.
         */
        fun withDigitalAirdate(airdate: String): Builder {
            return this.apply { digitalAirdate = Pair(Label.DigitalAirdate, airdate) }
        }

        /**
         * Passes the Date's epoch milliseconds to formatDate as a Duration with the pattern
         * "yyyy-MM-dd", then stores the result through the string overload.
         */
        fun withDigitalAirdate(airdate: Date): Builder {
            return withDigitalAirdate(formatDate(airdate.time.toDuration(DurationUnit.MILLISECONDS), "yyyy-MM-dd"))
        }

        /**
         * Converts to a string first so that zero-padding applies, for example 5 becomes "005".
         */
        fun withEpisodeNumber(episodeNumber: Int?): Builder {
            return withEpisodeNumber(episodeNumber?.toString())
        }

        fun withEpisodeNumber(episodeNumber: String?): Builder {
            return this.apply { episodeNumber?.let { this.episodeNumber = Pair(Label.EpisodeNumber,
                zeroPad(episodeNumber)
            ) }
            }
        }

        fun withEpisodeTitle(epTitle: String?): Builder {
            return this.apply { epTitle?.let { episodeTitle = Pair(Label.EpisodeTitle, it) } }
        }

        /**
         * Unlike the other setters, null resets feedType to DEFAULT and does not keep the earlier
         * value.
         */
        fun withFeedType(feedType: String?): Builder {
            return this.apply {
                this.feedType = Pair(Label.FeedType, feedType ?: DEFAULT)
            }
        }

        fun withProgramId(pid: String?): Builder {
            return this.apply { pid?.let { programId = Pair(Label.ProgramId, it) } }
        }

        fun withProgramTitle(pTitle: String?): Builder {
            return this.apply { pTitle?.let { this.programTitle = Pair(Label.ProgramTitle, it) } }
        }

        /**
         * Delegates to the string overload, so 2 becomes "002", and null keeps the earlier value.
         */
        fun withSeasonNumber(seasonNumber: Int?): Builder {
            return withSeasonNumber(seasonNumber?.toString())
        }

        fun withSeasonNumber(seasonNumber: String?): Builder {
            return this.apply { seasonNumber?.let { this.seasonNumber = Pair(Label.SeasonNumber,
                zeroPad(seasonNumber)
            ) }
            }
        }

        fun withStation(station: String?): Builder {
            return this.apply { station?.let { this.station = Pair(Label.StationTitle, it) } }
        }

        fun withTvAirdate(airdate: String): Builder {
            return this.apply { tvAirdate = Pair(Label.TVAirdate, airdate) }
        }

        /**
         * Uses the same millisecond-to-Duration conversion and pattern as
         * withDigitalAirdate(Date).
         */
        fun withTvAirdate(airdate: Date): Builder {
            return withTvAirdate(formatDate(airdate.time.toDuration(DurationUnit.MILLISECONDS), "yyyy-MM-dd"))
        }

        /**
         * DEFAULT fills text fields and ZERO fills numeric or flag fields that have not been set.
         */
        companion object {
            private const val DEFAULT = "*null"
            private const val ZERO = "0"
        }
    }

}
