/*
 * Registers Fabric for the app. Subclasses supply an identifier suffix and the kits, and register
 * calls a task wrapped by once() that builds Fabric from the package name plus that suffix.
 */
package com.brarelia.newsappcommon.application

import android.app.Application
import com.brarelia.newsappcommon.utils.once
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask

abstract class BaseFabricManager(
        protected val app: Application
) : FabricManager {
    protected abstract val fabricSuffix: String
    protected abstract val fabricKits: Array<Kit<*>>

    /**
     * runs counts finished calls, so if the body ever ran a second time it would throw instead of
     * building Fabric again.
     */
    private val doRegister = FutureTask(object: Callable<Unit> {
        private var runs = 0
        override fun call() {
            if (runs > 0) {
                throw IllegalStateException("once didn't work")
            }

            // fabricSuffix and fabricKits are read only when the task runs, not while the base
            // class is being built, so the subclass values are set by then.
            Fabric.with(Fabric.Builder(app)
                    .appIdentifier(app.packageName + fabricSuffix)
                    .kits(*fabricKits) // unpack array
                    .build())
            runs++
        }
    }).once()

    override fun register() : Unit {
        doRegister()
    }
}
