/*
 * Serves read-only queries: the last path segment is the search text, minus the internal search
 * suffix, and a new Model builds the cursor. Every write call does nothing and reports that
 * nothing changed.
 */
package com.renravel.msnbc.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.DataHelpers;

/**
 * The title search that NBCSearchView's loader asks at content://&lt;getSearchProviderAuthority()&gt;/&lt;query&gt;.int:
 * a cursor of the swatches whose title or tags hold the query's words.
 */
public class TitleSearchProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Reports success at once; no setup happens before the first query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String query = uri.getLastPathSegment();
        // Only a trailing suffix is removed; text without it is searched unchanged.
        if (query.endsWith(DataHelpers.INTERNAL_SEARCH_SUFFIX)) {
            query = query.substring(0, query.length() - DataHelpers.INTERNAL_SEARCH_SUFFIX.length());
        }
        return new Model().getSwatchCursorWithTitleSubstring(query);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for the results.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
