package com.cylara.preferences

import android.content.Context
import android.widget.TimePicker

import com.cylara.injection.AppModule

/**
 * Wraps the [TimePicker] in order to report errors in [TimePicker.onRtlPropertiesChanged]
 * as non-fatal crashes instead of letting them propagate.
 */
class NBCTimePicker(context: Context) : TimePicker(context) {

    //  //////////////////////////////////////////////////////////////////////////////////////////////////
    // NBCTimePicker Overrides
    //  //////////////////////////////////////////////////////////////////////////////////////////////////

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        // Any exception thrown by the platform picker here is reported as a non-fatal crash and
        // swallowed, so the picker keeps running instead of taking down the dialog.
        try {
            super.onRtlPropertiesChanged(layoutDirection)
        } catch (e: Exception) {
            AppModule.crashManager.reportNonfatal(e, "TimePicker.onRtlPropertiesChanged")
        }

    }
}
