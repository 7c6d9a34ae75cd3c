/*
 * Holds three static integer resource identifiers for dimensions used by fast scrolling.
 */
package androidx.recyclerview;

public abstract class R$dimen
{
    public static int fastscroll_default_thickness = 2131165449;
    public static int fastscroll_margin = 2131165450;
    public static int fastscroll_minimum_range = 2131165451;
}
