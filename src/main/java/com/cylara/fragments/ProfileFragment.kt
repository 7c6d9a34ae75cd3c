/*
 * Lets the user pick how local news finds their location: device location, a typed zip code, or no
 * tracking. The three preferences behave as one radio group. Their change listeners usually return
 * false to stop the framework's own toggle and set all three checked states themselves, through
 * setDeviceLocationOn, setNoTrackingOn or the zip code success callback. Results from
 * LocalNewsManager are passed through runOnUiThread before they touch preferences. The permission
 * state in localNewsManager.locationState decides which option is allowed or used as a fallback.
 */
package com.cylara.fragments

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.preference.EditTextPreferenceDialogFragmentCompat
import com.cylara.R
import com.cylara.analytics.AnalyticsAction
import com.cylara.analytics.MParticleKey
import com.cylara.instrumentation.CrashManagerKoinInject
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.GeocoderException
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocationException
import com.cylara.localnews.LocationListener
import com.cylara.localnews.LocationState
import com.cylara.preferences.RadioButtonPreference
import com.cylara.preferences.ZipCodePreference
import com.cylara.utils.Handlers
import com.cylara.utils.PopupUtils
import com.cylara.utils.UserConfigs
import org.koin.core.component.inject

class ProfileFragment : BaseProfileFragment() {

    private val localNewsManager: LocalNewsManager by inject()

    /**
     * Lazy lookups that are null if the key is absent from the inflated hierarchy, so they must
     * first be read after preferences are created, from findPreferences on.
     */
    private val zipCode by lazy {
        findPreference<ZipCodePreference>(getString(R.string.pref_key_zipcode))
    }

    private val deviceLocation by lazy {
        findPreference<RadioButtonPreference>(getString(R.string.pref_key_device_location))
    }

    private val noTracking by lazy {
        findPreference<RadioButtonPreference>(getString(R.string.pref_key_no_tracking))
    }

