package com.cylara.adapters.decoration

/**
 * Tablets: as on phones, with the module type's top offset too.
 */
class TabletItemDecoration : PhoneItemDecoration() {
    override fun getTopOffset(type: ModuleType?, inSecondRow: Boolean): Int = (offsets[type] ?: defaultOffset).top
}
