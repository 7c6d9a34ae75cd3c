/*
 * Samples the current activity's view hierarchy on a repeating timer and hands a tree of ViewNode
 * snapshots to a caller-supplied block. startObserving schedules a Timer whose ticks are posted to
 * the main looper. On each tick, trackViewability builds the tree through captureRootNode,
 * createActivityNode, collectChildNodes and createNode, then passes the finished root to block on
 * a single background thread. When the window is missing or unfocused, no tree is built and
 * focusChangedBlock runs instead. startObserving must come before any tick, because block is
 * lateinit.
 */
package com.torvetia.app.sdk

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import com.torvetia.app.sdk.ViewabilityTracker.Companion.activity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

class ViewabilityObserver(
    val context: Context,
    val mApi: SdkContext,
) {
    /**
     * Root of the latest snapshot; cleared at the start of every capture so a failed capture
     * returns null rather than the previous tree.
     */
    private var currentNode: ViewNode? = null
    /**
     * Reset to an empty list on every capture; trackViewability reads it only after
     * captureRootNode has set it.
     */
    private lateinit var hashesToRemove: ArrayList<String>
    private var keyboardHandler: KeyboardAwarePopup? = null
    private var timer: Timer? = null
    private lateinit var block: (ViewNode) -> Unit
    private val initialDelaySeconds: Long = 1
    /**
     * One thread runs submitted snapshots one after another, in tick order, off the main thread.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Focus state of the decor view as last seen by createActivityNode.
     */
    var windowFocused: Boolean = false
    lateinit var focusChangedBlock: () -> Unit

    /**
     * Carries one snapshot to the executor; run reads block when it executes, so a later
     * startObserving call changes the handler for tasks still queued.
     */
    inner class NodeTask(val node: ViewNode) : Runnable {
        override fun run() {
            block.invoke(node)
        }
    }

    fun trackViewability() {
        // Built once, the first time an activity is present; the !! throws if that activity's
        // window has no decor view.
        if (keyboardHandler == null && activity != null) {
            keyboardHandler = KeyboardAwarePopup(context, activity?.window?.decorView!!)
            mApi.log('I', "Viewability instantiated keyboard handler")
        }

        val node = captureRootNode()
        if (node != null) {
            removeNodesByHash(node.children, hashesToRemove)
            // Tree building reads views and so stays on the main thread; only the consumer work
            // moves to the executor.
            // stopObserving may shut the executor down from another thread; a late tick is dropped.
            try {
                executor.submit(NodeTask(node))
            } catch (e: RejectedExecutionException) {
            }
        } else {
            // No node means there is no activity window or it is not in focus
            if (::focusChangedBlock.isInitialized) {
                // The isInitialized check avoids UninitializedPropertyAccessException when no
                // focus callback was ever assigned.
                focusChangedBlock.invoke()
            }
        }
    }

    fun captureRootNode(): ViewNode? {
        currentNode = null
        hashesToRemove = arrayListOf()
        createActivityNode()?.let {
            currentNode = it
            // Children are collected from the decor view, while the root node holds the decor
            // view's visible bounds.
            collectChildNodes(activity?.window?.decorView!!, currentNode).let { children ->
                currentNode?.children = children
            }
        }
        return currentNode
    }

    // Builds child nodes recursively, grouped and ordered by the views' z value
    fun collectChildNodes(view: View, parentNView: ViewNode?): ArrayList<ViewNode> {
        // Children are bucketed by z truncated to Int, so views at z 0.5 and 0.9 share bucket 0
        // and keep their getChildViews order, while a view at z 2.0 comes after both.
        hashMapOf<Int, ArrayList<View>>().let { mapping ->
            ViewTreeSearch.getChildViews(view)
                .forEach { child ->
                    mapping[child.z.toInt()]
                        .let { node ->
                            (node ?: run {
                                arrayListOf<View>()
                                    .also { mapping[child.z.toInt()] = it }
                            }).apply {
                                this.add(child)
                            }
                        }
                }
            // Each node is created with its parent set and filled with its own subtree before it
            // is added, so recursion depth equals view depth.
            return arrayListOf<ViewNode>()
                .also { accumulator ->
                    mapping.keys.sorted()
                        .forEach { key ->
                            mapping[key]!!.forEach { uiView ->
                                createNode(uiView, parentNView)
                                    .also {
                                        it.children = collectChildNodes(uiView, it)
                                        accumulator.add(it)
                                    }
                            }
                        }
                }
        }
    }

    /**
     * Only nodes in this list are removed, not deeper children; filtering into a separate list
     * first avoids changing childs while iterating it.
     */
    fun removeNodesByHash(childs: ArrayList<ViewNode>, hashes: ArrayList<String>) {
        hashes.forEach { hash ->
            childs.filter {
                it.hashValue == hash
            }
                .also {
                    childs.removeAll(it)
                }
        }
    }

    fun createKeyboardNode(): ViewNode? {
        // Returns a node only while the handler reports the keyboard shown and has bounds;
        // otherwise null, including before any handler exists.
        if (keyboardHandler?.keyboardShown == true && keyboardHandler?.bounds != null) {
            return ViewNode(
                rect = keyboardHandler?.bounds!!,
                shadowVisible = true,
                alpha = 1f,
                visible = true,
                hidden = false,
                hash = "keyboard",
                parent = null,
                type = "keyboard",
                width = keyboardHandler?.bounds!!.width(),
                height = keyboardHandler?.bounds!!.height()
            )
        }
        return null
    }

    fun createActivityNode(): ViewNode? {
        activity?.let {
            it.window?.decorView?.let { mainWindow ->
                if (it.window.decorView.hasWindowFocus() != windowFocused) {
                    windowFocused = it.window?.decorView?.hasWindowFocus() ?: false
                }
                if (!windowFocused) {
                    return null
                }
                // Bounds come from the decor view's visible screen area; the remaining fields come
                // from its root view.
                val bounds = Rect().also {
                    activity?.window?.decorView?.getGlobalVisibleRect(it)
                }
                // hidden is true only when the root view's alpha is exactly 0, and a view with no
                // tag gets the hash text null.
                activity!!.window.decorView.rootView.let { rootView ->
                    return ViewNode(
                        rect = bounds,
                        shadowVisible = rootView.clipToOutline,
                        alpha = rootView.alpha,
                        visible = rootView.visibility != View.VISIBLE,
                        hidden = rootView.alpha == 0f,
                        hash = rootView.tag.toString(),
                        parent = null,
                        type = rootView.javaClass.name,
                        width = rootView.width,
                        height = rootView.height
                    )
                }
            } ?: run {
                return null
            }
        } ?: run {
            return null
        }
    }

    /**
     * Unlike the root node, hidden is always false here, whatever the view's alpha.
     */
    fun createNode(uiView: View, parent: ViewNode?): ViewNode {
        val bounds = Rect().also {
            uiView.getGlobalVisibleRect(it)
        }
        return ViewNode(
            rect = bounds,
            shadowVisible = uiView.clipToOutline,
            alpha = uiView.alpha,
            visible = uiView.visibility != View.VISIBLE,
            hidden = false,
            hash = uiView.tag.toString(),
            parent = parent,
            type = uiView.javaClass.name,
            width = uiView.width,
            height = uiView.height
        )
    }

    fun startObserving(block: (ViewNode) -> Unit) {
        this.block = block
        // A cancelled Timer cannot be rescheduled, so the old one is cancelled and a new one is
        // created, which keeps a single schedule alive.
        timer?.cancel()
        if (executor.isShutdown) executor = Executors.newSingleThreadExecutor()
        val timerDelaySeconds = resolveTrackingInterval(appApi = mApi)
        this.timer = Timer().apply {
            // Both values are seconds converted to milliseconds: with an interval of 5, the first
            // tick comes after 1000 ms and then every 5000 ms.
            scheduleAtFixedRate(
                object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the Timer's own thread, so each tick is posted to the
                        // main looper before views are read.
                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            override fun run() {
                                trackViewability()
                            }
                        })
                    }
                },
                initialDelaySeconds * 1000,
                timerDelaySeconds * 1000
            )
        }
        mApi.log('I', "Viewability started observing target view timer every $timerDelaySeconds")
    }

    fun stopObserving() {
        // The timer stops and the executor takes no new snapshots; ticks already posted to the main
        // looper still run without submitting, and snapshots already queued on the executor still run.
        timer?.cancel()
        executor.shutdown()
        mApi.log('I', "Viewability is closed")
    }

    fun resolveTrackingInterval(appApi: SdkContext?): Long {
        // Reads viewabilityTrackingTimer in seconds, passing initialDelaySeconds as the default
        // and also using it when any step of the chain is null.
        return appApi?.config()?.assetInfo()?.getLong("viewabilityTrackingTimer", initialDelaySeconds)
            ?: initialDelaySeconds
    }
}
