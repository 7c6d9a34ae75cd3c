/*
 * Implements LocalNewsManager with fixed answers and no side effects. It reports the module as
 * shown, location permission as granted, news and weather as received, and a full FOMO state.
 * Every mutating or requesting method does nothing, and none of them invokes its callback or
 * listener. Although the received flags are true, news and weather are null, and the zip code and
 * city name are empty strings.
 */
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
    override val moduleState: LocalNewsManager.ModuleState get() {
        return LocalNewsManager.ModuleState.SHOW
    }

    override val zipCode: String get() {
        return ""
    }

    override val zipCodeSource: LocalNewsManager.ZipCodeSource get() {
        return LocalNewsManager.ZipCodeSource.USER
    }

    override val cityStateName: String get() {
        return ""
    }

    override val affiliateName: String? get() {
        return null
    }

    /**
     * This returns an empty, non-null string for every zip code, so a null check alone will not
     * detect the missing address.
     */
    override fun getFormattedAddress(zipCode: String): String? {
        return ""
    }

    override val newsReceived: Boolean get() {
        return true
    }

    override val weatherReceived: Boolean get() {
        return true
    }

    /**
     * The value is null even though newsReceived is true, so consumers see a received-but-empty
     * state.
     */
    override val news: LocalSectionModule? get() {
        return null
    }

    override val weather: LocalWeatherResponse? get() {
        return null
    }

    override fun removeSavedAddress() {
        // no-op
    }

    override fun refreshWeatherData() {
        // no-op
    }

    /**
     * The listener is never called, so code that waits on it for a load result gets no answer.
     */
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
     * This fixed value backs localFastChannel and is the only non-empty string this object
     * returns.
     */
    private val fastChannel = "chicago"
    override val localFastChannel: String? get() = fastChannel
    override val fomoState: LocalNewsManager.FomoState get() {
        return LocalNewsManager.FomoState.FULL
    }

    /**
     * The view count stays zero, while fomoState always reports FULL.
     */
    override val fomoViewCount: Int get() {
        return 0
    }

    override fun resetLocalNewsFomoState(newsFomoState: LocalNewsManager.FomoState) {
        // no-op
    }

    override fun updatePermissionState(isAppLaunch: Boolean) {
        // no-op
    }

    override val locationState: LocationState get() {
        return LocationState.GRANTED
    }

    override fun requestAddressSilently(zipCode: String?, callback: (() -> Unit)?) {
        // no-op
    }

    /**
     * onResult is never invoked, so neither success nor failure is reported.
     */
    override fun getDeviceLocation(onResult: ((Boolean) -> Unit)?) {
        // no-op
    }

    /**
     * permissionCallback is never called, even though locationState reports GRANTED.
     */
    override fun requestPermission(
        context: Activity,
        requestCode: LocalNewsManager.LocationRequestCode,
        permissionCallback: (LocationState) -> Unit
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

    override fun shouldShowRationale(context: Activity): Boolean {
       // This defers to the interface's default implementation instead of returning a fixed answer
       // like the other members.
       return super.shouldShowRationale(context)
    }

    override fun stopUpdates() {
        // no-op
    }
}
