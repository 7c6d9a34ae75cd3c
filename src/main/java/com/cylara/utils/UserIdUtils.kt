/*
 * Supplies a per-install user ID: a stored value is reused, otherwise a random UUID is generated,
 * saved with apply and exposed.
 */
package com.cylara.utils

import android.content.SharedPreferences
import java.util.UUID

/**
 * UUID generator class.
 */
class UserIdUtils(prefs: SharedPreferences) {
    private val userIdPrefKey = "deepalyticsUserId"

    /**
     * Property to store user ID
     */
    var userId: String = prefs.getString(userIdPrefKey, "")?:""

    init {
        if (userId.isEmpty()) {
            val uuid = UUID.randomUUID().toString()
            prefs.edit().putString(userIdPrefKey, uuid).apply()
            userId = uuid
        }
    }
}
