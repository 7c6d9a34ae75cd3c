// Stand-in for the leanback support library (not served at the version the code uses): a presenter of rows that keeps each row's select level.
package android.support.v17.leanback.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class RowPresenter extends Presenter {

    public static class ViewHolder extends Presenter.ViewHolder {
        float selectLevel;
        Row row;
        OnItemViewSelectedListener onItemViewSelectedListener;

        public ViewHolder(View view) {
            super(view);
        }

        public final Row getRow() {
            return row;
        }

        public final void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
            onItemViewSelectedListener = listener;
        }

        public final OnItemViewSelectedListener getOnItemViewSelectedListener() {
            return onItemViewSelectedListener;
        }
    }

    private Presenter headerPresenter;

    protected abstract ViewHolder createRowViewHolder(ViewGroup parent);

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createRowViewHolder(parent);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        onBindRowViewHolder((ViewHolder) viewHolder, item);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        onUnbindRowViewHolder((ViewHolder) viewHolder);
    }

    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        vh.row = (Row) item;
    }

    protected void onUnbindRowViewHolder(ViewHolder vh) {
        vh.row = null;
    }

    /**
     * Selecting here sets the select level straight to 1 or 0; in the library, selection and
     * select level are set apart, with the level given through its own setter so it can lie
     * between 0 and 1.
     */
    public final void setRowViewSelected(Presenter.ViewHolder vh, boolean selected) {
        ViewHolder rowViewHolder = (ViewHolder) vh;
        rowViewHolder.selectLevel = selected ? 1f : 0f;
        onSelectLevelChanged(rowViewHolder);
    }

    protected void onSelectLevelChanged(ViewHolder vh) {
    }

    public final float getSelectLevel(Presenter.ViewHolder vh) {
        return ((ViewHolder) vh).selectLevel;
    }

    /** The row header's presenter; this stand-in draws no headers of its own. */
    public final void setHeaderPresenter(Presenter headerPresenter) {
        this.headerPresenter = headerPresenter;
    }

    public boolean isUsingDefaultShadow() {
        return true;
    }
}
