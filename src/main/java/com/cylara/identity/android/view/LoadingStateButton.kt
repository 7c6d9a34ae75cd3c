/*
 * A button that can swap its label for an animated loading indicator while work is in progress. At
 * construction the btnStyle attribute chooses one of two layouts, outlined when it is 1. Each
 * layout provides a MaterialButton and an IdentityLoadingIndicator, which are stored in lateinit
 * fields that every later call relies on. buttonText remembers the label so that setLoading(false)
 * can restore it after the label has been cleared, and clicks and enabled state are forwarded to
 * the inner button.
 */
package com.cylara.identity.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.LoadingStateButtonBinding
import com.cylara.identity.android.databinding.OutlinedLoadingButtonBinding
import com.cylara.identity.android.ext.setPresent

class LoadingStateButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /*
     * PROPERTIES
     */

    private lateinit var button: MaterialButton
    private lateinit var loadingIndicator: IdentityLoadingIndicator
    /**
     * Kept separately from button.text because setLoading(true) blanks the visible text.
     */
    private var buttonText: String = ""
    /**
     * A value of 1 selects the outlined layout; any other value selects the default one.
     */
    private var viewType = 0

    /**
     * Reads the inner button's flag, not this layout's flag, which setEnabled never changes.
     */
    override fun isEnabled(): Boolean = button.isEnabled

    /**
     * Does not call super, so only the inner button's state changes. In the outlined style the
     * button is also dimmed to half opacity when disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        button.isEnabled = enabled
        if (viewType == 1) {
            button.alpha = if (enabled) 1f else .5f
        }
    }

    /*
     * INIT
     */

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.LoadingStateButton, 0, 0)

        try {
            val layoutInflater = LayoutInflater.from(context)

            viewType = typedArray.getInt(R.styleable.LoadingStateButton_btnStyle, 0)
            if (viewType == 1) {
                OutlinedLoadingButtonBinding.inflate(layoutInflater, this, true).apply {
                    button = this.buttonLoading
                    this@LoadingStateButton.loadingIndicator = this.loadingIndicator
                }
            } else {
                LoadingStateButtonBinding.inflate(layoutInflater, this, true).apply {
                    button = this.buttonLoading
                    this@LoadingStateButton.loadingIndicator = this.loadingIndicator
                }
            }

            setText(typedArray.getString(R.styleable.LoadingStateButton_text) ?: "")
            // Defaults to false, so a button declared without the enabled attribute starts
            // disabled.
            isEnabled = typedArray.getBoolean(R.styleable.LoadingStateButton_enabled, false)

            // Keeps the indicator's own white default unless loadingColor is set.
            loadingIndicator.color =
                typedArray.getColor(R.styleable.LoadingStateButton_loadingColor, loadingIndicator.color)

            typedArray.getResourceId(R.styleable.LoadingStateButton_icon, 0).also { res ->
                if (res != 0) {
                    button.icon = ContextCompat.getDrawable(context, res)
                }
            }
        } finally {
            typedArray.recycle()
        }

        // Starts in the idle state, showing the text set above.
        setLoading(false)
    }

    /*
     * PUBLIC INTERFACE
     */

    fun setLoading(isLoading: Boolean) {
        loadingIndicator.setPresent(isLoading)
        // The label is cleared while loading, and the saved buttonText brings it back afterwards.
        button.text = if (isLoading) "" else buttonText

        if (isLoading) {
            // Announces only when loading begins, so screen readers hear nothing when the button
            // returns to idle.
            this.announceForAccessibility(context.getString(R.string.identity_accessibility_loading))
        }
    }

    override fun setOnClickListener(onClickListener: View.OnClickListener?) {
        // Routes clicks to the inner button, so that button's enabled state also decides whether
        // the listener fires.
        button.setOnClickListener(onClickListener)
    }

    /**
     * Updates both the visible text and buttonText. If called while loading, the text shows at
     * once, and setLoading(false) later keeps it.
     */
    fun setText(text: String) {
        button.text = text
        buttonText = text
    }
}
