/*
 * Turns a tracked view's on-screen visibility into integer ratios for a list of RatioListener
 * objects. trackView stores a tag and starts the wrapped ViewabilityTracker. Each tree snapshot it
 * delivers goes through updateRatio, which finds the tagged node, has ViewabilityCalculator
 * measure it and sends the percent to every listener. Config refreshes, run once from init when
 * appApi.i().r() is true, reload the timeout, the delimiter, the missing-view ratio and the enable
 * flag, then stop or restart observing. Window-focus changes reach the same listeners as 1 or 0.
 */
package com.torvetia.app.sdk

import android.app.Activity
import android.content.Context
import android.content.res.Resources

internal class ViewabilityTracker2(
    val context: Context,
    val appApi: SdkContext
) : AppConfig.ConfigListener, TimeChangeListener {
    private val viewObserver = ViewabilityTracker(context, appApi)
    /**
     * Entries may be null; every fan-out loop skips them.
     */
    var listeners = ArrayList<RatioListener?>()

    var tag: String? = null
    var viewabilityDisabled = false
    /**
     * Null while the target is being found; holds the Clock2.G() value of the first snapshot that
     * lacked it.
     */
    private var startTime: Long? = null
    private var appDictionary: AppDictionary? = null
    var flushDelimiter = ""
        private set



    /**
     * Compared with the Clock2.G() difference in updateRatio; 15 until a config refresh reads
     * "nol_vwTimeout".
     */
    private var timeout: Long = 15
    /**
     * Sent to listeners as the ratio while the target is missing; -1 until config provides
     * "nol_viewContainerNA".
     */
    var viewContainerNA = -1
        private set
    private var friendlyObstructions : ArrayList<String>? = null

    companion object {
        /**
         * This is to get current Activity
         *
         * @return Activity
         */
        var activity: Activity? = null

        /**
         * This is to get Decor size.
         *
         * @return Pair of width and height
         */
        val decorSize: Pair<Int?, Int?>?
            get() {
                // Stays (0, 0) when no activity is set or it has no window or decor view.
                var size: Pair<Int?, Int?>? = Pair(0, 0)
                if (activity?.window != null && activity?.window?.decorView != null) {
                    size = Pair<Int?, Int?>(
                        activity?.window?.decorView?.width!!,
                        activity?.window?.decorView?.height!!
                    )
                }
                return size
            }

        /**
         * This is to get screen size.
         *
         * @return Pair of width and height
         */
        val screenSize: Pair<Int?, Int?>
            get() = Pair(
                Resources.getSystem().displayMetrics.widthPixels,
                Resources.getSystem().displayMetrics.heightPixels
            )
    }

    init {
        if (appApi?.i()!!.r()) {
            onConfigRefreshed(false, appApi)
        }
    }

    /**
     * This is to read the viewability flush delimiter value.
     *
     * @param appConfig SdkContext
     * @return String
     */
    fun readFlushDelimiter(appConfig: SdkContext?): String {
        // Falls back to an empty string when either config level is null.
        return if (appConfig?.i()?.g() == null) "" else appConfig.i().g()
                .b("nol_vbFlushDelimiter", "")
    }

    /**
     * This is to get view timeout period.
     *
     * @param appConfig SdkContext
     * @return long
     */
    fun getViewTimeout(appConfig: SdkContext?): Long {
        val defaultTimeout = 15L
        return if (appConfig?.i() == null || appConfig.i().g() == null) defaultTimeout else appConfig.i()
                .g().a("nol_vwTimeout", defaultTimeout)
    }

    /**
     * Reads the ratio reported while the target view is not available.
     */
    fun readViewContainerNa(appConfig: SdkContext?): Int {
        // The config value is read as a Long and truncated to Int.
        return if (appConfig?.i() == null || appConfig.i().g() == null) -1 else appConfig.i()
                .g().a("nol_viewContainerNA", -1L).toInt()
    }

    /**
     * This function is used to get config value for viewability
     *
     * @param appApi SdkContext
     * @return boolean
     */
    fun isViewabilityEnabled(appApi: SdkContext?): Boolean {
        // Viewability counts as disabled unless the config chain exists and Clock2.b returns true
        // for "enableViewability" with false as its second argument.
        var enabled = false
        val appConfig: AppConfig?

        if (appApi != null && appApi.i() != null && appApi.i().g() != null) {
            appConfig = appApi.i()
            enabled = Clock2.b(appConfig.g().e("enableViewability"), false)
        }
        return enabled
    }

    private fun windowFocusChanged() {
        // Focus goes through the ratio callback as 1 or 0 with a null target, not as a percent.
        val windowFocused = if (viewObserver.isWindowFocused()) 1 else 0
        for (listener in listeners) {
            listener?.onRatioChanged(windowFocused, null)
        }
    }


    /**
     * Starts the viewability engine with the given target view tag.
     *
     * @param  tag string
     */
    fun trackView(tag: String, friendlyObstructions : ArrayList<String>?) {
        // Clearing startTime keeps time spent missing an earlier tag from counting toward this
        // tag's timeout.
        startTime = null
        this.tag = tag
        viewObserver.setFocusChangedBlock {
           windowFocusChanged()
        }
        // The tag and obstructions are kept even when disabled, so a later refresh that enables
        // viewability can resume from onConfigRefreshed.
        this.friendlyObstructions = friendlyObstructions

        if (!viewabilityDisabled) {
            appApi!!.a('I', "Viewability track view with tag $tag")
            viewObserver.startObserving {
                updateRatio(it) }
        } else {
            appApi!!.a(
                'W',
                "Not able to track view with tag $tag as viewability is disabled from config."
            )
        }
    }

    fun stop() {
        viewObserver.stopObserving()
        val observer = appApi!!.F()
        observer?.a()
    }

    /**
     * This method is used to update the visibility ratio of the target view.
     *
     * @param view
     */
    private fun updateRatio(view: ViewNode?) {
       // Snapshots that arrive after a timeout cleared the tag, or with a null tree, are ignored.
       val tagID = tag
        val viewabilityTracker = viewObserver
        if (tagID != null && view != null){
            // Friendly-obstruction tags go to NodeTagFilter on the whole tree before the search
            // and again on the found target's subtree.
            friendlyObstructions?.let { NodeTagFilter.pruneByTags(it, view) }
            val targetView : ViewNode? = ViewTreeSearch.findNodeByTag(tagID, view)
            targetView?.let { friendlyObstructions?.let { it1 -> NodeTagFilter.pruneByTags(it1, it) } }
           // Add the keyboard node, if any, as a child of the target view's parent
            val keyboardNode: ViewNode? = viewabilityTracker.createKeyboardNode()
            if (keyboardNode != null && targetView != null && targetView.parent != null) {
                targetView.parent?.addChild(keyboardNode)
                keyboardNode.parent = null
            }
            if (targetView != null){
                val visibilityRatio: Float = ViewabilityCalculator.getVisibleRatio(targetView, view)
                // The fraction is truncated, so 0.759 is reported as 75.
                val visibleRatio: Int = (visibilityRatio * 100).toInt()
                listeners.forEach {
                    it?.onRatioChanged(visibleRatio, targetView)
                }
                // Finding the target resets the missing-view timer.
                startTime = null
            } else {
                appApi?.a('D', "Target View not found. Please check if tag provided is valid. Stopping the viewability observer.")
                if (startTime == null) {
                    startTime = Clock2.G()
                }
                // With timeout 15, snapshots keep reporting viewContainerNA until 15 has passed on
                // Clock2.G() since the first miss. Observing then stops, the tag is cleared and
                // nothing more is reported.
                val now = Clock2.G()
                if (now - startTime!! >= timeout) {
                    viewabilityTracker?.stopObserving()
                    appApi?.a(30, 'E', "")
                    tag = null
                    startTime = null
                    appApi?.a('D', "Shutting down the Viewability Engine as Target View is not available for %d seconds!", timeout);
                    return
                }
                listeners.forEach{
                    if (it != null) {
                        it.onRatioChanged(viewContainerNA, targetView)
                        appApi?.a('D', "Adding %d as the intersection ratio in Viewability storage as Traget view is not available!", viewContainerNA);
                    }
                }
            }
        }
    }

    /**
     * Called on config refresh.
     *
     * @param didConfigRefresh boolean
     * @param appConfig        SdkContext
     */
    override fun onConfigRefreshed(didConfigRefresh: Boolean, appConfig: SdkContext?) {
        // Every value is read before the enable check, so a disabled config still updates the
        // timeout, the delimiter and viewContainerNA.
        flushDelimiter = readFlushDelimiter(appConfig)
        timeout = getViewTimeout(appConfig)
        viewContainerNA = readViewContainerNa(appConfig)
        viewabilityDisabled = !isViewabilityEnabled(appConfig)
        if (viewabilityDisabled) {
            stop()
            appConfig?.a('I', "Viewability is disabled in config.")
        } else if (tag != null && tag!!.isNotEmpty()) {
            viewObserver?.startObserving {
                updateRatio(it)
            }
        }
    }

    /**
     * Restarts the viewability observer after the device time has changed.
     *
     */
    override fun onTimeChanged() {
        // The callback is the same one trackView installs, so snapshots keep going through
        // updateRatio.
        if (viewabilityDisabled || tag.isNullOrEmpty()) {
            return
        }
        viewObserver.startObserving {
            updateRatio(it)
        }
        appApi?.a(
            'D',
            "Viewability timer is restarted because of the device time change, either set to past or future date/time"
        )
    }

}
