/*
 * A headers fragment whose background is made transparent in its constructor.
 */
package android.support.v17.leanback.app;

import android.graphics.Color;

public class TranslucentHeadersFragment extends HeadersFragment
{
    public TranslucentHeadersFragment()
    {
        setBackgroundColor(Color.TRANSPARENT);
    }


}
