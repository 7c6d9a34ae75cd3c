/*
 * Implements the location query by delegating straight to the UserConfigs utility.
 */
package com.cylara.composables.onboarding

import com.cylara.utils.UserConfigs

class UserConfigsProvider : UserConfigProvider {
    override fun locationSubmitted(): Boolean = UserConfigs.locationSubmitted()
}
