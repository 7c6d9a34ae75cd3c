// Stand-in for the leanback support library (not served at the version the code uses): a row with its header.
package android.support.v17.leanback.widget;

public class Row {
    private final long id;
    private final HeaderItem headerItem;

    public Row(long id, HeaderItem headerItem) {
        this.id = id;
        this.headerItem = headerItem;
    }

    public Row() {
        this(-1, null);
    }

    public final long getId() {
        return id;
    }

    public final HeaderItem getHeaderItem() {
        return headerItem;
    }
}
