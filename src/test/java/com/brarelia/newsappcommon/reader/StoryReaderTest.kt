/*
 * Drives the older story reader, the multi-section grid adapter, the slideshow, the text sizer and
 * the push callout popup under Robolectric. Each view is inflated from its real layout and fed
 * NewsItem objects parsed from small JSON strings. Before each test, open() calls freshJavaModel()
 * and builds a blank Activity, and tests then seed Model() on top of that. Background work is
 * awaited by waitFor, which advances the paused main looper and sleeps in turns until a condition
 * holds or ten real seconds pass. The text sizer test changes a setting that outlives it and sets
 * it back to 100 percent at its end.
 */
package com.brarelia.newsappcommon.reader

import android.app.Activity
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.adapters.StoriesMultiSectionsAdapter
import com.brarelia.newsappcommon.application.NBCApplication
import com.brarelia.newsappcommon.busevents.TextSizeEvent
import com.brarelia.newsappcommon.model.Model
import com.brarelia.newsappcommon.model.freshJavaModel
import com.brarelia.newsappcommon.model.data.NewsItem
import com.brarelia.newsappcommon.model.data.NewsItemSwatch
import com.brarelia.newsappcommon.model.data.SlideShowNewsItem
import com.brarelia.newsappcommon.views.ImageViewThumbnailFactory
import com.brarelia.newsappcommon.views.SlideShowView
import com.brarelia.newsappcommon.views.StoryLineDetailsReaderView
import com.brarelia.newsappcommon.views.TextSizer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.OldPhoneProgramApplication
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The oldest generation's story reader, grid cells and slideshow, built on their layouts the way the shells build them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = OldPhoneProgramApplication::class)
class StoryReaderTest {
    /**
     * Rebuilt before every test by open(); every view and the reader take it as their context.
     */
    private lateinit var activity: Activity

    @Before
    fun open() {
        // Called before the Activity is built and before any test touches Model().
        freshJavaModel()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * parseString throws on malformed JSON, so a bad literal fails the test before any view is
     * built.
     */
    private fun item(json: String) = NewsItem(JsonParser.parseString(json).asJsonObject)
    /**
     * The title is put into the JSON unescaped, so a title with a double quote would break
     * parsing; type defaults to article and the section is always news.
     */
    private fun story(id: String, title: String, type: String = "article") =
        item("""{"id":"$id","title":"$title","type":"$type","section":"news"}""")

    /**
     * Polls condition until it holds; the deadline is wall-clock time, not looper time.
     */
    private fun waitFor(ms: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!condition()) {
            // check throws IllegalStateException with "timed out" once the deadline passes, so a
            // stuck condition fails the test instead of hanging it.
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round lets 100 ms of virtual time run posted main-thread work, then sleeps 20
            // ms of real time so background threads can move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Gathers the text of every TextView under view, depth first in child order; TextView
     * subclasses such as Button and EditText count too, and other leaves add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Items are seeded and wrapped as swatches in the order given, so index n passed to
     * setSelected is items[n]; the root is returned so tests can look views up by id.
     */
    private fun reader(vararg items: NewsItem): Pair<ViewGroup, StoryLineDetailsReaderView> {
        items.forEach { Model().addNewsItemSeed(it) }
        // Passing a parent with attachToRoot false gives the root FrameLayout layout params
        // without adding it to that throwaway parent.
        val root = LayoutInflater.from(activity).inflate(R.layout.story_vertical_list, FrameLayout(activity), false) as ViewGroup
        activity.setContentView(root)
        val list = CopyOnWriteArrayList(items.map { NewsItemSwatch(it) })
        return root to StoryLineDetailsReaderView(root, activity, 0, 0, list, ImageViewThumbnailFactory())
    }

    @Test
    fun readerShowsTheSelectedStoryPeeksAtItsNeighboursAndKeepsItInHistory() {
        val (root, reader) = reader(story("r1", "Bridge reopens"), story("r2", "Traffic eases"), story("r3", "Tolls go up"))
        reader.setHidden(false)
        reader.showStoryComponents()
        val history = Model().history
        // allHistory is null until it is loaded in the background; waiting for it first means the
        // selection below lands in a loaded history.
        waitFor { history.allHistory != null }
        reader.setSelected(1)
        // One virtual second lets the posted title and peek updates run before their text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Traffic eases", root.findViewById<TextView>(R.id.title).text.toString())
        // The peeks prefix the neighbour's title with Previous or Next; first picks the text
        // ending in that title out of whatever else the top view holds.
        assertEquals("Previous Bridge reopens", texts(root.findViewById(R.id.top)).first { it.endsWith("Bridge reopens") })
        assertEquals("Next Tolls go up", texts(root.findViewById(R.id.bottom)).first { it.endsWith("Tolls go up") })
        // The story just selected is expected at the head of the history list.
        assertEquals("Traffic eases", history.allHistory[0].data.title)
        // the first story has nothing before it: the top peek hides
        reader.setSelected(0, false)
        // INVISIBLE rather than GONE, so the empty peek still keeps its space in the layout.
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.top).visibility)
    }

