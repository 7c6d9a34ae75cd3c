// Stand-in for the leanback support library (not served at the version the code uses): picks the presenter for an item.
package android.support.v17.leanback.widget;

public abstract class PresenterSelector {
    public abstract Presenter getPresenter(Object item);
}
