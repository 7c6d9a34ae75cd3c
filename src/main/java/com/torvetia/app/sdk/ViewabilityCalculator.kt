/*
 * Works out what fraction of a target ViewNode's area can be seen inside a root tree.
 * getVisibleRatio clips the target's frame through its ancestors and returns 0 when the result is
 * empty or off-screen. It then gathers the clipped frames of nodes that follow the target or its
 * ancestors in their parents' child lists. The union area of those frames comes from a sweep line
 * in computeOccludedArea, and it is subtracted from the visible area before dividing by the
 * target's full size. The object keeps no state between calls.
 */
package com.torvetia.app.sdk

import android.graphics.Rect
import android.util.Log

/**
 * This class is to calculate ratio and frames of the target view
 */
internal object ViewabilityCalculator {
    val TAG: String = ViewabilityCalculator::class.java.simpleName

    /**
     * Collects the frames of the views drawn after the target view and after each of its ancestors.
     */
    fun collectSiblingFrames(rootView: ViewNode, targetView: ViewNode, targetViewFrame: Rect, intoArray: ArrayList<Frame>) {
        // Going up one level at a time, each parent's children after the current node are scanned,
        // since later children count as lying above it.
        var prevChild: ViewNode? = targetView
        while (prevChild != null) {
            val parent = prevChild!!.parent
            if (parent != null) {
                val idx = parent.children?.indexOf(prevChild)
                // If the node is missing from its parent's list the tree is inconsistent, so the
                // walk stops with what it has.
                if (idx == -1) {
                    Log.e(TAG, "Error! Parent doesn't have current View as child!")
                    break
                } else {
                    for (i in idx!! + 1 until parent.children?.size!!) {
                        parent.children?.get(i)?.let { collectFrames(it, rootView, targetViewFrame, intoArray) }
                    }
                    prevChild = parent
                }
            } else {
                break
            }
        }
    }

    fun collectFrames(view: ViewNode, rootView: ViewNode, targetFrame: Rect, intoArray: ArrayList<Frame>) {
        val childRect = getVisibleRect(view, rootView)
        // Rect.intersect clips childRect to the target frame in place, so the stored Frame is just
        // the overlap.
        val intersect = childRect.intersect(targetFrame)
        if (intersect && !childRect.isEmpty) {
            intoArray.add(Frame(childRect))
        }
        // Children are also scanned when this view does not clip, because they may reach past its
        // frame into the target.
        if (intersect || !view.clipsToBounds) {
            collectChildFrames(view, rootView, targetFrame, intoArray)
        }
    }

    fun getVisibleRect(view: ViewNode, rootView: ViewNode): Rect {
        var node: ViewNode? = view
        val res = Rect(view.frame)
        while (node != null && node != rootView && node.parent != null) {
            val parent = node.parent
            // A hidden or fully transparent node or parent anywhere up the chain makes the whole
            // view invisible.
            if (node.hidden || parent?.hidden!! || node.alphaValue == 0.0f || parent?.alphaValue!! == 0.0f) {
                return Rect()
            }
            // A clipping parent cuts the rect down to its own frame and yields an empty rect if
            // they do not meet.
            if (parent!!.clipsToBounds && !res.intersect(parent!!.frame)) {
                return Rect()
            }
            node = parent
        }
        return res
    }

    fun getVisibleRatio(view: ViewNode, rootView: ViewNode): Float {
        val visibleRect: Rect = getVisibleRect(view, rootView)
        return if (visibleRect.isEmpty || isOffScreen(visibleRect)) {
            0.0f
        } else {
            val array: ArrayList<Frame> = getOccludingFrames(view, rootView, visibleRect)
            (visibleRect.width() * visibleRect.height() - computeOccludedArea(array)) / (view.width * view.height)
        }
    }

    fun getOccludingFrames(view: ViewNode, rootView: ViewNode, targetViewFrame: Rect): ArrayList<Frame> {
        val array: ArrayList<Frame> = ArrayList()
        collectSiblingFrames(rootView, view, targetViewFrame, array)
        return array
    }

    fun collectChildFrames(view: ViewNode, targetView: ViewNode, targetViewFrame: Rect, intoArray: ArrayList<Frame>) {
        for (child in view.children!!) {
            collectFrames(child, targetView, targetViewFrame, intoArray)
        }
    }

    fun isOffScreen(targetViewFrame: Rect): Boolean {
        return if (targetViewFrame.isEmpty) {
            false
        } else {
            val screen = ViewabilityTracker2.screenSize
            // Off-screen means the rect lies fully past an edge. A 100-wide rect at left -100
            // counts, but at left -99 it does not.
            targetViewFrame.left <= 0 - targetViewFrame.width() || targetViewFrame.left >= screen.first as Int || targetViewFrame.top <= 0 - targetViewFrame.height() || targetViewFrame.top >= screen.second as Int
        }
    }

    /**
     * Worked example: frames 0..10 and 5..15 on x, both spanning 0..10 on y, give strips of width
     * 5 with covered height 10 each, for an area of 150, their union rather than 200.
     */
    fun computeOccludedArea(frames: ArrayList<Frame>): Float {
        val xs = ArrayList<XPoint>()
        var area = 0.0f
        if (frames.size > 0) {
            for (i in frames) {
                xs.add(XPoint(i.xValue, true, HeightSegment(i.yValue, i.yValue + i.heightValue)))
                xs.add(
                    XPoint(
                        i.xValue + i.widthValue,
                        false,
                        HeightSegment(i.yValue, i.yValue + i.heightValue)
                    )
                )
            }
            xs.sortWith(XPointComparator)
            var xPrev: XPoint? = null
            val hs = ArrayList<HeightSegment>()
            for (x in xs) {
                // When x moves on, the strip since xPrev is charged using the segments that are
                // currently open.
                if (xPrev != null && xPrev.x != x.x) {
                    val ys = ArrayList<YPoint>()
                    for (seg in hs) {
                        ys.add(seg.topSegment)
                        ys.add(seg.bottomSegment)
                    }
                    ys.sortWith(YPointComparator)
                    var ylPrev: YPoint? = null
                    var overlaps = 0
                    var len = 0.0f
                    for (yl in ys) {
                        // Covered length grows only while at least one segment is open. Ties on y
                        // add zero, so their order does not change len.
                        if (overlaps > 0 && ylPrev != null) {
                            len += (yl.y - ylPrev.y)
                        }
                        if (yl.isStart) {
                            overlaps++
                        } else {
                            overlaps--
                        }
                        ylPrev = yl
                    }
                    val width: Float = x.x - xPrev.x
                    area += len * width
                    // A strip ending at the last x closes the sweep, so no later events are
                    // applied.
                    if (xs.last().x == x.x) {
                        break
                    }
                    if (x.isStart) {
                        hs.add(x.height)
                    } else {
                        hs.remove(x.height)
                    }
                } else if (x.isStart) {
                    hs.add(x.height)
                } else {
                    hs.remove(x.height)
                }
                xPrev = x
            }
        }
        return area
    }

    private object XPointComparator : Comparator<XPoint> {
        override fun compare(p1: XPoint, p2: XPoint): Int {
            return if (p1.x > p2.x) {
                1
            } else if (p1.x < p2.x) {
                -1
            } else {
                0
            }
        }
    }

    private object YPointComparator : Comparator<YPoint> {
        override fun compare(p1: YPoint, p2: YPoint): Int {
            return if (p1.y > p2.y) {
                1
            } else if (p1.y < p2.y) {
                -1
            } else if (p1.isStart != p2.isStart) {
                if (p1.isStart) -1 else 1
            } else {
                0
            }
        }
    }
}
