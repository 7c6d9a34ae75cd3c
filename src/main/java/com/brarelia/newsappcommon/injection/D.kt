package com.brarelia.newsappcommon.injection

/**
 * Holds the app's injection module; the Application registers it in onCreate, everything else
 * looks it up through I().
 */
object D {
    private lateinit var module: AppModule

    @JvmStatic
    fun register(appModule: AppModule) {
        module = appModule
    }

    @JvmStatic
    fun I(): AppModule = module
}
