/*
 * Registers a Kodein DI module that supplies one shared CdnCapInstructionsService, built from the
 * tagged caching OkHttp client, a Gson instance and the tagged async coroutine scope.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsService
import com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions.CdnCapInstructionsServiceImpl
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Dependency injection module that binds the [CdnCapInstructionsService] as a singleton.
 */
object CdnCapInstructionsModule: Module {
    override fun module(): DI.Module = DI.Module(
        name = "CapInstructionsModule",
        init = {
            bind<CdnCapInstructionsService>() with singleton {
                // Kodein builds this singleton on first request and reuses it afterwards, so the
                // tagged client and scope must already be bound in the same DI container.
                CdnCapInstructionsServiceImpl(
                    okHttpClient = instance(tag = "CACHING_OKHTTP_CLIENT"),
                    gson = instance(),
                    scope = instance(tag = "ASYNC_COROUTINE_SCOPE")
                )
            }
        }
    )
}
