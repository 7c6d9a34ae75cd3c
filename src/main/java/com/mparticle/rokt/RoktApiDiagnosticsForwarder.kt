/*
 * Single-method callback, usable as a lambda, that receives an mParticle API call code.
 */
package com.mparticle.rokt

public fun interface RoktApiDiagnosticsForwarder {
    public fun onMParticleApiCall(code: String)
}
