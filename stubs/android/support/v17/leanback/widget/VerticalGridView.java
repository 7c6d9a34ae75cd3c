// Stand-in for the leanback support library (not served at the version the code uses): a grid in one column.
package android.support.v17.leanback.widget;

import android.content.Context;

public class VerticalGridView extends BaseGridView {
    public VerticalGridView(Context context) {
        super(context, VERTICAL);
    }
}
