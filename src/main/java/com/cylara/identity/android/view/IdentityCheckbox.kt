/*
 * A compound view that inflates a checkbox and a separate label into a FrameLayout and presents
 * them as one control. The constructor reads the styled attributes once to set the enabled state,
 * the label text (parsed as HTML), line limits, size, font and colors, and then recycles them.
 * Checked state, enabled state and the change listener are forwarded to the inner checkbox. Taps
 * on the root or on the label toggle the checkbox, which then fires any listener set through
 * setOnCheckedChangeListener.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.IdentityCheckboxBinding

class IdentityCheckbox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /*
     * VIEW BINDING
     */

    private val binding = IdentityCheckboxBinding.inflate(LayoutInflater.from(context), this, true)

    /*
     * PROPERTIES
     */

    val label: TextView get() = binding.label

    /**
     * Reading returns the label's current text, which after init may be a Spanned built from HTML;
     * assigning a value here skips HTML parsing.
     */
    var text: CharSequence?
        get() = binding.label.text
        set(value) {
            binding.label.text = value
        }

    var isChecked: Boolean
        get() = binding.checkbox.isChecked
        set(value) {
            binding.checkbox.isChecked = value
        }

    /**
     * Reports the inner checkbox's state rather than this layout's own flag, so the two agree only
     * because setEnabled below updates both.
     */
    override fun isEnabled(): Boolean = binding.checkbox.isEnabled

    override fun setEnabled(enabled: Boolean) {
        // Updates this layout's own flag as well, then mirrors it onto the checkbox and the label
        // so that both children reflect it.
        super.setEnabled(enabled)
        binding.checkbox.isEnabled = enabled
        binding.label.isEnabled = enabled
    }

    /*
     * INIT
     */

    init {
        // Any attribute not set in XML or through defStyleAttr falls back to the IdentityTheme
        // style.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.IdentityCheckbox,
            defStyleAttr,
            R.style.IdentityTheme
        )

        // enabled
        isEnabled = typedArray.getBoolean(R.styleable.IdentityCheckbox_enabled, true)

        // text
        val label = binding.label

        // A tap on the row root or on the label toggles the box, and toggle() fires the
        // checked-change listener just as a direct tap would.
        binding.root.setOnClickListener { binding.checkbox.toggle() }
        label.setOnClickListener { binding.checkbox.toggle() }

        // A string resource id takes priority; otherwise the attribute is read as literal text.
        // Either way the text is parsed as HTML, and a missing attribute leaves the text null.
        val textResId = typedArray.getResourceId(R.styleable.IdentityCheckbox_text, 0)
        if (textResId != 0) {
            label.text = Html.fromHtml(context.getString(textResId))
        } else {
            label.text = typedArray.getString(R.styleable.IdentityCheckbox_text)?.let { Html.fromHtml(it) }
        }

        // isSingleLine or maxLines
        val isSingleLine = typedArray.getBoolean(R.styleable.IdentityCheckbox_singleLine, false)
        // singleLine wins over maxLines. A maxLines of -1, the default when the attribute is
        // absent, keeps the TextView's own limit, while 0 is applied as given.
        if (isSingleLine) {
            label.isSingleLine = true
        } else {
            val maxLines = typedArray.getInt(R.styleable.IdentityCheckbox_maxLines, -1)
            if (maxLines >= 0) {
                label.maxLines = maxLines
            }
        }

        // textSize
        typedArray.getDimensionPixelSize(R.styleable.IdentityCheckbox_textSize, -1).let { textSize ->
            if (textSize >= 0) {
                // The dimension is already resolved to pixels, so it is applied in PX units to
                // avoid scaling it a second time.
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }
        }

        // fontFamily
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // TypedArray.getFont needs API 26, so on older devices the fontFamily attribute is
            // ignored.
            typedArray.getFont(R.styleable.IdentityCheckbox_fontFamily)?.let { typeFace ->
                label.typeface = typeFace
            }
        }

        // textColor
        typedArray.getResourceId(R.styleable.IdentityCheckbox_textColor, 0).let { textColorResId ->
            if (textColorResId != 0) {
                // The color is loaded as a ColorStateList, so per-state colors defined in the
                // resource take effect.
                label.setTextColor(
                    AppCompatResources.getColorStateList(context, textColorResId)
                )
            }
        }

        // textColorLink
        typedArray.getResourceId(R.styleable.IdentityCheckbox_textColorLink, 0).let { textColorResId ->
            if (textColorResId != 0) {
                label.setLinkTextColor(
                    AppCompatResources.getColorStateList(context, textColorResId)
                )
            }
        }

        // This must come after the last read, because the TypedArray cannot be used once it is
        // recycled.
        typedArray.recycle()
    }

    /*
     * PUBLIC INTERFACE
     */

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        // The listener receives both user taps and programmatic isChecked changes, since both go
        // through the inner checkbox.
        binding.checkbox.setOnCheckedChangeListener(listener)
    }
}
