/*
 * Supplies every PromoModule.SubType value in declaration order, so a preview renders once per
 * subtype.
 */
package com.cylara.composables.modules

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.cylara.model.modules.PromoModule

class PromoSubTypeParameters : PreviewParameterProvider<PromoModule.SubType> {
    override val values: Sequence<PromoModule.SubType>
        get() = PromoModule.SubType.values().asSequence()
}
