package com.cylara.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.CheckBoxPreference

/**
 * One choice of a group of location options: tapping it checks it, tapping it again keeps it
 * checked; the screen unchecks the others.
 */
class RadioButtonPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CheckBoxPreference(context, attrs) {

    override fun onClick() {
        if (!isChecked) super.onClick()
    }
}
