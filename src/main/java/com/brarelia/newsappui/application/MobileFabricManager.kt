/*
 * Supplies the base Fabric manager with an empty suffix and an array holding a single Crashlytics
 * kit.
 */
package com.brarelia.newsappui.application

import android.app.Application

import com.crashlytics.android.Crashlytics
import com.brarelia.newsappcommon.application.BaseFabricManager

import io.fabric.sdk.android.Kit

open class MobileFabricManager(app: Application) : BaseFabricManager(app) {
    override val fabricSuffix = ""
    override val fabricKits: Array<Kit<*>> = arrayOf<Kit<*>>(Crashlytics())
}
