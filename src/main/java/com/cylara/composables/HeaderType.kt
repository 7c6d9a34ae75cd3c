/*
 * Each header kind carries a Params of four dimension resource ids that callers read through
 * params. The two constants differ only in which resources they point to.
 */
package com.cylara.composables

import com.cylara.R

/** The dimension resources a module header of each kind is drawn with. */
enum class HeaderType(val params: Params) {
    PRIMARY(
        Params(
            topPaddingResId = R.dimen.module_header_padding_top,
            bottomPaddingResId = R.dimen.module_header_padding_bottom,
            logoHeightResId = R.dimen.module_header_logo_height,
            textSizeResId = R.dimen.module_header_text_size,
        )
    ),
    SECONDARY(
        Params(
            topPaddingResId = R.dimen.module_header_secondary_padding_top,
            bottomPaddingResId = R.dimen.module_header_secondary_padding_bottom,
            logoHeightResId = R.dimen.module_header_secondary_logo_height,
            textSizeResId = R.dimen.module_header_secondary_text_size,
        )
    );

    /**
     * The fields hold resource ids, not sizes, so they must be resolved against resources before
     * use.
     */
    data class Params(val topPaddingResId: Int, val bottomPaddingResId: Int, val logoHeightResId: Int, val textSizeResId: Int)
}
