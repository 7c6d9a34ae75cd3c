package com.brarelia.tv.injection

/**
 * The TV classes' lookup of the TV app's injection module: the one that NewsTVApplication registers
 * with the shared base's D, typed as the TV module.
 */
object D {
    @JvmStatic
    fun I(): NewsTVAppModule = com.brarelia.newsappcommon.injection.D.I() as NewsTVAppModule
}
