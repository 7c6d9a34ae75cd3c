// Stand-in for the leanback support library (not served at the version the code uses): an ObjectAdapter over an array list.
package android.support.v17.leanback.widget;

import java.util.ArrayList;
import java.util.Collection;

public class ArrayObjectAdapter extends ObjectAdapter {
    private final ArrayList<Object> items = new ArrayList<>();

    public ArrayObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public ArrayObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    public void add(Object item) {
        items.add(item);
        // Every change calls notifyChanged, a full refresh, where the library reports only the
        // inserted or removed range.
        notifyChanged();
    }

    public void addAll(int index, Collection<?> newItems) {
        items.addAll(index, newItems);
        notifyChanged();
    }

    public void clear() {
        items.clear();
        notifyChanged();
    }

    public void notifyArrayItemRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }
}
