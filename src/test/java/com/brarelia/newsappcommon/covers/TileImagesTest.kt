/*
 * Serves a small PNG from a temp folder and drives ImageViewThumbnail and NBCImageLoader against
 * it, reading the result back as the bitmap in the tile's drawable. The server records each
 * request, which lets the tests tell a network fetch from a cache hit. waitFor polls the main
 * looper because loads can finish on other threads and post back. The tests cover the memory
 * cache, the disk cache after memory is cleared, the request path of a mixed-case URL, and the
 * failure callback for a missing file.
 */
package com.brarelia.newsappcommon.covers

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.brarelia.newsappcommon.images.NBCImageLoader
import com.brarelia.newsappcommon.views.ImageViewThumbnail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import start.OldPhoneProgramApplication
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.time.Duration

/** A tile's image: fetched once from the server into the tile, then shown again from the memory and the disk cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class TileImagesTest {
    private lateinit var server: StandInServer
    private lateinit var url: String

    @Before
    fun serveAnImage() {
        val folder = Files.createTempDirectory("covers").toFile()
        File(folder, "img").mkdirs()
        // A 4 by 3 ARGB bitmap, compressed to PNG, is the only file the server has.
        FileOutputStream(File(folder, "img/tile.png")).use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Port 0 lets the server choose a free port, and url is built from the port it chose.
        server = StandInServer(folder, 0)
        url = "http://localhost:${server.port}/img/tile.png"
    }

    @After
    fun stop() = server.close()

    private fun tile() = ImageViewThumbnail().apply {
        // The layout params give each tile's view a known size of 100 by 75.
        setView(ImageView(RuntimeEnvironment.getApplication()).apply { layoutParams = ViewGroup.LayoutParams(100, 75) })
    }

    /**
     * Returns null while nothing is shown or while the drawable is not a BitmapDrawable.
     */
    private fun shown(tile: ImageViewThumbnail) = (tile.drawable as? BitmapDrawable)?.bitmap

    /**
     * Polls condition for up to 15 s. Each pass runs main-looper tasks due within 100 ms, then
     * sleeps 20 ms. After the deadline, check throws IllegalStateException with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun aTileShowsItsImageAndLaterTilesGetItFromTheCaches() {
        val first = tile()
        first.setThumbnailImage(url, null)
        waitFor { shown(first) != null }
        // At this point there has been exactly one request, for the image's path.
        assertEquals(listOf("GET /img/tile.png"), server.requests)

        // the same image again: from memory, at once
        val second = tile()
        second.setThumbnailImage(url, null)
        // Checked with no waiting, so a memory hit must set the drawable inside setThumbnailImage
        // itself.
        assertTrue(shown(second) != null)

        // with memory emptied, from the disk cache; the server is not asked again
        NBCImageLoader.getInstance().clearCache(false)
        val third = tile()
        third.setThumbnailImage(url, null)
        // Empty right after the call, which shows this image comes from an asynchronous load and
        // not from memory.
        assertTrue(shown(third) == null)
        waitFor { shown(third) != null }
        // Still one request in all, so the third tile's image came from disk.
        assertEquals(1, server.requests.size)
    }

    @Test
    fun aSizedImageIsAskedForAtItsOwnMixedCasePath() {
        tile().setThumbnailImage("http://localhost:${server.port}/nbc/Tiles/Pier.png", null)
        waitFor { server.requests.isNotEmpty() }
        // Only the path up to the dot is checked, so the extension may change, but the case of
        // "Tiles" and "Pier" must be kept.
        assertTrue(server.requests[0].startsWith("GET /nbc/Tiles/Pier."))
    }

    @Test
    fun aTileWhoseImageIsMissingHearsOfTheFailure() {
        val missing = "http://localhost:${server.port}/img/missing.png"
        val failed = mutableListOf<String>()
        // Calls the loader directly with a listener, which gives access to its failure callback.
        NBCImageLoader.getInstance().displayImage(missing, tile(), object : NBCImageLoader.ImageLoaderListener {
            override fun onStartedLoading() {}
            override fun onFinishedLoading(bmp: Bitmap?) {}
            override fun onCancelledLoading() {}
            override fun onFailedLoading(imageUri: String?) { failed.add(imageUri!!) }
        })
        waitFor { failed.isNotEmpty() }
        // The failure callback received the exact URI that was asked for.
        assertEquals(listOf(missing), failed)
    }
}
