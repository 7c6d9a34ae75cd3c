/*
 * Feeds Compose previews one value per ShortcutsModule.SubType constant, in declaration order, so
 * each subtype gets its own preview.
 */
package com.cylara.composables.modules

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.cylara.model.modules.ShortcutsModule

class ShortcutSubTypeParameters : PreviewParameterProvider<ShortcutsModule.SubType> {
    override val values: Sequence<ShortcutsModule.SubType>
        get() =  ShortcutsModule.SubType.values().asSequence()
}
