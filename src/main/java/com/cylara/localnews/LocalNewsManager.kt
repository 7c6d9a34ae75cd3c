package com.cylara.localnews

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.app.Activity
import android.location.Address
import com.cylara.activities.MainActivity
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.LocalWeatherResponse

/**
 * Manages retrieving and refreshing "Local News" data (such as location and zipcode, local news and weather content,
 * etc.).
 */
interface LocalNewsManager {

    /**
     * Each constant carries a display string in value, while code compares the enum constants
     * themselves.
     */
    enum class ModuleState(val value: String) { SHOW("Show"), HIDE("Hide") }

    /**
     * UNDEFINED is a third option beside USER and LOCATION, used when neither a user entry nor a
     * device location set the zipcode.
     */
    enum class ZipCodeSource(val value: String) { USER("User provided"), LOCATION("Device location"), UNDEFINED("Undefined") }

    /**
     * Unlike the sibling enums, value is private here, so callers can only compare constants and
     * cannot read the label.
     */
    enum class FomoState(private val value: String) { FULL("Full"), DISABLED("Disabled"), COLLAPSED("Collapsed") }

    /**
     * These codes are passed as the requestCode of a permission request and come back in
     * requestPermissionResult; they must stay distinct from other request codes the activity
     * handles.
     */
    enum class LocationRequestCode(val value: Int) {
        SETTINGS(100),
        ONBOARDING(101),
        LOCAL_NEWS_FOMO(102)
    }

    /** The name of the currently selected affiliate (ie: "Local NBC News"). */
    val affiliateName: String?

    /** The Local News Fast Channel */
    val localFastChannel: String?

    /** The human-readable name for the city and state of the current affiliate (ie: "Philadelphia, PA"). */
    val cityStateName: String

    /** The current, saved zipcode. */
    val zipCode: String?

    /** [ZipCodeSource] for the current, saved zipcode. */
    val zipCodeSource: ZipCodeSource

    /** The loaded [LocalSectionModule] for the current zipcode. */
    val news: LocalSectionModule?

    /** The loaded [LocalWeatherResponse] for the current zipcode. */
    val weather: LocalWeatherResponse?

    /** Whether we have had successful response received for News data */
    val newsReceived: Boolean

    /** Whether we have had successful response received for Weather data */
    val weatherReceived: Boolean

    /**
     * Whether the local module is shown or hidden; updateZipCode sets it and defaults to SHOW.
     */
    val moduleState: ModuleState

    /** The current state of the location permission for this device. */
    val locationState: LocationState

    /**
     * How many times the local news FOMO view has been counted; paired with fomoState.
     */
    val fomoViewCount: Int

    /**
     * Current FOMO presentation: FULL, COLLAPSED or DISABLED.
     */
    val fomoState: FomoState

    /**
     * Refresh the data for local news if it the cache is stale. (This will force refresh
     * weather data)
     *
     * @param listener An optional callback to receive updates as they are received. Executed on the main thread.
     */
    fun updateData(listener: LocalItemLoaderListener)

    /**
     * Attempt to perform a refresh on local weather data. This happens independently of the cache. The request occurs
     * asynchronously. Also triggers the LocalModuleDataUpdatedEvent on completion.
     */
    fun refreshWeatherData()

    /**
     * Stops any in-progress updates whether for News or Weather.
     */
    fun stopUpdates()

    /**
     * Saves a pre-validated zipcode for the current affiliate. Enqueues an updateData() call.
     */
    fun updateZipCode(zipCode: String, source: ZipCodeSource, state: ModuleState = ModuleState.SHOW)

    /**
     * [zipCode] - user provided zipcode
     * [address] - [Address] object to cache, if the zip code cannot be converted from the address object don't save the address
     * [saveAddressForZipCode] - should only be true when saving address for provided zip code and not current location
     **/
    fun saveAddress(zipCode: String, address: Address, saveAddressForZipCode: Boolean = false)

    /** Removes the currently saved address, if any. */
    fun removeSavedAddress()

    /**
     * Retrieve the user's current location. If [onResult] is null and a zipcode cannot be obtained from the
     * location, no action is taken.
     **/
    fun getDeviceLocation(onResult: ((Boolean) -> Unit)? = null)

    /**
     * Asks for the [ACCESS_COARSE_LOCATION] permission.
     * The current permission state can be obtained through the [locationState] property.
     */
    fun requestPermission(context: Activity, requestCode: LocationRequestCode = LocationRequestCode.SETTINGS, permissionCallback: (LocationState) -> Unit)

    /**
     * Calls [Activity.shouldShowRequestPermissionRationale] for the [ACCESS_COARSE_LOCATION] permission.
     */
    fun shouldShowRationale(context: Activity): Boolean
        = context.shouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION)

    /**
     * Updates the [locationState] property based on the current permission state
     * and optionally saves it.
     */
    fun updatePermissionState(isAppLaunch: Boolean)

    /**
     * Replaces the stored FOMO state with the given one.
     */
    fun resetLocalNewsFomoState(newsFomoState: FomoState)

    /**
     * Request location silently, without asking user for permissions
     * and is used during app launch, [updatePermissionState] should always be invoked first
     */
    fun requestAddressSilently(zipCode: String?, callback: (() -> Unit)? = null)

    /**
     * Takes the raw Int request code, which is expected to match a LocationRequestCode value;
     * grantResults comes straight from the system permission callback.
     */
    fun requestPermissionResult(activity: MainActivity, requestCode: Int, grantResults: IntArray)

    /**
     * Requests the device's current location address
     */
    fun requestLocationByZipcode(zipCode: String, locationListener: LocationListener)

    /**
     * Retrieves the formatted saved [Address] for the given zipcode.
     */
    fun getFormattedAddress(zipCode: String): String?
}
