// Stand-in for the leanback support library (not served at the version the code uses): the zoom factors of a focused item.
package android.support.v17.leanback.widget;

public interface FocusHighlight {
    int ZOOM_FACTOR_NONE = 0;
    int ZOOM_FACTOR_SMALL = 1;
    int ZOOM_FACTOR_MEDIUM = 2;
}
