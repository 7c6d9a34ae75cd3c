package com.dalvolia.bedrock.v4.config

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import co.touchlab.kermit.Logger
import com.dalvolia.bedrock.services.SharedPreferencesService

/**
 * [SharedPreferencesInitializer] is class that encapsulates the logic for initializing [SharedPreferencesService].
 */
class SharedPreferencesInitializer {
    /**
     * Sets up the [SharedPreferencesService] with secure preferences.
     * Based on the [isSecure] flag, it will either create secured preferences or unsecured ones.
     */
    fun create(applicationContext: Context, isSecure: Boolean) {
        // The service receives exactly one preferences instance, whichever path succeeds.
        SharedPreferencesService.setPreferences(
            if (isSecure) {
                createSecuredSafely(applicationContext)
            } else {
                createUnsecured(applicationContext)
            }
        )
    }

    /** Creates secured shared preferences using the AndroidX Security library. */
    private fun createSecured(applicationContext: Context): SharedPreferences {
        // Define encryption schemes for the preferences
        val prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV

        // Define the scheme for encrypting the values in the preferences file
        val prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM

        // Get or create a master key used for encrypting the shared preferences
        val masterKey: String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

        // Create Secured SharedPreferences
        return EncryptedSharedPreferences.create(
            SESSION_STORAGE_PREFERENCE_NAME,
            masterKey,
            applicationContext,
            prefKeyEncryptionScheme,
            prefValueEncryptionScheme
        )
    }

    /**
     * Attempts to create secured shared preferences.
     * If the first attempt fails, it deletes the preferences and retries once.
     * If it still fails, it will fall back to unsecured preferences.
     */
    private fun createSecuredSafely(applicationContext: Context): SharedPreferences {
        // Two attempts at most: i is 0, then 1.
        for (i in 0..1) {
            try {
                return createSecured(applicationContext)
            } catch (exception: Exception) {
                if (i == 0) {
                    // Only the first failure clears the stored file, so the second attempt starts
                    // from an empty file rather than the one that failed to open.
                    applicationContext.deleteSharedPreferences(SESSION_STORAGE_PREFERENCE_NAME)
                }
                // Logs every failed attempt with its index, 0 or 1, after any delete.
                Logger.e(exception) { "Failed to create encrypted shared preferences, attempt: $i" }
            }
        }
        // Reached only when both attempts threw; the plain file shares the name of the encrypted
        // one.
        return createUnsecured(applicationContext)
    }

    /** Creates unsecured shared preferences. */
    private fun createUnsecured(applicationContext: Context): SharedPreferences {
        // Same file name as the secured mode, so either setting of isSecure opens one file on
        // disk.
        return applicationContext.getSharedPreferences(SESSION_STORAGE_PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    companion object {
        // Constants
        private const val SESSION_STORAGE_PREFERENCE_NAME = "ktor_session_storage_encrypted"
    }
}
