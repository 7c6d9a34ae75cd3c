/*
 * Pairs a text sizer context with a float scale factor; they stay null and 0 until assigned.
 */
package com.brarelia.newsappcommon.busevents;

import com.brarelia.newsappcommon.views.TextSizer;

public class TextSizeEvent {
    public TextSizer.TextSizerContext textSizerContext;
    public float factor;
}
