package com.cylara.model.modules

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue

/**
 * A row of shortcuts to fronts; subType picks large, small or text-only tiles.
 */
open class ShortcutsModule : BrandedModule() {
    var subType: SubType = SubType.SMALL
    var items: List<ShortcutItem?>? = null

    enum class SubType { LARGE, @JsonEnumDefaultValue SMALL, TEXT_ONLY }
}
