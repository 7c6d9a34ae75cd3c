/*
 * A focus handler for header grids that turns focus into a row header's select level rather than
 * scaling or dimming the view: 1.0 when focused, 0.0 when focus is lost.
 */
package android.support.v17.leanback.widget;

import android.view.View;

public class GroupHeaderItemFocusHighlight implements FocusHighlightHandler
{
    private final BaseGridView gridView;

    public GroupHeaderItemFocusHighlight(BaseGridView gridView)
    {
        this.gridView = gridView;
    }

    @Override
    public void onInitializeView(View view)
    {
    }

    @Override
    public void onItemFocused(View focusedView, boolean hasFocus)
    {
        final android.support.v17.leanback.widget.ItemBridgeAdapter.ViewHolder holder = (android.support.v17.leanback.widget.ItemBridgeAdapter.ViewHolder) gridView
                .getChildViewHolder(focusedView);

        final Presenter presenter = holder.getPresenter();
        // Items whose presenter is not a RowHeaderPresenter get no highlight at all.
        if (presenter instanceof RowHeaderPresenter)
        {
            ((RowHeaderPresenter) presenter)
                    .setSelectLevel((RowHeaderPresenter.ViewHolder) holder.getViewHolder(), hasFocus ? 1.0f : 0.0f);
        }
    }
}
