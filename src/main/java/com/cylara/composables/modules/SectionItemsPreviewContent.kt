/*
 * Shows a SectionModule inside a Scaffold for previewing. A scrolling column holds a single
 * full-width section holder and is padded by the scaffold's insets plus the section header's top
 * padding.
 */
package com.cylara.composables.modules

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.cylara.R
import com.cylara.model.modules.SectionModule

class SectionItemsPreviewContent(private val module: SectionModule) {
    @Composable
    fun Content() {
        // The scaffold padding is applied first and the header top padding adds to it, so the
        // content clears both.
        Scaffold { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .padding(top = dimensionResource(id = R.dimen.section_header_padding_top))
                    .verticalScroll(rememberScrollState())
            ) {
                SectionHolderItem(module, false, Modifier.fillMaxWidth())
            }
        }
    }
}
