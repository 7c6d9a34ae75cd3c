package com.cylara.analytics

import android.location.Location
import android.location.LocationManager
import com.cylara.instrumentation.NBCLog
import com.mparticle.MPEvent
import com.mparticle.MParticle
import com.mparticle.identity.IdentityApiRequest

/**
 * Sends events, user attributes, identity and location to mParticle. Every call is a no-op while
 * the SDK has not been started (getInstance() is null).
 */
class MParticleComponent {

    private val mParticle: MParticle?
        get() = MParticle.getInstance()

    /** The event's own attributes win over the global ones; null keys and values are left out. */
    fun trackEvent(event: Event) {
        val attributes = HashMap<String, String>(MParticleGlobalData.getAllNonNull())
        event.info.forEach { (key, value) -> if (key != null && value != null) attributes[key] = value }
        mParticle?.logEvent(MPEvent.Builder(event.name.value, event.type).customAttributes(attributes).build())
        NBCLog.i("Analytics", "mParticle event ${event.name.value} -> $attributes")
    }

    fun setUserAttribute(key: String, value: String?) {
        val user = mParticle?.Identity()?.currentUser ?: return
        if (value == null) user.removeUserAttribute(key) else user.setUserAttribute(key, value)
    }

    fun login(customerId: String) {
        mParticle?.Identity()?.login(IdentityApiRequest.withEmptyUser().customerId(customerId).build())
    }

    fun logout() {
        mParticle?.Identity()?.logout()
    }

    fun setIdentity(customerId: String) {
        mParticle?.Identity()?.modify(IdentityApiRequest.withEmptyUser().customerId(customerId).build())
    }

    fun addEmail(email: String) {
        mParticle?.Identity()?.modify(IdentityApiRequest.withEmptyUser().email(email).build())
    }

    fun setLocation(location: Location?) {
        mParticle?.setLocation(location)
    }

    fun enableLocationTracking() {
        mParticle?.enableLocationTracking(LocationManager.NETWORK_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE)
    }

    fun disableLocationTracking() {
        mParticle?.disableLocationTracking()
    }

    /** Sends what is batched before the activity goes away. */
    fun cleanUp() {
        mParticle?.upload()
    }

    companion object {
        private const val LOCATION_MIN_TIME = 15 * 60 * 1000L
        private const val LOCATION_MIN_DISTANCE = 1000L
    }
}
