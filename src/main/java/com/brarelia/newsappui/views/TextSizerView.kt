/*
 * Inflates a chooser that shows the current text-size percentage with min and max labels. Tapping
 * a label moves the size by 10 within 70 to 150 through TextSizer, then rereads it for the label.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.brarelia.newsappcommon.views.NBCTextView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

class TextSizerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {
  private val percentLabel: NBCTextView
  private val minLabel: View
  private val maxLabel: View
  private val textSizer: TextSizer = D.I().textSizer

  init {
    RelativeLayout.inflate(context, R.layout.text_size_chooser, this)
    // retrieve the views
    percentLabel = findViewById(R.id.percentLabel) as NBCTextView
    minLabel = findViewById(R.id.minLabel)
    maxLabel = findViewById(R.id.maxLabel)

    // Label format is the bare number plus "%", for example "100%".
    percentLabel.text = textSizer.getTextSize().toString() + "%"

    minLabel.setOnClickListener {
      // Example: at 70, 70 - 10 = 60, and max(60, 70) keeps 70, so the stored value does not
      // change.
      textSizer.saveTextSize(Math.max(textSizer.getTextSize() - 10, 70))
      // The label is reread after apply(), whose in-memory update makes the new value visible at
      // once.
      percentLabel.text = textSizer.getTextSize().toString() + "%"
    }

    maxLabel.setOnClickListener {
      textSizer.saveTextSize(Math.min(textSizer.getTextSize() + 10, 150))
      percentLabel.text = textSizer.getTextSize().toString() + "%"
    }
  }
}
