// Stand-in for the leanback support library (not served at the version the code uses): a list of items with their presenters, telling its observers of changes.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectAdapter {
    public static final int NO_ID = -1;

    public static abstract class DataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }
    }

    private final List<DataObserver> observers = new ArrayList<>();
    private PresenterSelector presenterSelector;
    private boolean hasStableIds;

    public ObjectAdapter() {
    }

    public ObjectAdapter(Presenter presenter) {
        this(new SinglePresenterSelector(presenter));
    }

    public ObjectAdapter(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
    }

    public final void setPresenterSelector(PresenterSelector presenterSelector) {
        this.presenterSelector = presenterSelector;
        notifyChanged();
    }

    public final PresenterSelector getPresenterSelector() {
        return presenterSelector;
    }

    public final Presenter getPresenter(Object item) {
        return presenterSelector.getPresenter(item);
    }

    /**
     * Unlike the library, whose observer list rejects null and an observer already registered,
     * this stub takes either, so an observer registered twice is told twice of each change.
     */
    public final void registerObserver(DataObserver observer) {
        observers.add(observer);
    }

    public final void unregisterObserver(DataObserver observer) {
        observers.remove(observer);
    }

    public final void setHasStableIds(boolean hasStableIds) {
        this.hasStableIds = hasStableIds;
    }

    public final boolean hasStableIds() {
        return hasStableIds;
    }

    public long getId(int position) {
        return NO_ID;
    }

    protected final void notifyChanged() {
        for (DataObserver o : new ArrayList<>(observers)) o.onChanged();
    }

    protected final void notifyItemRangeChanged(int positionStart, int itemCount) {
        for (DataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(positionStart, itemCount);
    }

    public abstract int size();

    public abstract Object get(int position);
}
