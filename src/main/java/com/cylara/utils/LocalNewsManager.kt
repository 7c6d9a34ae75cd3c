/*
 * Keeps one app-wide zip code, how it was found and whether the local module is shown, and runs
 * the weather and news loaders for that zip code. The zip code comes from the user setting or from
 * the device's last known location, which is turned into an address on a background coroutine.
 * Each of these outcomes ends in updateZipCode(zipCode, source, state), which clears loaded data
 * when the zip code changes. updateData runs the loaders only while moduleState is SHOW, so a zip
 * code must be set with SHOW first. The locationInFlight flag stops repeated location requests
 * that have no callback.
 */
package com.cylara.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.cylara.R
import com.cylara.analytics.AnalyticsGlobalData
import com.cylara.analytics.AnalyticsGlobalDataKey
import com.cylara.analytics.EventTrackerUtil
import com.cylara.featureflags.ConfigManager
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.LocalWeatherResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Contains current user zip code, local news and weather data
 */
object LocalNewsManager {

    /**
     * Used only to run address lookups off the main thread; nothing in this object cancels it.
     */
    @SuppressLint("StaticFieldLeak")
    private val backgroundScope = CoroutineScope(Dispatchers.Default)

    /**
     * Current zip code
     */
    var zipCode: String? = null
        /**
         * Written only through setZipCode. It is null until the first updateZipCode, and an empty
         * string means no zip code could be found.
         */
        private set

    /**
     * Current state of the local news module
     */
    var moduleState = LocalNewsState.HIDE
        /**
         * Starts as HIDE, so updateData only stops the loaders until a zip code has been set with
         * SHOW.
         */
        private set

    /**
     * Local news module FOMO state
     */
    var fomoState = LocalNewsFomoState.DISABLED

    /**
     * How was zip code determined
     */
    var zipCodeSource = ZipCodeSource.UNDEFINED
        /**
         * Feeds the analytics location status that updateZipCode() sets.
         */
        private set

    /**
     * Default data update interval
     */
    private const val DEFAULT_UPDATE_INTERVAL_MINUTES = 10

    /**
     * Read once when the object is created, and null when the app config has no local section.
     * This property and the next must stay declared above the loaders, because object properties
     * are set up in order and a later declaration would still be null when the loaders are built.
     */
    private val configWeatherUpdateMinutes: Int? = AppModule.modelStore.appConfig.local?.weatherUpdateMinutes

    private val configNewsUpdateMinutes: Int? = AppModule.modelStore.appConfig.local?.newsUpdateMinutes

    /**
     * Weather data loader
     */
    private val weatherLoader = WeatherLoader(
        WEATHER_UPDATE_TIME_PREF_KEY,
        getUpdateInterval(configWeatherUpdateMinutes, DEFAULT_UPDATE_INTERVAL_MINUTES)
    )

    /**
     * News data loader
     */
    private val newsLoader = LocalNewsLoader(
        NEWS_UPDATE_TIME_PREF_KEY,
        getUpdateInterval(configNewsUpdateMinutes, DEFAULT_UPDATE_INTERVAL_MINUTES)
    )

    /**
     * Returns whether any news or weather response was received
     */
    val dataReceived: Boolean
        get() = newsLoader.loader.responseReceived || weatherLoader.loader.responseReceived

    /**
     * Indicates that a device location request is in progress
     */
    private var locationInFlight: Boolean = false

    /**
     * Returns city and state name for current zip code
     */
    fun getCityStateName(): String {
        // Gets the zip code lazily. With device location on, the lookup finishes later on a
        // coroutine, so zipCode may still be null here and the default label is returned.
        if (zipCode == null) updateZipCode()
        val currentZipCode = zipCode
        if (!currentZipCode.isNullOrEmpty()) {
            // Removes the zip code and any trailing comma from the formatted address. For example,
            // "Springfield, IL, 62701" becomes "Springfield, IL," and then "Springfield, IL".
            var addressString: String = LocationUtility.getFormattedAddress(currentZipCode)
                ?.replace(currentZipCode, "")?.trim() ?: ""
            if (addressString.isNotEmpty() && addressString.last() == ',') {
                addressString = addressString.dropLast(1).trim()
            }
            if (addressString.isNotEmpty()) return addressString
        }
        // Used when there is no zip code or no address text is left.
        return AppModule.resources.getString(R.string.local_news_default_header_label)
    }

