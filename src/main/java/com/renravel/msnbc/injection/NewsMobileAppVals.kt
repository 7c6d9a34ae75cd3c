/*
 * Supplies this app's shared mobile settings, with the action bar bell shown.
 */
package com.renravel.msnbc.injection

import com.brarelia.newsappui.utils.MobileAppVals

class NewsMobileAppVals : MobileAppVals {
    override val showActionbarBell: Boolean = true
}
