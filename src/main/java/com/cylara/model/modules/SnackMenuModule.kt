package com.cylara.model.modules

/**
 * A horizontal menu of short links.
 */
class SnackMenuModule : BrandedModule() {
    var items: List<SnackItem?>? = null
}
