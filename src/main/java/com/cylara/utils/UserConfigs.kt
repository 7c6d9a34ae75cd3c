/*
 * Stores user settings in SharedPreferences under keys read from string resources, and links
 * related flags: entering a zip code or toggling device location also rewrites noTracking, device
 * location and stored coordinates before the survey identity is refreshed. noTracking doubles as
 * the location-submitted flag and defaults to true, so location counts as unsubmitted until either
 * path runs. Writes use the core-ktx edit block, which applies asynchronously by default. updateIp
 * fills the stored IP from a background geolocation lookup.
 */
package com.cylara.utils

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.location.Location
import androidx.annotation.IntDef
import androidx.core.content.edit
import com.cylara.R
import com.cylara.analytics.SurveyManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.api.fetchGeoLocation
import com.cylara.network.ConnectivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Wrapper around user settings in SharedPreferences
 */
@SuppressLint("ApplySharedPref")
object UserConfigs {
    /**
     * Keys and collaborators are read from AppModule when the object is first touched, so
     * AppModule must be initialized before any member is used.
     */
    private val preferences: SharedPreferences = AppModule.sharedPreferences
    private val connectivityHelper: ConnectivityHelper = AppModule.connectivityHelper

    private val USER_ONBOARDED_KEY: String = AppModule.context.getString(R.string.pref_key_onboarded)
    private val USER_EMAIL_KEY: String = AppModule.context.getString(R.string.pref_key_email)
    private val USER_ZIPCODE_KEY: String = AppModule.context.getString(R.string.pref_key_zipcode)
    private val DEVICE_LOCATION_KEY: String = AppModule.context.getString(R.string.pref_key_device_location)
    private val NO_TRACKING_KEY = AppModule.context.getString(R.string.pref_key_no_tracking)
    private val LONGITUDE: String = AppModule.context.getString(R.string.pref_key_longitude)
    private val LATITUDE: String = AppModule.context.getString(R.string.pref_key_latitude)
    private val AUTOPLAY_SETTINGS: String = AppModule.context.getString(R.string.pref_key_autoplay_settings)
    private val IP: String = AppModule.context.getString(R.string.pref_key_ip)

    private const val DEFAULT_LAT_LONG = ""

    const val NEVER = -1
    const val ALWAYS = 0
    const val WIFI_ONLY = 1
    private const val DEFAULT_AUTOPLAY_SETTING = WIFI_ONLY

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(NEVER, ALWAYS, WIFI_ONLY)
    annotation class AutoplaySettings

    private val USER_ONBOARDED_V2_KEY: String = AppModule.context.getString(R.string.pref_key_onboarded_v2)
    private val NOTIFICATIONS_PRESENTED_KEY: String = AppModule.context.getString(R.string.pref_key_onboarding_notifications_presented)
    private val PAYWALL_SKIPPED_KEY: String = AppModule.context.getString(R.string.pref_key_onboarding_paywall_skipped)
    private const val BEDROCK_ID_KEY = "bedrock_id"

    // Property forms of the getters below, for the callers that read them as properties.
    val canAutoPlayVideo: Boolean @JvmName("canAutoPlayVideoValue") get() = getCanAutoPlayVideo()
    val deviceLocationOn: Boolean @JvmName("deviceLocationOnValue") get() = getDeviceLocationOn()
    val userZipCode: String @JvmName("userZipCodeValue") get() = getUserZipCode()
    val ip: String @JvmName("ipValue") get() = getIp()
    val latitude: String @JvmName("latitudeValue") get() = getLatitude()
    val longitude: String @JvmName("longitudeValue") get() = getLongitude()
    val isOnboardingFinished: Boolean @JvmName("isOnboardingFinishedValue") get() = isOnboardingFinished()
    val isAllOnboardingDataSubmitted: Boolean @JvmName("isAllOnboardingDataSubmittedValue") get() = isAllOnboardingDataSubmitted()

    /** The signed-in account's id; null when signed out. */
    fun getBedrockId(): String? = preferences.getString(BEDROCK_ID_KEY, null)

    fun setBedrockId(bedrockId: String?) = preferences.edit { putString(BEDROCK_ID_KEY, bedrockId) }

    var paywallSkipped: Boolean
        get() = preferences.getBoolean(PAYWALL_SKIPPED_KEY, false)
        set(skipped) = preferences.edit { putBoolean(PAYWALL_SKIPPED_KEY, skipped) }

    var notificationsPresented: Boolean
        get() = preferences.getBoolean(NOTIFICATIONS_PRESENTED_KEY, false)
        @JvmName("notificationsPresentedValue") set(presented) = preferences.edit { putBoolean(NOTIFICATIONS_PRESENTED_KEY, presented) }

    fun setNotificationsPresented(presented: Boolean) {
        notificationsPresented = presented
    }

    val isOnboardingV2Finished: Boolean
        get() = preferences.getBoolean(USER_ONBOARDED_V2_KEY, false)

    fun updateOnboardingV2Key() {
        preferences.edit {
            putBoolean(USER_ONBOARDED_V2_KEY, true)
        }
    }

    fun updateOnboardingKey() {
        preferences.edit {
            putBoolean(USER_ONBOARDED_KEY, true)
        }
    }

