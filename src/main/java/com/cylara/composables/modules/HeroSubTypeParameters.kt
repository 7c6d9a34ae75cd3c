/*
 * Supplies every HeroModule.SubType constant, in declaration order, to a Compose preview, so each
 * subtype is rendered.
 */
package com.cylara.composables.modules

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

import com.cylara.model.modules.HeroModule

class HeroSubTypeParameters : PreviewParameterProvider<HeroModule.SubType> {

    override val values: Sequence<HeroModule.SubType>
        get() = HeroModule.SubType.values().asSequence()
}
