// Stand-in for the leanback support library (not served at the version the code uses): a row as a vertical layout holding one HorizontalGridView of its items.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ListRowPresenter extends RowPresenter {

    public static class ViewHolder extends RowPresenter.ViewHolder {
        final HorizontalGridView gridView;

        public ViewHolder(View rootView, HorizontalGridView gridView) {
            super(rootView);
            this.gridView = gridView;
        }

        public final HorizontalGridView getGridView() {
            return gridView;
        }
    }

    /**
     * Fixed scales indexed by the zoom factor constant cover only factors 0 to 2, whereas the
     * library reads its zoom fractions from resources.
     */
    private static final float[] ZOOM = {1f, 1.1f, 1.14f};
    private final int focusZoomFactor;

    public ListRowPresenter() {
        this(FocusHighlight.ZOOM_FACTOR_MEDIUM);
    }

    public ListRowPresenter(int focusZoomFactor) {
        this.focusZoomFactor = focusZoomFactor;
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // No header view is built, so the row's HeaderItem is not shown, unlike the library, whose
        // rows carry a header above their items.
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HorizontalGridView gridView = new HorizontalGridView(parent.getContext());
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ViewHolder vh = new ViewHolder(root, gridView);
        gridView.addOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (vh.getOnItemViewSelectedListener() != null && child != null) {
                    ItemBridgeAdapter.ViewHolder item = (ItemBridgeAdapter.ViewHolder) child;
                    vh.getOnItemViewSelectedListener().onItemSelected(item.getViewHolder(), item.getItem(), vh, vh.getRow());
                }
            }
        });
        return vh;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        ((ViewHolder) holder).gridView.setAdapter(new ItemBridgeAdapter(((ListRow) item).getAdapter(), ZOOM[focusZoomFactor]));
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        ((ViewHolder) holder).gridView.setAdapter(null);
        super.onUnbindRowViewHolder(holder);
    }
}
