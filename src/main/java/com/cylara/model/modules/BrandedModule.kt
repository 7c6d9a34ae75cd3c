package com.cylara.model.modules

import com.cylara.injection.AppModule
import com.cylara.model.structures.BrandingData
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * A module whose header may carry a branding: the JSON field "branding" names its tag, and
 * brandingData is that entry of the branding config.
 */
open class BrandedModule : Module() {
    var branding: String? = null

    @get:JsonIgnore
    val brandingData: BrandingData?
        get() = branding?.let { AppModule.modelStore.brandingConfig.getBrandingByTag(it) }
}
