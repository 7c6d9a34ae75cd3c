/*
 * Single-method callback that is handed a non-null ViewNode target.
 */
package com.torvetia.app.sdk

interface TargetViewListener {
    fun onTargetViewFound(targetView: ViewNode)
}
