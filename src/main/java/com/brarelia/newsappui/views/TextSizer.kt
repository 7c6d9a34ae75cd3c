/*
 * Keeps one text-size percentage in SharedPreferences, 100 when nothing is stored, and pushes
 * changes to registered listeners. The constructor reads the key name from resources and snaps any
 * stored value to a multiple of 10. Listeners are held weakly, and each one gets the current size
 * as soon as it is added.
 */
package com.brarelia.newsappui.views

import android.content.SharedPreferences
import android.content.res.Resources
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappui.R
import java.util.Collections
import java.util.WeakHashMap

class TextSizer {
  interface Listener {
    fun sizeChanged(textSize: Int)
  }

  /**
   * Weak keys let a listener that nothing else references be collected without calling
   * removeListener; the set is not synchronized.
   */
  private val resizerSets = Collections.newSetFromMap(WeakHashMap<Listener, Boolean>(100))

  private val prefKeyTitle: String
  private val prefs: SharedPreferences

  constructor(prefs: SharedPreferences, resources: Resources) {
    this.prefs = prefs
    this.prefKeyTitle = resources.getString(R.string.pref_key_text_size_tile)

    // Round a stored size to the nearest multiple of 10
    if (getTextSize() % 10 != 0) {
      // Example: 125 gives 12.5, which rounds to 13, so 130 is stored; 124 gives 120. Math.round
      // on a Double returns a Long, hence toInt.
      prefs.edit().putInt(prefKeyTitle, (Math.round(getTextSize() / 10.0) * 10).toInt()).apply()
    }
    post(getTextSize())
  }

  fun dumpSets() {
    val count = resizerSets.size
    if (count > 0) {
      NBCLog.e("TextSizer", "Still listening: " + count)
    }
  }

  fun addListener(listener: Listener) {
    resizerSets.add(listener)
    // New listeners are brought up to date at once rather than waiting for the next save.
    listener.sizeChanged(getTextSize())
  }

  fun removeListener(listener: Listener): Boolean {
    return resizerSets.remove(listener)
  }

  private fun post(percent: Int) {
    resizerSets
        .forEach { l -> l.sizeChanged(percent) }
  }

  fun getTextSize(): Int {
    return prefs.getInt(prefKeyTitle, 100)
  }

  fun saveTextSize(percent: Int) {
    // Listeners run before the write, so a listener that calls getTextSize inside sizeChanged
    // still reads the old value.
    post(percent)
    prefs.edit().putInt(prefKeyTitle, percent).apply()
  }
}
