/*
 * Supplies the TV versions of the app module's dependencies: app values, Crashlytics crash
 * reporting, caption styling and Fabric setup. Each is built lazily on first access, and that same
 * instance is returned on every later access.
 */
package com.brarelia.tv.injection

import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappcommon.instrumentation.CrashManager
import com.brarelia.newsappcommon.instrumentation.CrashlyticsCrashManager
import com.brarelia.newsappcommon.utils.ApplicationVals
import com.brarelia.tv.app.NewsTVApplication
import com.brarelia.tv.app.TVAppVals
import com.brarelia.tv.app.TVFabricManager
import com.brarelia.tv.util.TVCaptionStyler

open class NewsTVAppModule(newsApplication: NewsTVApplication) : AppModule(newsApplication) {

    override val appVals: ApplicationVals by lazy {
        TVAppVals()
    }

    override val crashManager: CrashManager by lazy {
        CrashlyticsCrashManager()
    }

    /**
     * The override narrows the type to TVCaptionStyler, so users of this module get the TV styler
     * without a cast.
     */
    override val captionStyler: TVCaptionStyler by lazy {
        TVCaptionStyler()
    }

    override val fabricManager: TVFabricManager by lazy {
        TVFabricManager(application)
    }
}
