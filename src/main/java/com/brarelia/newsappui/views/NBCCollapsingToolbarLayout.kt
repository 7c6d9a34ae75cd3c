/*
 * Extends CollapsingToolbarLayout so that each time it is attached to a window, decorViews is
 * looked up in its view tree by decorViewsId and exposed publicly.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.support.design.widget.CollapsingToolbarLayout
import android.util.AttributeSet
import android.view.View

class NBCCollapsingToolbarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        CollapsingToolbarLayout(context, attrs, defStyle) {
    private var decorViewsId: Int = 0
    var decorViews: View? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        decorViews = findViewById(decorViewsId)
    }
}
