/*
 * Builds an eyebrow row from the layout a subclass passes in, which holds a text view and an icon
 * view, and fills both from an EyebrowDataProvider in bind. The short-eyebrow flag is read before
 * inflation and later keeps the text hidden. Style values left null in the provider leave any
 * earlier styling in place.
 */
package com.cylara.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import com.cylara.R

abstract class BaseEyebrowView(
    context: Context,
    attrs: AttributeSet?,
    @LayoutRes
    private val viewId: Int = 0
) : LinearLayout(context, attrs) {

    /**
     * When true, bind hides the text even if the provider has some.
     */
    private var shortEyebrow = false

    /**
     * Resolved by findViewById on every access, so it works only after init has inflated the
     * layout.
     */
    private val eyebrow_text: AppCompatTextView
        get() = findViewById(R.id.eyebrow_text)

    private val eyebrow_content_type: ImageView
        get() = findViewById(R.id.eyebrow_content_type)

    init {
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.BaseEyebrowView)
            // Index 0 is the first attribute of the BaseEyebrowView styleable, and an absent
            // attribute gives false.
            shortEyebrow = a.getBoolean(0, false)
            a.recycle()
        }

        inflate(context, viewId, this)
    }

    fun bind(dataProvider: EyebrowDataProvider) {
        eyebrow_text.setGone(dataProvider.text.isEmpty() || shortEyebrow)
        eyebrow_text.text = dataProvider.text
        dataProvider.textStyle.backgroundColor?.toInt()?.let { eyebrow_text.setBackgroundColor(it) }
        dataProvider.textStyle.color?.toInt()?.let { eyebrow_text.setTextColor(it) }
        dataProvider.textStyle.typeface?.let { eyebrow_text.typeface = it }
        dataProvider.textStyle.textSize?.toFloat()?.let { eyebrow_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, it) }

        eyebrow_content_type.setGone(dataProvider.iconResource == null)
        dataProvider.iconResource?.toInt()?.let { eyebrow_content_type.setImageResource(it) }
        dataProvider.iconColorResource?.toInt()?.let { eyebrow_content_type.setBackgroundColor(it) }
    }
}
