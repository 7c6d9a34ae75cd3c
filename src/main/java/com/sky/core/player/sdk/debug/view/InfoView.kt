/*
 * Base debug overlay that draws a bold title followed by a column of text rows. Subclasses give
 * the row count and title, write strings into the protected entries array, and call redraw().
 * redraw() turns each non-null row into a positioned TextData, records the total size, and then
 * either requests layout when that size changed or schedules a repaint. onMeasure reports the
 * recorded size, and onDraw only paints the prepared list. Because entries is allocated in
 * onFinishInflate just before initialize(), subclasses can touch rows only once inflation has
 * finished.
 */
package com.sky.core.player.sdk.debug.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.AbsSavedState
import android.view.View
import com.sky.core.player.sdk.debug.VideoDebugEventListener
import kotlin.math.min
import kotlin.properties.Delegates

internal abstract class InfoView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : View(context, attrs, defStyleAttr, defStyleRes), VideoDebugEventListener {
    companion object {
        /**
         * Red, green and blue components shared by the title and entry paints.
         */
        private val COLOR = intArrayOf(0x79, 0x7D, 0x7F)

        /**
         * Parcelable holder for the row strings, so rows survive through the internal save and
         * restore methods.
         */
        private class SavedState : BaseSavedState {
            var textData: ArrayList<String?> by Delegates.notNull()

            constructor(parcelIn: Parcel) : super(parcelIn) {
                // Items that are not strings become null, which keeps the row count and indexes
                // unchanged.
                textData = ArrayList<String?>().also { list ->
                    parcelIn.readArrayList(SavedState::class.java.classLoader)?.forEach {
                        list.add(it as? String)
                    }
                }
            }

            // Used when saving; textData must be assigned before writeToParcel, or the notNull
            // delegate throws.
            constructor(state: Parcelable) : super(state)

            override fun writeToParcel(parcelOut: Parcel, flags: Int) {
                super.writeToParcel(parcelOut, flags)
                parcelOut.writeList(textData)
            }

            companion object CREATOR : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcelIn: Parcel) = SavedState(parcelIn)

                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }

    /**
     * Reading this before onFinishInflate assigns it throws IllegalStateException; null slots are
     * rows that are not drawn.
     */
    protected var entries: Array<String?> by Delegates.notNull()

    /**
     * Draw list rebuilt by each redraw() and read by onDraw.
     */
    private val data = ArrayList<TextData>()

    /**
     * Content size from the last redraw, in pixels, used by onMeasure.
     */
    private var lastMeasuredWidth = 0.0f
    private var lastMeasuredHeight = 0.0f

    private lateinit var titlePaint: TextPaint
    private lateinit var entryPaint: TextPaint

    init {
        isSaveEnabled = true

        titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics)
            isFakeBoldText = true
            color = Color.rgb(COLOR[0], COLOR[1], COLOR[2])
        }

        entryPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics)
            isFakeBoldText = true
            color = Color.rgb(COLOR[0], COLOR[1], COLOR[2])
        }
    }

    private fun measureText(text: String, paint: TextPaint): Rect {
        return Rect().also { paint.getTextBounds(text, 0, text.length, it) }
    }

    abstract fun entries(): Int

    abstract fun title(): String

    abstract fun initialize()

    open fun refresh() {}

    override fun onDraw(canvas: Canvas) {
        data.forEach {
            canvas.drawText(it.text, it.x, it.y, it.paint)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        entries = arrayOfNulls(entries())
        initialize()
        redraw()
    }

    /**
     * AT_MOST clamps the content size to the limit, so a limit of 200 with content 150.7 gives
     * 150; UNSPECIFIED uses the content size truncated.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        val width = when (widthMode) {
            MeasureSpec.AT_MOST -> min(MeasureSpec.getSize(widthMeasureSpec), lastMeasuredWidth.toInt())

            MeasureSpec.EXACTLY -> MeasureSpec.getSize(widthMeasureSpec)

            else -> lastMeasuredWidth.toInt()
        }

        val height = when (heightMode) {
            MeasureSpec.AT_MOST -> min(MeasureSpec.getSize(heightMeasureSpec), lastMeasuredHeight.toInt())

            MeasureSpec.EXACTLY -> MeasureSpec.getSize(heightMeasureSpec)

            else -> lastMeasuredHeight.toInt()
        }

        setMeasuredDimension(width, height)
    }

    /**
     * The state must come from onSaveInstanceStateInternal, or the cast throws; a saved list
     * longer than entries would overflow the array.
     */
    internal fun onRestoreInstanceStateInternal(state: Parcelable?) {
        state as SavedState
        state.textData.forEachIndexed { index, item ->
            entries[index] = item
        }
        refresh()
        redraw()
    }

    /**
     * Built on EMPTY_STATE, so no parent View state is kept; null rows are copied too, so indexes
     * line up on restore.
     */
    internal fun onSaveInstanceStateInternal(): Parcelable =
        SavedState(BaseSavedState(AbsSavedState.EMPTY_STATE)).also { state ->
            state.textData =
                ArrayList<String?>().also { list -> list.addAll(entries) }
        }

    /**
     * Each line's y is its text baseline: textY moves down by the text height before the line is
     * placed. With paddingTop 0 and a 12px title, the title baseline is at 4+12+4=20, and a 10px
     * row then sits at 20+10+8=38. Width is the widest startX plus text width, with 4 extra for
     * rows.
     */
    protected fun redraw() {
        data.clear()

        var width = 0.0f
        val startX = paddingStart + 4.0f
        var textY = paddingTop + 4.0f


        val titleRect = measureText(title(), titlePaint)
        width = (startX + titleRect.width()).coerceAtLeast(width)
        textY += titleRect.height() + 4.0f

        data.add(
            TextData(
                text = title(),
                x = startX,
                y = textY,
                paint = titlePaint
            )
        )

        entries.asSequence().filterNotNull().forEach {
            val rect = measureText(it, entryPaint)
            width = (startX + rect.width() + 4.0f).coerceAtLeast(width)
            textY += rect.height() + 8.0f

            data.add(
                TextData(
                    text = it,
                    x = startX,
                    y = textY,
                    paint = entryPaint
                )
            )
        }

        // Adds the right and bottom margins, so with paddingBottom 0 and the last baseline at 38
        // the height becomes 46.
        width += 4.0f + paddingEnd
        textY += 8.0f + paddingBottom

        // A size change asks for a new measure pass so onMeasure sees the new size; otherwise
        // postInvalidate only schedules a repaint and may be called from any thread.
        if (width != lastMeasuredWidth || textY != lastMeasuredHeight) {
            lastMeasuredWidth = width
            lastMeasuredHeight = textY

            requestLayout()
            return
        }
        postInvalidate()
    }
}
