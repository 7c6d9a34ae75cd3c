/*
 * Supplies the mobile app's shared services by overriding the base module's members with
 * mobile-specific implementations. Each service is created lazily on first access and then reused
 * for the module's lifetime. Concrete subclasses must provide the app and build-type values.
 */
package com.brarelia.newsappui.injection

import com.brarelia.newsappcommon.chromecast.CastManager
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappui.application.MobileFabricManager
import com.brarelia.newsappui.application.NBCMobileApplication
import com.brarelia.newsappui.application.NBCNotificationFactory
import com.brarelia.newsappui.utils.MobileAppVals
import com.brarelia.newsappui.utils.MobileBuildTypeVals
import com.brarelia.newsappui.views.MobileCaptionStyler
import com.brarelia.newsappui.views.TextSizer

abstract class MobileAppModule(val mobileApplication: NBCMobileApplication) : AppModule(mobileApplication) {

    override val captionStyler: MobileCaptionStyler by lazy {
        MobileCaptionStyler()
    }

    /* Chromecast */
    override val castManager: CastManager by lazy {
        CastManager()
    }

    override val fabricManager: MobileFabricManager by lazy {
        MobileFabricManager(application)
    }

    override val notificationFactory by lazy {
        NBCNotificationFactory(context)
    }

    /**
     * Abstract, so every concrete module must supply these values itself.
     */
    abstract val mobileAppVals: MobileAppVals

    abstract val buildTypeVals: MobileBuildTypeVals

    /* from mobile AppModule */

    val textSizer: TextSizer by lazy {
        // Built from the inherited shared preferences and resources, which must be ready when
        // textSizer is first read.
        TextSizer(sharedPreferences, resources)
    }
}
