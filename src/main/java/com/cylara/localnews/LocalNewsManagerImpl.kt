package com.cylara.localnews

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsGlobalData
import com.cylara.analytics.AnalyticsGlobalDataKey
import com.cylara.analytics.EventTrackerUtil
import com.cylara.application.NBCApplication
import com.cylara.featureflags.ConfigManager
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.CrashManager
import com.cylara.instrumentation.CrashManagerKoinInject
import com.cylara.instrumentation.CrashlyticsKey
import com.cylara.instrumentation.NBCLog
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.LocalWeatherResponse
import com.cylara.utils.DeviceInfoUtils
import com.cylara.utils.PopupUtils
import com.cylara.utils.USZipcodeTextValidator
import com.cylara.utils.UserConfigs
import com.cylara.utils.doesNotContainLetters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class LocalNewsManagerImpl : LocalNewsManager, KoinComponent {

    private val nbcApplication: NBCApplication by inject()
    private val sharedPreferences: SharedPreferences by inject()

    private val crashManager: CrashManager by inject()

    private val resources: Resources by inject()
    private var locationInFlight: Boolean = false

    override var moduleState: LocalNewsManager.ModuleState = LocalNewsManager.ModuleState.HIDE
        /**
         * The state-updated event is posted only on a real change, and it is posted before the new
         * value is stored.
         */
        private set(value) {
            if (field != value) {
                AppModule.eventBus.post(BaseFrontFragment.LocalNewsStateUpdatedEvent())
            }
            field = value
        }

    override var zipCode: String? = null
        /**
         * The setter runs its side effects before the field is assigned.
         * dataHandler.invalidateData and requestAddressSilently therefore still see the previous
         * value if they read zipCode. Cached data is invalidated only on a real change, but the
         * address lookup and the custom-data update run on every assignment.
         */
        private set(value) {
            ConfigManager.updateCustomData(mapOf(ConfigManager.CustomData.ZIP_CODE to value.orEmpty()))
            if (field != value) {
                dataHandler.invalidateData()
            }
            requestAddressSilently(value)
            field = value
        }

    override var zipCodeSource: LocalNewsManager.ZipCodeSource = LocalNewsManager.ZipCodeSource.UNDEFINED
        private set

    override var fomoState: LocalNewsManager.FomoState = LocalNewsManager.FomoState.DISABLED
        private set

    private val backgroundScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    private val dataHandler: LocalNewsDataHandler = LocalNewsDataHandler()
    private val countryCodes = listOf("US", "USA")

    private var permissionCallback: ((LocationState) -> Unit)? = null

    private val LOCAL_NEWS_FOMO_COUNT_KEY = "localNewsFomoCountKey"

    private val PREF_KEY_GEOCODED_ADDRESS = "geocoded_address"
    private val requestedGeoCoderAddresses = ConcurrentHashMap<String, String>()
    private val MAX_RESULTS = 5

    override val cityStateName: String
        get() {
            // if the zipcode is missing, try to pull it again.
            if (zipCode == null) {
                updateZipCode()
            }

            val zip = zipCode

            // if the zipcode is still null or empty, return a default value.
            if (zip.isNullOrEmpty()) {
                return resources.getString(R.string.local_news_default_header_label)
            }

            var cityState = ""
            val formattedAddress = getFormattedAddress(zip)

            // getFormattedAddress returns the zip itself when nothing is cached. Removing the zip
            // then leaves an empty string, and the default label is returned instead.
            if (formattedAddress != null) {
                // remove the zipcode from the formatted address.
                cityState = formattedAddress.replace(zip, "").trim()
            }

            // there can be a trailing comma so trim it off.
            if (cityState.isNotEmpty() && cityState[cityState.length - 1] == ',') {
                cityState = cityState.dropLast(1).trim()
            }

            // if the formatted/parsed address is not empty, return that.
            if (cityState.isNotEmpty()) {
                return cityState
            }

            return resources.getString(R.string.local_news_default_header_label)
        }

    override val weather: LocalWeatherResponse?
        get() = dataHandler.getWeather()

    override val news: LocalSectionModule?
        get() = dataHandler.getNews()

    override val newsReceived: Boolean
        get() = dataHandler.getNewsReceived()

    override val weatherReceived: Boolean
        get() = dataHandler.getWeatherReceived()

    override val affiliateName: String?
        get() = dataHandler.getAffiliateName()

    override val localFastChannel: String?
        get() = dataHandler.getLocalFastChannel()

    override val fomoViewCount: Int
        get() = sharedPreferences.getInt(LOCAL_NEWS_FOMO_COUNT_KEY, 0)

    override fun updateData(listener: LocalItemLoaderListener) {
        dataHandler.updateData(moduleState, listener)
    }

    override fun refreshWeatherData() {
        dataHandler.refreshWeatherData()
    }

    override fun stopUpdates() {
        dataHandler.stopUpdates()
    }

    /**
     * Updates the zip code. Will attempt to read the zip code from location if user has enabled it.
     */
    private fun updateZipCode() {
        val userConfigs = UserConfigs

        // The user-entered zip is used only when device location is off and tracking is not
        // disabled. With noTracking and location off, the zip is cleared and the module is hidden.
        if (!userConfigs.deviceLocationOn && !userConfigs.noTracking) {
            updateZipCode(userConfigs.userZipCode, LocalNewsManager.ZipCodeSource.USER)
        } else if (userConfigs.deviceLocationOn) {
            getDeviceLocation()
        } else {
            updateZipCode("", LocalNewsManager.ZipCodeSource.UNDEFINED, LocalNewsManager.ModuleState.HIDE)
        }
        // This reads zipCodeSource right away. After getDeviceLocation, the source may still be
        // the old one because the lookup completes later.
        AnalyticsGlobalData.setValue(AnalyticsGlobalDataKey.LOCATION_STATUS, EventTrackerUtil().getLocationStatus(zipCodeSource))
    }

    /**
     * Updates the zip code, zip code source and changes the local news module state.
     *
     * @param zipCode The new zip code.
     * @param source The source that for the new zip code.
     * @param state The local news module state.
     */
    override fun updateZipCode(
        zipCode: String,
        source: LocalNewsManager.ZipCodeSource,
        state: LocalNewsManager.ModuleState
    ) {
        this.zipCode = zipCode
        this.zipCodeSource = source
        moduleState = state

        crashManager.set(CrashlyticsKey.ZIP_CODE, this.zipCode + " " + this.zipCodeSource.value)
        crashManager.log("ZIP Code updated, zipCode: ${this.zipCode} ${this.zipCodeSource.value}, local news module state: ${moduleState.value}")
    }

    /**
     * Tries to get device location and converts it into [String] zip code.
     *
     * @param onResult Optional parameter that is invoked with true if the address lookup succeeded, otherwise it is false.
     */
    override fun getDeviceLocation(onResult: ((Boolean) -> Unit)?) {
        if (locationState != LocationState.GRANTED) {
            onLocationFailed(onResult)
            return
        }

        // A concurrent lookup is skipped only when there is no caller waiting for a result. A call
        // that has a callback always starts its own lookup, so it is guaranteed an answer.
        if (locationInFlight && onResult == null) {
            return
        }

        // Every path below clears this flag again, either in handleLocation or in
        // onLocationFailed.
        locationInFlight = true

        // check for google play location
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(nbcApplication) == ConnectionResult.SUCCESS) {
            // lastLocation can succeed with a null location. handleLocation treats that as a
            // failure.
            LocationServices.getFusedLocationProviderClient(nbcApplication).lastLocation
                .addOnSuccessListener {
                    handleLocation(it, onResult)
                }
                .addOnFailureListener {
                    onLocationFailed(onResult)
                }
            return
        }

        val locationManager = nbcApplication.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fallback reads only the cached fused-provider fix and does not request a fresh one.
        // A null result goes to onLocationFailed through handleLocation.
        val location = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER)
        handleLocation(location, onResult)
    }

    private fun handleLocation(location: Location?, onResult: ((Boolean) -> Unit)?) {
        locationInFlight = false
        if (location != null) {
            UserConfigs.updateLatLong(location)

            NBCLog.i("LOCATION", "handleLocation: Found location: $zipCode ${location.latitude} ${location.longitude}")
            findZipCodeByLocation(location) { success -> onResult?.invoke(success) }
        } else {
            NBCLog.d("LOCATION", "handleLocation: Location is not found")
            onLocationFailed(onResult)
        }
    }

    private fun onLocationFailed(onResult: ((Boolean) -> Unit)?) {
        locationInFlight = false
        // reset the location since we can't pull it.
        updateZipCode("", LocalNewsManager.ZipCodeSource.UNDEFINED, LocalNewsManager.ModuleState.HIDE)
        onResult?.invoke(false)
    }

    /**
     * Tries to get device address and converts it into [String] zip code.
     *
     * @param location to get zipcode from.
     * @param onResult Invoked with true if the address lookup succeeded, otherwise it is false.
     */
    private fun findZipCodeByLocation(location: Location, onResult: ((Boolean) -> Unit)?) {
        backgroundScope.launch {
            requestAddress(location, object : AddressListener {
                override fun onSuccess(address: Address?) {
                    // Only the part before the first dash is kept, so zip+4 values like
                    // "12345-6789" validate as "12345".
                    var zipCode = address?.postalCode?.split("-")?.get(0)
                    if (address == null || zipCode.isNullOrEmpty()
                        || !USZipcodeTextValidator.validate(zipCode)
                    ) {
                        // reset the location since we can't pull it.
                        updateZipCode("", LocalNewsManager.ZipCodeSource.UNDEFINED, LocalNewsManager.ModuleState.HIDE)
                    } else {
                        saveAddress(zipCode, address)
                        updateZipCode(zipCode, LocalNewsManager.ZipCodeSource.LOCATION)
                    }
                    NBCLog.i("LOCATION", "findZipCodeByLocation: Found location: $zipCode $address")
                    // True is reported whenever the geocoder answered, even if the zip was invalid
                    // and the module was hidden. False is reserved for geocoder errors.
                    onResult?.invoke(true)
                }

                override fun onError(e: LocationException) {
                    NBCLog.w("LOCATION", "findZipCodeByLocation: Can't find address", e)
                    // reset the location since we can't pull it.
                    updateZipCode("", LocalNewsManager.ZipCodeSource.UNDEFINED, LocalNewsManager.ModuleState.HIDE)
                    onResult?.invoke(false)
                }
            })
        }
    }

    /**
     * Return current granted location permission state.
     *
     * @return [LocationState] of the coarse location permission.
     */
    override val locationState: LocationState
        get() {
            val mask = ContextCompat.checkSelfPermission(nbcApplication, Manifest.permission.ACCESS_COARSE_LOCATION)
            return LocationState.from(mask)
        }

    /**
     * Starts flow to ask for location service permission.
     *
     * @param context Activity from where permission is asked.
     * @param requestCode Identifier result of permission.
     */
    override fun requestPermission(context: Activity, requestCode: LocalNewsManager.LocationRequestCode, permissionCallback: (LocationState) -> Unit) {
        this.permissionCallback = permissionCallback
        context.requestPermissions(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            requestCode.value
        )
    }

    /**
     * Handles the result of the location permission request.
     *
     * @param activity Activity from where permission is requested.
     * @param grantResults Array with permissions in which we can get `Permission.grantResult` value.
     * @param disableRationale Set to `true` if rationale dialog about location permission turned off by default.
     */
    private fun onRequestLocationPermissionsResult(activity: Activity, grantResults: IntArray, disableRationale: Boolean) {
        if (grantResults.isEmpty())
            return

        val permissionState = LocationState.from(grantResults[0])
        val shouldShowRationale = shouldShowRationale(activity)

        if (disableRationale) {
            // In the FOMO flow, a denial where the system will no longer show the dialog pushes
            // the view count past the maximum. That forces the FOMO view into COLLAPSED. Any other
            // result is passed through as given, including a denial that can still be asked again.
            if (!shouldShowRationale && permissionState != LocationState.GRANTED) {
                permissionCallback?.invoke(LocationState.DENIED)
                disableRationaleLocationDenied()
            } else {
                permissionCallbackGranted(permissionState)
            }
        } else {
            if (permissionState == LocationState.GRANTED) {
                permissionCallbackGranted(permissionState)
            } else if (!shouldShowRationale) {
                // Never ask again selected, or device policy prohibits the app from having that permission.
                // So, disable that feature, or fall back to another situation...
                NBCLog.w("LOCATION", "Location permission asked twice, navigating to system settings")
                showSystemSettingsDialogIfNeverAskAgain(activity)
            } else {
                NBCLog.w("LOCATION", "Location permission asked twice, not showing again")
            }
            // The callback receives DENIED in this branch only when permission was not granted.
            if (permissionState != LocationState.GRANTED) {
                permissionCallback?.invoke(LocationState.DENIED)
            }
        }
        updateLocalNewsFomoState()
    }

    private fun permissionCallbackGranted(locationState: LocationState) {
        permissionCallback?.invoke(locationState)
    }

    private fun disableRationaleLocationDenied() {
        val editor = sharedPreferences.edit()
        // Maximum plus one is the smallest count for which updateLocalNewsFomoState returns
        // COLLAPSED.
        editor.putInt(LOCAL_NEWS_FOMO_COUNT_KEY, nbcApplication.resources.getInteger(R.integer.local_news_fomo_max_session_count) + 1)
        editor.apply()
        updateLocalNewsFomoState()
        AppModule.eventBus.post(BaseFrontFragment.LocalNewsStateUpdatedEvent())
    }

    override fun removeSavedAddress() {
        val editor = sharedPreferences.edit()
        editor.remove(PREF_KEY_GEOCODED_ADDRESS)
        editor.apply()
    }

    override fun resetLocalNewsFomoState(newsFomoState: LocalNewsManager.FomoState) {
        fomoState = newsFomoState
        val editor = sharedPreferences.edit()
        editor.putInt(LOCAL_NEWS_FOMO_COUNT_KEY, 0)
        editor.apply()
    }

    /**
     * Dialog that notify user about that `Location Permission Disabled`.
     *
     * @param context Activity context where dialog shows.
     */
    private fun showSystemSettingsDialogIfNeverAskAgain(context: Activity) {
        val content = nbcApplication.getString(R.string.system_permission_dialog)
        PopupUtils.showDialog(context, "", content, {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", context.packageName, null)
            intent.setData(uri)
            ContextCompat.startActivity(context, intent, null)
        })
    }

    /**
     * Handles the location permission request result.
     *
     * @param activity [MainActivity] from where permission has been requested.
     * @param requestCode Provided by one of [LocalNewsManager.LocationRequestCode] constants.
     * @param grantResults int[] that represents `Permission.grantResult` for system permission dialog.
     */
    override fun requestPermissionResult(activity: MainActivity, requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            LocalNewsManager.LocationRequestCode.SETTINGS.value, LocalNewsManager.LocationRequestCode.ONBOARDING.value -> {
                onRequestLocationPermissionsResult(activity, grantResults, false)
            }
            LocalNewsManager.LocationRequestCode.LOCAL_NEWS_FOMO.value -> {
                onRequestLocationPermissionsResult(activity, grantResults, true)
            }
        }
    }

    /**
     * Retrieves [Location] by given postal(ZIP) code.
     *
     * @param zipCode Postal code of a requested location.
     * @param locationListener Listener with [Location] loading results.
     */
    override fun requestLocationByZipcode(zipCode: String, locationListener: LocationListener) {
        backgroundScope.launch {
            requestAddress(zipCode, object : AddressListener {
                override fun onSuccess(address: Address?) {
                    // Only the first geocoder match is checked on older APIs, and the list is
                    // already filtered by country. A null address also lands here, with "null"
                    // appended to the message.
                    if (address == null || !countryCodes.contains(address.countryCode)) {
                        val message = nbcApplication.getString(R.string.invalid_address_for_zipcode) + " " + address?.countryCode
                        onError(ZipcodeException(message))
                        CrashManagerKoinInject.crashManager.reportNonfatal(ZipcodeException(message), message)
                        return
                    }

                    // The Location is built only to carry coordinates, so the empty provider name
                    // is irrelevant to it.
                    val zipCodeLocation = Location("").apply {
                        longitude = address.longitude
                        latitude = address.latitude
                    }

                    saveAddress(zipCode, address, true)

                    locationListener.onSuccess(zipCodeLocation)
                    NBCLog.i("LOCATION", "requestLocationByZipcode: Found location: $zipCode ${zipCodeLocation.longitude} ${zipCodeLocation.latitude}")
                }

                override fun onError(e: LocationException) {
                    locationListener.onError(e)
                    NBCLog.w("LOCATION", "requestLocationByZipcode: Can't find address", e)
                }
            })
        }
    }

    /**
     * Retrieves [Address] by given postal(ZIP) code or use already retrieved [Address] by [getFormattedAddress]
     *
     * @param zipCode Postal code of a requested location.
     * @param callback Invoked once the address for the zip code is available.
     */
    override fun requestAddressSilently(zipCode: String?, callback: (() -> Unit)?) {
        if (zipCode.isNullOrEmpty()) {
            return
        }

        // The in-memory cache is checked first, then the persisted JSON, and only then the
        // geocoder. A stored entry for a different zip makes getString throw. The empty catch then
        // falls through to a geocoder request.
        if (requestedGeoCoderAddresses[zipCode] != null) {
            callback?.invoke()
            return
        } else {
            val geoCoder = sharedPreferences.getString(PREF_KEY_GEOCODED_ADDRESS, null)
            if (geoCoder != null) {
                try {
                    val jsonObject = JSONObject(geoCoder)
                    val address = jsonObject.getString(zipCode)
                    if (address.isNotBlank()) {
                        requestedGeoCoderAddresses[zipCode] = address
                        callback?.invoke()
                        return
                    }
                } catch (ignore: JSONException) {
                }
            }
        }

        backgroundScope.launch {
            requestAddress(zipCode, object : AddressListener {
                override fun onSuccess(address: Address?) {
                    if (address != null) {
                        // saveAddress is called without the flag, so this updates the persisted
                        // JSON only if it already has this zip.
                        saveAddress(zipCode, address)
                        callback?.invoke()
                    }
                }

                override fun onError(e: LocationException) {
                    //do nothing
                }
            })
        }
    }

    /**
     * Attempts to save formatted [zipCode] and [address] as a pair to the [requestedGeoCoderAddresses] cache.
     * When [saveAddressForZipCode] is true the pair replaces the address stored in [sharedPreferences];
     * otherwise an address already stored for [zipCode] is updated.
     *
     * @param zipCode User chosen zip code.
     * @param address Address to extract location information from.
     * @param saveAddressForZipCode Will store address information to shared preference if necessary.
     */
    override fun saveAddress(zipCode: String, address: Address, saveAddressForZipCode: Boolean) {
        // -1 means the Address has no address lines, so there is nothing to format.
        if (address.maxAddressLineIndex == -1) {
            return
        }

        val normalizedFormattedAddressString = try {
            normalizeAddress(address.getAddressLine(0))
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "Unable to normalize address: ${address.getAddressLine(0)}")
            return
        }
        val addressParts = normalizedFormattedAddressString.split(",").map { itemString -> itemString.trim() }

        // Find the last part that contains the zip code.
        val zipCodeIndex = addressParts.indexOfLast { item -> item.contains(zipCode) }

        // Construct formatted address as "city, state zipCode" instead of "street address, city, state zipCode"
        val formattedAddress = (if (zipCodeIndex > 0) "${addressParts[zipCodeIndex - 1]}, " else "") +
            (if (zipCodeIndex >= 0) addressParts[zipCodeIndex] else "")

        if (formattedAddress.isBlank()) {
            crashManager.reportNonfatal(LocationException("Cannot extract full address from normalized address"), "Normalized address: ${normalizedFormattedAddressString}")
            return
        }

        requestedGeoCoderAddresses[zipCode] = formattedAddress

        // With the flag set, the whole stored JSON is replaced by this single zip. Otherwise the
        // stored JSON is rewritten only when it already holds a non-blank entry for this zip. A
        // zip with no entry makes getString throw JSONException, which leaves the preferences
        // unchanged.
        if (saveAddressForZipCode) {
            try {
                sharedPreferences.edit {
                    putString(PREF_KEY_GEOCODED_ADDRESS, JSONObject(mapOf(zipCode to formattedAddress)).toString())
                }
            } catch (ignore: JSONException) {
            }
        } else {
            sharedPreferences.getString(PREF_KEY_GEOCODED_ADDRESS, null)?.let { json ->
                try {
                    val jsonObject = JSONObject(json)
                    val addressString = jsonObject.getString(zipCode)
                    if (addressString.isNotBlank()) {
                        jsonObject.put(zipCode, formattedAddress)
                        sharedPreferences.edit { putString(PREF_KEY_GEOCODED_ADDRESS, jsonObject.toString()) }
                    }
                } catch (ignore: JSONException) {
                }
            }
        }
    }

    /**
     * Amazon devices return the address line in a different format than other Android devices,
     * so on Amazon devices it is rebuilt from the city, state and (leading) zip parts.
     * Otherwise the ", USA" suffix is removed. Zip+4 suffixes are removed in both cases.
     */
    private fun normalizeAddress(stringAddress: String): String {
        return removeZipPlusFour(
            if (DeviceInfoUtils.isAmazonDevice()) {
                // The Amazon branch indexes parts 0 to 2 directly. An address line with fewer than
                // three ", "-separated pieces throws here, and saveAddress catches it and stops
                // without caching anything.
                val parts = stringAddress.split(", ")
                // when the first part is a zip code, move it after city and state
                if (doesNotContainLetters(parts[0])) {
                    parts[1] + ", " + parts[2] + " " + parts[0]
                } else {
                    parts[1] + ", " + parts[2]
                }
            } else {
                stringAddress.removeSuffix(", USA")
            }
        )
    }

    /**
     * Removes zip+4 codes from stringAddress. ex: "City, State 12345-1234" -> "City, State 12345"
     */
    private fun removeZipPlusFour(stringAddress: String): String {
        // if a dash exists before the last 4 characters...
        return if (stringAddress[stringAddress.length - 5] == '-') {
            // ...  remove the dash and everything after it
            stringAddress.substring(0, stringAddress.length - 5)
        } else {
            stringAddress
        }
    }

    /**
     * Gets the cached formatted address (city, state and zip) for the zipcode passed in.
     *
     * @param zipCode zipCode to retrieve Address for.
     * @return formatted location associated with the provided zipCode, or the zipCode if unknown.
     */
    override fun getFormattedAddress(zipCode: String): String {
        return requestedGeoCoderAddresses[zipCode] ?: zipCode
    }

    /**
     * Resolves an `Address` object for the given [Location].
     *
     * On Android Tiramisu and above the asynchronous `Geocoder` API is used and the result is delivered on the UI thread.
     * On older versions the blocking `Geocoder` call runs on the calling thread, so this should be invoked from
     * [backgroundScope].
     *
     * @param location Should contain only longitude and latitudes for a search.
     * @param listener [AddressListener] notified whether the location was resolved successfully or not.
     */
    private fun requestAddress(location: Location, listener: AddressListener) {
        // Without a Geocoder backend, the listener receives only the error.
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException(nbcApplication.getString(R.string.geocoder_not_supported)))
            CrashManagerKoinInject.crashManager.reportNonfatal(GeocoderException(nbcApplication.getString(R.string.geocoder_not_supported)), "geocoderError")
            return
        }

        val geocoder = Geocoder(nbcApplication, Locale.US)
        // From TIRAMISU the listener variant is used and results come back on the main looper.
        // Before that, the blocking call runs on the backgroundScope thread that called this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                MAX_RESULTS, requestAddressWithGeocoderListener(listener, "Unable to find address via requestAddress for location", "requestAddress location LocalNewsManager")
            )
        } else {
            requestAddressFromGeocoder(listener, "Unable to find address via requestAddress for location") {
                // This list is not filtered by country, unlike the TIRAMISU path, which filters in
                // requestAddressWithGeocoderListener.
                geocoder.getFromLocation(location.latitude, location.longitude, MAX_RESULTS)?.firstOrNull()
            }
        }
    }

    /**
     * Resolves an `Address` object for the given postal(ZIP) code, preferring addresses in [countryCodes].
     *
     * On Android Tiramisu and above the asynchronous `Geocoder` API is used and the result is delivered on the UI thread.
     * On older versions the blocking `Geocoder` call runs on the calling thread, so this should be invoked from
     * [backgroundScope].
     *
     * @param zipCode Postal code of a requested location.
     * @param listener [AddressListener] notified whether the address was resolved successfully or not.
     */
    private fun requestAddress(zipCode: String, listener: AddressListener) {
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException(nbcApplication.getString(R.string.geocoder_not_supported)))
            CrashManagerKoinInject.crashManager.reportNonfatal(GeocoderException(nbcApplication.getString(R.string.geocoder_not_supported)), "geocoderError")
            return
        }

        val geocoder = Geocoder(nbcApplication, Locale.US)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(
                zipCode,
                MAX_RESULTS,
                requestAddressWithGeocoderListener(listener, "Unable to find address via requestAddress for zipcode", "requestAddress zipcode LocalNewsManager")
            )
        } else {
            requestAddressFromGeocoder(listener, "Unable to find address via requestAddress for zipcode") {
                // Only the first result whose country is in countryCodes is used, compared without
                // case. If none match, onSuccess receives null.
                geocoder.getFromLocationName(zipCode, MAX_RESULTS)?.firstOrNull { address ->
                    countryCodes.any { code -> code.equals(address.countryCode, true) }
                }
            }
        }
    }

    /**
     * Invokes [action] and passes its result to [AddressListener.onSuccess] if no exception was thrown during execution.
     * Otherwise, error passed to [AddressListener.onError] with provided [errorText]
     *
     * @param listener [AddressListener] which notifies whether address request operation was success passing converted address as argument
     * to [AddressListener.onSuccess], or failed passing obtained `Exception` to [AddressListener.onError].
     * @param errorText Error message to use when the exception thrown from [action] has no message.
     * @param action Invoked to request address and should return mapped address as a result.
     */
    private fun requestAddressFromGeocoder(listener: AddressListener, errorText: String, action: () -> Address?) {
        val address = try {
            action.invoke()
        } catch (e: Exception) {
            // A missing exception message is replaced with errorText, so listeners always get a
            // non-null message.
            listener.onError(GeocoderException(e.message ?: errorText))
            CrashManagerKoinInject.crashManager.reportNonfatal(GeocoderException(e.message ?: errorText), "geocoderError")
            return
        }
        listener.onSuccess(address)
    }

    // Delivers asynchronous Geocoder results to the listener on the UI thread.
    private fun requestAddressWithGeocoderListener(listener: AddressListener, errorText: String, uiThreadContext: String) =
        object : Geocoder.GeocodeListener {
            override fun onGeocode(addresses: MutableList<Address>) {
                Handler(Looper.getMainLooper()).post {
                    listener.onSuccess(addresses.firstOrNull { address ->
                        countryCodes.any { code -> code.equals(address.countryCode, true) }
                    })
                }
            }

            override fun onError(errorMessage: String?) {
                Handler(Looper.getMainLooper()).post {
                    listener.onError(GeocoderException(errorMessage ?: errorText))
                    CrashManagerKoinInject.crashManager.reportNonfatal(GeocoderException(errorMessage ?: errorText), uiThreadContext)
                }
            }
        }

    /**
     * Listener that receives zipcode loading results.
     */
    interface AddressListener {
        /**
         * Invoked if found address that contains zipcode.
         * @param address Found address. NULL can be delivered if failed to find the address.
         */
        fun onSuccess(address: Address?)

        /**
         * Invoked on any error.
         * @see LocationException
         */
        fun onError(e: LocationException)
    }

    /**
     * Update the location services permission state.
     */
    override fun updatePermissionState(isAppLaunch: Boolean) {
        val loc = locationState
        // Stored coordinates are dropped whenever coarse permission is denied, even if device
        // location was already off.
        if (loc == LocationState.DENIED) {
            UserConfigs.clearLatLong()
        }

        when {
            // These branches keep the stored preference in line with the actual permission. Losing
            // the permission turns device location off. Gaining it while noTracking is set turns
            // device location on.
            locationState == LocationState.DENIED && UserConfigs.deviceLocationOn -> {
                UserConfigs.setDeviceLocationEnabled(false)
                AppModule.eventTracker.disableLocationTracking()
            }
            locationState == LocationState.GRANTED && UserConfigs.noTracking -> {
                UserConfigs.setDeviceLocationEnabled(true)
                AppModule.eventTracker.enableLocationTracking()
            }
        }

        // The zip is recomputed after the preferences are synced, so updateZipCode takes the
        // device-location branch only when permission allows it.
        updateZipCode()
        updateLocalNewsFomoState(isAppLaunch)
    }

    private fun updateLocalNewsFomoState(isAppLaunch: Boolean = false) {
        // FOMO is only shown while location is denied and the local news module is hidden.
        fomoState = if (locationState == LocationState.DENIED &&
            (moduleState == LocalNewsManager.ModuleState.HIDE)
        ) {
            val maxSessionCount = nbcApplication.resources.getInteger(R.integer.local_news_fomo_max_session_count)
            when {
                // Each app launch counts one view. FULL is returned while the count is less than
                // or equal to the maximum, and COLLAPSED once it is greater.
                fomoViewCount <= maxSessionCount -> {
                    if (isAppLaunch) {
                        sharedPreferences.edit().putInt(LOCAL_NEWS_FOMO_COUNT_KEY, fomoViewCount + 1).apply()
                    }
                    LocalNewsManager.FomoState.FULL
                }
                else -> LocalNewsManager.FomoState.COLLAPSED
            }
        } else {
            LocalNewsManager.FomoState.DISABLED
        }
    }
}
