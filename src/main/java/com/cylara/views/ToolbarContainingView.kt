package com.cylara.views

import android.view.ViewGroup
import com.cylara.activities.BaseActivity

/**
 * A screen or overlay with its own toolbar, which it sets as the activity's action bar when shown.
 */
interface ToolbarContainingView {
    val toolbarContainer: ViewGroup?

    fun attachToolbarToActivity(activity: BaseActivity, header: String?)
}
