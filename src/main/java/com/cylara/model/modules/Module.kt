/*
 * Base class of front-page modules, and Jackson's map from the JSON "type" value to a subclass.
 * EXISTING_PROPERTY with visible set to true keeps "type" in the type field after the subclass is
 * chosen; an unknown or missing type falls back to a plain Module, so new server kinds load
 * without failing.
 */
package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * One module of a front page; the JSON field "type" names the kind.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Module::class)
@JsonSubTypes(
    JsonSubTypes.Type(value = HeroModule::class, name = "hero"),
    JsonSubTypes.Type(value = SectionModule::class, name = "section"),
    JsonSubTypes.Type(value = VideosModule::class, name = "videos"),
    JsonSubTypes.Type(value = PromoModule::class, name = "promo"),
    JsonSubTypes.Type(value = Marquee::class, name = "marquee"),
    JsonSubTypes.Type(value = WebModule::class, name = "web"),
    JsonSubTypes.Type(value = BannerModule::class, name = "banner"),
    JsonSubTypes.Type(value = ShortcutsModule::class, name = "shortcuts"),
    JsonSubTypes.Type(value = ChannelsModule::class, name = "channels"),
    JsonSubTypes.Type(value = LocalNewsModule::class, name = "localNews"),
    JsonSubTypes.Type(value = SnackMenuModule::class, name = "snackMenu"),
    JsonSubTypes.Type(value = LiveVideoModule::class, name = "liveVideo"),
    JsonSubTypes.Type(value = FastChannelsModule::class, name = "fastChannels"),
    JsonSubTypes.Type(value = DisplayAdModule::class, name = "displayAd"),
    JsonSubTypes.Type(value = VerticalVideoModule::class, name = "verticalVideo"),
    JsonSubTypes.Type(value = HorizontalVideoModule::class, name = "horizontalVideo"),
    JsonSubTypes.Type(value = PodcastModule::class, name = "podcasts"),
    JsonSubTypes.Type(value = DiscoverModule::class, name = "discover"),
    JsonSubTypes.Type(value = LocalSectionModule::class, name = "localSection")
)
/**
 * Kept open and instantiable so that it can serve as the default for unknown types.
 */
open class Module {
    var id: String? = null
    // Filled from JSON; for known kinds it matches the name in @JsonSubTypes, e.g. "hero" for
    // HeroModule.
    var type: String? = null
    var header: String? = null
}
