/*
 * Maps each metadata field to the key string that comScore receives. Metadata.toNative replaces
 * these entries with their strings, so a map keyed by ContentId is sent with the key "ns_st_ci".
 * Changing a string here changes the key that is reported, while renaming an entry does not.
 */
package com.sky.core.player.sdk.addon.comScore

public enum class Label(public val label: String) {
    AdvertisingTrackingUserConsent(label = "cs_ucfr"),
    PlatformName(label = "ns_ap_pfm"),
    PlatformVersion(label = "ns_ap_pfv"),
    DeviceModel(label = "ns_ap_device"),
    PublisherSpecificUniqueDeviceId(label = "ns_ap_id"),
    ContentId(label = "ns_st_ci"),
    AssetLength(label = "ns_st_cl"),
    PublisherBrand(label = "ns_st_pu"),
    ProgramTitle(label = "ns_st_pr"),
    ProgramId(label = "ns_st_tpt"),
    EpisodeTitle(label = "ns_st_ep"),
    EpisodeId(label = "ns_st_tep"),
    SeasonNumber(label = "ns_st_sn"),
    EpisodeNumber(label = "ns_st_en"),
    ContentGenre(label = "ns_st_ge"),
    AdvertisementLoadFlag(label = "ns_st_ia"),
    DigitalAirdate(label = "ns_st_ddt"),
    TVAirdate(label = "ns_st_tdt"),
    StationTitle(label = "ns_st_st"),
    VideoMetrixDictC3(label = "c3"),
    VideoMetrixDictC4(label = "c4"),
    VideoMetrixDictC6(label = "c6"),
    CompleteEpisodeFlag(label = "ns_st_ce"),
    /**
     * This entry has the same name as the FeedType enum in this package; written inside Label, the
     * name FeedType refers to this entry.
     */
    FeedType(label = "ns_st_ft"),
    AdTagUrl(label = "cs_ad_tu"),
    AdServerCampaign(label = "ns_st_amg"),
    AdCreativeID(label = "ns_st_ami"),
    AdPlacementID(label = "ns_st_amp")
}
