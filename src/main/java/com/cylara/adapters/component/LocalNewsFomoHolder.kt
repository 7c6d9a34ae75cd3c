/*
 * Shows a local-news prompt tile that asks the reader for a location, or a collapsed banner that
 * links to settings. The reader can give a location through device location permission or by
 * typing a zip code. bind picks the full or the collapsed layout from the manager's fomo state. In
 * the full layout, the location panel and the zip panel swap with a flip animation, and both
 * successful routes end on the all-set panel. That panel's fade-in posts a
 * LocalNewsStateUpdatedEvent three seconds after it finishes, and every location callback is moved
 * to the main thread before it touches views.
 */
package com.cylara.adapters.component

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.app.Activity
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.analytics.AnalyticsAction
import com.cylara.analytics.MParticleKey
import com.cylara.databinding.TileLocalNewsFomoModuleBinding
import com.cylara.fragments.BaseFrontFragment
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.localnews.GeocoderException
import com.cylara.localnews.LocalNewsManager
import com.cylara.localnews.LocationException
import com.cylara.localnews.LocationListener
import com.cylara.localnews.LocationState
import com.cylara.utils.PopupUtils
import com.cylara.utils.UserConfigs
import com.cylara.utils.addOnAnimationEndListener
import com.cylara.utils.hideKeyboard
import com.cylara.views.setGone

/**
 * accentColor is used only to tint the branding header, and null is passed through to the header
 * binder unchanged.
 */
class LocalNewsFomoHolder(private val accentColor: String? = null) : ComponentItem(0L, 0L, R.layout.tile_local_news_fomo_module), ComponentBinding {
    private lateinit var binding: TileLocalNewsFomoModuleBinding
    /**
     * The manager may be null, and in that case bind does nothing and the tile stays empty.
     */
    private val localNewsManager = AppModule.localNewsManager
    private val headerBinder = BrandingHeaderBinder()
    private val headerTile: String = AppModule.context.getString(R.string.local_news_fomo_default_header_label)
    private val eventTracker = AppModule.eventTracker
    /**
     * isLargeLayout is read once at construction and only decides which blurred background
     * drawable is used.
     */
    private val isLargeLayout = AppModule.context.resources.getBoolean(R.bool.isLargeLayout)
    private val defaultImageBackground = R.drawable.ic_local_news_blur_background
    private val defaultImageBackgroundLarge = R.drawable.ic_local_news_blur_background_large
    private val TAG = "LocalNewsFOMO"

    override fun bind(view: View) {
        // The early return happens before binding is assigned, so when there is no manager none of
        // the setup below runs and binding stays uninitialized.
        if (localNewsManager == null) return
        binding = TileLocalNewsFomoModuleBinding.bind(view)
        binding.header.run {
            headerBinder.bindAndReturnHeaderDescription(
                itemviewText,
                headerTile,
                logo,
                null,
                decoration.primaryLine,
                accentColor
            )
        }
        // Only FULL shows the interactive prompt, and every other fomo state gets the collapsed
        // settings banner.
        if (localNewsManager?.fomoState == LocalNewsManager.FomoState.FULL) {
            setLocalNewsFomo()
        } else {
            setLocalNewsFomoCollapsed()
        }
    }

    private fun setLocalNewsFomo() {
        setLocalNewsFomoImageBackground()
        setLocationView()
        setZipView()
    }

    private fun setLocalNewsFomoImageBackground() {
        val backgroundRes =
            if (isLargeLayout) defaultImageBackgroundLarge else defaultImageBackground
        binding.localNewsFomoBackgroundImageView.setImageResource(backgroundRes)
    }

