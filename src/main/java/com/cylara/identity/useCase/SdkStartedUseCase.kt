/*
 * Runs once the SDK has started: it logs the start, then sends the platform and product to the
 * injected event logger as user attributes. Koin supplies each dependency lazily on first use, and
 * the logger gets this class's name as a parameter.
 */
package com.cylara.identity.useCase

import co.touchlab.kermit.Logger

import com.cylara.identity.IDMContext
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleUserAttribute

import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class SdkStartedUseCase : IdentityKoinComponent {
    private val idmContext: IDMContext by inject()
    private val eventLogger: EventLogger by inject()
    private val logger : Logger by inject { parametersOf("SdkStartedUseCase") }

    operator fun invoke() = with(logger) {
        a { "IdentitySDK started successfully" }
        updateMParticleUserFlags()
    }

    private fun updateMParticleUserFlags() = with(logger) {
        d { "Setting Platform and Brand attributes" }
        // The keys are the attribute names of the MParticleUserAttribute entries.
        eventLogger.updateUserAttributes(
            mapOf(
                MParticleUserAttribute.UserPlatform.attributeName to Platform.name(),
                MParticleUserAttribute.UserProduct.attributeName to idmContext.product
            )
        )
    }
}
