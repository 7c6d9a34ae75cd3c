/*
 * A rows fragment that marks the selected item by opacity: the newly selected item view becomes
 * fully opaque and the one selected before it is dimmed to half. Item selection and now-playing
 * updates go straight to the adapter, which must be a HeadsUpRowsAdapter.
 */
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.OnItemViewSelectedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import com.brarelia.tv.widget.HeadsUpRowsAdapter;

public class HeadsUpRowsFragment extends RowsFragment
{
    /**
     * Only the single previous view is tracked, so items that were never selected keep whatever
     * alpha they had.
     */
    private View lastSelected = null;

    public static HeadsUpRowsFragment newInstance()
    {
        return new HeadsUpRowsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setOnItemViewSelectedListener(new OnItemViewSelectedListener()
        {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
            {
                // A row-only selection with no item leaves the current highlight unchanged.
                if (itemViewHolder != null)
                {
                    if (lastSelected != null)
                    {
                        lastSelected.setAlpha(0.5f);
                    }
                    itemViewHolder.view.setAlpha(1.0f);
                    lastSelected = itemViewHolder.view;
                }
            }
        });
    }

    public void setRowItemSelection(int position)
    {
        ((HeadsUpRowsAdapter) getAdapter()).setRowItemSelection(position);
    }

    public void setNowPlaying(String nowPlaying)
    {
        ((HeadsUpRowsAdapter) getAdapter()).setNowPlaying(nowPlaying);
    }

}
