/*
 * Wraps a section module as a component row. Binding first sets the row's top margin from the
 * margin type, then hands the module to Compose. The Compose content also gets a flag that is true
 * only when the front branding's tag is "olympics".
 */
package com.cylara.adapters.component

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.cylara.R
import com.cylara.composables.modules.SectionHolderItem
import com.cylara.fragments.BaseFrontFragment
import com.cylara.model.modules.SectionModule
import com.cylara.model.structures.BrandingData

/**
 * A section module, drawn by SectionHolderItem in the layout chosen for its header, with the top
 * margin of [marginType]; its header opens the section's front only when [isHeaderClickable].
 */
class SectionHolder(
    private val module: SectionModule,
    private val marginType: BaseFrontFragment.SectionModuleMarginType,
    @LayoutRes layoutResId: Int,
    private val frontBranding: BrandingData?,
    val isHeaderClickable: Boolean
) : ComponentItem(module.hashCode().toLong(), 0L, layoutResId), ComponentBinding {

    /**
     * If the view's layout params are not margin params, the margin step is skipped.
     */
    override fun bind(view: View) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = when (marginType) {
            // The when is an expression over the enum, so a new margin type must be handled here
            // before the code compiles.
            BaseFrontFragment.SectionModuleMarginType.NONE -> 0
            BaseFrontFragment.SectionModuleMarginType.REGULAR -> view.resources.getDimensionPixelSize(R.dimen.modules_spacing)
            BaseFrontFragment.SectionModuleMarginType.EXTENDED -> view.resources.getDimensionPixelSize(R.dimen.first_module_spacing_top)
        }
        view.findViewById<ComposeView>(R.id.compose_view_holder)?.apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            // With no front branding the flag is false.
            setContent { SectionHolderItem(module, frontBranding?.tag == "olympics", Modifier) }
        }
    }
}
