/*
 * Installs the group header focus highlight on a vertical grid; a grid whose adapter is not an
 * ItemBridgeAdapter, or has no adapter, is left unchanged.
 */
package android.support.v17.leanback.widget;

public class GroupFocusHighlightHelper extends FocusHighlightHelper
{
    public static void setupHeaderItemFocusHighlight(VerticalGridView verticalGridView)
    {
        if (verticalGridView.getAdapter() instanceof ItemBridgeAdapter)
        {
            ((ItemBridgeAdapter) verticalGridView.getAdapter())
                    .setFocusHighlight(new GroupHeaderItemFocusHighlight(verticalGridView));
        }
    }
}
