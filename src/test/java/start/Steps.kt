package start

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.view.inputmethod.EditorInfo
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import android.widget.Toast
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.urbanairship.push.PushMessage
import com.urbanairship.push.PushProviderBridge
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/**
 * The start's steps as a finger and the device's keys give them, and what the user then sees. Touches land at the
 * centre of what a step names (a view or a Compose node found by id name, test tag, text or content description) in
 * the app's windows, topmost first (dialogs, popups, menus over the activity); lists scroll to bring it into view.
 * The activities opened stand in a stack as on a device: a step may open one, `back` returns to the one below.
 */
class Steps(first: ActivityController<out Activity>) {
    private class Opened(val controller: ActivityController<out Activity>, val request: Int, val intent: Intent)
    private class Row(val views: RemoteViews, val view: View, val fillIn: Intent?)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stack = mutableListOf(Opened(first, -1, first.get().intent))
    private var rows = emptyList<Row>()
    private var template: PendingIntent? = null
    private var widgets = 0
    private var home: View? = null
    private var toasts = 0
    val activity: Activity get() = stack.last().controller.get()

    /** Runs one step; false for a step it does not know. */
    fun run(step: String): Boolean {
        val arg = step.substringAfter(':')
        when (step.substringBefore(':')) {
            "tap" -> tap(arg)
            "type" -> arg.split("=", limit = 2).let { (key, text) -> type(key, text) }
            "ime" -> ime(ReflectionHelpers.getStaticField<Int>(EditorInfo::class.java, "IME_ACTION_" + arg.uppercase()))
            "key" -> key(arg, false)
            "longkey" -> key(arg, true)
            "back" -> key("BACK", false)
            // the Home button: the activity hears that the user leaves (picture-in-picture starts there), then it pauses and stops, or
            // it is told that it is in the picture-in-picture window, as the system tells it
            "home" -> stack.last().controller.userLeaving().pause()
                .apply { if (activity.isInPictureInPictureMode) activity.onPictureInPictureModeChanged(true, activity.resources.configuration) else stop() }
            "broadcast" -> broadcast(arg)
            "widget" -> widget(arg)
            "push" -> push(arg)
            "notification" -> notification(arg)
            "js" -> js(arg)
            // a tap on the picture-in-picture window's action button of that title: its intent is sent, as the window sends it
            "pip" -> pipActions().firstOrNull { it.title.toString() == arg }?.actionIntent?.send() ?: println("  no picture-in-picture action '$arg'")
            "fcm" -> fcm(arg)
            else -> return false
        }
        return true
    }

    /** The app's windows, topmost first, down to the activity on top (dialogs, popups and menus lie over it). */
    private fun windows(): List<View> {
        val views = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").reversed()
        val decor = activity.window.decorView
        return views.takeWhile { it !== decor }.filter { it.visibility == View.VISIBLE } + decor
    }

    /** A view, or a Compose node of the Compose view [view], that a step names. */
    private class Found(val view: View, val node: SemanticsNode? = null)

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    private fun SemanticsNode.names(key: String) = config.getOrNull(SemanticsProperties.TestTag) == key || key in texts() ||
        key in config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun View.names(key: String) = (this as? TextView)?.text?.toString() == key || contentDescription?.toString() == key ||
        (this as? EditText)?.hint?.toString() == key

