/*
 * Runs a search box that lives in a ViewSwitcher, where one child opens search and the other is a
 * container with a text field and a clear button. Typing restarts an 800 ms delay, and pressing
 * Enter skips it; either way submitSearch sanitizes the text and restarts a loader that queries a
 * content provider URI built from that text. onLoadFinished puts the extracted swatches into a
 * Model and tells the listener. Showing and hiding flip the switcher, toggle an optional touch-out
 * overlay and the soft keyboard, and notify the listener. setupTouches needs the views found by a
 * constructor given a non-null switcher.
 */
package com.brarelia.newsappcommon.views;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ViewSwitcher;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.listeners.NBCSearchListener;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.Queries;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class creates a slide-out view that the user can touch to type a query for database
 * searching.
 */
public class NBCSearchView implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Search counts as shown exactly when the current child is searchFieldContainer; showSearch
     * and hideSearch move one child forward or back from it.
     */
    private ViewSwitcher switcher;
    /**
     * Optional overlay that is made visible while search is open; any touch on it closes search.
     */
    private View touchOutView;
    private ViewGroup searchFieldContainer;
    private Button searchInitButton;
    private ImageButton searchCancelButton;
    private EditText searchField;
    private NBCSearchListener searchListener;
    /**
     * Handler() binds to the constructing thread's looper, so doSearch runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel a pending delayed search before a new one
     * is posted or Enter submits directly.
     */
    private Runnable doSearch = new Runnable() {

        @Override
        public void run() {
            submitSearch();
        }

    };
    private LoaderManager loaderManager;
    /**
     * The loader slot is keyed by this instance's hash code, so each new search from this view
     * replaces the previous loader under the same id.
     */
    private int loaderId;
    /**
     * Holds the last submitted sanitized query; onLoadFinished reports this value, which is
     * whatever was submitted most recently.
     */
    private String queryString;

    public NBCSearchView(ViewSwitcher viewSwitcher, View touchout, LoaderManager manager) {
        switcher = viewSwitcher;
        touchOutView = touchout;
        // With a null switcher every view field stays null, so only the setters can be used.
        if (viewSwitcher != null) {
            searchFieldContainer = (ViewGroup) viewSwitcher.findViewById(R.id.search_field_container);
            searchInitButton = (Button) viewSwitcher.findViewById(R.id.search_init_button);
            searchCancelButton = (ImageButton) searchFieldContainer
                    .findViewById(R.id.search_cancel_button);
            searchField = (EditText) searchFieldContainer.findViewById(R.id.search_field);
            // The clear button starts hidden; onTextChanged shows it only while the field holds
            // text.
            searchCancelButton.setVisibility(View.GONE);
        }
        loaderManager = manager;
        loaderId = hashCode();
    }

    public void setTouchOutView(View v) {
        touchOutView = v;
        setupTouchOut();
    }

    public void setSearchListener(NBCSearchListener listener) {
        searchListener = listener;
    }

    /**
     * Returns true only when search was open and has just been closed, so a caller can tell
     * whether the call did anything.
     */
    public boolean dismissSearch() {
        boolean isShowing = false;
        if (switcher.getCurrentView() == searchFieldContainer) {
            hideSearch();
            isShowing = true;
        }
        return isShowing;
    }

    public void showSearch() {
        // The guard keeps showNext from cycling past the container when search is already open.
        if (switcher.getCurrentView() != searchFieldContainer) {
            switcher.showNext();
            if (touchOutView != null) {
                touchOutView.setVisibility(View.VISIBLE);
            }
            // Focus and keyboard are posted so they run after the switcher has shown the
            // container; SHOW_FORCED keeps the keyboard up until hideSearch hides it explicitly.
            switcher.post(new Runnable() {

                @Override
                public void run() {
                    searchField.requestFocus();
                    InputMethodManager imm = (InputMethodManager) searchField.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }

            });

            if (searchListener != null) {
                searchListener.onSearchBoxShown();
            }
            EventTracker.trackEventMenuOpenSearch();

        }
    }

    public boolean isSearchShown() {
        return switcher.getCurrentView() == searchFieldContainer;
    }

    public void setupTouches() {
        if (searchInitButton != null) {
            searchInitButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSearch();
                }

            });
        }

        // Clearing the text fires onTextChanged with empty text, which hides this button and
        // restarts the delay.
        searchCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchField.setText(null);
            }

        });
        setupTouchOut();
        searchField.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean systemHandledEvent = false;
                // Only key-down Enter is handled: the pending delayed search is cancelled so the
                // same text is not submitted twice, and returning true keeps the field from also
                // processing Enter.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            handler.removeCallbacks(doSearch);
                            submitSearch();
                            EventTracker.trackEventSubmitSearch();
                            systemHandledEvent = true;
                            break;
                    }
                }
                return systemHandledEvent;
            }

        });
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels and reposts doSearch, so a search runs only after the text
                // has stayed unchanged for 800 ms; typing three letters quickly gives one search
                // about 800 ms after the last.
                handler.removeCallbacks(doSearch);
                if (s.length() > 0) {
                    if (searchCancelButton.getVisibility() != View.VISIBLE) {
                        searchCancelButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (searchCancelButton.getVisibility() != View.GONE) {
                        searchCancelButton.setVisibility(View.GONE);
                    }
                }
                handler.postDelayed(doSearch, 800);
            }

        });
    }

    private void setupTouchOut() {
        if (touchOutView != null) {
            touchOutView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every touch event on the overlay, moves included, closes search, and
                    // returning true keeps it from reaching views underneath.
                    hideSearch();
                    return true;
                }

            });
        }
    }

    private void hideSearch() {
        // The guard makes hiding idempotent; the keyboard is hidden through the field's window
        // token.
        if (switcher.getCurrentView() == searchFieldContainer) {
            searchField.clearFocus();
            switcher.showPrevious();
            if (touchOutView != null) {
                touchOutView.setVisibility(View.GONE);
            }
            InputMethodManager imm = (InputMethodManager) searchField.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
            if (searchListener != null) {
                searchListener.onSearchBoxHidden();
            }
        }
    }

    protected void submitSearch() {
        queryString = searchField.getText().toString();
        // The length check runs on the sanitized text, not on what was typed.
        queryString = Queries.sanitizeQueryForDB(queryString);

        // Queries need at least two characters: "a" is ignored, "ab" is submitted.
        if (queryString != null && queryString.length() > 1) {
            // updating results
            Bundle args = new Bundle(1);
            args.putString("query", queryString);
            // restartLoader drops the loader under loaderId and builds a new one through
            // onCreateLoader with these args.
            loaderManager.restartLoader(loaderId, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String query = args.getString("query");

        Uri searchQueryUri = Uri.parse(
                String.format(
                        "content://%s/%s%s",
                        NBCApplication.getInstance().getAppVals().getSearchProviderAuthority(),
                        query, ".int"));
        return new CursorLoader(switcher.getContext(), searchQueryUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor changes nothing: no model update, event, listener call or refocus.
        if (cursor != null) {
            Model model = new Model();
            ArrayList<NewsItemSwatch> searchResults = DatabaseReader
                    .extractNewsItemSwatches(cursor);
            model.setSearchResults(new CopyOnWriteArrayList<NewsItemSwatch>(searchResults));
            EventTracker.trackEventReceivedSearchResults();
            if (searchListener != null) {
                searchListener.onSearchResultsLoaded(queryString);
            }

            // Focus goes back to the field so the user can keep typing after results arrive.
            searchField.requestFocus();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

}
