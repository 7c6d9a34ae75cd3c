package com.brarelia.tv

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import com.brarelia.newsappcommon.model.sync.FeedsService
import com.brarelia.tv.app.ARGS_ITEM_ID
import com.brarelia.tv.app.VideoActivity
import com.brarelia.tv.injection.D
import com.renravel.msnbc.R
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import start.OldTvProgramApplication
import java.io.File
import java.time.Duration

/** The TV app's auto-play when another feed syncs before the top one: the top feed plays once it has synced, and the remote then opens browse. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldTvProgramApplication::class)
class AutoPlayTest {

    @Test
    fun theTopFeedPlaysWhenItSyncsAfterAnotherFeed() = StandInServer(File("data/oldtv"), 18080).use {
        val activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        activity.onWindowFocusChanged(true)
        val playing = { activity.fragmentManager.findFragmentById(R.id.video_container)?.arguments?.getString(ARGS_ITEM_ID) }

        // the Nightly feed syncs alone first; the intro's auto-play and its section event find the top feed empty
        Robolectric.buildService(FeedsService::class.java, Intent().putExtra("EXTRA_TOP_PRIORITY_SECTION", "nightly")
            .putExtra("EXTRA_ONLY_TOP_PRIORITY", true)).create().startCommand(0, 1)
        waitFor(step = 500) { D.I().nbcModelStore.storiesForSectionid("nightly").toBlocking().first().isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertNull(playing())

        // then every feed, the top one first
        Robolectric.buildService(FeedsService::class.java, Intent()).create().startCommand(0, 2)
        waitFor(step = 500) { playing() == "a1" }
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN))
        waitFor(step = 500) { texts(activity.window.decorView).containsAll(listOf("Top Videos", "Nightly", "Evening report")) }
    }

    @Test
    fun theTopFeedPlaysWhenNoFeedWasStoredAtTheIntro() = StandInServer(File("data/oldtv"), 18080).use {
        val activity = Robolectric.buildActivity(VideoActivity::class.java).setup().get()
        activity.onWindowFocusChanged(true)
        val playing = { activity.fragmentManager.findFragmentById(R.id.video_container)?.arguments?.getString(ARGS_ITEM_ID) }

        // nothing synced yet: the intro's auto-play finds no feed at all
        repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); Thread.sleep(20) }
        assertNull(playing())

        // then every feed; the top one plays
        Robolectric.buildService(FeedsService::class.java, Intent()).create().startCommand(0, 1)
        waitFor(step = 500) { playing() == "a1" }
    }
}
