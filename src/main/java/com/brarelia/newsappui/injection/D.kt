package com.brarelia.newsappui.injection

/**
 * Holds the mobile app's injection module; NBCMobileApplication registers it in onCreate,
 * everything else looks it up through I().
 */
object D {
    private lateinit var module: MobileAppModule

    @JvmStatic
    fun register(appModule: MobileAppModule) {
        module = appModule
    }

    @JvmStatic
    fun I(): MobileAppModule = module
}