    /**
     * Returns backend affiliate name (if possible)
     */
    fun getAffiliateName(): String? = newsLoader.data?.id?.substringAfterLast("/")

    /**
     * Returns news data (if present)
     */
    fun getNews(): LocalSectionModule? = newsLoader.data

    /**
     * Returns weather data (if present)
     */
    fun getWeather(): LocalWeatherResponse? = weatherLoader.data

    /**
     * Updates all data while the module is shown, otherwise stops updates
     */
    fun updateData(listener: LocalItemLoader.Listener) {
        // Both loaders share the same listener.
        if (moduleState == LocalNewsState.SHOW) {
            weatherLoader.loader.updateData(listener)
            newsLoader.loader.updateData(listener)
        } else {
            // A hidden module stops both loaders instead of loading data.
            stopUpdates()
        }
    }

    /**
     * Enforce to update weather data
     */
    fun refreshWeatherData() = weatherLoader.loader.updateData()

    /**
     * Stops all updates
     */
    fun stopUpdates() {
        newsLoader.loader.stopUpdates()
        weatherLoader.loader.stopUpdates()
    }

    /**
     * Updates zip code from the user setting or from the device location (when enabled)
     * and reports the location status to analytics
     */
    fun updateZipCode() {
        // Three cases. With location off and tracking allowed, the stored user zip code is used.
        // With location on, a device lookup runs even if noTracking is set. Otherwise the module
        // is hidden.
        if (!UserConfigs.deviceLocationOn && !UserConfigs.noTracking) {
            updateZipCode(UserConfigs.userZipCode, ZipCodeSource.USER)
        } else if (UserConfigs.deviceLocationOn) {
            getDeviceLocation()
        } else {
            updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
        }

        // In the device-location branch the lookup is usually still running here, so this may
        // record the previous zipCodeSource. When permission is missing, the failure is handled at
        // once and this records UNDEFINED.
        AnalyticsGlobalData.setValue(
            AnalyticsGlobalDataKey.LOCATION_STATUS,
            EventTrackerUtil().getLocationStatus(zipCodeSource)
        )
    }

    /**
     * Resets local module FOMO state
     */
    fun resetLocalNewsFomoState(newsFomoState: LocalNewsFomoState) {
        fomoState = newsFomoState
        // Resets the stored FOMO counter to 0. apply() writes to disk in the background.
        AppModule.sharedPreferences.edit().apply {
            putInt("localNewsFomoCountKey", 0)
            apply()
        }
    }

    /**
     * Updates state of the module and zip code (if can be determined)
     */
    fun updateZipCode(
        zipCode: String,
        source: ZipCodeSource,
        state: LocalNewsState = LocalNewsState.SHOW
    ) {
        // Callers that pass an empty zip code also pass HIDE. The default state is SHOW.
        this.setZipCode(zipCode)
        this.zipCodeSource = source
        this.moduleState = state

        // Records the zip code and its source in crash reports, for example "62701 User provided".
        AppModule.crashManager.set(CrashlyticsKey.ZIP_CODE, "$zipCode ${source.value}")
        AppModule.crashManager.log("ZIP Code updated, zipCode: $zipCode ${source.value}, local news module state: ${moduleState.value}")
    }

    /**
     * Requests current device location
     */
    fun getDeviceLocation(onLocated: ((located: Boolean) -> Unit)? = null) {
        // Without location permission the request fails at once, which hides the module and calls
        // onLocated(false).
        if (LocationUtility.locationState != LocationState.GRANTED) {
            onLocationFailed(onLocated)
            return
        }

        // A request without a callback is skipped while another is pending. A request with a
        // callback always starts, even if one is already pending.
        if (locationInFlight && onLocated == null) return
        // The flag is cleared in handleLocation or onLocationFailed.
        locationInFlight = true
        val googleApiAvailability: GoogleApiAvailability = GoogleApiAvailability.getInstance()
        val resultCode: Int = googleApiAvailability.isGooglePlayServicesAvailable(AppModule.context)
        // When Play services are available, the fused client's cached last location is read
        // asynchronously. Otherwise the platform LocationManager is asked for it directly.
        if (resultCode == ConnectionResult.SUCCESS) {
            LocationServices
                .getFusedLocationProviderClient(AppModule.context)
                .lastLocation
                .addOnSuccessListener { location ->
                    handleLocation(location, onLocated)
                }
                .addOnFailureListener { onLocationFailed(onLocated) }
        } else {
            val manager = AppModule.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // This can return null, which handleLocation treats as a failure.
            val lastLocation = manager.getLastKnownLocation(LocationManager.FUSED_PROVIDER)
            handleLocation(lastLocation, onLocated)
        }
    }

