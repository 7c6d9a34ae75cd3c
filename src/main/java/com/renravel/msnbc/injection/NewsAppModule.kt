/*
 * Supplies the news app's own implementations to the shared mobile module by overriding its
 * dependency properties. Each one is built lazily on first access and then reused, so nothing is
 * constructed until something asks for it.
 */
package com.renravel.msnbc.injection

import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.CrashlyticsCrashManager
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.newsappui.injection.MobileAppModule
import com.brarelia.newsappui.utils.MobileAppVals
import com.brarelia.newsappui.utils.MobileBuildTypeVals
import com.renravel.msnbc.application.NewsApplication
import com.renravel.msnbc.application.NewsMobileFabricManager
import com.renravel.msnbc.utils.NewsAppVals
import com.renravel.msnbc.utils.NewsBuildTypeVals

open class NewsAppModule(val newsApplication: NewsApplication) : MobileAppModule(newsApplication) {
    override val buildTypeVals: MobileBuildTypeVals by lazy { NewsBuildTypeVals() }

    override val mobileAppVals: MobileAppVals by lazy { NewsMobileAppVals() }

    override val appVals: ApplicationVals by lazy { NewsAppVals(newsApplication) }

    override val crashManager: CrashManager by lazy { CrashlyticsCrashManager() }

    /**
     * Builds its own NewsBuildTypeVals instead of reusing buildTypeVals, so it holds a separate
     * instance from the one other consumers get.
     */
    override val fabricManager: NewsMobileFabricManager by lazy { NewsMobileFabricManager(application, NewsBuildTypeVals()) }
}
