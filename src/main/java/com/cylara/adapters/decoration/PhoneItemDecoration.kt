package com.cylara.adapters.decoration

/**
 * Phones: each module keeps its own type's bottom offset; only the first row gets a top offset.
 */
open class PhoneItemDecoration : BaseItemDecoration() {
    override fun getBottomOffset(type: ModuleType?, previousType: ModuleType?, inThirdRow: Boolean): Int =
        (offsets[type] ?: defaultOffset).bottom

    override fun getTopOffset(type: ModuleType?, inSecondRow: Boolean): Int = 0
}
