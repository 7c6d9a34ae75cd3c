/*
 * Runs the onboarding location step, which offers two ways in: grant device location permission,
 * or enter a zip code in an embedded text-entry layout. The two panels, itemsContainer and
 * zipCodeContainer, flip between each other. pageName is rewritten on each change, so the next
 * trackOnboardingPage call reports DEVICE, ZIP or CONFIRM. A permission grant or a zip lookup that
 * succeeds is stored in UserConfigs and LocalNewsManager. All wiring that needs the manager is
 * skipped when AppModule supplies no localNewsManager.
 */
package com.cylara.views.onboarding

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import com.cylara.R
import com.cylara.analytics.MParticleKey
import com.cylara.analytics.PageNameComponent
import com.cylara.analytics.PageTitle
import com.cylara.databinding.OnboardingLocationStepBinding
import com.cylara.databinding.OnboardingTextEntryStepBinding
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.GeocoderException
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocationException
import com.cylara.localnews.LocationListener
import com.cylara.localnews.LocationState
import com.cylara.utils.UserConfigs
import com.cylara.views.isGone

class OnboardingLocationStepView(context: Context, attr: AttributeSet? = null) : OnboardingStepBaseView(context, attr) {

    /**
     * May be null. When it is, setupZipCodeViews returns early and the permission button's safe
     * call does nothing.
     */
    val localNewsManager = AppModule.localNewsManager
    internal lateinit var binding: OnboardingLocationStepBinding



    /**
     * Empty marker posted on AppModule.eventBus once location permission is granted.
     */
    class LocationPermissionGrantedEvent

    init {
        pageTitle = PageTitle.LOCATION
        // Default page name, replaced below when a location was already submitted.
        pageName = mutableListOf(PageNameComponent.DEVICE)

        // Lets animated children draw outside this view's bounds.
        clipChildren = false
        binding = OnboardingLocationStepBinding.inflate(LayoutInflater.from(context), this, true)
        // Must come after inflation, because both setup methods read binding.
        setupZipCodeViews()
        setupThankYouView()

        if (UserConfigs.locationSubmitted()) {
            binding.thanksView.root.isGone = false
            binding.itemsContainer.isGone = true
            // Example: an earlier zip submission gives [ZIP, CONFIRM], and an earlier device grant
            // gives [DEVICE, CONFIRM].
            pageName = mutableListOf(
                    if (UserConfigs.zipCodeSubmitted()) PageNameComponent.ZIP else PageNameComponent.DEVICE,
                    PageNameComponent.CONFIRM
            )
        } else {
            // Until a location is submitted, device location is stored as disabled each time this
            // view is built.
            UserConfigs.setDeviceLocationEnabled(false)
        }

        binding.turnOnLocationButton.setOnClickListener {
            // Context is cast to Activity, so this view needs an Activity context to request
            // permission.
            localNewsManager?.requestPermission(context as Activity, LocalNewsManager.LocationRequestCode.ONBOARDING) {
                if (it == LocationState.GRANTED) {

                    AppModule.eventBus.post(LocationPermissionGrantedEvent())
                    // The device location fetch, the UserConfigs flag, the analytics and the thanks
                    // view run only on the GRANTED path.
                    localNewsManager.getDeviceLocation()

                    UserConfigs.setDeviceLocationEnabled(true)
                    pageName = mutableListOf(PageNameComponent.DEVICE, PageNameComponent.CONFIRM)
                    eventTracker.trackOnboardingPage(pageTitle, pageName)
                    eventTracker.enableLocationTracking()
                    eventTracker.trackSelectLocation(MParticleKey.ONBOARDING.value)
                    binding.thanksView.root.startFadeAnimation()
                }
            }
        }

        binding.useZipButton.setOnClickListener {
            binding.zipCodeContainer.startFlipAnimation()
            // isGone is set right after the fade starts, so the panel is hidden at once rather
            // than when the fade ends.
            binding.itemsContainer.animate().alpha(0f)
            binding.itemsContainer.isGone = true
            pageName = mutableListOf(PageNameComponent.ZIP)
            eventTracker.trackOnboardingPage(pageTitle, pageName)
        }

        // The reverse of useZipButton: the permission panel comes back and pageName returns to
        // DEVICE.
        binding.zipCodeView.useLocationButton.setOnClickListener {
            binding.itemsContainer.startFlipAnimation()
            binding.zipCodeContainer.animate().alpha(0f)
            binding.zipCodeContainer.isGone = true
            pageName = mutableListOf(PageNameComponent.DEVICE)
            eventTracker.trackOnboardingPage(pageTitle, pageName)
        }

    }

    private fun setupThankYouView() {
        binding.thanksView.subtitleText.text = context.getString(R.string.onboarding_location_thanks)
    }

