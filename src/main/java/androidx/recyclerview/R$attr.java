/*
 * Holds one static integer resource identifier for a style attribute.
 */
package androidx.recyclerview;

public abstract class R$attr
{
    public static int recyclerViewStyle = 2130969728;
}
