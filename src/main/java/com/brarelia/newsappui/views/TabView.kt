package com.brarelia.newsappui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.brarelia.newsappui.R

/**
 * A tab selection view that draws a colored indicator under the currently
 * selected tab. It accepts custom layouts and marks the active tab through
 * the view's "selected" property.
 */
class TabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The paint used to draw the indicator.
     */
    val indicatorPaint = Paint()
    var indicatorColor: Int
        get() = indicatorPaint.color
        set(value) { indicatorPaint.color = value }

    var indicatorHeight: Int = 0
    var indicatorMargin: Int = 0

    var onTabSelectedListener: ((Int) -> Unit)? = null

    // Bounds of the selection indicator.
    private var indicator = Rect(0, 0, 0, 0)

    // Width of the tab divider drawable, loaded lazily.
    private val dividerWidthValue by lazy {
        resources.getDrawable(R.drawable.tab_unselected_v4).intrinsicWidth
    }

    override fun getDividerWidth(): Int = dividerWidthValue

    /**
     * Translation (in pixels) of the tab selection.
     */
    private var tabOffsetPixels = 0f

    /**
     * Translation (in full-tab percentage) of the tab selection.
     */
    var tabOffset: Float = 0f
        set(value) {
            field = value
            // Offset is a fraction of one tab. With a 200 px tab and 10 px divider, an offset of
            // 0.5 moves the indicator 105 px.
            tabOffsetPixels = field * fullTabWidth
            // Only the strip where the indicator is drawn is redrawn.
            invalidate(0, height - indicatorHeight, width, height)
            updateSelectionForOffset()
        }

    // The position of the tab that currently has selection enabled. Use this to
    // provide a zero-offset for the position of the selection indicator (tabOffset).
    var selectedTab = 0
        set(value) {
            // Deselects the old tab before field changes, because getChildAt still uses the
            // previous index here.
            getChildAt(selectedTab)?.isSelected = false
            field = value
            updateIndicator()
            updateSelectionForOffset()
        }

    /**
     * Returns the width of a single tab, including the dividers.
     */
    private val fullTabWidth: Int get() = getChildAt(selectedTab).width + dividerWidth

    init {
        indicatorPaint.style = Paint.Style.FILL
        if (attrs != null) {
            val a = context
                    .obtainStyledAttributes(
                            attrs,
                            R.styleable.TabView, defStyleAttr, 0
                    )
            // The defaults apply only when inflated from XML with attributes: opaque black and 10
            // px.
            indicatorColor = a.getColor(R.styleable.TabView_indicatorColor, 0xFF000000.toInt())
            indicatorHeight = a.getDimensionPixelSize(R.styleable.TabView_indicatorHeight, 10)
            indicatorMargin = a.getDimensionPixelSize(R.styleable.TabView_indicatorMargin, 0)
            a.recycle()
        }

        // A LinearLayout skips drawing by default; this keeps dispatchDraw painting the indicator.
        setWillNotDraw(false)
    }

    private fun updateSelectionForOffset() {
        // The highlighted tab follows the rounded offset. With selectedTab 1 and an offset of 0.6,
        // tab 2 is marked selected.
        val actualSelection = selectedTab + Math.round(tabOffset)
        for (i in 0..childCount - 1) {
            getChildAt(i)?.let { it.isSelected = (i == actualSelection) }
        }
    }

    class Tab(val title: String, val layout: Int)

    fun addTab(tab: Tab) {
        /**
         * The index is captured before addView, so it matches this tab's child position.
         */
        val index = childCount
        val v = LayoutInflater.from(context).inflate(tab.layout, this, false)
        (v.findViewById(R.id.title) as TextView).text = tab.title
        v.setOnClickListener {
            selectedTab = index
            onTabSelectedListener?.invoke(index)
        }
        /**
         * Marks a new tab selected when its index equals selectedTab.
         */
        v.isSelected = (index == selectedTab)
        addView(v)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        canvas.save()
        // The indicator rectangle stays at the selected tab; the offset is applied here as a
        // canvas translation.
        canvas.translate(tabOffsetPixels, 0f)
        canvas.drawRect(indicator, indicatorPaint)
        canvas.restore()
    }

    private fun updateIndicator() {
        indicator.apply {
            bottom = getHeight()
            // Reads bottom, which was just set, so the indicator sits flush with the view's bottom
            // edge.
            top = indicator.bottom - indicatorHeight
            left = getChildAt(selectedTab).left + indicatorMargin
            right = getChildAt(selectedTab).right - indicatorMargin
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Child bounds are only known after layout, so the indicator is recomputed here.
        updateIndicator()
    }
}