    private fun handleLocation(location: Location?, onLocated: ((located: Boolean) -> Unit)?) {
        // Clears the flag before any other work, so a new request can start while the address
        // lookup below is still running.
        locationInFlight = false
        if (location != null) {
            // Stores the raw location in the user settings before the zip code is resolved.
            UserConfigs.updateLocation(location)
            findZipCodeByLocation(location) { locationFound ->
                onLocated?.invoke(locationFound)
            }
        } else {
            // No cached location exists, so this is handled as a failure.
            NBCLog.d("LOCATION", "findDeviceLocation: Location is not found")
            onLocationFailed(onLocated)
        }
    }

    /**
     * Finds ZIP Code by long/lat
     */
    private fun findZipCodeByLocation(location: Location, onLocated: ((located: Boolean) -> Unit)?) {
        // The address lookup runs on backgroundScope. Its callbacks then call updateZipCode.
        backgroundScope.launch {
            LocationUtility.requestAddress(
                location = location,
                addressListener = object : AddressListener {
                    override fun onSuccess(address: Address?) {
                        // Keeps only the 5-digit part of an extended code, for example
                        // "62701-1234" becomes "62701".
                        val zipCode = address?.postalCode?.split("-")?.get(0)
                        // Requires an address and a non-empty zip code that passes the US
                        // validator. Anything else hides the module.
                        if (address != null && !zipCode.isNullOrEmpty() && USZipcodeTextValidator.validate(zipCode)) {
                            // Stores the address under this zip code before the zip code is
                            // applied.
                            LocationUtility.saveAddress(zipCode, address)
                            updateZipCode(zipCode, ZipCodeSource.LOCATION)
                        } else {
                            updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                        }
                        // Reports true whenever an address lookup returned, even when no valid zip
                        // code was found and the module was hidden.
                        onLocated?.invoke(true)
                    }

                    override fun onError(e: LocationException) {
                        NBCLog.w("LOCATION", "findZipCodeByLocation: Can't find address", e)
                        updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
                        // A failed lookup hides the module and reports false.
                        onLocated?.invoke(false)
                    }
                }
            )
        }
    }

    /**
     * Processes location failure
     */
    private fun onLocationFailed(onLocated: ((located: Boolean) -> Unit)?) {
        locationInFlight = false
        // Every failure clears the zip code and hides the module.
        updateZipCode("", ZipCodeSource.UNDEFINED, LocalNewsState.HIDE)
        onLocated?.invoke(false)
    }

    /**
     * Sets/Updates zip code and invalidates all data if the zip code changed
     */
    private fun setZipCode(value: String) {
        // Pushes the value to ConfigManager on every call, even when it has not changed.
        val customZipCode = mapOf(ConfigManager.CustomData.ZIP_CODE to value)
        ConfigManager.updateCustomData(customZipCode)
        // Compares with the previous value, so going from null to "" also clears data.
        if (zipCode != value) invalidateData()
        LocationUtility.requestAddressSilently(value)
        // Assigned last so that the check above sees the old zip code.
        zipCode = value
    }

    /**
     * Invalidates all data
     */
    private fun invalidateData() {
        // Both loaders drop their data when the zip code changes.
        newsLoader.loader.invalidateData()
        weatherLoader.loader.invalidateData()
    }

    // region Enums

    /**
     * Local news module state
     */
    enum class LocalNewsState(val value: String) {
        /**
         * The value strings appear in crash log messages.
         */
        SHOW("Show"), HIDE("Hide")
    }

    /**
     * Zip code source
     */
    enum class ZipCodeSource(val value: String) {
        /**
         * The value strings are joined to the zip code in the crash key.
         */
        USER("User provided"), LOCATION("Device location"), UNDEFINED("Undefined")
    }

    /**
     * Local module FOMO state
     */
    enum class LocalNewsFomoState(private val value: String) {
        FULL("Full"), DISABLED("Disabled"), COLLAPSED("Collapsed");
    }

    /**
     * Preference keys handed to each loader for its last-update time.
     */
    private const val WEATHER_UPDATE_TIME_PREF_KEY = "weathersLastUpdateTime"
    private const val NEWS_UPDATE_TIME_PREF_KEY = "localNewsLastUpdateTime"

    // endregion
}
