package com.renravel.msnbc.injection

/**
 * Holds this app's injection module; NewsApplication registers it in onCreate, everything else
 * looks it up through I().
 */
object D {
    private lateinit var module: NewsAppModule

    @JvmStatic
    fun register(appModule: NewsAppModule) {
        module = appModule
    }

    @JvmStatic
    fun I(): NewsAppModule = module
}
