package com.brarelia.newsappui.adapters.component

import android.support.annotation.IdRes
import android.view.View

/**
 * Component with the base type being [View].
 */
abstract class ViewComponent(@IdRes viewId: Int) : Component<View>(viewId, View::class.java)
