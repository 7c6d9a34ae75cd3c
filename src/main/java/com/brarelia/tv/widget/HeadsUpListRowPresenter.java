/*
 * Presents the single heads-up row as a horizontal grid with no header, no zoom on focus and no
 * default shadow. The grid's window alignment is set to a fixed pixel offset. The grid from the
 * created row is kept so callers can later set its selection.
 */
package com.brarelia.tv.widget;

import android.content.res.Resources;
import android.support.v17.leanback.widget.BaseGridView;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.ViewGroup;

import com.renravel.msnbc.R;

public class HeadsUpListRowPresenter extends ListRowPresenter {

    /**
     * Holds only the grid from the most recently created row view; it is null until one is
     * created.
     */
    private HorizontalGridView gridView = null;

    public HeadsUpListRowPresenter() {
        super(FocusHighlight.ZOOM_FACTOR_NONE);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // Clearing the header presenter before the superclass builds the row view leaves the row
        // without a header.
        setHeaderPresenter(null);
        ListRowPresenter.ViewHolder viewHolder =
                (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);

        gridView = viewHolder.getGridView();
        // With no-edge alignment and a zero percent offset, alignment depends only on the absolute
        // pixel offset applied at bind time.
        gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
        gridView.setWindowAlignmentOffsetPercent(0.0f);

        return viewHolder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);

        ListRowPresenter.ViewHolder rowHolder = (ListRowPresenter.ViewHolder) holder;
        Resources resources = holder.view.getResources();
        int itemWidth = resources.getDimensionPixelSize(R.dimen.heads_up_item_width);
        rowHolder.getGridView().setWindowAlignmentOffset(itemWidth / 2);
    }

    public HorizontalGridView getGridView() {
        return gridView;
    }

    @Override
    public boolean isUsingDefaultShadow() {
        return false;
    }
}