    override fun findPreferences(rootKey: String?) {
        super.findPreferences(rootKey)

        val currentZipCode = zipCode?.text

        // Resolves the stored zip without UI when the screen opens. The summary reads the
        // preference text again at callback time instead of reusing currentZipCode, so a zip
        // changed in the meantime is shown.
        localNewsManager.requestAddressSilently(currentZipCode.orEmpty()) {
            runOnUiThread("Update ZipCode Summary") {
                zipCode?.summary = localNewsManager.getFormattedAddress(zipCode?.text.orEmpty())
            }
        }

        zipCode?.setOnBindEditTextListener { editText ->
            editText.apply {
                // A numeric keyboard plus a five-character limit; a sixth typed digit is dropped
                // by the filter.
                inputType = InputType.TYPE_CLASS_NUMBER
                selectAll()
                filters = arrayOf(InputFilter.LengthFilter(5))

                // The Done key commits and closes the dialog itself; returning false for other
                // actions leaves them to the default handling.
                setOnEditorActionListener { _, actionId, _ ->
                    when (actionId) {
                        EditorInfo.IME_ACTION_DONE -> {
                            dismissDialog()
                            return@setOnEditorActionListener true
                        }

                        else -> return@setOnEditorActionListener false
                    }
                }
            }
        }

        // Only selecting is handled, and unchecking returns false, so tapping a checked option
        // cannot clear it. With permission denied, the request is made and false is returned; the
        // option turns on only if the callback later reports GRANTED.
        deviceLocation?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                if (localNewsManager.locationState == LocationState.DENIED) {
                    val activity = activity as Activity
                    localNewsManager.requestPermission(activity, permissionCallback = { locationState: LocationState ->
                        if (locationState == LocationState.GRANTED) {
                            setDeviceLocationOn()
                        }
                    })
                    return@setOnPreferenceChangeListener false
                }
                // Checked states are already set here, and returning true lets the framework store
                // the new value.
                setDeviceLocationOn()
                return@setOnPreferenceChangeListener true
            }
            return@setOnPreferenceChangeListener false
        }

        // No tracking is applied at once only when permission is already denied. Otherwise the app
        // sends the user to its system settings page to revoke permission there, and returns false
        // so the selection stays unchanged.
        noTracking?.setOnPreferenceChangeListener { _, newValue ->
            if (newValue as Boolean) {
                if (localNewsManager.locationState == LocationState.DENIED) {
                    setNoTrackingOn()
                    return@setOnPreferenceChangeListener true
                }
                activity?.apply {
                    val message = getString(R.string.system_permission_dialog)
                    PopupUtils.showDialog(this, "", message, {
                        // Opens the system details page for this app's own package.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        ContextCompat.startActivity(this, intent, null)
                    })
                }
                return@setOnPreferenceChangeListener false
            }
            return@setOnPreferenceChangeListener false
        }

        // An empty or null zip clears the saved address and falls back to another option: no
        // tracking if permission is denied, device location otherwise.
        zipCode?.setOnPreferenceChangeListener { _, newValue ->
            val zipCode = newValue as String?
            if (zipCode.isNullOrEmpty()) {
                if (localNewsManager.locationState == LocationState.DENIED) {
                    setNoTrackingOn()
                } else {
                    setDeviceLocationOn()
                }
                localNewsManager.removeSavedAddress()
                return@setOnPreferenceChangeListener true
            } else {
                val listener = object : LocationListener {

                    override fun onSuccess(location: Location?) {
                        runOnUiThread("requestLocation zipcode Settings") {
                            // A null location returns from the posted block only, so nothing is
                            // tracked, saved or checked.
                            eventTracker.trackUserDefinedLocation(location ?: return@runOnUiThread)
                            localNewsManager.updateZipCode(
                                zipCode = zipCode,
                                source = LocalNewsManager.ZipCodeSource.USER
                            )

                            noTracking?.isChecked = false
                            deviceLocation?.isChecked = false
                            // Inside let, zipCode is the entered String, so the fragment's
                            // preference is reached through this@ProfileFragment.
                            zipCode.let { this@ProfileFragment.zipCode?.isChecked = true }
                            this@ProfileFragment.zipCode?.text = zipCode

                            eventTracker.trackPageEventAction(
                                AnalyticsAction.FOMO_SETTINGS_TURN_ON_LOCATION_ZIP_CODE
                            )
                            eventTracker.trackSelectZipCode(MParticleKey.SETTINGS.value)
                        }
                    }

                    override fun onError(e: LocationException) {
                        runOnUiThread("requestLocation zipcode Settings") {
                            NBCLog.w("DEBUG", "", e)
                            // GeocoderException gets the geocoder message; any other
                            // LocationException is shown as an invalid zip code.
                            val message = when (e) {
                                is GeocoderException -> {
                                    nbcApplication
                                        .getString(R.string.geocoder_error)
                                }

                                else -> {
                                    nbcApplication
                                        .getString(R.string.invalid_zipcode_error)
                                }
                            }

                            CrashManagerKoinInject.crashManager.reportNonfatal(e, "geocoderError")
                            showErrorMessage(message) {
                            }
                        }
                    }
                }
                localNewsManager.requestLocationByZipcode(zipCode, listener)
                return@setOnPreferenceChangeListener false
            }
        }
    }

    // Runs the action directly on the main thread, otherwise logs and posts it to the main handler.
    private inline fun runOnUiThread(message: String, crossinline action: () -> Unit) {
        // On the main looper the action runs at once; from any other thread it is logged and
        // posted, so it runs later and out of line with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            CrashManagerKoinInject.crashManager.log("$message must be called on the main thread")
            Handlers.mainHandler.post { action() }
        }
    }

    /**
     * onDialogClosed(true) saves the typed value as the positive button would, which triggers the
     * zip change listener; dismiss then closes the dialog. Only the first matching dialog fragment
     * in the activity is used.
     */
    private fun dismissDialog() {
        val dialogFragment =
            activity?.supportFragmentManager?.fragments?.find { frag -> frag is EditTextPreferenceDialogFragmentCompat } as EditTextPreferenceDialogFragmentCompat?
        dialogFragment?.onDialogClosed(true)
        dialogFragment?.dismiss()
    }

    /**
     * Makes device location the only checked option, starts a device location fetch and turns
     * analytics location tracking on.
     */
    private fun setDeviceLocationOn() {
        noTracking?.isChecked = false
        deviceLocation?.isChecked = true
        zipCode?.isChecked = false

        localNewsManager.getDeviceLocation()

        eventTracker.enableLocationTracking()
        eventTracker.trackPageEventAction(AnalyticsAction.FOMO_SETTINGS_TURN_ON_LOCATION_DEVICE)
        eventTracker.trackSelectLocation(MParticleKey.SETTINGS.value)
    }

    private fun setNoTrackingOn() {
        noTracking?.isChecked = true
        deviceLocation?.isChecked = false
        zipCode?.isChecked = false

        // Clears the zip with UNDEFINED source and hides the local news module.
        localNewsManager.updateZipCode(
            zipCode = "",
            source = LocalNewsManager.ZipCodeSource.UNDEFINED,
            state = LocalNewsManager.ModuleState.HIDE
        )

        resetFomoStateOnNoTracking()
        UserConfigs.clearLatLong()
        eventTracker.disableLocationTracking()
    }

    /**
     * Chooses FULL when a permission rationale should be shown and COLLAPSED otherwise. With no
     * activity attached it defaults to FULL.
     */
    private fun resetFomoStateOnNoTracking() {
        val fomoState = activity?.let {
            when {
                localNewsManager.shouldShowRationale(it) -> {
                    LocalNewsManager.FomoState.FULL
                }

                else -> LocalNewsManager.FomoState.COLLAPSED
            }
        } ?: LocalNewsManager.FomoState.FULL

        localNewsManager.resetLocalNewsFomoState(fomoState)
    }
}
