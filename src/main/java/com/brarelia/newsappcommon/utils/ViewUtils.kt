/*
 * Detaches the view; does nothing if its parent isn't a ViewGroup.
 */
package com.brarelia.newsappcommon.utils

import android.view.View
import android.view.ViewGroup

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
