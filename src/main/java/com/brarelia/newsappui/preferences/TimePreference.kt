/*
 * A settings entry holding a time of day as epoch milliseconds; TimePreferenceDialogFragment edits it.
 * The summary shows the stored time in the device's time format.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.content.res.TypedArray
import android.support.v7.preference.DialogPreference
import android.text.format.DateFormat
import android.util.AttributeSet
import com.brarelia.newsappui.R
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * The stored value is a long of epoch milliseconds, and calendar mirrors it for the summary.
 */
class TimePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : DialogPreference(context, attrs) {
    val calendar: Calendar = GregorianCalendar()

    init {
        this.positiveButtonText = context.getString(R.string.set)
        this.negativeButtonText = context.getString(R.string.cancel)
    }

    /**
     * The XML default is read as a string and parsed as milliseconds in onSetInitialValue.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? = a.getString(index)

    override fun onSetInitialValue(restoreValue: Boolean, defaultValue: Any?) {
        // The XML default must be a number of milliseconds; without one, the current time is used.
        val default = (defaultValue as String?)?.toLong() ?: System.currentTimeMillis()
        // When restoring, the saved long wins, falling back to the default if nothing is saved.
        calendar.timeInMillis = if (restoreValue) getPersistedLong(default) else default
    }

    /**
     * Rebuilt from calendar on each call, in the device's 12- or 24-hour form.
     */
    override fun getSummary(): CharSequence = DateFormat.getTimeFormat(context).format(calendar.time)

    /**
     * Public so code outside the preference can store a time; notifyChanged lets the summary show
     * the new value.
     */
    public override fun persistLong(value: Long): Boolean {
        calendar.timeInMillis = value
        notifyChanged()
        return super.persistLong(value)
    }
}
