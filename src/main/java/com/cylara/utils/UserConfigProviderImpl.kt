package com.cylara.utils

import com.cylara.R
import com.cylara.injection.AppModule

/**
 * Reads the stored values on every call, so each call sees the current answer.
 */
class UserConfigProviderImpl : UserConfigProvider {
    override fun locationSubmitted(): Boolean = UserConfigs.locationSubmitted()

    override fun firstNameSkipped(): Boolean =
        AppModule.sharedPreferences.getBoolean(AppModule.context.getString(R.string.pref_key_onboarding_first_name_skipped), false)

    override fun locationSkipped(): Boolean =
        AppModule.sharedPreferences.getBoolean(AppModule.context.getString(R.string.pref_key_onboarding_location_skipped), false)
}
