/*
 * Base for the app's preference screens. onCreatePreferences points the preference manager at the
 * "AppConfig" file, then calls findPreferences and then setupClicks, so subclasses inflate and
 * look up preferences before they attach listeners. The fragment is registered on the shared
 * EventBus only between onResume and onPause. Custom preference types open the app's own dialog
 * fragments, and all others go to the library default.
 */
package com.cylara.settings

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import com.cylara.injection.AppModule
import com.cylara.preferences.EmailPreference
import com.cylara.preferences.NBCEditTextPreferenceDialogFragment
import com.cylara.preferences.ZipCodePreference
import com.cylara.push.NBCPushTagsPreference
import com.cylara.push.NBCPushTagsPreferenceDialogFragment
import de.greenrobot.event.EventBus
import rx.subscriptions.CompositeSubscription

/**
 * Convenience class for subclasses of [PreferenceFragmentCompat]
 */
abstract class SettingsFragment internal constructor() : PreferenceFragmentCompat() {

    protected val eventBus: EventBus = AppModule.eventBus
    private val unsubscribeOnPause = CompositeSubscription()
    private val handler = Handler()

    init {
        // Gives the fragment a non-null arguments bundle from construction.
        arguments = Bundle()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Must come before findPreferences inflates anything, so the preferences read and write
        // the "AppConfig" file.
        preferenceManager.sharedPreferencesName = "AppConfig"
        findPreferences(rootKey)
        setupClicks()
    }

    override fun setDivider(divider: Drawable?) {
        // Always passes null whatever is requested, so lists never draw a divider.
        super.setDivider(null)
    }

    override fun onResume() {
        super.onResume()
        eventBus.register(this)
    }

    override fun onPause() {
        super.onPause()
        unsubscribeOnPause.unsubscribe()
        // Pairs with the register in onResume, so events reach only a visible fragment.
        eventBus.unregister(this)
    }

    protected abstract fun findPreferences(rootKey: String?)
    protected abstract fun setupClicks()

    override fun onDisplayPreferenceDialog(preference: Preference) {
        // Push tag preferences and the zip code and email preferences get custom dialogs; any
        // other preference gives null and falls through to super.
        val f: PreferenceDialogFragmentCompat? = when (preference) {
            is NBCPushTagsPreference -> NBCPushTagsPreferenceDialogFragment()
            is ZipCodePreference, is EmailPreference -> NBCEditTextPreferenceDialogFragment()
            else -> null
        }

        f?.run {
            passPreferenceKey(preference, this)
            // The dialog reaches its preference through the target fragment, using the key passed
            // in its arguments.
            setTargetFragment(this@SettingsFragment, 0)
            val fm = this@SettingsFragment.fragmentManager
            fm?.run {
                show(fm, "android.support.v7.preference.PreferenceFragment.DIALOG")
            }
            // Returns even when no fragment manager is available, so a custom preference never
            // falls back to the default dialog.
            return
        }
        super.onDisplayPreferenceDialog(preference)
    }

    private fun passPreferenceKey(preference: Preference, dialogFragment: DialogFragment) {
        val bundle = Bundle(1)
        // PreferenceDialogFragmentCompat reads the preference key from the "key" argument.
        bundle.putString("key", preference.key)
        dialogFragment.arguments = bundle
    }

    @Suppress("UNUSED_PARAMETER")
    fun onEventMainThread(event: SettingsFragment) {
    }
}
