package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;

/**
 * Subclass of TileView with added features to display Peek data
 */
public class PeekView extends TileView {

    // instances
    private final NewsItemSwatch swatch;
    private final Context context;

    /**
     * Constructor
     * @param cardView
     * @param newsItem
     * @param tileWidth
     * @param tileHeight
     */
    public PeekView(View cardView, final NewsItemSwatch newsItem,
                    final int tileWidth, final int tileHeight) {
        // The third argument is passed as null and tileWidth and tileHeight are never used here;
        // sizing is left to TileView.
        super(cardView, newsItem, null);
        swatch = newsItem;
        context = cardView.getContext();
    }

    /**
     * Set the title of the card. Overrides {@link com.brarelia.newsappcommon.views.TileView}
     * to customize this behavior
     */
    @Override
    protected void setTitle() {
        if (title != null) {
            final String peekText = context.getString(R.string.peek_prefix);
            // The prefix comes first so the colour span below covers exactly its characters, for
            // example a 6-character prefix gets colour on indices 0 to 5.
            final Spannable spannable = new SpannableString(peekText + swatch.title);
            // Exclusive bounds keep the colour from spreading to text inserted next to the prefix.
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.peek_title_foreground_1)), 0,
                    peekText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setText(spannable);
        }
    }

}
