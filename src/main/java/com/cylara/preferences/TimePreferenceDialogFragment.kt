package com.cylara.preferences

import android.content.Context
import android.view.View

import androidx.preference.PreferenceDialogFragmentCompat

import java.util.Calendar

/**
 * A preference dialog to handle setting the time of a particular
 * field in the app.
 */
class TimePreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    //  //////////////////////////////////////////////////////////////////////////////////////////////////
    // TimePreferenceDialogFragment Properties
    //  //////////////////////////////////////////////////////////////////////////////////////////////////

    /** The [NBCTimePicker] that handles selecting a new time */
    private lateinit var timePicker: NBCTimePicker

    //  //////////////////////////////////////////////////////////////////////////////////////////////////
    // PreferenceDialogFragmentCompat Overrides
    //  //////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Creates the time picker view that will be used for the preference.
     */
    override fun onCreateDialogView(context: Context): View {
        // The picker is kept in a field because onBindDialogView and onDialogClosed read it after
        // creation.
        timePicker = NBCTimePicker(context)
        return timePicker
    }

    /**
     * Update the time picker view showing the current time.
     */
    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)

        // The cast fails if this dialog is attached to any preference other than TimePreference.
        val preference = preference as TimePreference
        // HOUR_OF_DAY is 0 to 23, matching the picker's hour range regardless of 12 or 24 hour
        // display.
        timePicker.currentHour = preference.calendar.get(Calendar.HOUR_OF_DAY)
        timePicker.currentMinute = preference.calendar.get(Calendar.MINUTE)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val preference = preference as TimePreference
            val calendar = preference.calendar
            val previous = calendar.timeInMillis
            // Only hour and minute change; the date, seconds and milliseconds stay from the stored
            // value.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.currentHour)
            calendar.set(Calendar.MINUTE, timePicker.currentMinute)
            // The listener reads the new time from the calendar. It can veto the change, in which
            // case nothing is persisted and the calendar gets its previous value back.
            if (preference.callChangeListener(preference.calendar.timeInMillis)) {
                preference.persistLong(preference.calendar.timeInMillis)
            } else {
                calendar.timeInMillis = previous
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
