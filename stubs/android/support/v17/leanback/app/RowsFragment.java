// Stand-in for the leanback support library (not served at the version the code uses): a fragment showing the rows of an adapter in a VerticalGridView; the row holding the selection is marked selected.
package android.support.v17.leanback.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.OnChildViewHolderSelectedListener;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.RowPresenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RowsFragment extends Fragment {
    private ObjectAdapter adapter;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private VerticalGridView gridView;
    private ItemBridgeAdapter bridgeAdapter;
    private int alignmentOffset;

    public final void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        if (bridgeAdapter != null) bridgeAdapter.setAdapter(adapter);
    }

    public final ObjectAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        onItemViewSelectedListener = listener;
        if (gridView != null) {
            for (int i = 0; i < gridView.getChildCount(); i++) {
                rowViewHolder(gridView.getChildViewHolder(gridView.getChildAt(i))).setOnItemViewSelectedListener(listener);
            }
        }
    }

    public VerticalGridView getVerticalGridView() {
        return gridView;
    }

    public void setAlignment(int windowAlignOffsetTop) {
        alignmentOffset = windowAlignOffsetTop;
        if (gridView != null) gridView.setWindowAlignmentOffset(windowAlignOffsetTop);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is built in code with no layout resource, whereas the library fragment inflates
        // its own layout, so any padding or styling from that layout is absent.
        gridView = new VerticalGridView(inflater.getContext());
        gridView.setWindowAlignmentOffset(alignmentOffset);
        gridView.setWindowAlignmentOffsetPercent(0f);
        bridgeAdapter = new ItemBridgeAdapter(adapter) {
            @Override
            protected void onBind(ItemBridgeAdapter.ViewHolder viewHolder) {
                rowViewHolder(viewHolder).setOnItemViewSelectedListener(onItemViewSelectedListener);
            }
        };
        gridView.setAdapter(bridgeAdapter);
        gridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                onRowSelected(parent, child, position, subposition);
            }
        });
        return gridView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        gridView = null;
        bridgeAdapter = null;
    }

    /** Marks the row of viewHolder selected and every other shown row unselected (none for a null holder). */
    void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder, int position, int subposition) {
        if (gridView == null) return;
        for (int i = 0; i < gridView.getChildCount(); i++) {
            ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) gridView.getChildViewHolder(gridView.getChildAt(i));
            ((RowPresenter) vh.getPresenter()).setRowViewSelected(vh.getViewHolder(), vh == viewHolder);
        }
    }

    private static RowPresenter.ViewHolder rowViewHolder(RecyclerView.ViewHolder vh) {
        return (RowPresenter.ViewHolder) ((ItemBridgeAdapter.ViewHolder) vh).getViewHolder();
    }
}
