package com.brarelia.tv.widget;

import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list row that shows details of its selected item: each time the selection in the row moves,
 * renderCurrentMetadata is called with the row.
 */
public abstract class ContentListRowPresenter extends ListRowPresenter {

    public abstract void renderCurrentMetadata(RowPresenter.ViewHolder rowViewHolder, Object row);

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        final ListRowPresenter.ViewHolder viewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(parent);
        viewHolder.getGridView().addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                renderCurrentMetadata(viewHolder, viewHolder.getRow());
            }
        });
        return viewHolder;
    }
}
