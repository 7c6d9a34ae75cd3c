package com.cylara.model.modules

import com.cylara.model.structures.ContentItem
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

/**
 * A row of promoted items; subType picks the tile size and whether images show.
 */
class PromoModule : BrandedModule() {
    var subType: SubType = SubType.UNDEFINED
    var items: List<ContentItem?>? = null

    enum class SubType { LARGE, MEDIUM, MEDIUM_NO_IMAGE, SMALL, SMALL_NO_IMAGE, @JsonEnumDefaultValue UNDEFINED }
}
