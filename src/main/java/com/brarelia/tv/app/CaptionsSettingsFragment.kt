/*
 * Builds six caption entries, each opening a submenu of labels from a string array. Picking label
 * i stores the i-th value of the matching table, or i itself for the edge style, under its key.
 * The write is then applied, a CaptionSetting is posted on the event bus and the submenu closes.
 */
package com.brarelia.tv.app

import android.graphics.Color
import com.brarelia.tv.R
import com.brarelia.tv.injection.D
import com.brarelia.tv.util.CaptionSetting

/**
 * Caption style settings: each entry opens the choices for one preference read by
 * TVCaptionStyler (edge styles in CaptionsPreferenceHelper.EdgeStyle order); a choice is stored, posted as a CaptionSetting so playing video restyles its
 * captions, and closes the choices.
 */
class CaptionsSettingsFragment : SettingsListFragment() {
    /**
     * Taken from the injection module once, when the fragment is created.
     */
    private val prefs = D.I().sharedPreferences

    override fun title() = getString(R.string.settings_captions)

    /**
     * Label arrays and value tables pair by index, so the third size label stores 1.5f; background
     * opacity reuses the opacity labels and OPACITIES.
     */
    override fun entries() = listOf(
            choices(R.string.captions_size, R.array.captions_size_labels) { i -> prefs.edit().putFloat("captions_size", SIZES[i]) },
            choices(R.string.captions_color, R.array.captions_color_labels) { i -> prefs.edit().putInt("captions_color", COLORS[i]) },
            choices(R.string.captions_opacity, R.array.captions_opacity_labels) { i -> prefs.edit().putInt("captions_opacity", OPACITIES[i]) },
            choices(R.string.captions_bg_color, R.array.captions_bg_color_labels) { i -> prefs.edit().putInt("captions_bg_color", BG_COLORS[i]) },
            choices(R.string.captions_bg_opacity, R.array.captions_opacity_labels) { i -> prefs.edit().putInt("captions_bg_opacity", OPACITIES[i]) },
            choices(R.string.captions_edge, R.array.captions_edge_labels) { i -> prefs.edit().putInt("captions_edge", i) })

    /**
     * store returns an editor holding the change, which is applied only when a choice is clicked.
     */
    private fun choices(title: Int, labels: Int, store: (Int) -> android.content.SharedPreferences.Editor) =
            Entry(getString(title)) {
                openSubMenu(resources.getStringArray(labels).mapIndexed { i, label ->
                    Entry(label) {
                        // apply updates the in-memory preferences at once, so whoever handles the
                        // posted event already reads the new value.
                        store(i).apply()
                        D.I().eventBus.post(CaptionSetting())
                        dismissSubMenu()
                    }
                })
            }

    companion object {
        private val SIZES = floatArrayOf(0.75f, 1.0f, 1.5f)
        private val COLORS = intArrayOf(Color.WHITE, Color.YELLOW, Color.CYAN)
        /**
         * Opacities as alpha values from 0 to 255, where 255 is fully opaque.
         */
        private val OPACITIES = intArrayOf(255, 191, 128)
        private val BG_COLORS = intArrayOf(Color.BLACK, Color.DKGRAY, Color.BLUE)

        @JvmStatic
        fun newInstance() = CaptionsSettingsFragment()
    }
}
