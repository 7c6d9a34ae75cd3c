// Stand-in for the leanback support library (not served at the version the code uses): one presenter for every item.
package android.support.v17.leanback.widget;

public final class SinglePresenterSelector extends PresenterSelector {
    private final Presenter presenter;

    public SinglePresenterSelector(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Presenter getPresenter(Object item) {
        return presenter;
    }
}
