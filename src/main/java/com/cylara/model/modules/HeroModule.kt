package com.cylara.model.modules

import com.cylara.model.structures.ContentItem
import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

/**
 * The lead item of a front, laid out as subType says.
 */
class HeroModule : Module() {
    var subType: SubType = SubType.UNDEFINED
    var item: ContentItem? = null

    enum class SubType { SQUARE_1X1, NO_IMAGE, ABOVE_2X1, BELOW_2X1, @JsonEnumDefaultValue UNDEFINED }
}
