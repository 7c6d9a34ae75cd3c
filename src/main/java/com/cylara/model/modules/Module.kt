package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * One module of a front page; the JSON field "type" names the kind.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true, defaultImpl = Module::class)
@JsonSubTypes(
    JsonSubTypes.Type(value = VideosModule::class, name = "videos"),
    JsonSubTypes.Type(value = DiscoverModule::class, name = "discover"),
    JsonSubTypes.Type(value = LocalSectionModule::class, name = "localSection")
)
open class Module {
    var id: String? = null
        protected set
    var type: String? = null
        protected set
    var header: String? = null
        protected set
}
