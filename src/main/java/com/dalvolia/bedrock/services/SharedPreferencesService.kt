/*
 * Holds one process-wide SharedPreferences; setPreferences must run first, since reading earlier
 * throws UninitializedPropertyAccessException.
 */
package com.dalvolia.bedrock.services

import android.content.SharedPreferences

object SharedPreferencesService {
    lateinit var sharedPreferences: SharedPreferences
        private set

    fun setPreferences(sharedPreferences: SharedPreferences) {
        this.sharedPreferences = sharedPreferences
    }
}
