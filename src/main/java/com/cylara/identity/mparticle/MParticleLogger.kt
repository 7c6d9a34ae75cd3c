/*
 * Builds analytics calls for the sign-in flows and hands them to the host's EventLogger. Every
 * method except signOut starts from the same base map of sign-in type, product, page, referring
 * page and registration referrer. Each then adds its own keys and logs one named event.
 * userConverted is the exception: it stores the map as user attributes instead of logging an
 * event. Null values stay in the maps as null rather than being dropped.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.IDMContext
import com.cylara.identity.ext.UpdateOperation
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams

/**
 * Turns sign-in, registration, profile and sign-out steps into events and user attributes.
 */
class MParticleLogger(private val eventLogger: EventLogger, private val idmContext: IDMContext) {

    /**
     * Only userConverted and the two success events pass a sign-in type. Every other event sends
     * this key with a null value.
     */
    private fun authAttributes(signInType: SignInType?, authParams: AuthenticationEventParams?) = mapOf(
        MParticleUserAttribute.UserSignInType.attributeName to signInType?.typeName,
        MParticleUserAttribute.UserProduct.attributeName to idmContext.product,
        "Page Name" to authParams?.page?.pageName,
        "Referring Page" to authParams?.referringPage,
        MParticleUserAttribute.UserRegistrationReferrer.attributeName to authParams?.registrationReferrer,
    )

    /**
     * Marks the user as converted, with "True" as text, and stores the base fields as user
     * attributes.
     */
    fun userConverted(signInType: SignInType?, authParams: AuthenticationEventParams?) {
        eventLogger.updateUserAttributes(
            mapOf(MParticleUserAttribute.UserConverted.attributeName to "True") + authAttributes(signInType, authParams)
        )
    }

    fun authenticationSuccess(signInType: SignInType?, authParams: AuthenticationEventParams?, vppaOptIn: Boolean) {
        eventLogger.logEvent(
            "Authentication Success",
            authAttributes(signInType, authParams) + (MParticleUserAttribute.UserVPPAOptIn.attributeName to vppaOptIn)
        )
    }

    fun registrationSuccess(signInType: SignInType?, authParams: AuthenticationEventParams?, vppaOptIn: Boolean) {
        eventLogger.logEvent(
            "Registration Success",
            authAttributes(signInType, authParams) + (MParticleUserAttribute.UserVPPAOptIn.attributeName to vppaOptIn)
        )
    }

    /**
     * Joins the operations' field paths with ", ". For example, two replaces give "/givenName,
     * /sn".
     */
    fun profileUpdated(operations: List<UpdateOperation>, authParams: AuthenticationEventParams?) {
        eventLogger.logEvent(
            "Profile Updated",
            authAttributes(null, authParams) + ("Updated Fields" to operations.joinToString { it.field })
        )
    }

    fun pageLoaded(authParams: AuthenticationEventParams) {
        // openType.name sends the enum name, for example "Launch".
        eventLogger.logEvent("Page Loaded", authAttributes(null, authParams) + ("Open Type" to authParams.openType.name))
    }

    /**
     * Joins the non-null extra arguments with ", ". For example, ("Email", null, 2) gives "Email,
     * 2". With no arguments, or only nulls, Click Detail is null rather than empty text.
     */
    fun clickAction(clickLocation: ClickLocation, authParams: AuthenticationEventParams, vararg args: Any?) {
        eventLogger.logEvent(
            "Click Action",
            authAttributes(null, authParams) + ("Click Location" to clickLocation.name) +
                ("Click Detail" to args.filterNotNull().joinToString().ifEmpty { null })
        )
    }

    fun logError(
        authParams: AuthenticationEventParams,
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String?
    ) {
        // zeroBounceStatus is sent as the Error Code and may be null.
        eventLogger.logEvent(
            "Error",
            authAttributes(null, authParams) + mapOf(
                "Error Description" to description,
                "Error Type" to errorType.name,
                "Error System" to errorSystem.name,
                "Error Code" to zeroBounceStatus,
            )
        )
    }

    /**
     * Does not use the base map. A null eventParams still logs the event, with all four values
     * null.
     */
    fun signOut(eventParams: SignOutEventParams?) {
        eventLogger.logEvent(
            "Sign Out",
            mapOf(
                "Sign Out Type" to eventParams?.signOutType?.name,
                "Page Name" to eventParams?.pageName,
                "Page Type" to eventParams?.pageType,
                "Referring Page" to eventParams?.referringPage,
            )
        )
    }
}
