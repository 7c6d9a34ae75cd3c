/*
 * Keeps session state in two key-value stores: the token and serialized profile go to the
 * encrypted one, while the device id, first-visit date, install key, user UUID and flags go to the
 * plain one. Construction reads or creates the first-visit date, device id and install key. Before
 * each token or profile read, the encrypted copy of the install key is checked against the plain
 * copy, and a mismatch wipes the encrypted store. Store and serialization errors are logged and
 * become null or a no-op instead of being thrown.
 */
package com.cylara.identity

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.cylara.identity.configuration.RemoteConfigDataSourceCommon
import com.cylara.identity.network.makeUUID
import com.cylara.identity.network.responses.Profile
import com.russhwolf.settings.Settings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

class SharedSettingsHelper(
    private val log: Logger,
    private val encryptedSettings: Settings,
    private val unEncryptedSettings: Settings,
    private val remoteConfigDataSource: RemoteConfigDataSourceCommon
) {
    /**
     * True only when no first-visit date was stored before this instance was built.
     */
    val firstVisit: Boolean
    val firstVisitDate: Instant
    val deviceId: String

    init {
        val fv = unEncryptedSettings.getStringOrNull(FIRST_VISIT_DATE)
        val did = unEncryptedSettings.getStringOrNull(DEVICE_ID_DATE)
        if (fv == null) {
            firstVisit = true
            firstVisitDate = Clock.System.now()
        } else {
            firstVisit = false
            firstVisitDate = Instant.parse(fv)
        }
        if (did != null) {
            deviceId = did
        } else {
            deviceId = makeUUID()
            unEncryptedSettings.putString(DEVICE_ID_DATE, deviceId)
        }
        // Written on every construction, so a first run saves the current time and later runs
        // rewrite the same parsed value.
        unEncryptedSettings.putString(FIRST_VISIT_DATE, firstVisitDate.toString())

        //check if we need a key to check integrity of keychain data
        if (!unEncryptedSettings.hasKey(INSTALL_KEY)) {
            val uuid = makeUUID()
            unEncryptedSettings.putString(INSTALL_KEY, uuid)
        }
    }

    /**
     * Runs before each encrypted read; any failure is logged and the read still goes ahead.
     */
    private fun checkKeychainIntegrity() {
        try {
            // Check if the stored data from the keychain is stale
            if (isDataStale()) {
                log.d { "Keychain data is stale. Resetting it." }
                // Clear the encrypted settings
                encryptedSettings.clear()
                // Restore the installKey from the unencrypted settings to prevent this routine from
                // running again
                val installKey = unEncryptedSettings.getStringOrNull(INSTALL_KEY)
                if (installKey == null) {
                    encryptedSettings.remove(INSTALL_KEY)
                } else {
                    encryptedSettings.putString(INSTALL_KEY, installKey)
                }
                log.d { "Successfully resetted keychain." }
            }
        } catch (e: Exception) {
            log.e(e) { "Reset Keychain" }
        }
    }


    private fun isDataStale(): Boolean {
        return try {
            // The install key is kept in both stores; a missing or differing encrypted copy
            // means the encrypted data is not valid.
            val installKeyEnc = encryptedSettings.getStringOrNull(INSTALL_KEY)
            val installKeyUnenc = unEncryptedSettings.getStringOrNull(INSTALL_KEY)
            // Example: encrypted "a" and plain "a" is not stale; encrypted null is stale;
            // encrypted "a" and plain "b" is stale.
            return installKeyEnc == null || installKeyEnc != installKeyUnenc
        } catch (e: Exception) {
            log.e(e) { "Getting isDataStale" }
            // An exception counts as not stale, so the encrypted data is kept.
            false
        }
    }

    fun getProfile(): Profile? {
        return try {
            checkKeychainIntegrity()

            val profileJson = try {
                encryptedSettings.getStringOrNull(PROFILE)
            } catch (e: Exception) {
                log.e(e) { "Get encrypted value with key = $PROFILE" }
                null
            }
            log.d { "Getting profile, found = ${profileJson != null}" }
            // Malformed JSON yields null through runCatching but stays in the store.
            profileJson?.let { runCatching { format.decodeFromString<Profile>(it) }.getOrNull() }
        } catch (e: Exception) {
            log.e(e) { "Getting profile" }
            null
        }
    }

    /**
     * VPPA_DISPLAYED defaults to false, so this is true until setToken stores the remote flag.
     * With the flag enabled, the result becomes false.
     */
    val shouldBypassVPPA: Boolean get() = !unEncryptedSettings.getBoolean(VPPA_DISPLAYED, false)

    fun getToken(): String? {
        return try {
            checkKeychainIntegrity()
            try {
                encryptedSettings.getStringOrNull(TOKEN)
            } catch (e: Exception) {
                log.e(e) { "Get encrypted value with key = $TOKEN" }
                null
            }
        } catch (e: Exception) {
            log.e(e) { "Getting token" }
            null
        }
    }

    fun getUserUuid(): String? {
        return try {
            // Read from the plain store without the integrity check, so it can outlive a wiped
            // profile.
            val v = unEncryptedSettings.getStringOrNull(USER_UUID)
            log.d { "Getting user UUID: $v" }
            v
        } catch (e: Exception) {
            log.e(e) { "Getting user UUID" }
            null
        }
    }

    fun isAuthenticated(): Boolean {
        return unEncryptedSettings.getBooleanOrNull(IS_AUTHENTICATED) ?: false
    }

    fun setProfile(value: Profile?) {
        try {
            val json = value?.let { format.encodeToString(it) }
            log.d { "Setting profile, present = ${json != null}" }

            // USER_UUID mirrors the profile's _id, and a null profile or null _id removes it. It
            // is written before the profile, so a failure partway leaves the UUID updated and the
            // profile unchanged.
            val uuid = value?._id
            if (uuid == null) {
                unEncryptedSettings.remove(USER_UUID)
            } else {
                unEncryptedSettings.putString(USER_UUID, uuid)
            }

            if (json == null) {
                encryptedSettings.remove(PROFILE)
            } else {
                encryptedSettings.putString(PROFILE, json)
            }

        } catch (e: Exception) {
            log.e(e) { "Setting profile" }
        }
    }

    fun setToken(value: String?) {
        try {
            if (value == null) {
                encryptedSettings.remove(TOKEN)
            } else {
                encryptedSettings.putString(TOKEN, value)
            }
            // Set after the token write, so isAuthenticated follows the last token passed in
            // without reading the encrypted store.
            unEncryptedSettings.putBoolean(IS_AUTHENTICATED, value != null)
            // Records the remote flag on every token change, including when the token is cleared.
            unEncryptedSettings.putBoolean(VPPA_DISPLAYED, remoteConfigDataSource.isVPPAEnabled())
        } catch (e: Exception) {
            log.e(e) { "Setting token" }
        }
    }

    companion object {
        /**
         * These keys are shared by both stores; INSTALL_KEY is the one kept in both.
         */
        private const val FIRST_VISIT_DATE = "FIRST_VISIT_DATE"
        private const val DEVICE_ID_DATE = "DEVICE_ID_DATE"
        private const val INSTALL_KEY = "INSTALL_KEY"
        private const val PROFILE = "PROFILE"
        private const val TOKEN = "TOKEN"
        private const val USER_UUID = "USER_UUID"
        private const val IS_AUTHENTICATED = "IS_AUTHENTICATED"
        private const val VPPA_DISPLAYED = "VPPA_DISPLAYED"
    }
}
