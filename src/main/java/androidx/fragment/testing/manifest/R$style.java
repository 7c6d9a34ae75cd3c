/*
 * Holds one style resource id, assigned when the class initializes.
 */
package androidx.fragment.testing.manifest;

public abstract class R$style
{
    public static int FragmentScenarioEmptyFragmentActivityTheme;

    static {
        FragmentScenarioEmptyFragmentActivityTheme = 2131951969;
    }
}
