/*
 * A rows fragment that remembers the last row selection so it can be replayed or cleared, and
 * forwards now-playing and feed updates to its group adapter. onRowSelected stores the parent,
 * holder, position and subposition before forwarding them. reselectRows and deselectRows call the
 * base method directly, so neither of them overwrites the stored selection.
 */
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarelia.newsappcommon.model.storables.Feed;
import com.brarelia.tv.widget.PlaylistGroupRowsAdapter;

import java.util.List;

/**
 * Subclass of {@link RowsFragment} that tracks the last selected row (so we can return to it)
 * and contains grouping handlers and methods.
 */
public class GroupRowsFragment extends RowsFragment
{
    /**
     * The last row that has been selected.
     */
    RecyclerView.ViewHolder mLastSelectedRowViewHolder;

    /**
     * The parent RecyclerView of the last selected row, used to restore the selection.
     */
    RecyclerView mLastSelectedRowParent;
    /**
     * Both stay 0 until the first selection arrives.
     */
    int mLastSelectedRowPosition;
    int mLastSelectedRowSubPosition;

    /**
     * The offset is carried in the arguments so onViewCreated can apply it once the view exists.
     */
    public static GroupRowsFragment newInstance(int windowAlignmentOffset)
    {
        GroupRowsFragment fragment = new GroupRowsFragment();
        Bundle args = new Bundle(1);
        args.putInt("args.windowAlignmentFromTopPx", windowAlignmentOffset);
        fragment.setArguments(args);
        return fragment;
    }

    public int getSelectedRowPosition()
    {
        return getVerticalGridView().getSelectedPosition();
    }


    @Override
    void onRowSelected(RecyclerView parent, RecyclerView.ViewHolder viewHolder, int position, int subposition)
    {
        mLastSelectedRowPosition = position;
        mLastSelectedRowSubPosition = subposition;

        mLastSelectedRowParent = parent;
        mLastSelectedRowViewHolder = viewHolder;

        super.onRowSelected(parent, viewHolder, position, subposition);
    }

    public void reselectRows()
    {
        // Before any selection this replays null views with positions 0.
        super.onRowSelected(mLastSelectedRowParent, mLastSelectedRowViewHolder, mLastSelectedRowPosition, mLastSelectedRowSubPosition);
    }

    public void deselectRows()
    {
        // Null views and -1 positions clear the visible selection, while the remembered one is
        // kept for reselectRows.
        super.onRowSelected(null, null, -1, -1);
    }

    public void resetCurrentRow()
    {
        if (getGroupRowsAdapter() == null)
        {
            return;
        }

        getGroupRowsAdapter().resetRow(getSelectedRowPosition());
    }


    /**
     * Throws ClassCastException if an adapter of another type is set.
     */
    public PlaylistGroupRowsAdapter getGroupRowsAdapter()
    {
        return (PlaylistGroupRowsAdapter) super.getAdapter();
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Falls back to 200 px when there are no arguments or the key is absent.
        setAlignment(args != null ? args.getInt("args.windowAlignmentFromTopPx", 200) : 200);
        // Focus is requested 50 ms after view creation rather than immediately.
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.requestFocus();
            }
        }, 50);
    }


    public void setNowPlaying(String item, String group, long id)
    {
        if (getGroupRowsAdapter() == null)
        {
            return;
        }

        getGroupRowsAdapter().setNowPlaying(item, group, id);
    }

    public void setRowFeeds(List<? extends Feed> groupping)
    {
        if (getGroupRowsAdapter() == null)
        {
            return;
        }

        getGroupRowsAdapter().setFeeds(groupping);

        // Posted so the deselect runs after the current message, following the feed change;
        // without a view nothing is deselected.
        if (getView() != null)
        {
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    deselectRows();
                }
            });
        }
    }


}
