/*
 * Tracks the app's coarse-location permission, runs the permission request flow, and turns zip
 * codes or coordinates into short "city, state zip" labels. requestPermission stores one callback,
 * and requestPermissionResult later answers it through onRequestLocationPermissionsResult, so only
 * the most recent request's callback is invoked. Geocoding goes through requestAddress, which uses
 * the listener-based Geocoder API on Android 13+ and the blocking one otherwise. Results flow into
 * saveAddress, which fills an in-memory map and a JSON string stored in shared preferences under
 * "geocoded_address". Permission outcomes also drive the local news FOMO state through a launch
 * counter kept in preferences.
 */
package com.cylara.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.injection.AppModule.context
import com.cylara.injection.AppModule.crashManager
import com.cylara.injection.AppModule.eventTracker
import com.cylara.injection.AppModule.sharedPreferences
import com.cylara.instrumentation.NBCLog
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object LocationUtility {
    /**
     * Nothing here cancels this scope, so lookups launched by requestAddressSilently and
     * requestLocationByZipcode outlive their callers; before Android 13 the blocking geocoder call
     * runs on its threads.
     */
    private val backgroundScope = CoroutineScope(Dispatchers.Default)

    /**
     * Holds only the latest callback from requestPermission; a second request made before the
     * first result arrives replaces it.
     */
    private var permissionCallback: ((LocationState) -> Unit)? = null

    /**
     * Zip code to formatted label, written from background coroutines and read by
     * getFormattedAddress, hence the concurrent map.
     */
    private val requestedGeoCoderAddresses: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * requestLocationByZipcode reports any geocoded address whose country code is outside this
     * list, or null, as a ZipcodeException.
     */
    private val countryCodes = listOf("US", "USA")

    /**
     * Stores max + 1 so that the "count > max" check in updateLocalNewsFomoState picks COLLAPSED
     * right away; with a max of 3 it stores 4.
     */
    private fun disableRationaleLocationDenied() {
        AppModule.sharedPreferences.edit {
            // Increment count by 1 to make sure final condition to collapse FOMO is triggered.
            putInt("localNewsFomoCountKey", (context.resources.getInteger(R.integer.local_news_fomo_max_session_count) + 1))
        }
        // Trigger button state.
        updateLocalNewsFomoState()
        AppModule.eventBus.post(BaseFrontFragment.FomoUpdatedEvent())
    }

    /**
     * Prepares the first address line for comma splitting in saveAddress. On Amazon devices it
     * rebuilds the line from comma parts 1 and 2 and moves part 0 to the end when part 0 has no
     * letters, so "62704, Springfield, IL" becomes "Springfield, IL 62704". Fewer than three parts
     * throws, which saveAddress catches and reports.
     */
    private fun normalizeAddress(address: String): String {
        val country = address.removeSuffix(", USA")
        return removeZipPlusFour(
            if (DeviceInfoUtils.isAmazonDevice()) {
                val components = address.split(", ")
                if (components[0].doesNotContainLetters()) {
                    "${components[1]}, ${components[2]} ${components[0]}"
                } else {
                    "${components[1]}, ${components[2]}"
                }
            } else {
                country
            }
        )
    }

    /**
     * grantResults[0] is the only entry read because a single permission is requested. With
     * disableRationale (request codes 101/102), a denial the system will no longer explain sends
     * DENIED and collapses the FOMO. Any other outcome forwards the raw state. With code 100, only
     * a grant reaches the callback, and a permanent denial opens the settings dialog instead.
     */
    private fun onRequestLocationPermissionsResult(activity: Activity, grantResults: IntArray, disableRationale: Boolean) {
        if (grantResults.isEmpty()) {
            // Request was cancelled in this case.
            return
        }
        val resultState = LocationState.from(grantResults[0])
        // Read after the result arrives, so it reflects the user's latest choice; Android returns
        // false once "don't ask again" is chosen.
        val shouldShowRationale = shouldShowRationale(activity)
        if (disableRationale) {
            if (!shouldShowRationale && resultState != LocationState.GRANTED) {
                permissionCallback?.invoke(LocationState.DENIED)
                disableRationaleLocationDenied()
            } else {
                permissionCallbackGranted(resultState)
            }
        } else {
            if (resultState == LocationState.GRANTED) {
                permissionCallbackGranted(resultState)
            } else {
                if (!shouldShowRationale) {
                    activity.showSystemSettingsDialogIfNeverAskAgain()
                }
            }
        }
        updateLocalNewsFomoState()
    }

    /**
     * Forwards whatever state it receives; the disableRationale branch can pass a non-granted
     * state here.
     */
    private fun permissionCallbackGranted(locationState: LocationState) {
        permissionCallback?.invoke(locationState)
    }

    /**
     * "Springfield, IL 62704-1234" has '-' five characters from the end, so the last five
     * characters are dropped, giving "Springfield, IL 62704". Inputs shorter than five characters
     * throw, and saveAddress catches that.
     */
    private fun removeZipPlusFour(address: String): String = if (address[address.length - 5] == '-') {
        address.dropLast(5)
    } else {
        address
    }

    /**
     * A null result, meaning no match, still goes to onSuccess. Only the request itself is inside
     * the try, so exceptions thrown by the listener propagate.
     */
    private fun requestAddressFromGeocoder(listener: AddressListener, errorText: String, request: () -> Address?) {
        val address = try {
            request()
        } catch (e: Exception) {
            listener.onError(GeocoderException(e.message ?: errorText))
            return
        }
        listener.onSuccess(address)
    }

    /**
     * Adapts the Android 13+ async geocoder callback to AddressListener; an empty result list
     * becomes onSuccess(null).
     */
    private fun requestAddressWithGeocoderListener(listener: AddressListener, errorText: String, uiThreadContext: String): Geocoder.GeocodeListener = object : Geocoder.GeocodeListener {
        override fun onError(errorMessage: String?) {
            super.onError(errorMessage)
            // Errors are forwarded on whatever thread the geocoder uses; only the success path is
            // moved to the main thread.
            listener.onError(LocationException(errorMessage ?: errorText))
        }

        override fun onGeocode(addresses: MutableList<Address>) {
            // A callback off the main thread is reported as a nonfatal tagged with
            // uiThreadContext, then reposted to the main looper.
            if (Looper.getMainLooper().thread != Thread.currentThread()) {
                crashManager.reportNonfatal(Throwable("Must be called on the main thread"), uiThreadContext)
                Handler(Looper.getMainLooper()).post {
                    listener.onSuccess(addresses.firstOrNull())
                }
            } else {
                listener.onSuccess(addresses.firstOrNull())
            }
        }
    }

    /**
     * Shows the system_permission_dialog text as the message; the positive button opens this app's
     * details page in system settings.
     */
    private fun Activity.showSystemSettingsDialogIfNeverAskAgain() {
        val title = context.getString(R.string.system_permission_dialog)
        PopupUtils.showDialog(
            this,
            title = "",
            msg = title,
            onPositiveClick = {
                ContextCompat.startActivity(
                    this, Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI naming the
                        // app whose page to open.
                        data = Uri.fromParts("package", packageName, null)
                    }, null
                )
            }
        )
    }
    
    /**
     * Updates the FOMO state and increments the FOMO display count on app launch
     * while the permission is DENIED and the local news module is hidden.
     */
    private fun updateLocalNewsFomoState(isAppLaunch: Boolean = false) {
        // The FOMO shows only while permission is denied and the module is hidden; otherwise it is
        // DISABLED. The count is checked before it is incremented: with a max of 3, stored values
        // 0 to 3 give FULL on each launch, and once 4 is stored the next evaluation gives
        // COLLAPSED.
        if (getLocationState() == LocationState.DENIED && LocalNewsManager.getModuleState() == LocalNewsManager.LocalNewsState.HIDE) {
            // Evaluate fomo visibility.
            var count = sharedPreferences.getInt("localNewsFomoCountKey", 0)
            val fomoState = if (count > context.resources.getInteger(R.integer.local_news_fomo_max_session_count)) {
                LocalNewsManager.LocalNewsFomoState.COLLAPSED
            } else {
                if (isAppLaunch) {
                    // Keep track of app launch if state is DENIED.
                    sharedPreferences.edit {
                        // The prefix increment stores count + 1.
                        putInt("localNewsFomoCountKey", ++count)
                    }
                }
                LocalNewsManager.LocalNewsFomoState.FULL
            }
            // Update state.
            LocalNewsManager.setFomoState(fomoState)
        } else {
            LocalNewsManager.setFomoState(LocalNewsManager.LocalNewsFomoState.DISABLED)
        }
    }

    /**
     * Returns the cached formatted address for [zipCode], or the zip code itself.
     */
    fun getFormattedAddress(zipCode: String) = requestedGeoCoderAddresses[zipCode] ?: zipCode

    /**
     * Only ACCESS_COARSE_LOCATION is checked; LocationState.from maps the checkSelfPermission
     * result.
     */
    fun getLocationState(): LocationState {
        val permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        return LocationState.from(permissionResult)
    }

    /**
     * Clears only the disk copy; requestedGeoCoderAddresses keeps its entries, so
     * getFormattedAddress still returns them.
     */
    fun removeSavedAddress() {
        sharedPreferences.edit {
            remove("geocoded_address")
        }
    }

    /**
     * Asks for at most one result with Locale.US. Before Android 13 the blocking call runs on the
     * caller's thread.
     */
    fun requestAddress(location: Location, listener: AddressListener) {
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException("Geocoder is not supported"))
        } else {
            val geocoder = Geocoder(context, Locale.US)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(
                    location.latitude,
                    location.longitude,
                    1,
                    requestAddressWithGeocoderListener(
                        listener,
                        "Unable to find address via requestAddress for location",
                        "requestAddress location LocationUtility"
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                requestAddressFromGeocoder(
                    listener,
                    "Unable to find address via requestAddress for location"
                ) {
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
                }
            }
        }
    }

    /**
     * Same flow as the coordinate overload, but it looks up the zip code as a place name.
     */
    fun requestAddress(zipCode: String, listener: AddressListener) {
        if (!Geocoder.isPresent()) {
            listener.onError(GeocoderException("Geocoder is not supported"))
        } else {
            val geocoder = Geocoder(context, Locale.US)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocationName(
                    zipCode,
                    1,
                    requestAddressWithGeocoderListener(
                        listener,
                        "Unable to find address via requestAddress for zipcode",
                        "requestAddress zipcode LocationUtility"
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                requestAddressFromGeocoder(
                    listener,
                    "Unable to find address via requestAddress for zipcode"
                ) {
                    geocoder.getFromLocationName(zipCode, 1)?.firstOrNull()
                }
            }
        }
    }

    /**
     * Looks in memory first, then the disk JSON, then the geocoder. The callback runs on a cache
     * hit or after a non-null address is handed to saveAddress. Null or empty input, geocoder
     * errors and null addresses end without it.
     */
    fun requestAddressSilently(zipCode: String?, callback: (() -> Unit)? = null) {
        if (zipCode == null || zipCode.isEmpty()) return

        if (requestedGeoCoderAddresses[zipCode] != null) {
            callback?.invoke()
            return
        }

        val savedAddress = sharedPreferences.getString("geocoded_address", null)
        if (savedAddress != null) {
            try {
                // getString throws JSONException when the zip code key is absent, which falls
                // through to the geocoder lookup.
                val existingAddress = JSONObject(savedAddress).getString(zipCode)

                if (existingAddress.isNotBlank()) {
                    requestedGeoCoderAddresses[zipCode] = existingAddress
                    callback?.invoke()
                    return
                }
            } catch (e: JSONException) {
            }
        }

        backgroundScope.launch {
            requestAddress(
                zipCode,
                object : AddressListener {
                    override fun onError(e: LocationException) {
                    }

                    override fun onSuccess(address: Address?) {
                        if (address != null) {
                            // Called without the flag, so disk storage changes only if this zip
                            // code already has a non-blank entry there.
                            saveAddress(zipCode, address)
                            callback?.invoke()
                        }
                    }
                }
            )
        }
    }

    /**
     * Resolves a zip code to coordinates, accepting only US results, and reports the coordinates
     * or the error to locationListener.
     */
    fun requestLocationByZipcode(zipCode: String, locationListener: LocationListener) {
        backgroundScope.launch {
            requestAddress(
                zipCode,
                object : AddressListener {
                    override fun onSuccess(address: Address?) {
                        if (address == null || !countryCodes.contains(address.countryCode)) {
                            onError(ZipcodeException("requestLocationByZipcode: address maybe null or invalid ${address?.countryCode}"))
                        } else {
                            val newCoordinates = Location("").apply {
                                longitude = address.longitude
                                latitude = address.latitude
                            }
                            // The flag makes saveAddress replace the whole stored JSON with this
                            // single zip code entry.
                            saveAddress(zipCode, address, true)
                            locationListener.onSuccess(newCoordinates)
                        }
                    }

                    override fun onError(e: LocationException) {
                        locationListener.onError(e)
                        NBCLog.w("LOCATION", "requestLocationByZipcode: Can't find address", e)
                    }
                }
            )
        }
    }

    /**
     * The default code 100 takes the path that can show the settings dialog; codes 101 and 102
     * take the disableRationale path.
     */
    fun requestPermission(
        context: Activity,
        requestCode: Int = 100,
        /** Invoked with the resulting LocationState after the permission request. */
        permissionCallback: (LocationState) -> Unit
    ) {
        this.permissionCallback = permissionCallback
        context.requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), requestCode)
    }

    fun requestPermissionResult(activity: MainActivity, requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            // Any other request code is ignored.
            100, 101, 102 -> {
                onRequestLocationPermissionsResult(activity, grantResults, requestCode != 100)
            }
        }
    }

    /**
     * Builds the label from the normalized line: "Springfield, IL 62704" splits into
     * ["Springfield", "IL 62704"], the zip code matches index 1, and the result is "Springfield,
     * IL 62704". A match at index 0 gives just that field. No match gives a blank value, which is
     * reported and dropped. An address with no lines (maxAddressLineIndex of -1) is skipped.
     */
    fun saveAddress(zipCode: String, address: Address, saveAddressForZipCode: Boolean = false) {
        if (address.maxAddressLineIndex == -1) return
        val formattedAddress: String = try {
            normalizeAddress(address.getAddressLine(0))
        } catch (e: Exception) {
            crashManager.reportNonfatal(e, "Unable to normalize address: " + address.getAddressLine(0))
            return
        }

        val addressFields = formattedAddress.split(",").map { it.trim() }

        // Taking the last matching field means an earlier field containing the same digits is not
        // chosen.
        val zipCodeIndex = addressFields.indexOfLast { it.contains(zipCode) }
        val state = if (zipCodeIndex > 0) addressFields[zipCodeIndex - 1] + ", " else ""
        val zip = if (zipCodeIndex >= 0) addressFields[zipCodeIndex] else ""
        val fullAddress = "$state$zip"
        if (fullAddress.isBlank()) {
            crashManager.reportNonfatal(
                LocationException("Cannot extract full address from normalized address"),
                "Normalized address: $formattedAddress"
            )
            return
        }

        // Cache the address for future use
        requestedGeoCoderAddresses[zipCode] = fullAddress

        if (saveAddressForZipCode) {
            // Disk caching
            sharedPreferences.edit {
                try {
                    JSONObject(mapOf(zipCode to fullAddress)).also { newObject ->
                        putString("geocoded_address", newObject.toString())
                    }
                } catch (e: JSONException) {
                    return
                }
            }
            return
        }

        // Only a zip code already stored with a non-blank value gets updated. A missing key throws
        // JSONException, which is swallowed, so new zip codes stay in memory only.
        sharedPreferences.getString("geocoded_address", null)?.let { cachedAddresses ->
            try {
                JSONObject(cachedAddresses).run {
                    val previousAddress = getString(zipCode)
                    if (previousAddress.isBlank()) return
                    put(zipCode, fullAddress)
                    sharedPreferences.edit {
                        putString("geocoded_address", toString())
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    fun shouldShowRationale(context: Activity) = context.shouldShowRequestPermissionRationale(
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * [isAppLaunch] increments the FOMO count when true.
     * Controls all the location handling states.
     */
    fun updatePermissionState(isAppLaunch: Boolean) {
        // A denial while deviceLocationOn is set turns device location and tracking off. A grant
        // turns them on only when noTracking is set. The zip code and FOMO state are refreshed
        // either way.
        if (getLocationState() == LocationState.DENIED && UserConfigs.deviceLocationOn) {
            UserConfigs.deviceLocationEnabled = false
            eventTracker.disableLocationTracking()
        } else if (getLocationState() == LocationState.GRANTED) {
            if (UserConfigs.noTracking) {
                UserConfigs.deviceLocationEnabled = true
                eventTracker.enableLocationTracking()
            }
        }
        // Update local news zipcode from existing.
        LocalNewsManager.updateZipCode()
        updateLocalNewsFomoState(isAppLaunch)
    }
}