    private fun setupZipCodeViews() {
        if (localNewsManager == null) {
            return
        }

        // The zip panel reuses the email step's text-entry layout, so its labels, hint, error text
        // and content descriptions are all replaced here.
        val zipCodeView: OnboardingTextEntryStepBinding = binding.zipCodeView

        zipCodeView.useLocationButton.text = context.getString(R.string.use_device_location_text_label)

        zipCodeView.titleText.text = context.getString(R.string.onboarding_zip_title_text)
        zipCodeView.titleText.contentDescription = context.getString(R.string.onboarding_zip_title_text)

        zipCodeView.mainEditText.hint = context.getString(R.string.zipcode_hint_label)

        zipCodeView.submitButton.text = context.getString(R.string.onboarding_zipcode_submit)
        zipCodeView.submitButton.contentDescription = context.getString(R.string.onboarding_zipcode_submit)

        zipCodeView.errorTextView.text = context.getString(R.string.invalid_zipcode_error)
        zipCodeView.errorTextView.contentDescription = context.getString(R.string.invalid_zipcode_error)

        // Only the keyboard type is limited. requestLocationByZipcode decides whether the code is
        // valid, reporting through onSuccess or onError.
        zipCodeView.mainEditText.inputType = InputType.TYPE_CLASS_NUMBER

        zipCodeView.submitButton.setOnClickListener {
            val zipcode = zipCodeView.mainEditText.text.toString()
            // Callbacks may arrive off the main thread; views are only touched on the main thread.
            localNewsManager.requestLocationByZipcode(zipcode, object : LocationListener {
                override fun onSuccess(location: Location?) {
                    // Both branches run the same steps; the branch off the main thread also
                    // reports a nonfatal and posts the work to the main looper.
                    if (Looper.getMainLooper().thread == Thread.currentThread()) {
                        location?.let { eventTracker.trackUserDefinedLocation(it) }
                        zipCodeView.errorTextView.isGone = true
                        binding.thanksView.root.startFadeAnimation()
                        binding.zipCodeContainer.animate().alpha(0f)
                        binding.zipCodeContainer.isGone = true
                        // The zip is saved in two places: in UserConfigs, and in the manager with
                        // source USER.
                        UserConfigs.updateUserZipCode(zipcode)
                        localNewsManager.updateZipCode(zipcode, LocalNewsManager.ZipCodeSource.USER)
                        pageName = mutableListOf(PageNameComponent.ZIP, PageNameComponent.CONFIRM)
                        eventTracker.trackOnboardingPage(pageTitle, pageName)
                        eventTracker.trackSelectZipCode(MParticleKey.ONBOARDING.value)
                    } else {
                        AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), "requestLocation zipcode Onboarding")
                        Handler(Looper.getMainLooper()).post {
                            location?.let { eventTracker.trackUserDefinedLocation(it) }
                            zipCodeView.errorTextView.isGone = true
                            binding.thanksView.root.startFadeAnimation()
                            binding.zipCodeContainer.animate().alpha(0f)
                            binding.zipCodeContainer.isGone = true
                            UserConfigs.updateUserZipCode(zipcode)
                            localNewsManager.updateZipCode(zipcode, LocalNewsManager.ZipCodeSource.USER)
                            pageName = mutableListOf(PageNameComponent.ZIP, PageNameComponent.CONFIRM)
                            eventTracker.trackOnboardingPage(pageTitle, pageName)
                            eventTracker.trackSelectZipCode(MParticleKey.ONBOARDING.value)
                        }

                    }
                }

                override fun onError(e: LocationException) {
                    if (Looper.getMainLooper().thread == Thread.currentThread()){
                        NBCLog.w("DEBUG", "", e)
                        // A GeocoderException shows geocoder_error; any other LocationException
                        // shows invalid_zipcode_error.
                        zipCodeView.errorTextView.text = (if (e is GeocoderException) context.getString(R.string.geocoder_error) else context.getString(R.string.invalid_zipcode_error))
                        zipCodeView.errorTextView.isGone = false
                    }else {
                        AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), "requestLocation zipcode Onboarding")
                        Handler(Looper.getMainLooper()).post {
                            NBCLog.w("DEBUG", "", e)
                            zipCodeView.errorTextView.text = (if (e is GeocoderException) context.getString(R.string.geocoder_error) else context.getString(R.string.invalid_zipcode_error))
                            zipCodeView.errorTextView.isGone = false
                        }
                    }

                }

            })

            // Runs as soon as the request is issued, so it may run before onSuccess or onError.
            // The listener cannot count on knowing the result.
            listener?.get()?.onEditingFinishedEvent(this)

        }

        zipCodeView.mainEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT)
                binding.zipCodeView.submitButton.callOnClick()
            // Like the email step, returns true for every editor action.
            true
        }
    }
}
