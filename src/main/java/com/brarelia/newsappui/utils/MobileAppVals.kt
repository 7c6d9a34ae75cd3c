/*
 * Contract requiring implementers to supply one read-only Boolean, showActionbarBell.
 */
package com.brarelia.newsappui.utils

interface MobileAppVals {

    val showActionbarBell: Boolean
}
