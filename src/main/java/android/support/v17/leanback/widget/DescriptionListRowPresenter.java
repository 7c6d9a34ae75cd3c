/*
 * A list row presenter that puts a header above each row's cards, and a title and summary below
 * them describing the card currently selected in that row. createRowViewHolder builds the extra
 * views and records them in a side holder keyed by the row holder. Binding and select-level
 * changes read that holder to set the header text and to fade the texts with the row's select
 * level. Bound rows are also indexed by their int row id, so setPlaylistItemSelection can move a
 * row's selection once its grid is laid out.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.utils.NBCDateUtils;
import com.brarelia.newsappcommon.views.TypefaceCache;
import com.brarelia.tv.widget.ContentListRowPresenter;
import com.brarelia.tv.widget.PlaylistGroupRowsAdapter;
import com.renravel.msnbc.R;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DescriptionListRowPresenter extends ContentListRowPresenter
{
    /**
     * Weak keys let row holders that are no longer referenced drop out without explicit removal.
     */
    private WeakHashMap<RowPresenter.ViewHolder, ViewHolder> viewHolderExtensionMap = new WeakHashMap<>();

    /**
     * Maps a row id, narrowed to int, to the holder last bound for it.
     */
    Map<Integer, ListRowPresenter.ViewHolder> holdersForPlaylists = new HashMap<>();

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent)
    {
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder)super.createRowViewHolder(parent);

        ViewGroup rowContentList = (ViewGroup) viewHolder.view;
        // The header goes at index 0 so it sits before the row content; the description container
        // is appended at the end.
        rowContentList.addView(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_header, parent, false), 0);
        LayoutInflater.from(parent.getContext()).inflate(R.layout.row_description_container, rowContentList);

        ViewHolder extendedViewHolder = new ViewHolder();
        extendedViewHolder.rowHeader = (TextView) viewHolder.view.findViewById(R.id.row_header);
        extendedViewHolder.summaryLabel = (TextView) viewHolder.view.findViewById(R.id.row_summary);
        extendedViewHolder.titleLabel = (TextView) viewHolder.view.findViewById(R.id.row_title);

        Context context = extendedViewHolder.rowHeader.getContext();

        Typeface font = TypefaceCache.getCustomTypeface(context, context.getString(com.brarelia.newsappcommon.R.string.default_font_name),
                Typeface.BOLD);
        extendedViewHolder.rowHeader.setTypeface(font);

        // Must be stored before binding, because onBindRowViewHolder and onSelectLevelChanged look
        // the texts up here.
        viewHolderExtensionMap.put(viewHolder, extendedViewHolder);

        return viewHolder;
    }

    @Override
    public void renderCurrentMetadata(RowPresenter.ViewHolder rowViewHolder, Object row) {
        if (row == null) {
            return;
        }

        ListRow listRow = (ListRow) row;
        ListRowPresenter.ViewHolder listViewHolder = (ListRowPresenter.ViewHolder) rowViewHolder;
        if (listRow.getAdapter().size() <= 0) {
            return;
        }

        // Describes the selected card, or the first card when the grid has no selection yet
        // (position -1).
        int position = listViewHolder.getGridView().getSelectedPosition();
        if (position < 0) {
            position = 0;
        }

        PlaylistGroupRowsAdapter.Item i = (PlaylistGroupRowsAdapter.Item) listRow.getAdapter().get(position);
        if (i == null) return;

        TextView titleLabel = (TextView) rowViewHolder.view.findViewById(R.id.row_title);
        TextView summaryLabel = (TextView) rowViewHolder.view.findViewById(R.id.row_summary);

        // The loading sentinel shows placeholder texts; an item with no news item leaves both
        // texts unchanged.
        if (i == PlaylistGroupRowsAdapter.Item.LOADING) {
            titleLabel.setText(R.string.loading_);
            summaryLabel.setText(R.string.available_shortly);
        } else if (i.getNewsItem() != null) {
            NewsItem newsItem = i.getNewsItem();
            String title = newsItem.getTitle();

            // A timestamp is prefixed only when there is a publish time after the epoch; the
            // 48-hour span passed is 172,800,000 ms.
            if (newsItem.getPublished() != null && newsItem.getPublished().getTime() > 0L) {
                long timeLong = newsItem.getPublished().getTime();
                CharSequence timestamp = NBCDateUtils.getRelativeDateString(titleLabel.getContext(),
                        timeLong, 0l, 1000 * 60 * 60* 48 , DateUtils.FORMAT_ABBREV_ALL, true);

                // The timestamp and a space come before the title, and only the timestamp is
                // tinted: for a 3-character timestamp the span covers characters 0 to 2.
                Spannable spannable = new SpannableString(timestamp + " " + title);
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(rowViewHolder.view.getContext(), R.color.highlight)),
                        0, timestamp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleLabel.setText(spannable);
            } else {
                titleLabel.setText(title);
            }

            summaryLabel.setText(newsItem.getSummary());
        }
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item)
    {
        super.onBindRowViewHolder(vh, item);
        ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) vh;
        ListRow listRow = (ListRow) item;
        ViewHolder extendedViewHolder = viewHolderExtensionMap.get(vh);

        // Indexed by the row id cast to int. setPlaylistItemSelection looks rows up by the
        // playlist id's hashCode, so a row is only found when its id equals that value.
        holdersForPlaylists.values().remove(viewHolder);
        holdersForPlaylists.put((int)(listRow.getId()), viewHolder);

        extendedViewHolder.rowHeader.setText(listRow.getHeaderItem().getName());
        // Alpha follows the select level but never drops below 0.4: level 0 gives 0.4, 0.7 gives
        // 0.7, and 1 gives 1.
        extendedViewHolder.rowHeader.setAlpha(Math.max(getSelectLevel(vh), 0.4F));
        extendedViewHolder.titleLabel.setAlpha(Math.max(getSelectLevel(vh), 0.4F));
        extendedViewHolder.summaryLabel.setAlpha(Math.max(getSelectLevel(vh), 0.4F));

        int cardWidth = vh.view.getResources().getDimensionPixelSize(R.dimen.card_width);
        // Uses half the card width as the horizontal grid's window alignment offset.
        viewHolder.getGridView().setWindowAlignmentOffset(cardWidth / 2);

        renderCurrentMetadata(viewHolder, listRow);
    }

    @Override
    protected void onSelectLevelChanged(RowPresenter.ViewHolder vh)
    {
        super.onSelectLevelChanged(vh);

        ViewHolder extendedViewHolder = viewHolderExtensionMap.get(vh);

        float selectLevel = getSelectLevel(vh);

        extendedViewHolder.rowHeader.setAlpha(Math.max(selectLevel, 0.4F));
        extendedViewHolder.titleLabel.setAlpha(Math.max(selectLevel, 0.4F));
        extendedViewHolder.summaryLabel.setAlpha(Math.max(selectLevel, 0.4F));

    }

    public void setPlaylistItemSelection(String playlistId, final int selectedIndex)
    {
        ListRowPresenter.ViewHolder viewHolder = holdersForPlaylists.get(playlistId.hashCode());
        if (viewHolder != null)
        {
            final HorizontalGridView gridView = viewHolder.getGridView();
            if (gridView != null && gridView.getAdapter() != null)
            {
                // Indices at or past the item count are logged and ignored.
                if (selectedIndex >= gridView.getAdapter().getItemCount())
                {
                    NBCLog.e("DescriptionListRowPresenter", "Can't set index to " + selectedIndex);
                    return;
                }

                // Select once the grid has been laid out, then stop listening
                gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        gridView.setSelectedPosition(selectedIndex);
                        // Removed after the first callback, so later layouts do not reapply the
                        // index over a newer selection.
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Side holder for the header, title and summary texts added to each row view.
     */
    static class ViewHolder
    {
        TextView rowHeader;
        TextView titleLabel;
        TextView summaryLabel;
    }

}
