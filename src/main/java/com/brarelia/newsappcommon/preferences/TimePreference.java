/*
 * Keeps the chosen time in one Calendar. onSetInitialValue fills it from the stored long or the
 * default, onBindDialogView copies its hour and minute into the picker, and onDialogClosed writes
 * the picker back, persists the new millis and refreshes the summary. Only the hour and minute
 * change, and the date part stays whatever the initial value held.
 */
package com.brarelia.newsappcommon.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A settings entry holding a time of day, stored as epoch milliseconds; its dialog is a time
 * picker and its summary shows the stored time.
 */
public class TimePreference extends DialogPreference {

    private final Calendar calendar = Calendar.getInstance();
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Date getTime() {
        return calendar.getTime();
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker is made each time the dialog opens, and picker stays null until then, so
        // onBindDialogView and onDialogClosed depend on this running first.
        picker = new TimePicker(getContext());
        return picker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Saved so that a change the listener rejects leaves the calendar as it was.
            long previous = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
            calendar.set(Calendar.MINUTE, picker.getCurrentMinute());
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            } else {
                calendar.setTimeInMillis(previous);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as text and parsed as epoch milliseconds in onSetInitialValue.
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With no default the current time is used; restoreValue prefers the persisted long and
        // falls back to that value.
        long value = defaultValue == null ? System.currentTimeMillis() : Long.parseLong((String) defaultValue);
        calendar.setTimeInMillis(restoreValue ? getPersistedLong(value) : value);
    }

    @Override
    public CharSequence getSummary() {
        return DateFormat.getTimeFormat(getContext()).format(calendar.getTime());
    }
}
