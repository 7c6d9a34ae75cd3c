package com.brarelia.tv.app

import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.tv.injection.NewsTVAppModule

/**
 * The TV app's Application: builds its module on first use, so getAppModule() is non-null when the
 * base class registers it.
 */
open class NewsTVApplication : NBCApplication() {
    private val module by lazy { NewsTVAppModule(this) }

    override fun getAppModule(): NewsTVAppModule = module

    override fun isAmazonFlavor() = packageManager.hasSystemFeature("amazon.hardware.fire_tv")
}
