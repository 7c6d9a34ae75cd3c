/*
 * A headers list that shows each group as a focusable, clickable header, all drawn by one
 * ColorRowHeaderPresenter that colors the focused header and enlarges the selected group. onCreate
 * builds that presenter from the highlight color and layout id in the arguments. Each time the
 * bridge adapter is updated, updateAdapter attaches the wrapper, the per-item setup listener and
 * the group focus highlight again. A group is identified by the string stored as the first item of
 * its row's adapter, which is used both to select a group by name and to report selections to an
 * OnHeaderSelectedListener.
 */
package android.support.v17.leanback.app;

import android.os.Bundle;
import android.support.v17.leanback.widget.ColorRowHeaderPresenter;
import android.support.v17.leanback.widget.GroupFocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowHeaderPresenter;
import android.support.v17.leanback.widget.SinglePresenterSelector;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

public class MultiRowHeadersFragment extends TranslucentHeadersFragment
{
    /**
     * Shared by every header, it places the pivot at the start edge (the left edge, or the right
     * edge in right-to-left layouts) and at half the measured height, recomputed after each
     * layout. For example, a header 300 px wide and 60 px tall in right-to-left gets pivot (300,
     * 30).
     */
    private static View.OnLayoutChangeListener sLayoutChangeListener = new View.OnLayoutChangeListener()
    {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                int oldRight, int oldBottom)
        {
            view.setPivotX(view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? view.getWidth() : 0);
            view.setPivotY(view.getMeasuredHeight() / 2);

        }
    };
    private ColorRowHeaderPresenter headerPresenter;
    private android.support.v17.leanback.app.HeadersFragment.OnHeaderClickedListener onHeaderClickedListener;

    /**
     * Each header view is placed as the only child of a frame created for that item.
     */
    private final ItemBridgeAdapter.Wrapper wrapper = new ItemBridgeAdapter.Wrapper()
    {
        @Override
        public void wrap(View wrapperView, View view)
        {
            FrameLayout frameLayout = (FrameLayout) wrapperView;
            frameLayout.addView(view);
        }

        @Override
        public View createWrapper(View parent)
        {
            return new HeadersFragment.NoOverlappingFrameLayout(parent.getContext());
        }

    };
    /**
     * Runs once per created view holder, making the header focusable and clickable and attaching
     * the pivot listener.
     */
    private final ItemBridgeAdapter.AdapterListener mAdapterListener = new ItemBridgeAdapter.AdapterListener()
    {

        @Override
        public void onCreate(final ItemBridgeAdapter.ViewHolder viewHolder)
        {
            View headerView = viewHolder.getViewHolder().view;
            headerView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Clicks are reported with the header's holder and a null row; with no
                    // listener registered they are ignored.
                    if (onHeaderClickedListener != null)
                    {
                        onHeaderClickedListener
                                .onHeaderClicked((RowHeaderPresenter.ViewHolder) viewHolder.getViewHolder(), null);
                    }
                }
            });
            headerView.setFocusable(true);
            headerView.setFocusableInTouchMode(true);

            if (wrapper != null)
            {
                viewHolder.itemView.addOnLayoutChangeListener(sLayoutChangeListener);
            }
            else
            {
                headerView.addOnLayoutChangeListener(sLayoutChangeListener);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both values come from the fragment arguments; an absent key reads as 0.
        int color = getArguments().getInt("args.highlightColor");
        int layoutId = getArguments().getInt("args.headerLayoutResId");

        headerPresenter = new ColorRowHeaderPresenter(color, layoutId);

        setPresenterSelector(new SinglePresenterSelector(headerPresenter));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        VerticalGridView verticalGridView = getVerticalGridView();
        if (verticalGridView != null && getBridgeAdapter() != null)
        {
            GroupFocusHighlightHelper.setupHeaderItemFocusHighlight(verticalGridView);
        }
    }

    /**
     * The listener, wrapper and focus highlight are applied again after the base call, to
     * whichever bridge adapter it leaves in place.
     */
    @Override
    void updateAdapter()
    {
        super.updateAdapter();
        ItemBridgeAdapter bridgeAdapter = getBridgeAdapter();
        if (bridgeAdapter != null)
        {
            bridgeAdapter.setAdapterListener(mAdapterListener);
            bridgeAdapter.setWrapper(wrapper);
        }

        if (bridgeAdapter != null && getVerticalGridView() != null)
        {
            GroupFocusHighlightHelper.setupHeaderItemFocusHighlight(getVerticalGridView());
        }

    }

    /**
     * Kept here rather than passed to the base class, because the click listeners created in
     * mAdapterListener read this field.
     */
    @Override
    public void setOnHeaderClickedListener(HeadersFragment.OnHeaderClickedListener listener)
    {
        this.onHeaderClickedListener = listener;
    }

    /**
     * Every row whose first item equals the name is selected with animation and marked on the
     * presenter. The loop does not stop at the first match, so with duplicate names the last one
     * wins.
     */
    public void setSelectedGroup(String groupedName)
    {
        ObjectAdapter adapter = getAdapter();
        if (adapter != null)
        {
            for (int i = 0; i < adapter.size(); i++)
            {
                ListRow row = (ListRow) adapter.get(i);

                if (TextUtils.equals(groupedName, (String) row.getAdapter().get(0)))
                {
                    setSelectedPosition(i, true);
                    headerPresenter.setSelectedGroup(groupedName);
                }
            }
        }
    }

    public void setHighlightedHeader(String highlightedHeader)
    {
        headerPresenter.setSelectedGroup(highlightedHeader);
    }

    /**
     * Returns null before onCreate has built the presenter, or while the selected group has no
     * bound header.
     */
    public View getCurrentGroupHeaderView()
    {
        if (headerPresenter == null)
        {
            return null;
        }
        if (headerPresenter.getSelectedViewHolder() == null)
        {
            return null;
        }

        return headerPresenter.getSelectedViewHolder().view;
    }

    public void setupHeaderSelectedListener(final OnHeaderSelectedListener listener)
    {
        setOnHeaderViewSelectedListener(new HeadersFragment.OnHeaderViewSelectedListener()
        {
            @Override
            public void onHeaderSelected(RowHeaderPresenter.ViewHolder holder, Row row)
            {
                ListRow listrow = (ListRow) row;
                if (listrow == null)
                {
                    return;
                }

                ObjectAdapter adapter = listrow.getAdapter();
                if (adapter == null)
                {
                    return;
                }

                // The first item of the row's adapter is taken as the group name, the same
                // convention setSelectedGroup relies on.
                String headerItem = (String) adapter.get(0);
                listener.onHeaderSelected(headerItem);

            }
        });
    }

    public interface OnHeaderSelectedListener
    {
        void onHeaderSelected(String groupName);
    }

}
