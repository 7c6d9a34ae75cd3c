/*
 * Declares one query, whether a location was submitted, behind an interface.
 */
package com.cylara.composables.onboarding

interface UserConfigProvider {
    fun locationSubmitted(): Boolean
}
