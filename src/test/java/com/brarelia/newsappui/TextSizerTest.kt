/*
 * Checks TextSizer over a private SharedPreferences file: a stored 116 reads back as 120,
 * saveTextSize stores the new value, and listeners hear both the current size on being added and
 * each saved change.
 */
package com.brarelia.newsappui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brarelia.newsappcommon.TestNewsApplication
import com.brarelia.newsappui.views.TextSizer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestNewsApplication::class)
class TextSizerTest {
    @Test
    fun storedSizeIsRoundedToTensAndListenersHearChanges() {
        val app = ApplicationProvider.getApplicationContext<Context>()
        val prefs = app.getSharedPreferences("sizer", Context.MODE_PRIVATE)
        prefs.edit().putInt(app.getString(R.string.pref_key_text_size_tile), 116).commit()
        val sizer = TextSizer(prefs, app.resources)
        // 116 is rounded to the ten it is nearest, 120.
        assertEquals(120, sizer.getTextSize())

        val heard = mutableListOf<Int>()
        val listener = object : TextSizer.Listener { override fun sizeChanged(textSize: Int) { heard += textSize } }
        sizer.addListener(listener)
        sizer.saveTextSize(90)
        // 120 is heard at addListener, before any save, then 90 from saveTextSize.
        assertEquals(listOf(120, 90), heard)
        assertEquals(90, sizer.getTextSize())
    }
}
