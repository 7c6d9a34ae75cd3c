/*
 * Starts a plain Activity under TrackingApplication and inflates the screen.json tree into its
 * content view. The decor view is then mirrored as ViewNodes, searched by tag and by class name,
 * and pruned to the listed friendly obstructions. A view record and a flush record are then
 * printed. The activity is destroyed at the end to show what the application tracks afterwards.
 */
package examples

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.torvetia.app.sdk.FlushRecord
import com.torvetia.app.sdk.NodeTagFilter
import com.torvetia.app.sdk.TrackingApplication
import com.torvetia.app.sdk.ViewNode
import com.torvetia.app.sdk.ViewRecord
import com.torvetia.app.sdk.ViewTreeSearch
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.Start
import java.io.File

/**
 * Example of the measurement SDK pieces (com/torvetia/app/sdk): under TrackingApplication, an activity shows the
 * view tree of the data folder's screen.json; the example takes the activity that the application tracks, turns
 * its views into ViewNodes as the SDK's viewability observer does, finds the target by tag and a view by class
 * name (ViewTreeSearch), keeps the target's friendly obstructions (NodeTagFilter) and writes the target's records.
 *   mvn -B -q test-compile exec:java@run -Dstart.main=examples.MeasurementExample -Dstart=data/examples/torvetia
 */
object MeasurementExample {
    /**
     * Start.run runs the Run test class with the data folder in the example.data system property,
     * defaulting to the folder shown.
     */
    @JvmStatic fun main(args: Array<String>) = Start.run(Run::class.java, "example.data", args.firstOrNull() ?: "data/examples/torvetia")

    @RunWith(RobolectricTestRunner::class)
    @Config(application = TrackingApplication::class, qualifiers = "w1080dp-h1920dp-mdpi")
    class Run {
        // Builds views recursively from JSON. Each class name is tried in android.widget and then
        // android.view, and it needs a constructor taking a Context. Size and position go in as
        // layout params and margins, and any entry with children must name a ViewGroup class, or
        // the cast fails.
        private fun inflate(parent: ViewGroup, json: JSONObject) {
            val name = json.getString("class")
            val cls = runCatching { Class.forName("android.widget.$name") }.getOrElse { Class.forName("android.view.$name") }
            val view = cls.getConstructor(android.content.Context::class.java).newInstance(parent.context) as View
            view.tag = json.getString("tag")
            parent.addView(view, ViewGroup.MarginLayoutParams(json.getInt("width"), json.getInt("height"))
                .apply { leftMargin = json.getInt("x"); topMargin = json.getInt("y") })
            json.optJSONArray("children")?.let { for (i in 0 until it.length()) inflate(view as ViewGroup, it.getJSONObject(i)) }
        }

        /** A view and its children as ViewNodes, with the fields that the SDK's observer gives them. */
        private fun node(view: View, parent: ViewNode?): ViewNode {
            // The bounds are the part of the view visible on screen, so they can be smaller than
            // width by height when the view is clipped.
            val bounds = Rect().also { view.getGlobalVisibleRect(it) }
            // The fourth argument is always false, and the fifth is true for any view that is not
            // VISIBLE.
            val node = ViewNode(bounds, view.clipToOutline, view.alpha, false, view.visibility != View.VISIBLE,
                "${view.tag}", parent, view.javaClass.name, view.width, view.height)
            // Children come from ViewTreeSearch.getChildViews, so the node tree has the same shape
            // as what that search walks.
            ViewTreeSearch.getChildViews(view).forEach { node.addChild(node(it, node)) }
            return node
        }

        private fun show(node: ViewNode, indent: String = "  ") {
            // Prints the tag, short class name, size and visible frame, adding two spaces of
            // indent per level.
            println("$indent${node.tag} ${node.name.substringAfterLast('.')} ${node.width}x${node.height}, visible ${node.frame.toShortString()}")
            node.children.forEach { show(it, "$indent  ") }
        }

        @Test fun run() {
            val screen = JSONObject(File(System.getProperty("example.data"), "screen.json").readText())
            val app = ApplicationProvider.getApplicationContext<TrackingApplication>()
            val controller = Robolectric.buildActivity(Activity::class.java).setup()
            // currentActivity is read from the application, so this shows whether
            // TrackingApplication picked up the activity that setup just resumed.
            val activity = app.currentActivity!!
            println("Tracked activity: ${activity.javaClass.name}")
            inflate(activity.findViewById(android.R.id.content), screen.getJSONObject("view"))
            // Idling the main looper runs the pending layout, so the views have sizes and visible
            // bounds before they are read.
            shadowOf(Looper.getMainLooper()).idle()

            val root = node(activity.window.decorView, null)
            val target = ViewTreeSearch.findNodeByTag(screen.getString("target"), root)
            println("Target '${screen.getString("target")}':")
            // findNodeByTag searches from the decor root, and null means no node has that tag.
            target?.let { show(it) } ?: println("  not found")
            val byClass = ViewTreeSearch.findViewByClassName(screen.getString("className"), activity.window.decorView)
            println("First ${screen.getString("className")}: ${byClass?.tag} ${byClass?.width}x${byClass?.height}")
            if (target != null) {
                // pruneByTags takes an ArrayList of tags and changes the target's children, which
                // the next print lists.
                val obstructions = screen.getJSONArray("friendlyObstructions").let { a -> ArrayList((0 until a.length()).map { a.getString(it) }) }
                NodeTagFilter.pruneByTags(obstructions, target)
                println("Friendly obstructions kept in the target: ${target.children.map { it.tag }}")
                // Percent of the target on screen, in integer math: a 1080 by 600 view with 1080
                // by 300 visible gives 324000 * 100 / 648000 = 50. maxOf(1, ...) keeps a
                // zero-sized view from dividing by zero.
                val visible = target.frame.width() * target.frame.height() * 100 / maxOf(1, target.width * target.height)
                println("View record: " + ViewRecord(-1, target.width, target.height, 0, 0, 1))
                println("Flush record: " + FlushRecord("", visible, 0, 0, 1))
            }
            // Tearing the activity down lets the last print show what the application holds once
            // it is destroyed.
            controller.pause().stop().destroy()
            println("Tracked activity after destroy: ${app.currentActivity}")
        }
    }
}