    @Test
    fun storyTextSizeZoomsTheOpenStoryOnly() {
        val (root, reader) = reader(story("z1", "Long read"))
        reader.setSelected(0, false)
        reader.onResume()
        // Looks the story WebView up again on each call, as the first WebView among
        // contentLayout's direct children; first throws if there is none.
        val page = { view: View -> (root.findViewById<ViewGroup>(R.id.contentLayout)).let { c -> (0 until c.childCount).map { c.getChildAt(it) }.first { it is WebView } as WebView } }
        // A StoryText event with factor 150 must set the page's textZoom to 150 percent.
        NBCApplication.getEventBus().post(TextSizeEvent().apply { textSizerContext = TextSizer.TextSizerContext.StoryText; factor = 150f })
        assertEquals(150, page(root).settings.textZoom)
        // A TitleText event must leave the story page alone, so its zoom stays 150.
        NBCApplication.getEventBus().post(TextSizeEvent().apply { textSizerContext = TextSizer.TextSizerContext.TitleText; factor = 80f })
        assertEquals(150, page(root).settings.textZoom)
    }

    @Test
    fun gridCellsShowTitlesWithTheirTypeIcon() {
        val list = ListView(activity)
        activity.setContentView(list)
        val swatches = CopyOnWriteArrayList(listOf(NewsItemSwatch(story("g1", "Storm warning")), NewsItemSwatch(story("g2", "Evening report", "video"))))
        // One plain article and one video swatch, so the two cells differ only by type.
        val adapter = StoriesMultiSectionsAdapter(R.layout.cell_standard, swatches)
        // the favourites are read on a thread of their own: the cells' save box reads them
        val model = Model()
        // isFavourite throws until the favourites are loaded, so runCatching turns each try into
        // success or failure and the wait ends at the first success.
        waitFor { runCatching { model.favourites.isFavourite(0) }.isSuccess }
        // A null convertView makes the adapter inflate a fresh cell for each position.
        val plain = adapter.getView(0, null, list)
        val video = adapter.getView(1, null, list)
        // no art: the title shows as big text
        assertEquals("Storm warning", plain.findViewById<TextView>(R.id.gridItemBigText).text.toString())
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.gridItemBigText).visibility)
        // Only the video cell gets a small type icon; the article's icon has no drawable.
        assertEquals(null, plain.findViewById<android.widget.ImageView>(R.id.gridItemTypeIconSmall).drawable)
        assertTrue(video.findViewById<android.widget.ImageView>(R.id.gridItemTypeIconSmall).drawable != null)
    }

    @Test
    fun slideshowNumbersItsSlidesAndDropsAnAdSlotThatGetsNoAd() {
        // Seven image slides, p1 to p7, each with a numbered caption and byline.
        val slides = (1..7).joinToString(",") { """{"id":"p$it","type":"image","caption":"Caption $it","byline":"Photographer $it","url":"http://localhost:9/img/$it.png"}""" }
        val show = SlideShowNewsItem(JsonParser.parseString("""{"id":"show1","title":"Harbor","type":"slideshow","section":"news","mediaList":[$slides]}""").asJsonObject)
        // Giving news_Fullpage site zones is what makes the slideshow plan an ad slot among its
        // pages.
        com.brarelia.newsappcommon.adsupport.AdController.getInstance().locationsToSiteZonesMap.put("news_Fullpage", arrayOf("1", "2"))
        val page = LayoutInflater.from(activity).inflate(R.layout.slideshow, FrameLayout(activity), false) as ViewGroup
        activity.setContentView(page)
        val view = SlideShowView(page, show, null)
        view.setViews()
        // as SlideShowActivity does once the slides are set
        NBCApplication.getEventBus().register(view)
        val pager = page.findViewById<ViewPager>(R.id.slideShowPager)
        // Seven slides plus the planned ad slot make 8 pages.
        assertEquals(8, pager.adapter!!.count)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(texts(pager).contains("Caption 1"))
        var title = ""
        // The subscriber hears "1 of 7" at registration with nothing else happening, which with
        // Otto means the view produces its current PageSelectedEvent for new subscribers; the
        // count leaves out the ad slot.
        NBCApplication.getEventBus().register(object {
            @com.squareup.otto.Subscribe fun page(e: SlideShowView.PageSelectedEvent) { title = e.title }
        })
        assertEquals("1 of 7", title)
        // the sixth page is the ad slot; with no ad server the slot goes and the sixth slide takes its place
        pager.setCurrentItem(5, false)
        // Dropping the empty ad slot takes the adapter from 8 pages to 7.
        waitFor { pager.adapter!!.count == 7 }
        // With the slot gone index 5 holds slide 6, so the title reads 6 of 7.
        assertEquals("6 of 7", title)
    }

    @Test
    fun textSizerSetsTheTitleSizeForTitlesRegisteredAfter() {
        // the sizer's views as the shells' layouts hold them
        val seekBar = android.widget.SeekBar(activity).apply { id = R.id.seekBar }
        // Builds the id hierarchy init looks up by hand: textSizer holds chooserContainer, which
        // holds chooser, which holds seekBar; the sizer starts invisible until show().
        val chooser = android.widget.LinearLayout(activity).apply { id = R.id.chooser; addView(seekBar) }
        val container = FrameLayout(activity).apply { id = R.id.chooserContainer; addView(chooser, FrameLayout.LayoutParams(-1, -2)) }
        val layout = FrameLayout(activity).apply { id = R.id.textSizer; addView(container); visibility = View.INVISIBLE }
        activity.setContentView(layout)
        val sizer = TextSizer()
        sizer.init(layout)
        sizer.show()
        assertTrue(sizer.isShown)
        // titles range 75..125 percent; the bar's far end is 125
        assertEquals(50, seekBar.max)
        // Progress 50 is the top of the bar: 75 + 50 = 125 percent.
        seekBar.progress = 50
        // a touch outside the chooser closes the sizer and saves
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // A title whose default size is 40 px, so the stored percentage is applied to a known
        // base.
        val title = com.brarelia.newsappcommon.views.NBCTextView(activity).apply { setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40f); defaultTextSize = 40f }
        TextSizer.registerTitleTextSizeChange(title, null)
        // 40 px at 125 percent is 50 px.
        assertEquals(50f, title.textSize, 0.01f)
        // back to 100 percent for the rest of the JVM
        seekBar.progress = 25
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        sizer.unregisterFromEvents()
    }

    @Test
    fun pushCalloutShowsTheStoryTitleAndOpensItOnTap() {
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val notifications = activity.getSystemService(android.app.NotificationManager::class.java)
        // Notification 7 is posted first so the tap's clearing of it can be checked.
        notifications.notify(7, android.app.Notification.Builder(activity, "news").setContentTitle("Polls close at eight").build())
        val swatch = NewsItemSwatch(story("c1", "Polls close at eight"))
        var opened: Int? = null
        // The popup is tied to the swatch and to notification id 7.
        val popup = com.brarelia.newsappcommon.views.CalloutPopup(root, swatch, 7)
        popup.onCreate()
        // Records the story id the popup asks to load; the other viewer calls do nothing here.
        popup.registerNewsItemViewer(object : com.brarelia.newsappcommon.interfaces.NewsItemViewer {
            override fun loadNewsItem(newsItemId: Int?) { opened = newsItemId }
            override fun loadNewsItem(url: String?) {}
            override fun loadSlideShow(url: String?, autoplay: Boolean) {}
            override fun loadVideo(url: String?, autoplay: Boolean) {}
            override fun enqueueVideo(url: String?, autoplay: Boolean) {}
            override fun showCalloutNotification(notificationId: Int?, customContentNewsItemId: Int?) {}
            override fun showNoNotificationUrlDialog(url: String?) {}
        })
        popup.showAtLocation(root, android.view.Gravity.CENTER, 0, 0)
        // latestPopupWindow is the last PopupWindow shown through the application's shadow.
        val window = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(window.isShowing)
        // The popup content holds exactly one text, the story title.
        assertEquals(listOf("Polls close at eight"), texts(window.contentView))
        // a tap opens the story and clears its notification
        window.contentView.performClick()
        assertEquals(swatch.id, opened)
        // No notifications remain, so the tap cancelled id 7.
        assertEquals(0, shadowOf(notifications).size())
        assertTrue(!window.isShowing)
    }
}
