// Stand-in for the leanback support library (not served at the version the code uses): a grid in one row.
package android.support.v17.leanback.widget;

import android.content.Context;

public class HorizontalGridView extends BaseGridView {
    public HorizontalGridView(Context context) {
        super(context, HORIZONTAL);
    }
}
