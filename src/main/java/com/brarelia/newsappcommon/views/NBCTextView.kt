/*
 * A TextView that draws with a custom font from TypefaceCache, taking the font name and weight
 * from layout attributes or defaults. It keeps a base text size for TextSizeable scaling.
 * setTypeFace and setTextStyle change only the weight later, keeping the font chosen at
 * construction.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.brarelia.newsappcommon.R
import com.brarelia.newsappcommon.interfaces.TextSizeable

open class NBCTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : TextView(context, attrs, defStyle), TextSizeable {

    private var textStyle: Int;
    private val fontName: String;

    init {
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.NBCTextView)
        // Precedence: the view's font attribute, then the name from setDefaultFont, then the
        // default_font_name string.
        fontName = attrArray.getString(R.styleable.NBCTextView_font) ?: defaultFontName ?: context.getString(R.string.default_font_name)
        // -1 marks the custom attribute as absent, falling back to android:textStyle from the raw
        // attributes, else Typeface.NORMAL.
        textStyle = attrArray.getInt(R.styleable.NBCTextView_textStyle, -1)
        if (textStyle == -1) {
            if (attrs != null) {
                textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
            } else {
                textStyle = Typeface.NORMAL
            }
        }
        // The TypedArray must be recycled once its values are read.
        attrArray.recycle()
        this.typeface = TypefaceCache.getCustomTypeface(context, fontName, textStyle)
    }

    /** Named font weights: 300 is the light style, 500 the medium one. */
    enum class NBCTypeface(val styleRes: Int) { MS_300(R.integer.textstyle_light), MS_500(R.integer.textstyle_medium) }

    fun setTypeFace(face: NBCTypeface) {
        setTextStyle(resources.getInteger(face.styleRes))
    }

    /**
     * TypefaceCache matches the value against the textstyle resources or Typeface constants;
     * unmatched values load the regular file.
     */
    fun setTextStyle(newStyle: Int) {
        this.textStyle = newStyle
        val context = this.context;
        this.typeface = TypefaceCache.getCustomTypeface(context, fontName, textStyle)
    }

    // the size the layout gave, which the user's text size percentage scales
    private var baseTextSize: Float = textSize

    override fun getDefaultTextSize(): Float = baseTextSize

    override fun setDefaultTextSize(size: Float) {
        baseTextSize = size
    }

    /** True once TextSizer.registerTitleTextSizeChange tagged this view. */
    fun isRegisteredForTextSizeChange(): Boolean = getTag(R.id.tagId_textSizeChangeable) == true

    companion object {
        /** The app's font for views whose layout names none (set at start-up); null keeps R.string.default_font_name. */
        private var defaultFontName: String? = null

        /**
         * Only views constructed afterward use the new name.
         */
        @JvmStatic
        fun setDefaultFont(fontName: String?) {
            defaultFontName = fontName
        }
    }
}
