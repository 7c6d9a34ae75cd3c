/*
 * Sets up the TV app's Fabric use, with Crashlytics as the only kit and a TV-specific suffix for
 * the base manager.
 */
package com.brarelia.tv.app

import android.app.Application
import com.crashlytics.android.Crashlytics
import com.brarelia.newsappcommon.application.BaseFabricManager
import io.fabric.sdk.android.Kit

class TVFabricManager(app: Application) : BaseFabricManager(app) {
    override val fabricKits: Array<Kit<out Any>> = arrayOf(Crashlytics())

    override val fabricSuffix = ".androidtv"
}