    /**
     * Return boolean value indicating whether video should be autoplayed.
     */
    fun getCanAutoPlayVideo(): Boolean = when (getAutoplaySettings()) {
        // Stored values outside the three constants fall through to else and allow autoplay;
        // WIFI_ONLY is used when nothing is stored.
        ALWAYS -> true
        WIFI_ONLY -> connectivityHelper.isConnectedToWifi(AppModule.context)
        NEVER -> false
        else -> true
    }

    @SuppressLint("ApplySharedPref")
    fun updateUserZipCode(zipCode: String) {
        // All preference writes happen before SurveyManager.refreshIdentity is called; setting
        // noTracking to false means a zip code alone marks location as submitted.
        setUserZipCode(zipCode)
        noTracking = false
        setDeviceLocationOn(false)
        SurveyManager.refreshIdentity()
    }

    fun updateLatLong(location: Location) {
        // Stored as Double.toString text, so 40.7128 becomes "40.7128"; an empty string means no
        // coordinates.
        setLatitude(location.latitude.toString())
        setLongitude(location.longitude.toString())
    }

    fun clearLatLong() {
        setLatitude(DEFAULT_LAT_LONG)
        setLongitude(DEFAULT_LAT_LONG)
    }

    /**
     * Both coordinates must be non-empty; after clearLatLong both are "", so this is false.
     */
    val isLatLongValid: Boolean
        get() = getLatitude() != DEFAULT_LAT_LONG && getLongitude() != DEFAULT_LAT_LONG

    fun setDeviceLocationEnabled(enabled: Boolean) {
        setDeviceLocationOn(enabled)
        // Disabling sets noTracking to true and wipes the coordinates, so both isLatLongValid and
        // locationSubmitted turn false.
        noTracking = !enabled
        if (!enabled) clearLatLong()
        SurveyManager.refreshIdentity()
    }

    val isFreshInstall: Boolean
        get() {
            with(AppModule.context) {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // The timestamps are equal only while the package has never been updated since
                // install; after the first update this stays false.
                return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
            }
        }

    fun isOnboardingFinished(): Boolean = preferences.getBoolean(USER_ONBOARDED_KEY, false)

    /**
     * True only after both email and location are submitted and before updateOnboardingKey has
     * run.
     */
    fun isAllOnboardingDataSubmitted(): Boolean =
        (emailSubmitted() && locationSubmitted()) && !isOnboardingFinished()

    fun locationSubmitted(): Boolean = !noTracking

    fun zipCodeSubmitted(): Boolean = getUserZipCode().isNotEmpty()

    fun emailSubmitted(): Boolean = getUserEmail().isNotEmpty()

    fun getUserEmail(): String = preferences.getNonNullString(USER_EMAIL_KEY, "")

    fun setUserEmail(email: String) {
        preferences.edit {
            putString(USER_EMAIL_KEY, email)
        }
    }

    fun getUserZipCode(): String = preferences.getNonNullString(USER_ZIPCODE_KEY, "")

    fun setUserZipCode(userZipCode: String) {
        preferences.edit {
            putString(USER_ZIPCODE_KEY, userZipCode)
        }
    }

    fun getDeviceLocationOn(): Boolean = preferences.getBoolean(DEVICE_LOCATION_KEY, false)

    fun setDeviceLocationOn(onOff: Boolean) {
        preferences.edit {
            putBoolean(DEVICE_LOCATION_KEY, onOff)
        }
    }

    var noTracking: Boolean
        get() = preferences.getBoolean(NO_TRACKING_KEY, true)
        set(enabled) = preferences.edit { putBoolean(NO_TRACKING_KEY, enabled) }

    fun getLongitude(): String = preferences.getNonNullString(LONGITUDE, DEFAULT_LAT_LONG)

    fun setLongitude(longitude: String) = preferences.edit { putString(LONGITUDE, longitude) }

    fun getLatitude(): String = preferences.getNonNullString(LATITUDE, DEFAULT_LAT_LONG)

    fun setLatitude(latitude: String) = preferences.edit { putString(LATITUDE, latitude) }

    /**
     * Returns whatever int is stored; the IntDef checks callers only at compile time.
     */
    @AutoplaySettings
    fun getAutoplaySettings(): Int = preferences.getInt(AUTOPLAY_SETTINGS, DEFAULT_AUTOPLAY_SETTING)

    fun setAutoplaySettings(@AutoplaySettings setting: Int) = preferences.edit {
        putInt(AUTOPLAY_SETTINGS, setting)
    }

    fun getIp(): String = preferences.getNonNullString(IP, "")

    fun setIp(ip: String) = preferences.edit { putString(IP, ip) }

    fun updateIp() {
        // Each call starts a coroutine in a new CoroutineScope on Dispatchers.IO that is neither
        // awaited nor cancelled; a null anywhere in the chain leaves the stored IP unchanged.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                fetchGeoLocation()?.requestInfo?.ip?.let { ip ->
                    setIp(ip)
                    NBCLog.i("NGGOOG-6099", "Update IP = $ip")
                }
            } catch (e: Exception) {
                // The message names the exception class and, for HTTP failures, the status, for
                // example "HttpException with code 503".
                val error = "UserConfigs: failed to update IP - ${e::class.simpleName}${if (e is HttpException) " with code ${e.code()}" else ""}"
                AppModule.crashManager.reportNonfatal(e, error)
                NBCLog.e("NGGOOG-6099", error)
            }
        }
    }
}
