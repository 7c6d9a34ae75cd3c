/*
 * A debug overlay for choosing or typing a web URL. Each change is stored under DEBUG_URL_PREF,
 * and a DebugRefreshEvent is posted on RxEventBus so listeners reload. The exit button posts a
 * ShutdownEvent instead. Init fills the text field from the stored value before the listeners are
 * wired. After each URL change, toggleMenuVisibility hides the menu again.
 */
package com.cylara.androidottweb.views

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import com.cylara.androidottweb.R
import com.cylara.androidottweb.databinding.DebugMenuBinding
import com.cylara.androidottweb.events.DebugRefreshEvent
import com.cylara.androidottweb.events.RxEventBus
import com.cylara.androidottweb.events.ShutdownEvent
import com.cylara.androidottweb.utils.getSharedPrefs
import com.cylara.androidottweb.web.DeviceInfoUtils

class DebugMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  LinearLayout(context, attrs, defStyleAttr) {
  private val prefs: SharedPreferences = getSharedPrefs()
  /**
   * Passing true attaches the inflated layout to this LinearLayout, so the menu's children live
   * inside it.
   */
  private val binding = DebugMenuBinding.inflate(LayoutInflater.from(context), this, true)

  init {
    setDefaultPrefs()
    setup()
  }

  private fun setup() {
    binding.debugRefresh.setOnClickListener {
      RxEventBus.sendEvent(DebugRefreshEvent())
      toggleMenuVisibility()
    }
    binding.debugExit.setOnClickListener {
      RxEventBus.sendEvent(ShutdownEvent())
    }
    binding.debugWebUrl.setOnEditorActionListener { _, actionId, _ ->
      return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
        toggleMenuVisibility()
        // The value is saved before the refresh event is sent, so a listener reading the
        // preference sees the new URL.
        prefs.edit().putString(DEBUG_URL_PREF, binding.debugWebUrl.text.toString()).apply()
        RxEventBus.sendEvent(DebugRefreshEvent())
        true
      } else false
    }
    binding.debugWebUrlPresets.adapter = ArrayAdapter(
      context,
      R.layout.debug_spinner_item,
      if (DeviceInfoUtils.isAmazonDevice) {
        // Entry 0 is a prompt and not a URL, so the listener below ignores position 0.
        listOf("Select preset url", resources.getString(R.string.lng_prod_url_firetv), resources.getString(R.string.lng_qa_url_firetv), resources.getString(R.string.lng_rc_url_firetv))
      } else {
        listOf("Select preset url", resources.getString(R.string.lng_prod_url_androidtv), resources.getString(R.string.lng_qa_url_androidtv), resources.getString(R.string.lng_rc_url_androidtv))
      }
    )
    binding.debugWebUrlPresets.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
        // This check also catches the setSelection(0) reset below, so that reset does not save or
        // refresh again.
        if (pos == 0) return
        binding.debugWebUrl.setText(parent?.getItemAtPosition(pos)?.toString() ?: "")
        toggleMenuVisibility()
        prefs.edit().putString(DEBUG_URL_PREF, parent?.getItemAtPosition(pos).toString()).apply()
        RxEventBus.sendEvent(DebugRefreshEvent())
        // Going back to the prompt lets the same preset be picked again. A spinner does not report
        // reselecting the item that is already selected.
        binding.debugWebUrlPresets.setSelection(0)
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
  }

  fun toggleMenuVisibility() {
    // Any state other than VISIBLE, GONE included, turns into VISIBLE.
    visibility = if (visibility == View.VISIBLE) {
      View.INVISIBLE
    } else {
      // Focus moves to the preset list, so key navigation starts there whenever the menu opens.
      binding.debugWebUrlPresets.requestFocus()
      View.VISIBLE
    }
  }

  private fun setDefaultPrefs() {
    // A missing key reads back as the "" default, so this branch stores an empty string and the
    // key always exists.
    if (prefs.getString(DEBUG_URL_PREF, "") == "") {
      prefs.edit().putString(DEBUG_URL_PREF, "").apply()
    }
    binding.debugWebUrl.setText(prefs.getString(DEBUG_URL_PREF, ""), TextView.BufferType.EDITABLE)
  }

  companion object {
    const val DEBUG_URL_PREF = "DEBUG_URL_PREF"
  }
}
