/*
 * Turns an edited IDM profile into the patch operations sent to the server, and a profile into the
 * user attributes sent to analytics. For example, if only givenName changed from "A" to "B",
 * generateUpdateOperations gives a single replace of "/givenName" with "B". A field cleared to
 * null is sent with a null value. Birth years are compared as text.
 */
package com.cylara.identity.ext

import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.network.responses.Profile
import kotlinx.serialization.Serializable

/** One field change sent with a profile update. */
@Serializable
data class UpdateOperation(val operation: String, val field: String, val value: String?)

/**
 * A "replace" for each editable field whose value differs from the current profile.
 */
fun Profile.generateUpdateOperations(current: Profile): List<UpdateOperation> = listOfNotNull(
    Triple("givenName", givenName, current.givenName),
    Triple("sn", sn, current.sn),
    Triple("gender", gender, current.gender),
    Triple("birthYear", birthYear?.toString(), current.birthYear?.toString()),
    Triple("serviceZip", serviceZip, current.serviceZip),
).filter { (_, new, old) -> new != old }.map { (field, new, _) -> UpdateOperation("replace", "/$field", new) }

/**
 * Holds a fixed "Authenticated" marker plus the profile's name, gender, birth year (kept as a
 * number) and zip. Unset fields stay in the map as null.
 */
internal fun Profile.asMParticleAttributes(): Map<String, Any?> = mapOf(
    MParticleUserAttribute.UserProfile.attributeName to "Authenticated",
    MParticleUserAttribute.UserFirstName.attributeName to givenName,
    MParticleUserAttribute.UserLastName.attributeName to sn,
    MParticleUserAttribute.UserGender.attributeName to gender,
    MParticleUserAttribute.UserDOB.attributeName to birthYear,
    MParticleUserAttribute.UserZipCode.attributeName to serviceZip,
)
