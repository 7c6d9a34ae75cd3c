package com.brarelia.tv.injection

/**
 * Holds the TV app's injection module; NewsTVApplication registers it in onCreate, the TV classes
 * look it up through I().
 */
object D {
    private lateinit var module: NewsTVAppModule

    @JvmStatic
    fun register(appModule: NewsTVAppModule) {
        module = appModule
    }

    @JvmStatic
    fun I(): NewsTVAppModule = module
}
