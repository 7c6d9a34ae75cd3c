/*
 * Keeps the text size preference as a percentage, with 100 as the default, and notifies listeners
 * of size changes. Listeners are held in a set backed by a WeakHashMap, so the set does not keep
 * them alive, and dumpSets logs how many are still reachable.
 */
package com.cylara.views

import android.content.SharedPreferences
import android.content.res.Resources
import androidx.core.content.edit
import com.cylara.R
import com.cylara.instrumentation.NBCLog
import java.util.Collections
import java.util.WeakHashMap
import kotlin.math.roundToLong

class TextSizer(
    private val prefs: SharedPreferences,
    resources: Resources
)
{
    private val resizerSets = Collections.newSetFromMap(WeakHashMap<Listener, Boolean>(100))
    private val prefKeyTitle: String = resources.getString(R.string.pref_key_text_size_tile)
    private val textSize: Int get() = prefs.getInt(prefKeyTitle, 100)

    fun dumpSets() {
        if (resizerSets.size > 0) {
            NBCLog.e("TextSizer", "Still listening: ${resizerSets.size}")
        }
    }

    public interface  Listener
    {
        fun sizeChanged(percent: Int)
    }

    private fun post(percent: Int) {
        resizerSets.forEach { it?.sizeChanged(percent) }
    }

    init {
        // Round a stored size that is not a multiple of ten to the nearest one
        if (textSize % 10 != 0) {
            prefs.edit(commit = false) {
                putInt(
                    prefKeyTitle,
                    ((textSize / 10.0).roundToLong() * 10)
                        .toInt()
                )
            }
        }
        // apply updates the in-memory preferences at once, so textSize already reads the rounded
        // value here.
        post(textSize)
    }
}
