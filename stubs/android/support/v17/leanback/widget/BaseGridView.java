// Stand-in for the leanback support library (not served at the version the code uses): a RecyclerView in one line that keeps a selected position, follows focus and tells listeners.
package android.support.v17.leanback.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGridView extends RecyclerView {
    public static final int WINDOW_ALIGN_NO_EDGE = 0;

    private final List<OnChildViewHolderSelectedListener> selectedListeners = new ArrayList<>();
    private int selectedPosition = 0;
    private int windowAlignmentOffset = 0;
    private float windowAlignmentOffsetPercent = 50f;

    BaseGridView(Context context, int orientation) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, orientation, false));
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * The argument is ignored in this stub, while the library changes how items align to the
     * window edges.
     */
    public void setWindowAlignment(int windowAlignment) {
    }

    public void setWindowAlignmentOffset(int offset) {
        windowAlignmentOffset = offset;
    }

    public void setWindowAlignmentOffsetPercent(float offsetPercent) {
        windowAlignmentOffsetPercent = offsetPercent;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** Scrolls the item to the alignment line (its centre on offset + percent of the grid), focuses it if the grid has focus. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        LinearLayoutManager lm = (LinearLayoutManager) getLayoutManager();
        boolean horizontal = lm.getOrientation() == HORIZONTAL;
        int size = horizontal ? getWidth() : getHeight();
        int keyline = windowAlignmentOffset + (int) (size * windowAlignmentOffsetPercent / 100);
        ViewHolder vh = findViewHolderForAdapterPosition(position);
        int extent = vh == null ? 0 : horizontal ? vh.itemView.getWidth() : vh.itemView.getHeight();
        lm.scrollToPositionWithOffset(position, Math.max(0, keyline - extent / 2));
        // Listeners hear of the new position only when its holder is already attached; the library
        // also reports the selection once the item has been laid out.
        if (vh != null) {
            if (hasFocus()) vh.itemView.requestFocus();
            dispatchSelected(vh, position);
        }
    }

    public void setOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        selectedListeners.clear();
        addOnChildViewHolderSelectedListener(listener);
    }

    public void addOnChildViewHolderSelectedListener(OnChildViewHolderSelectedListener listener) {
        selectedListeners.add(listener);
    }

    private void dispatchSelected(ViewHolder vh, int position) {
        for (OnChildViewHolderSelectedListener l : new ArrayList<>(selectedListeners)) {
            l.onChildViewHolderSelected(this, vh, position, 0);
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            selectedPosition = position;
            dispatchSelected(getChildViewHolder(child), position);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        ViewHolder vh = findViewHolderForAdapterPosition(selectedPosition);
        if (vh != null && vh.itemView.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