    private fun setZipView() {
        // The zip button flips the zip container into view while it fades and hides the location
        // container, then logs the analytics action.
        binding.localNewsFomoLocationView.useZipcodeButton.setOnClickListener {
            val backView = binding.localNewsFomoZipCodeContainer
            startFlipAnimation(backView)
            binding.localNewsFomoLocationView.root.animate().alpha(0f)
            binding.localNewsFomoLocationView.localNewsFomoLocationContainer.visibility = View.GONE
            eventTracker.trackPageEventAction(AnalyticsAction.FOMO_USE_ZIPCODE)
        }
        // This is the reverse swap; the keyboard is hidden first so it does not stay open over the
        // location panel.
        binding.localNewsFomoZipCodeView.zipUseDeviceLocationButton.setOnClickListener {
            hideKeyboard(binding.localNewsFomoZipCodeView.localNewsFomoZipEditText)
            val backView = binding.localNewsFomoLocationView.root
            startFlipAnimation(backView)
            binding.localNewsFomoZipCodeContainer.animate().alpha(0f)
            binding.localNewsFomoZipCodeContainer.visibility = View.GONE
            eventTracker.trackPageEventAction(AnalyticsAction.FOMO_TURN_ON_LOCATION)
        }
        binding.localNewsFomoZipCodeView.okButton.setOnClickListener {
            handleSubmitZipCode()
        }
        // The listener returns true for every editor action, so all of them are consumed, but only
        // IME_ACTION_NEXT submits by clicking the OK button.
        binding.localNewsFomoZipCodeView.localNewsFomoZipEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                binding.localNewsFomoZipCodeView.okButton.callOnClick()
            }
            true
        }
    }

    private fun handleSubmitZipCode() {
        localNewsManager?.let {
            hideKeyboard(binding.localNewsFomoZipCodeView.localNewsFomoZipEditText)
            // The raw field text is sent without local checks, so empty or malformed input is left
            // to requestLocationByZipcode and comes back through onError.
            val zipcode = binding.localNewsFomoZipCodeView.localNewsFomoZipEditText.text.toString()
            it.requestLocationByZipcode(zipcode, object : LocationListener {
                override fun onSuccess(location: Location?) {
                    eventTracker.trackUserDefinedLocation(location)
                    // The listener may be called off the main thread, and runOnUiThread makes sure
                    // the view changes below happen on it.
                    runOnUiThread("requestLocation zipcode LocalNewsFomo") {
                        // A success clears any error left from an earlier failed attempt before
                        // the all-set panel is shown.
                        binding.localNewsFomoZipCodeView.errorTextLabel.visibility = View.GONE
                        binding.allSetView.allSetContainer.visibility = View.VISIBLE
                        // The zip is stored both in UserConfigs and in the manager, tagged with
                        // the USER source, so later reads see the reader's choice.
                        UserConfigs.updateUserZipCode(zipcode)
                        localNewsManager?.updateZipCode(zipcode, LocalNewsManager.ZipCodeSource.USER)
                        eventTracker.trackSelectZipCode(MParticleKey.FOMO.value)
                        val backView = binding.allSetView.root
                        startFadeAnimation(backView)
                        binding.localNewsFomoZipCodeContainer.animate().alpha(0f)
                        binding.localNewsFomoZipCodeContainer.visibility = View.GONE
                    }
                }
                override fun onError(e: LocationException) {
                    NBCLog.w(TAG, "", e)
                    runOnUiThread("requestLocation zipcode LocalNewsFomo") {
                        // GeocoderException gets the geocoder message, and any other
                        // LocationException is shown as an invalid zip code.
                        binding.localNewsFomoZipCodeView.errorTextLabel.text =
                            when (e) {
                                is GeocoderException -> {
                                    AppModule.context.getString(R.string.geocoder_error)
                                }
                                else -> {
                                    AppModule.context.getString(R.string.invalid_zipcode_error)
                                }
                            }
                        binding.localNewsFomoZipCodeView.errorTextLabel.visibility = View.VISIBLE
                    }
                }
            })
        }
    }
    private fun setLocationView() {
        // This guard repeats bind's null check, because the click lambda below reads the
        // mutable-looking property again.
        localNewsManager ?: return
        // The full layout must hide the collapsed banner, the reverse of
        // setLocalNewsFomoCollapsed.
        binding.localFomoCollapsed.tileLocalNewsCollapsedContainer.visibility = View.GONE
        binding.localNewsFomoBackgroundImageView.visibility = View.VISIBLE
        binding.localNewsFomoLocationView.useDeviceLocationButton.setOnClickListener {
            // The root view's context must be an Activity here, or the cast throws a
            // ClassCastException when the button is tapped.
            localNewsManager?.requestPermission(binding.root.context as Activity, LocalNewsManager.LocationRequestCode.LOCAL_NEWS_FOMO) { state ->
                NBCLog.d(TAG, "setLocationView state:$state")
                if (state == LocationState.GRANTED) {
                    // Device lookup starts only after permission is GRANTED, and its boolean
                    // result decides between the all-set panel and an error popup.
                    localNewsManager?.getDeviceLocation { success ->
                        runOnUiThread("setLocationView getDeviceLocation LocalNewsFomo") {
                            if (success) {
                                refreshViewAfterLocationPermission()
                            } else {
                                // Dismissing the popup still leads to the all-set panel, so a
                                // failed lookup does not leave the prompt stuck.
                                PopupUtils.showMessage(
                                    binding.root.context,
                                    "Error",
                                    "We were not able to get your device location, please try again later.",
                                    null
                                ) {
                                    refreshViewAfterLocationPermission()
                                }
                            }
                        }
                    }
                } else {
                    // Any state other than GRANTED also goes straight to the all-set panel,
                    // without a location lookup.
                    refreshViewAfterLocationPermission()
                }
            }
        }
    }

    private fun refreshViewAfterLocationPermission() {
        binding.localNewsFomoLocationView.localNewsFomoLocationContainer.visibility = View.GONE
        binding.allSetView.allSetContainer.visibility = View.VISIBLE
        startFadeAnimation(binding.allSetView.root)
    }

    private fun setLocalNewsFomoCollapsed() {
        // The collapsed mode hides both the background and the location panel, so only the banner
        // remains.
        binding.localNewsFomoBackgroundImageView.visibility = View.GONE
        binding.localNewsFomoLocationView.localNewsFomoLocationContainer.visibility = View.GONE
        binding.localFomoCollapsed.tileLocalNewsCollapsedContainer.visibility = View.VISIBLE
        binding.localFomoCollapsed.gotoSettingsButton.setOnClickListener {
            // Settings navigation is requested through the event bus instead of starting it
            // directly from the tile.
            AppModule.eventBus.post(MainActivity.RouteToSettingsEvent())
            eventTracker.trackPageEventAction(AnalyticsAction.FOMO_COLLAPSED_BANNER)
        }
    }

    private fun startFadeAnimation(backView: View) {
        // Alpha is reset to 0 so the fade always starts from transparent, even if the view was
        // already visible.
        backView.alpha = 0f
        val flipAnimation = ObjectAnimator.ofFloat(backView, "alpha", 1f).apply {
            duration = 100
        }
        flipAnimation.start()
        // The end listener is added right after start. With a 100 ms fade and a 3000 ms delay, the
        // state event is posted about 3.1 seconds after the fade begins.
        flipAnimation.addOnAnimationEndListener {
            Handler(Looper.getMainLooper()).postDelayed({
                backView.setGone(false)
                AppModule.eventBus.post(BaseFrontFragment.LocalNewsStateUpdatedEvent())
            }, 3000)
        }
    }

    private fun startFlipAnimation(backView: View) {
        // The flip animator is loaded from resources, and the new panel is then brought in
        // separately by animating its alpha from 0 to 1.
        val flipAnimation = AnimatorInflater.loadAnimator(backView.context, R.animator.flip_animation)
        flipAnimation.setTarget(backView)
        flipAnimation.start()
        backView.alpha = 0f
        backView.setGone(false)
        backView.animate().alpha(1f)
    }

    // Runs the action directly on the main thread; otherwise reports the off-thread call and posts it there.
    private inline fun runOnUiThread(source: String, crossinline action: () -> Unit) {
        // This compares the main looper's thread with the current one to choose between running
        // the action now and posting it.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            action()
        } else {
            // Calls from off the main thread are recorded as nonfatal with the source tag before
            // the action is posted, so they stay visible without crashing.
            AppModule.crashManager.reportNonfatal(Throwable("Must be called on the main thread"), source)
            Handler(Looper.getMainLooper()).post { action() }
        }
    }
}
