/*
 * Supplies the tablet front-page spacing between modules: a module's bottom gap comes from the
 * previous module type's offsets, and the top gap is always zero.
 */
package com.cylara.adapters.decoration

import android.graphics.Rect

class FrontTabletItemDecoration : BaseItemDecoration() {
    override fun getBottomOffset(type: ModuleType?, previousType: ModuleType?, inThirdRow: Boolean): Int {
        // Uses the entry for previousType, or defaultOffset if there is none. A non-null
        // previousType takes that entry's top value; a null one takes its bottom value.
        return (offsets[previousType] ?: defaultOffset).run {
            if (previousType != null) top else bottom
        }
    }

    override fun getTopOffset(type: ModuleType?, inSecondRow: Boolean): Int {
        return 0
    }
}
