/*
 * Checks that the button parser returns the string for a key that is present and a null value for
 * one that is absent.
 */
package app.ui.model

import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ButtonPropertyParserTest {
    @Test fun readsTheKeyAndLeavesAMissingOneUnset() {
        val parser = ButtonPropertyParser(ApplicationProvider.getApplicationContext())
        val item = JSONObject("""{"text":"Accept all","color":"#1F96DB"}""")
        assertEquals("Accept all", parser.parseButtonProperty(item, "text").value)
        // The item has no border key, so no value is set.
        assertNull(parser.parseButtonProperty(item, "border").value)
    }
}
