package com.brarelia.newsappui.settings

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.brarelia.newsappcommon.application.ApplicationConfiguration
import com.brarelia.newsappcommon.image.AIMSDataModel
import com.brarelia.newsappcommon.injection.AppModule
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.model.store.NBCModelStore
import com.brarelia.newsappui.R
import com.brarelia.newsappui.activities.NBCActivity
import com.brarelia.newsappui.preferences.NBCPushTagsPreference
import com.brarelia.newsappui.preferences.NBCPushTagsPreferenceDialogFragment
import com.brarelia.newsappui.preferences.TimePreference
import com.brarelia.newsappui.preferences.TimePreferenceDialogFragment
import de.greenrobot.event.EventBus
import rx.subscriptions.CompositeSubscription

abstract class SettingsFragment : PreferenceFragmentCompat() {

    protected open val title: String? = null

    protected val eventBus: EventBus = D.I().eventBus
    private val unsubscribeOnPause = CompositeSubscription()
    protected val appConfig: ApplicationConfiguration = D.I().appConfig
    protected val modelStore: NBCModelStore = D.I().nbcModelStore

    protected val handler: Handler = Handler()

    /**
     * Sets an empty Bundle at construction so code reading arguments gets a non-null value.
     */
    init {
        // Supplies needed arguments
        arguments = Bundle()
    }

    /**
     * Called during onCreate
     * Initialize preferences and click listeners
     * @param savedInstanceState
     * @param rootKey
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Use the app's shared preferences file
        preferenceManager.sharedPreferencesName = AppModule.PREFS_FILE_NAME

        // findPreferences must run first because setupClicks reads the fields it assigns.
        findPreferences(rootKey)
        setupClicks()
    }

    /**
     * Always clears the divider, whatever divider is given
     * @param divider
     */
    override fun setDivider(divider: Drawable) {
        // Passing null always removes the divider, whatever drawable the caller supplied.
        super.setDivider(null)
    }

    /**
     *  Called during onResume
     * register the event bus
     */
    override fun onResume() {
        super.onResume()
        title?.let {
            (activity as NBCActivity).setActionBarHeaderToText(it)
        }
        // Registering in onResume and unregistering in onPause means event handlers run only while
        // the fragment is visible.
        eventBus.register(this)
    }

    /**
     * Called during onPause
     * unsubscribe to events
     * unregister the event bus
     */
    override fun onPause() {
        super.onPause()
        // unsubscribe makes a CompositeSubscription permanently unsubscribed, so anything added to
        // it after the first pause is unsubscribed at once.
        unsubscribeOnPause.unsubscribe()
        eventBus.unregister(this)
    }

    protected abstract fun findPreferences(rootKey: String?)
    protected abstract fun setupClicks()

    /**
     * Helper function that loads the image as the preference's icon once the fragment is added
     * The image is loaded asynchronously and sized to iconSize
     * If the url is empty or the fragment is not added the default drawable is used,
     * and if loading fails the error image is presented
     *
     * @param preference
     * @param imageUrl
     * @param defaultDrawable
     * @param iconSize
     */
    protected fun setupItemIcon(
        preference: Preference,
        imageUrl: String?,
        defaultDrawable: Int,
        iconSize: Int = resources.getDimensionPixelSize(R.dimen.settings_icon_size)
    ) {
        // Posting defers the work to a later pass of the main loop; isAdded is checked then, since
        // the fragment may have been detached in the meantime.
        handler.post(object : Runnable {
            override fun run() {
                if (isAdded && !TextUtils.isEmpty(imageUrl)) {
                    // Asks for a square image of iconSize pixels on each side, center-cropped.
                    val aimsUrl = AIMSDataModel(imageUrl).buildUrl(iconSize, iconSize, AIMSDataModel.AIMSMode.CENTER_CROP)
                    Glide.with(context!!).asBitmap().load(aimsUrl).error(defaultDrawable).into(object : SimpleTarget<Bitmap>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            preference.icon = errorDrawable
                        }
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The load finishes asynchronously, so the fragment is checked again
                            // before using resources, which need an attached fragment.
                            if (isAdded) {
                                preference.icon = BitmapDrawable(resources, resource)
                            }
                        }
                    })
                } else {
                    preference.setIcon(defaultDrawable)
                }
            }
        })
    }

    override fun onDisplayPreferenceDialog(preference: Preference?) {
        var dialogFragment: DialogFragment? = null

        if (preference is TimePreference) {
            dialogFragment = TimePreferenceDialogFragment()
            // Create and Bundle with arguments
            val bundle = Bundle(1)
            // The dialog fragment reads the preference key from this "key" argument.
            bundle.putString("key", preference.getKey())
            dialogFragment.arguments = bundle
        }
        else if (preference is NBCPushTagsPreference) {
            dialogFragment = NBCPushTagsPreferenceDialogFragment()
            // Create and Bundle with arguments
            val bundle = Bundle(1)
            bundle.putString("key", preference.key)
            dialogFragment.arguments = bundle
        }

        if (dialogFragment != null) {
            // Sets target fragment to create custom dialog
            dialogFragment.setTargetFragment(this, 0)
            // Uses the same tag as the support library's own preference dialogs.
            dialogFragment.show(fragmentManager, "android.support.v7.preference.PreferenceFragment.DIALOG")
        }
        else {
            // Other preference types fall back to the library's default dialogs.
            super.onDisplayPreferenceDialog(preference)
        }
    }

    //region Event Bus Subscribers

    /**
     * Subscriber function that ignores the event
     * @param event the event
     */
    fun onEventMainThread(event: SettingsFragment) {

    }

    //endregion
}
