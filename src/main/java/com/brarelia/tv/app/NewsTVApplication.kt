package com.brarelia.tv.app

import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.tv.injection.NewsTVAppModule

/**
 * The TV app's Application: builds its module up front so getAppModule() is non-null when the base
 * class registers it.
 */
class NewsTVApplication : NBCApplication() {
    private val appModule = NewsTVAppModule(this)

    override fun getAppModule(): NewsTVAppModule = appModule

    override fun isAmazonFlavor() = packageManager.hasSystemFeature("amazon.hardware.fire_tv")
}
