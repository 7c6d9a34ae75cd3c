/*
 * A search bar view that shows and hides itself together with an optional overlay and the soft
 * keyboard, and runs a title search against the model store while the user types. Each text change
 * cancels and reposts one shared delayed runnable on the handler, so only the last change in a
 * burst starts a query; Enter cancels the pending one and searches at once. Results go into the
 * model store's cache and the listener receives only the query string, so listeners read results
 * from the store. setupTouches must be called after construction before any input handling or
 * auto-search is active.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.NBCModelStore;
import com.brarelia.newsappcommon.network.EtagManager;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappcommon.sql.QueryUtilsKt;
import com.brarelia.newsappui.R;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class NBCSearchView extends RelativeLayout {
    /**
     * Uses the looper of the thread that builds the view; doSearch is only ever posted and removed
     * through this handler, so at most one search is pending at a time.
     */
    private final Handler handler = new Handler();

    private ImageButton searchCancelButton;
    private EditText searchField;

    private View touchOutView;
    private NBCSearchListener searchListener;

    private NBCModelStore modelStore = D.I().getNbcModelStore();

    /**
     * A single instance is needed so removeCallbacks can cancel exactly the search that
     * onTextChanged posted earlier.
     */
    private final Runnable doSearch = new Runnable() {
        public void run() {
            submitSearch();
        }
    };
    private final ApplicationConfiguration appConfig = D.I().getAppConfig();
    private final EtagManager etagManager = D.I().getEtagManager();

    public NBCSearchView(Context context) {
        this(context, null);
    }

    public NBCSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NBCSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Passing this as the root attaches the layout's children to this view, which is why the
        // findViewById calls below can find them.
        inflate(context, R.layout.search_view, this);

        searchCancelButton = (ImageButton) findViewById(R.id.search_cancel_button);
        searchField = (EditText) findViewById(R.id.search_field);

        // The cancel button starts hidden; onTextChanged shows it once the field holds at least
        // one character.
        searchCancelButton.setVisibility(View.GONE);

        searchField.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Works whether it is called before or after setupTouches, because both paths install the
     * touch-out listener once an overlay is known.
     */
    public void setTouchOutView(View overlay) {
        touchOutView = overlay;
        setupTouchOut();
    }

    public void setSearchListener(NBCSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setTextColor(int color) {
        searchField.setTextColor(color);
    }


    /**
     * Returns true only when the view was visible and has now been hidden, so a caller can tell
     * whether anything was actually closed.
     */
    public boolean dismissSearch() {
        boolean isClosed = false;
        if (getVisibility() == View.VISIBLE) {
            hideSearch();
            isClosed = true;
        }
        return isClosed;
    }

    /**
     * No-op when already visible; otherwise the overlay appears first, then this view, then focus,
     * keyboard and the listener callback.
     */
    public void showSearch() {
        if (getVisibility() != View.VISIBLE) {

            if (touchOutView != null) {
                touchOutView.setVisibility(View.VISIBLE);
            }

            setVisibility(View.VISIBLE);

            searchField.requestFocus();

            InputMethodManager keyboard = (InputMethodManager) searchField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideSearch
            // does through hideSearchKeyboard.
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            if (searchListener != null) {
                searchListener.onSearchBoxShown();
            }
        }
    }

    public boolean isSearchShown() {
        return getVisibility() == View.VISIBLE;
    }

    public void setupTouches() {

        searchCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and schedules a search that submitSearch then skips because the sanitized
                // query has length 0.
                searchField.setText(null);
            }
        });
        setupTouchOut();
        searchField.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half is handled, so one Enter press submits once; returning
                // true consumes the key so the field never receives it.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            handler.removeCallbacks(doSearch);
                            submitSearch();
                            return true;
                    }
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence v, int start, int before,
                                      int count) {
                // Cancelling first keeps only the most recent scheduled search alive while the
                // user is still typing.
                handler.removeCallbacks(doSearch);

                if (v.length() > 0) {
                    if (searchCancelButton.getVisibility() != View.VISIBLE) {
                        searchCancelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (searchCancelButton.getVisibility() != View.GONE) {
                        searchCancelButton.setVisibility(View.GONE);
                    }
                }

                // Wait 0.8 seconds after the text input has changed till you actually perform the search
                if (v.toString().equals("TEST ADS!")) {
                    // Typing exactly this phrase, case-sensitive, toggles the test ad setting and
                    // schedules no search; any other text searches normally.
                    toggleTestAds();
                } else {
                    handler.postDelayed(doSearch, 800);
                }
            }
        });

    }

    /**
     * Each call inverts the stored flag and shows a toast describing the new state, then forces
     * config and content to be fetched again.
     */
    private void toggleTestAds() {
        if (appConfig.getUseTestAds()) {
            appConfig.setUseTestAds(false);
            Toast.makeText(getContext(), "Test ad manifest disabled. Ads are back to normal", Toast.LENGTH_LONG).show();
        } else {
            appConfig.setUseTestAds(true);
            Toast.makeText(getContext(), "Ads are now using test ad manifest.", Toast.LENGTH_LONG).show();
        }

        etagManager.clearEtags(); // delete etags so we'll get new content
        getAppConfig();  // this will trigger the update of updating app config, it will then get new content due to etags being deleted
        D.I().getEventBus().postSticky(new UpdateAdsSetting());  // notify any UI elements that depend on the ads setting
    }

    /**
     * Marker event with no data; the package-private constructor limits creation to this package,
     * and it is sent with postSticky in toggleTestAds.
     */
    public static final class UpdateAdsSetting {
        UpdateAdsSetting() { }
    }

    /**
     * Runs retrieveAppConfig on an AsyncTask background thread; nothing is returned or reported
     * back to this view.
     */
    private void getAppConfig() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                appConfig.retrieveAppConfig();
                return null;
            }
        }.execute();
    }

    /**
     * Any touch on the overlay hides the search and is consumed, so the touch does not go on to be
     * handled as a normal touch on the overlay.
     */
    private void setupTouchOut() {
        if (touchOutView != null) {
            touchOutView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSearch();

                    return true;
                }
            });
        }
    }

    /**
     * Does nothing if already hidden; the listener is told before this view is set to GONE, while
     * it is still visible.
     */
    private void hideSearch() {
        if (getVisibility() == View.VISIBLE) {
            searchField.clearFocus();

            if (touchOutView != null) {
                touchOutView.setVisibility(View.GONE);
            }
            hideSearchKeyboard();

            if (searchListener != null) {
                searchListener.onSearchBoxHidden();
            }

            setVisibility(View.GONE);
        }
    }


    public void hideSearchKeyboard() {
        InputMethodManager keyboard = (InputMethodManager) searchField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Queries shorter than two characters after sanitizing are dropped, e.g. "a" does nothing
     * while "ab" starts a search.
     */
    private void submitSearch() {
        String queryString = searchField.getText().toString();
        queryString = QueryUtilsKt.sanitizeQueryForDB(queryString);
        if (queryString.length() > 1) {
            performSearch(queryString);
        }
    }


    /**
     * Results are observed on the main thread so the cache update, listener call and focus request
     * in onNext all run on the UI thread; errors go to ReportErrorObserver with the given tag, and
     * each onNext replaces the cached results.
     */
    private void performSearch(final String queryString) {
        modelStore.newsItemsWithTitleString(queryString)
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(new ReportErrorObserver<List<? extends NewsItem>>("SearchView:performSearch") {
                @Override
                public void onNext(List<? extends NewsItem> newsItems) {
                    modelStore.setCachedSearchResults(newsItems);
                    if (searchListener != null) {
                        searchListener.onSearchResultsLoaded(queryString);
                    }
                    // Gives focus back to the field after results arrive so the user can keep
                    // typing.
                    searchField.requestFocus();
                }
            });
    }
}
