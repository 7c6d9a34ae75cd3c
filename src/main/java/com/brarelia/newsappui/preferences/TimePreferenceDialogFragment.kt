/*
 * Edits a TimePreference, with a TimePicker as the whole dialog view. When bound, the picker is
 * preset from the preference's calendar. On a confirmed close, the chosen hour and minute are
 * written back into that calendar and, if the change listener accepts, saved as epoch
 * milliseconds.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.support.v7.preference.PreferenceDialogFragmentCompat
import android.view.View
import android.widget.TimePicker
import java.util.Calendar

class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    lateinit var timePicker: TimePicker

    override fun onCreateDialogView(context: Context): View {
        timePicker = TimePicker(context)
        return timePicker
    }

    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)
        val pref = preference as TimePreference
        // The picker's hour runs from 0 to 23, matching HOUR_OF_DAY, so no conversion is needed.
        timePicker.currentHour = pref.calendar[Calendar.HOUR_OF_DAY]
        timePicker.currentMinute = pref.calendar[Calendar.MINUTE]
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val pref = preference as TimePreference
            val previous = pref.calendar.timeInMillis
            // Only the hour and minute change; the calendar's date and seconds keep their earlier
            // values, so the saved millis depend on them too.
            pref.calendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour)
            pref.calendar.set(Calendar.MINUTE, timePicker.currentMinute)
            if (pref.callChangeListener(pref.calendar.timeInMillis)) {
                pref.persistLong(pref.calendar.timeInMillis)
            } else {
                pref.calendar.timeInMillis = previous
            }
        }
    }
}