    /** What [key] names in [v] (id name, test tag, text, hint or content description; "" names all) and [fits] takes, depth first. */
    private fun find(v: View, key: String, fits: (Found) -> Boolean = { true }): Found? {
        if (v.visibility != View.VISIBLE) return null
        if (key.isEmpty() || v.id > 0 && runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() == key || v.names(key))
            Found(v).takeIf(fits)?.let { return it }
        if (v is ViewRootForTest) nodes(v.semanticsOwner.rootSemanticsNode)
            .firstOrNull { (key.isEmpty() || it.names(key)) && fits(Found(v, it)) }?.let { return Found(v, it) }
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), key, fits)?.let { return it }
        return null
    }

    /** The Compose nodes that are on the screen (not a lazy list's prefetched items, nor those scrolled out of view). */
    private fun nodes(node: SemanticsNode): Sequence<SemanticsNode> =
        if (!node.layoutInfo.isPlaced || node.boundsInRoot.isEmpty) emptySequence() else sequenceOf(node) + node.children.asSequence().flatMap { nodes(it) }

    private fun takesTap(f: Found) = f.node != null && generateSequence(f.node) { it.parent }.any { SemanticsActions.OnClick in it.config } ||
        generateSequence(f.view) { it.parent as? View }.any { it.isClickable }

    /** The centre of what was found, in its window. */
    private fun centre(f: Found): Offset {
        val at = IntArray(2).also { f.view.getLocationInWindow(it) }
        val c = f.node?.boundsInRoot?.center ?: Offset(f.view.width / 2f, f.view.height / 2f)
        return Offset(at[0] + c.x, at[1] + c.y)
    }

    /** Finds what [key] names in the windows, topmost first, where a finger reaches it; lists scroll to bring it into view. */
    private fun locate(key: String, fits: (Found) -> Boolean = { true }): Pair<View, Found>? {
        repeat(30) {
            for (root in windows()) {
                layout(root)
                val shown = { f: Found -> fits(f) && reached(root, f) }
                // of two that the key names (a list's heading and its row), the one that takes a tap
                val f = find(root, key) { shown(it) && takesTap(it) } ?: find(root, key, shown) ?: continue
                return root to f
            }
            if (!scroll(windows().first())) return null
        }
        return null
    }

    /** Whether a touch at the centre of [f] reaches it: on the screen, and not taken by another view that lies over it. */
    private fun reached(root: View, f: Found): Boolean {
        val c = centre(f)
        if (c.x !in 0f..root.width.toFloat() || c.y !in 0f..root.height.toFloat()) return false
        // the view that takes a touch there, as the window hands it down (a touch put down there)
        val t = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c.x, c.y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN })
        var top = root
        while (top is ViewGroup) top = ReflectionHelpers.getField<Any?>(top, "mFirstTouchTarget")?.let { ReflectionHelpers.getField<View>(it, "child") } ?: break
        // then cancelled, so that it takes no click (Compose takes a lift as a tap even outside the node)
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, -1f, -1f, 0)
            .apply { source = InputDevice.SOURCE_TOUCHSCREEN })
        return top === root || generateSequence(f.view) { it.parent as? View }.any { it === top } || generateSequence(top) { it.parent as? View }.any { it === f.view } ||
            under(top, f.view) // the touch falls through what it names to a view that lies under it (a page's image under its caption)
    }

    /** Lets [ticks] times 100 ms pass, on the device clock and in real time (background work completes), a frame drawn after each. */
    private fun pass(ticks: Int) = repeat(ticks) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        frame()
        Thread.sleep(100)
    }

    /** Whether [a] lies under [b] in their window: under their nearest common parent, a's branch is drawn before b's. */
    private fun under(a: View, b: View): Boolean {
        val pa = generateSequence(a) { it.parent as? View }.toList()
        val pb = generateSequence(b) { it.parent as? View }.toList()
        val common = pa.firstOrNull { it in pb } as? ViewGroup ?: return false
        return common.indexOfChild(pa[pa.indexOf(common) - 1]) < common.indexOfChild(pb[pb.indexOf(common) - 1])
    }

    /**
     * Scrolls the first list in the window that a finger reaches and that can go further down, by most of its height, else
     * pages on the first view pager that can go further; false when none can.
     */
    private fun scroll(root: View): Boolean {
        val f = find(root, "") { f ->
            (f.node?.let { n -> n.config.getOrNull(SemanticsActions.ScrollBy) != null &&
                n.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)?.let { it.value() < it.maxValue() } == true }
                ?: (f.view !is ViewRootForTest && f.view.canScrollVertically(1))) && reached(root, f)
        } ?: find(root, "") { it.node == null && it.view is ViewPager && it.view.canScrollHorizontally(1) && reached(root, it) } ?: return false
        val by = (f.node?.boundsInRoot?.height ?: f.view.height.toFloat()) * 0.8f
        when {
            // a pager pages on (as a swipe settles on the next page), a list scrolls; both animate as the clock runs
            f.node != null -> (f.node.config.getOrNull(SemanticsActions.PageDown)?.action?.invoke() ?: f.node.config[SemanticsActions.ScrollBy].action?.invoke(0f, by))
                .also { pass(20) }
            f.view is AbsListView -> f.view.scrollListBy(by.toInt())
            // a view pager pages on as a swipe settles on the next page, drawn frame by frame
            f.view is ViewPager -> f.view.setCurrentItem(f.view.currentItem + 1, true)
                .also { pass(10) }
            else -> f.view.scrollBy(0, by.toInt())
        }
        shadowOf(Looper.getMainLooper()).idle()
        return true
    }

    /**
     * A touch at the centre of what [key] names, so that what takes touches there (its row, its button) takes it; as a
     * user waits for a screen to load, it waits a few seconds (device clock and real time) until what [key] names is shown.
     */
    private fun tap(key: String) {
        var found = locate(key)
        for (i in 0 until 50) {
            if (found != null || rows.any { find(it.view, key) != null }) break
            pass(1)
            found = locate(key)
        }
        val (root, f) = found ?: return tapRow(key)
        val c = centre(f)
        val t = SystemClock.uptimeMillis()
        input(root, listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).map { action ->
            MotionEvent.obtain(t, t + if (action == MotionEvent.ACTION_UP) 50 else 0, action, c.x, c.y, 0).apply { source = InputDevice.SOURCE_TOUCHSCREEN }
        })
    }

    /** Types into a text field (an EditText, or a Compose field: its SetText), which takes the focus as a tapped field does. */
    private fun type(key: String, text: String) {
        val f = locate(key) { it.node?.config?.getOrNull(SemanticsActions.SetText) != null || it.node == null && it.view is EditText }?.second
            ?: return println("  no text field '$key'")
        f.node?.config?.let { it[SemanticsActions.SetText].action?.invoke(AnnotatedString(text)); it.getOrNull(SemanticsActions.RequestFocus)?.action?.invoke() }
            ?: (f.view as EditText).apply { requestFocus(); setText(text) }
    }

    /** The keyboard's action key (search, done, go, ...) from the focused text field, else the first one. */
    private fun ime(action: Int) {
        val root = windows().first()
        val editText = root.findFocus() as? EditText
        val field = { f: Found -> f.node?.config?.getOrNull(SemanticsActions.OnImeAction) != null || f.node == null && f.view is EditText }
        val f = editText?.let { Found(it) } ?: find(root, "") { field(it) && it.node?.config?.getOrNull(SemanticsProperties.Focused) == true }
            ?: find(root, "", field) ?: return println("  no text field")
        f.node?.config?.get(SemanticsActions.OnImeAction)?.action?.invoke() ?: (f.view as EditText).onEditorAction(action)
    }

    /** A key press (KEYCODE_NAME) in the top window; a long one is held (repeats with the long-press flag) before it is let go. */
    private fun key(name: String, long: Boolean) {
        val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
        if (code == KeyEvent.KEYCODE_UNKNOWN) return println("  no key '$name'")
        val t = SystemClock.uptimeMillis()
        val down = KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0)
        val held = t + ViewConfiguration.getLongPressTimeout()
        input(windows().first(), listOfNotNull(down, if (long) KeyEvent.changeTimeRepeat(down, held, 1, KeyEvent.FLAG_LONG_PRESS) else null,
            KeyEvent(t, if (long) held else t + 50, KeyEvent.ACTION_UP, code, 0)))
    }

    /** Input events as the device's input stages take them in the window (touch mode, keys' focus moves, the view tree). */
    private fun input(root: View, events: List<InputEvent>) {
        focus()
        events.forEach { (root.parent as ViewRootImpl).dispatchInputEvent(it) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A system broadcast to the app, with extras K=V (numbers and true/false as such) after the action. */
    private fun broadcast(arg: String) {
        val words = arg.split(' ')
        val intent = Intent(words[0])
        words.drop(1).map { it.split("=", limit = 2) }.forEach { (k, v) ->
            v.toIntOrNull()?.let { intent.putExtra(k, it) } ?: v.toBooleanStrictOrNull()?.let { intent.putExtra(k, it) } ?: intent.putExtra(k, v)
        }
        app.sendBroadcast(intent)
    }

    /**
     * A push message as the push service delivers it to the app's push SDK: its alert, then its extras K=V (`url`,
     * `com.urbanairship.interactive_type`: the action buttons' group, ...); the SDK posts it through the app's provider,
     * else the notification factory that the app set.
     */
    private fun push(arg: String) {
        val words = arg.split(' ')
        val extras = Bundle().apply { putString(PushMessage.EXTRA_ALERT, words.takeWhile { '=' !in it }.joinToString(" ")) }
        words.dropWhile { '=' !in it }.map { it.split("=", limit = 2) }.forEach { (k, v) -> extras.putString(k, v) }
        PushProviderBridge.processPush(null, PushMessage(extras)).executeSync(app)
    }

    /**
     * A tap in the notification shade: on the posted notification whose title or text [key] is (its content intent; an
     * auto-cancel one is then removed), else on the action button whose title it is (the button's intent).
     */
    private fun notification(key: String) {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = manager.activeNotifications.toList()
        posted.firstOrNull { n -> listOf("android.title", "android.text").any { n.notification.extras.getCharSequence(it)?.toString() == key } }?.let {
            it.notification.contentIntent?.send()
            if (it.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(it.tag, it.id)
            return
        }
        posted.flatMap { it.notification.actions.orEmpty().toList() }.firstOrNull { it.title?.toString() == key }?.actionIntent?.send()
            ?: println("  no notification or button '$key'")
    }

    /**
     * The page's script calling the app's bridge, `NAME.METHOD(ARGS)`: the @JavascriptInterface method of the object that
     * the topmost web view has under NAME, with the arguments (text, numbers, true/false, as a script writes them) in
     * the types it takes, on a thread of its own as the device's bridge calls it; prints what it returns (done: nothing).
     */
    private fun js(call: String) {
        val name = call.substringBefore('.')
        val method = call.substringAfter('.').substringBefore('(')
        val args = JSONArray("[" + call.substringAfter('(', "").removeSuffix(")") + "]")
        val web = windows().firstNotNullOfOrNull { find(it, "") { f -> f.view is WebView } }?.view as WebView? ?: return println("  no web view")
        val bridge = shadowOf(web).getJavascriptInterface(name) ?: return println("  no object '$name' on the web view")
        val m = bridge.javaClass.methods.firstOrNull { it.name == method && it.parameterCount == args.length() && it.isAnnotationPresent(JavascriptInterface::class.java) }
            ?: return println("  no method $name.$method of ${args.length()} arguments")
        val values = m.parameterTypes.mapIndexed { i, type -> args.opt(i).takeIf { it != JSONObject.NULL }.let { v -> when (type) {
            Int::class.java -> (v as Number).toInt()
            Long::class.java -> (v as Number).toLong()
            Double::class.java -> (v as Number).toDouble()
            Boolean::class.java -> v as Boolean
            else -> v?.toString()
        } } }
        var out = ""
        thread { out = runCatching { m.invoke(bridge, *values.toTypedArray<Any?>()) }.fold({ if (m.returnType == Void.TYPE) "done" else "returned $it" }, { "threw ${it.cause ?: it}" }) }.join()
        println("  $name.$method: $out")
    }

    /**
     * A cloud message as Play services deliver it, with data K=V (a word without `=` goes on with the value before it; keys
     * `gcm.n.title`, `gcm.n.body`, ... give its notification part, marked as one as Play services mark it): the manifest's
     * messaging service is created and takes it in onMessageReceived, off the main thread as the messaging SDK calls it.
     */
    private fun fcm(arg: String) {
        val data = Bundle()
        var key = ""
        arg.split(' ').forEach { w -> if ('=' in w) w.split("=", limit = 2).let { (k, v) -> key = k; data.putString(k, v) } else data.putString(key, data.getString(key) + " " + w) }
        if (data.keySet().any { it.startsWith("gcm.n.") }) data.putString("gcm.n.e", "1")
        val service = app.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
            .firstOrNull() ?: return println("  no messaging service")
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(service.serviceInfo.name) as Class<FirebaseMessagingService>).create()
            .apply { thread { get().onMessageReceived(RemoteMessage(data)) }.join() }.destroy()
    }

    /** The action buttons of the activity's picture-in-picture window (the params that it gave: `PipActivity`). */
    private fun pipActions() = (shadowOf(activity) as? PipActivity)?.params?.actions.orEmpty()

    /**
     * Places an app widget as a launcher does: binds a widget id to the provider, sends the provider the update, then asks
     * its RemoteViewsService for the rows of its list or stack (off the main thread, as the widget host does) and prints the widget.
     */
    private fun widget(provider: String) {
        val receiver = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_RECEIVERS).receivers.orEmpty()
            .firstOrNull { it.name == provider || it.name.endsWith(".$provider") } ?: return println("  no widget provider '$provider'")
        val manager = AppWidgetManager.getInstance(app)
        val id = ++widgets
        shadowOf(manager).bindAppWidgetId(id, ComponentName(app, receiver.name))
        // to that provider only (Robolectric hands an explicit broadcast to every receiver of its action too)
        val update = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClassName(app, receiver.name)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id))
        shadowOf(app).registeredReceivers.filter { it.broadcastReceiver.javaClass.name == receiver.name }
            .forEach { it.broadcastReceiver.onReceive(it.context, update) }
        shadowOf(Looper.getMainLooper()).idle()
        val info = ReflectionHelpers.getField<Map<Int, Any>>(shadowOf(manager), "widgetInfos")[id]
        val views = ReflectionHelpers.getField<RemoteViews?>(info, "lastRemoteViews") ?: return println("  the provider gave no views")
        template = views.carried<PendingIntent>()
        rows = views.carried<Intent>()?.let { adapter ->
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.setupService(Class.forName(adapter.component!!.className) as Class<RemoteViewsService>)
            val factory = service.onGetViewFactory(adapter).apply { onCreate() }
            thread { factory.onDataSetChanged() }.join(20_000)
            repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            (0 until factory.count).mapNotNull { factory.getViewAt(it) }.map { Row(it, it.apply(app, FrameLayout(app)), it.carried<Intent>()) }
        }.orEmpty()
        println("  Widget ${receiver.name} #$id:")
        // the launcher's home screen shows the widget, its list or stack filled with the rows
        home = shadowOf(manager).getViewFor(id)?.also { widget ->
            dump(widget, "   ")
            @Suppress("UNCHECKED_CAST") // a list or a stack: any adapter view takes a list adapter
            fun list(v: View): AdapterView<Adapter>? = v as? AdapterView<Adapter> ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
            list(widget)?.adapter = object : BaseAdapter() {
                override fun getCount() = rows.size
                override fun getItem(position: Int) = rows[position]
                override fun getItemId(position: Int) = position.toLong()
                // a view of its own each time, as the host applies the row (a looping stack shows a row more than once)
                override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position].views.apply(app, parent)
            }
        }
        rows.forEachIndexed { i, row -> println("   row $i:"); dump(row.view, "    ") }
    }

    /** A tap on a placed widget's row: the row's fill-in intent goes over the list's template intent. */
    private fun tapRow(key: String) {
        val row = rows.firstOrNull { find(it.view, key) != null } ?: return println("  no view '$key' that a touch reaches")
        template?.send(app, 0, row.fillIn)
    }

    /** The first value of type [T] that the RemoteViews' actions carry (the list's adapter intent or template, a row's fill-in). */
    private inline fun <reified T> RemoteViews.carried(): T? = ReflectionHelpers.getField<List<Any>>(this, "mActions").orEmpty()
        .flatMap { a -> a.javaClass.declaredFields.map { it.isAccessible = true; it.get(a) } }
        .map { if (it is RemoteViews.RemoteResponse) ReflectionHelpers.getField<Any>(it, "mFillIntent") else it }
        .filterIsInstance<T>().firstOrNull()

    /**
     * Follows the activities that the last step started or finished, as the device's back stack does: a started one
     * opens over the top one (which pauses and stops), a finished one closes and the one below comes back (with its result).
     */
    fun follow() {
        while (true) {
            val next = shadowOf(activity).nextStartedActivityForResult ?: break
            println("  started ${describe(next.intent)}")
            // an intent by action opens the activity whose filter the manifest gives it
            val cls = (next.intent.component ?: next.intent.resolveActivity(app.packageManager))?.className
                ?.let { runCatching { Class.forName(it) }.getOrNull() } ?: continue
            val below = stack.last().controller.pause()
            @Suppress("UNCHECKED_CAST")
            // a frame: the window attached and laid out (a view pager fills its pages only in a window)
            stack += Opened(Robolectric.buildActivity(cls as Class<Activity>, next.intent).setup()
                .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }, next.requestCode, next.intent)
            if (!below.get().isFinishing) below.stop()
        }
        stack.filter { it !== stack.last() && it.controller.get().isFinishing }.forEach { it.controller.stop().destroy(); stack -= it }
        while (stack.size > 1 && activity.isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            done.controller.pause().stop().destroy()
            if (done.request >= 0) shadowOf(activity).receiveResult(done.intent, shadowOf(done.controller.get()).resultCode, shadowOf(done.controller.get()).resultIntent)
            stack.last().controller.restart().resume()
            println("  back to ${activity.javaClass.name}")
        }
        focus()
    }

    /** The top window has the focus (keys go to it), as on a device. */
    private fun focus() = windows().first().takeIf { it.isAttachedToWindow && !it.hasWindowFocus() }?.let {
        (it.parent as ViewRootImpl).windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Prints what the user sees (the activity, then the windows over it, toasts and notifications) and writes the screenshot. */
    fun show(name: String) {
        // the home screen with a widget just placed (printed as it was placed), else the app's windows
        val home = home.also { home = null }
        println("Screen ($name): ${if (home != null) "home screen" else activity.javaClass.simpleName}" +
            if (home == null && activity.isInPictureInPictureMode) " (in picture-in-picture)" + pipActions().joinToString("") { " [${it.title}]" } else "")
        val bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        for (root in home?.let { listOf(it) } ?: windows().reversed()) {
            val at = layout(root)
            val lp = root.layoutParams as? WindowManager.LayoutParams
            if (root !== activity.window.decorView && home == null) println("  Window ${root.javaClass.simpleName}:")
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            draw(root, canvas)
            canvas.restore()
            if (home == null) dump(root, "  ")
        }
        val shown = shadowOf(app).shownToasts
        shown.drop(toasts).forEach { toast: Toast ->
            println("  Toast \"${toast.view?.let { v -> texts(v).joinToString(" ") } ?: ReflectionHelpers.getField<String>(shadowOf(toast), "text")}\"")
        }
        toasts = shown.size
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.forEach {
            println("  Notification \"${it.extras.getCharSequence("android.title") ?: ""}\" \"${it.extras.getCharSequence("android.text") ?: it.extras.getCharSequence("android.bigText") ?: ""}\"" +
                it.actions.orEmpty().joinToString("") { a -> " [${a.title}]" }) // its action buttons
        }
        val out = File("target/screenshots/$name.png")
        out.parentFile?.mkdirs()
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.path}")
    }

    /** An intent as the printout names it: its activity or action, its data and type, its extras (an intent among them described so). */
    private fun describe(intent: Intent): String = listOfNotNull(intent.component?.className ?: intent.action, intent.data?.let { "<$it>" }, intent.type)
        .plus(intent.extras?.let { b -> b.keySet().sorted().map { k -> "$k=" + when (val v = @Suppress("DEPRECATION") b.get(k)) {
            is Intent -> "(${describe(v)})"
            is Array<*> -> v.joinToString(",", "[", "]")
            is CharSequence -> "\"$v\""
            else -> "$v"
        } } }.orEmpty()).joinToString(" ")

    private fun texts(v: View): List<String> = listOfNotNull((v as? TextView)?.text?.toString()) +
        ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList())

    /** Prints the shown views with their id names, texts (a web view's: its page's address, then the scripts run in it) and content descriptions, and the Compose nodes in Compose views. */
    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id > 0) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }
            ?: (v as? WebView)?.let { shadowOf(it).lastLoadedUrl ?: shadowOf(it).lastLoadDataWithBaseURL?.baseUrl }?.let { " <$it>" } ?: "" // a web page: its address (a page given as data: its base address)
        val desc = v.contentDescription?.takeIf { it.isNotEmpty() }?.let { " [$it]" } ?: ""
        if (text.isNotEmpty() || id.isNotEmpty() || desc.isNotEmpty()) println(indent + v.javaClass.simpleName + id + text + desc)
        (v as? WebView)?.let { shadowOf(it) as? PageWebView }?.run { // the scripts that the app ran in its page since it was last shown
            val shown = scripts.drop(scriptsShown) // a script run while these print waits for the next screen
            shown.forEach { println("$indent script: " + it.replace(Regex("\\s+"), " ").let { s -> if (s.length > 160) s.take(160) + "..." else s }) }
            scriptsShown += shown.size
        }
        if (v is ViewRootForTest) dump(v.semanticsOwner.rootSemanticsNode, "$indent ")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent ")
    }

    private fun dump(node: SemanticsNode, indent: String) {
        if (!node.layoutInfo.isPlaced || node.boundsInRoot.isEmpty) return
        val tag = node.config.getOrNull(SemanticsProperties.TestTag)?.let { "#$it" } ?: ""
        val line = tag + node.texts().filter { it.isNotEmpty() }.joinToString("") { " \"$it\"" } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().filter { it.isNotEmpty() }.joinToString("") { " [$it]" }
        if (line.isNotEmpty()) println("${indent}Compose$line")
        node.children.forEach { dump(it, "$indent ") }
    }

    companion object {
        /** Lays a window out on the screen (the activity fills it; a dialog or popup as its window asks); where it lies. */
        private fun layout(root: View): Rect {
            val lp = root.layoutParams as? WindowManager.LayoutParams ?: WindowManager.LayoutParams()
            fun spec(size: Int, max: Int) = View.MeasureSpec.makeMeasureSpec(if (size < 0) max else size,
                if (size == WindowManager.LayoutParams.WRAP_CONTENT) View.MeasureSpec.AT_MOST else View.MeasureSpec.EXACTLY)
            root.measure(spec(lp.width, W), spec(lp.height, H))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            return Rect().also { Gravity.apply(lp.gravity, root.measuredWidth, root.measuredHeight, Rect(0, 0, W, H), lp.x, lp.y, it) }
        }

        private val frame by lazy { Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)) }

        /**
         * A frame drawn as the device draws one on its clock (off screen, each window laid out, then drawn), so that view
         * animations (fades, slides) run as it runs and Compose composes what it shows.
         */
        fun frame() = ReflectionHelpers.getField<List<View>>(WindowManagerGlobal.getInstance(), "mViews").filter { it.isAttachedToWindow }.forEach {
            layout(it)
            draw(it, frame)
        }

        /** Draws a window at the device clock's time: its drawing time, by which view animations run. */
        private fun draw(root: View, canvas: Canvas) {
            ReflectionHelpers.getField<Any?>(root, "mAttachInfo")?.let { ReflectionHelpers.setField(it, "mDrawingTime", SystemClock.uptimeMillis()) }
            root.draw(canvas)
        }

        /** The screen that the start lays the windows out on and draws: the program's display. */
        val W get() = ApplicationProvider.getApplicationContext<Application>().resources.displayMetrics.widthPixels
        val H get() = ApplicationProvider.getApplicationContext<Application>().resources.displayMetrics.heightPixels
    }
}
