// Stand-in for the leanback support library (not served at the version the code uses): shows an ObjectAdapter's items in a RecyclerView through their presenters; focused items zoom.
package android.support.v17.leanback.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemBridgeAdapter extends RecyclerView.Adapter<ItemBridgeAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        final Presenter presenter;
        final Presenter.ViewHolder holder;
        Object item;

        ViewHolder(Presenter presenter, Presenter.ViewHolder holder) {
            super(holder.view);
            this.presenter = presenter;
            this.holder = holder;
        }

        public final Presenter getPresenter() {
            return presenter;
        }

        public final Presenter.ViewHolder getViewHolder() {
            return holder;
        }

        public final Object getItem() {
            return item;
        }
    }

    private ObjectAdapter adapter;
    private final List<Presenter> presenters = new ArrayList<>();
    private final float focusZoom;
    private int attached = 0;

    private final ObjectAdapter.DataObserver observer = new ObjectAdapter.DataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }
    };

    public ItemBridgeAdapter(ObjectAdapter adapter) {
        this(adapter, 1f);
    }

    ItemBridgeAdapter(ObjectAdapter adapter, float focusZoom) {
        this.adapter = adapter;
        this.focusZoom = focusZoom;
        setHasStableIds(adapter != null && adapter.hasStableIds());
    }

    public void setAdapter(ObjectAdapter adapter) {
        if (this.adapter != null && attached > 0) this.adapter.unregisterObserver(observer);
        this.adapter = adapter;
        if (adapter != null && attached > 0) adapter.registerObserver(observer);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (attached++ == 0 && adapter != null) adapter.registerObserver(observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (--attached == 0 && adapter != null) adapter.unregisterObserver(observer);
    }

    @Override
    public int getItemCount() {
        return adapter == null ? 0 : adapter.size();
    }

    @Override
    public long getItemId(int position) {
        return adapter.getId(position);
    }

    @Override
    public int getItemViewType(int position) {
        Presenter presenter = adapter.getPresenter(adapter.get(position));
        int type = presenters.indexOf(presenter);
        if (type < 0) {
            presenters.add(presenter);
            type = presenters.size() - 1;
        }
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Presenter presenter = presenters.get(viewType);
        ViewHolder vh = new ViewHolder(presenter, presenter.onCreateViewHolder(parent));
        vh.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The scale is set at once when focus changes, while the library animates the
                // zoom.
                float scale = hasFocus ? focusZoom : 1f;
                v.setScaleX(scale);
                v.setScaleY(scale);
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        vh.item = adapter.get(position);
        vh.presenter.onBindViewHolder(vh.holder, vh.item);
        onBind(vh);
    }

    /**
     * No window attach or detach calls reach the presenters in this stub, unlike the library
     * adapter, which forwards them.
     */
    @Override
    public void onViewRecycled(ViewHolder vh) {
        vh.presenter.onUnbindViewHolder(vh.holder);
    }

    protected void onBind(ViewHolder viewHolder) {
    }
}
