/*
 * Callbacks for search box visibility and JSON search results.
 */
package com.brarelia.newsappcommon.listeners;

public interface NBCSearchListener {
    void onSearchBoxShown();
    void onSearchBoxHidden();
    void onSearchResultsLoaded(String jsonResults);
}
