package com.cylara.composables.utils

import android.app.Activity
import android.location.Address
import com.cylara.activities.MainActivity
import com.cylara.localnews.LocalItemLoaderListener
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocationListener
import com.cylara.localnews.LocationState
import com.cylara.model.modules.LocalSectionModule
import com.cylara.model.structures.LocalWeatherResponse

object ComposeMockLocalNewsManager : LocalNewsManager {
    override fun getModuleState(): LocalNewsManager.ModuleState {
        return LocalNewsManager.ModuleState.SHOW
    }

    override fun getZipCode(): String {
        return ""
    }

    override fun getZipCodeSource(): LocalNewsManager.ZipCodeSource {
        return LocalNewsManager.ZipCodeSource.USER
    }

    override fun getCityStateName(): String {
        return ""
    }

    override fun getAffiliateName(): String? {
        return null
    }

    override fun getFormattedAddress(zipCode: String?): String {
        return ""
    }

    override fun getNewsReceived(): Boolean {
        return true
    }

    override fun getWeatherReceived(): Boolean {
        return true
    }

    override fun getNews(): LocalSectionModule? {
        return null
    }

    override fun getWeather(): LocalWeatherResponse? {
        return null
    }

    override fun removeSavedAddress() {
        // no-op
    }

    override fun refreshWeatherData() {
        // no-op
    }

    override fun updateData(listener: LocalItemLoaderListener) {
        // no-op
    }

    override fun updateZipCode(
        zipCode: String,
        source: LocalNewsManager.ZipCodeSource,
        state: LocalNewsManager.ModuleState
    ) {
        // no-op
    }

    override fun requestLocationByZipcode(
        zipCode: String,
        locationListener: LocationListener
    ) {
        // no-op
    }

    /**
     * The same channel is returned whatever the zip code.
     */
    private val localFastChannel = "chicago"
    override fun getLocalFastChannel() = localFastChannel
    /**
     * FULL state, paired with a view count that is always zero.
     */
    override fun getFomoState(): LocalNewsManager.FomoState {
        return LocalNewsManager.FomoState.FULL
    }

    override fun getFomoViewCount(): Int {
        return 0
    }

    override fun resetLocalNewsFomoState(newsFomoState: LocalNewsManager.FomoState) {
        // no-op
    }

    override fun updatePermissionState(isAppLaunch: Boolean) {
        // no-op
    }

    override fun getLocationState(): LocationState {
        return LocationState.GRANTED
    }

    override fun requestAddressSilently(zipCode: String?, callback: (() -> Unit)?) {
        // no-op
    }

    override fun getDeviceLocation(onResult: ((location: Any?) -> Unit)?) {
        // no-op
    }

    override fun requestPermission(
        context: Activity,
        requestCode: LocalNewsManager.LocationRequestCode,
        permissionCallback: (granted: Boolean) -> Unit
    ) {
        // no-op
    }

    override fun requestPermissionResult(
        activity: MainActivity,
        requestCode: Int,
        grantResults: IntArray
    ) {
        // no-op
    }

    override fun saveAddress(zipCode: String, address: Address, saveAddressForZipCode: Boolean) {
        // no-op
    }

    override fun shouldShowRationale(activity: Activity?): Boolean {
       // Defers to the interface default rather than fixing a value.
       return super.shouldShowRationale(activity)
    }

    override fun stopUpdates() {
        // no-op
    }
}
