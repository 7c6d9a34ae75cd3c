package com.brarelia.newsappcommon.views;

import android.view.View;

import com.brarelia.newsappcommon.R;

/**
 * A row of the jagged cover list: up to five tiles (R.id.tile0 .. R.id.tile4) and an optional
 * section divider. The views are looked up once and kept on the row view.
 */
public class JaggedCoverRow {

    public static class RowViewHolder {
        public View tileView0;
        public View tileView1;
        public View tileView2;
        public View tileView3;
        public View tileView4;
        public View sectionDivider;
    }

    public static RowViewHolder getRowViewHolder(View rowView) {
        RowViewHolder holder = (RowViewHolder) rowView.getTag(R.id.tagId_rowViewHolder);
        if (holder == null) {
            holder = new RowViewHolder();
            holder.tileView0 = rowView.findViewById(R.id.tile0);
            holder.tileView1 = rowView.findViewById(R.id.tile1);
            holder.tileView2 = rowView.findViewById(R.id.tile2);
            holder.tileView3 = rowView.findViewById(R.id.tile3);
            holder.tileView4 = rowView.findViewById(R.id.tile4);
            holder.sectionDivider = rowView.findViewById(R.id.sectionDivider);
            rowView.setTag(R.id.tagId_rowViewHolder, holder);
        }
        return holder;
    }
}
