/*
 * Targets the EyebrowView with the given id, eyebrow_view by default, and on bind simply hands the
 * data provider to that view.
 */
package com.cylara.adapters.component

import androidx.annotation.IdRes
import com.cylara.R
import com.cylara.views.EyebrowDataProvider
import com.cylara.views.EyebrowView

class EyebrowComponent(
    private val eyebrowDataProvider: EyebrowDataProvider,
    @IdRes
    viewId: Int = R.id.eyebrow_view,
) : Component<EyebrowView>(
    viewId = viewId, EyebrowView::class.java
) {
    override fun onBind(view: EyebrowView) {
        view.bind(eyebrowDataProvider)
    }
}
