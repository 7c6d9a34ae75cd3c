/*
 * Builds a bare activity holding only the views that ShareView looks up by id, then binds them to
 * the first story of the cover feed that syncCoverFeed loaded. Saving must reach the favourites
 * seen by a fresh Model, change the label and show a toast. The Facebook tap must end in an
 * activity start, which is polled for because it can arrive late. The second test marks the story
 * saved before binding and expects the drawer to open already checked.
 */
package com.brarelia.newsappcommon.ads

import android.app.Activity
import android.os.Looper
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.activities.WebShareActivity
import com.brarelia.newsappcommon.model.JavaModelTestApp
import com.brarelia.newsappcommon.model.Model
import com.brarelia.newsappcommon.model.data.DataHelpers
import com.brarelia.newsappcommon.views.ShareView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.time.Duration

/** A story cell's share drawer (ShareView): saving the story, sharing it on a network without its app installed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = JavaModelTestApp::class)
class ShareViewTest {
    private lateinit var server: StandInServer

    @Before
    fun syncFeeds() {
        server = syncCoverFeed()
    }

    @After
    fun stop() = server.close()

    @Test
    fun drawerSavesTheStoryAndSharesItOnTheWeb() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val drawer = LinearLayout(screen)
        // Only the ids matter, because ShareView finds its controls by id inside drawer, so a
        // LinearLayout of loose views is enough.
        val facebook = ImageView(screen).apply { id = R.id.btn_facebook }
        val save = CheckBox(screen).apply { id = R.id.favourite }
        val saveLabel = TextView(screen).apply { id = R.id.favouriteLabel }
        listOf(facebook, save, saveLabel).forEach { drawer.addView(it) }
        screen.setContentView(drawer)
        // Index 0 is "Storm moves up the coast", the first entry of the cover feed.
        val story = Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"))[0]
        ShareView(drawer, story)

        save.performClick()
        // This Model() is a new instance, so the check relies on favourites being shared across
        // Model instances.
        assertTrue(Model().favourites.isFavourite(story.id))
        assertEquals("Remove", saveLabel.text.toString())
        // The toast uses a custom view, and its title TextView holds the text.
        assertEquals("Saved", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.title).text.toString())

        facebook.performClick()
        // The loop polls for up to 10 s. Each pass runs main-looper tasks due within 50 ms, then
        // sleeps 20 ms so work on other threads can post back. nextStartedActivity pops the next
        // started intent.
        var shared: android.content.Intent? = null
        val end = System.currentTimeMillis() + 10000
        while (shared == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
            shared = shadowOf(screen).nextStartedActivity
        }
        // The network's app is not installed, so the share goes to WebShareActivity with a URL
        // whose host contains facebook.
        assertEquals(WebShareActivity::class.java.name, shared!!.component!!.className)
        assertTrue(shared.data.toString(), shared.data!!.host!!.contains("facebook"))
    }

    @Test
    fun drawerForASavedStoryShowsRemove() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val drawer = LinearLayout(screen)
        val save = CheckBox(screen).apply { id = R.id.favourite }
        val saveLabel = TextView(screen).apply { id = R.id.favouriteLabel }
        listOf(save, saveLabel).forEach { drawer.addView(it) }
        screen.setContentView(drawer)
        val story = Model().getNewsItemSwatchesByCollectionCached(DataHelpers.toNewsItemId("cover"))[0]
        // The story is saved before ShareView is built, so its constructor has to read the saved
        // state itself.
        Model().favourites.addFavorite(story.id)
        ShareView(drawer, story)

        assertTrue(save.isChecked)
        assertEquals("Remove", saveLabel.text.toString())
    }
}
