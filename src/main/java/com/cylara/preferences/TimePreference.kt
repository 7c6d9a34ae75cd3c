package com.cylara.preferences

import android.content.Context
import android.content.res.TypedArray
import android.text.format.DateFormat
import android.util.AttributeSet

import androidx.preference.DialogPreference

import com.cylara.R

import java.util.Calendar
import java.util.GregorianCalendar

///////////////////////////////////////////////////////////////////////////////////////////////////
// TimePreference Definition
///////////////////////////////////////////////////////////////////////////////////////////////////

class TimePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DialogPreference(context, attrs, defStyleAttr) {


    //  ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TimePreference Properties
    //  ///////////////////////////////////////////////////////////////////////////////////////////////////

    /** A [Calendar] to use for manipulating time */
    var calendar: Calendar
        /**
         * Callers may read and mutate the calendar's fields, but only this class can replace the
         * instance.
         */
        private set

    //  ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TimePreference Initialization
    //  ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Class initializer.
     */
    init {
        setPositiveButtonText(R.string.set)
        setNegativeButtonText(R.string.cancel)
        // Starts at the current time until onSetInitialValue or persistLong overwrites it.
        calendar = GregorianCalendar()
    }

    //  ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TimePreference Overrides
    //  ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the default value.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        // The default is kept as a string of epoch milliseconds, so onSetInitialValue must parse
        // it with toLong.
        return a.getString(index)
    }

    /**
     * Sets the initial time from the persisted value or from the given default value,
     * falling back to the current time, and updates the summary.
     */
    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        // A restore with no default reads a persisted long, but a restore with a default reads a
        // persisted string; the two branches assume different stored types.
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.timeInMillis = getPersistedLong(System.currentTimeMillis())
            } else {
                // Throws NumberFormatException if the persisted or default string is not a whole
                // number of milliseconds.
                calendar.timeInMillis = getPersistedString(defaultValue as String).toLong()
            }
        } else {
            if (defaultValue == null) {
                calendar.timeInMillis = System.currentTimeMillis()
            } else {
                // The default must be epoch milliseconds as text, e.g. "0" gives midnight UTC on
                // the epoch day shown in local time.
                calendar.timeInMillis = (defaultValue as String).toLong()
            }
        }

        // The summary is set after the calendar is updated so it shows the loaded time.
        summary = formattedTime
    }

    /**
     * Returns the summary of this Preference, which is the formatted time.
     *
     * @return The summary
     */
    override fun getSummary(): CharSequence {
        // Always derived from the calendar, so any stored summary is ignored.
        return formattedTime
    }

    //  ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TimePreference Implementation
    //  ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The human readable string version of the stored time.
     *
     * @see DateFormat
     */
    private val formattedTime: String
        get() = DateFormat.getTimeFormat(context).format(calendar.time)

    /**
     * Sets the preference value to store and updates the dialog's summary with the newly
     * assigned time.
     *
     * @param time the new value to assign to the preference.
     *
     * @return `true` if the value was persisted.
     */
    public override fun persistLong(time: Long): Boolean {
        // The calendar is updated before persisting so the summary shows the new time even if the
        // write fails.
        calendar.timeInMillis = time
        summary = formattedTime
        return super.persistLong(time)
    }
}
