/*
 * Persists HTTP ETags per URL in a SQLite table for EtagManager. An ETag is written unconfirmed by
 * putEtag, becomes visible to getEtag only after confirmEtag marks it, and can be dropped singly
 * by removeEtag or all at once by clearEtags. Each write stamps the row with the current time, and
 * every maxEtags/2 writes the table is trimmed toward the newest maxEtags entries. Database open
 * and query failures are reported to the CrashManager as nonfatal and become a null result or a
 * no-op.
 */
package com.brarelia.newsappcommon.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.IOUtils;

import java.util.Date;

public class NBCEtagStore implements EtagManager.EtagStore {
    private static final String[] GET_COLS = {"etag"};
    private static final String[] CLEAN_COLS = {"date"};
    private final SQLiteOpenHelper openHelper;
    private final int maxEtags;
    private final CrashManager crashManager = D.I().getCrashManager();
    /**
     * Counts putEtag calls that reached the insert, for this instance only; it is not persisted,
     * so the cleanup cadence restarts with each new store.
     */
    int stores = 0;

    public NBCEtagStore(Context context, int maxEtags, String dbName) {
        this.maxEtags = maxEtags;
        this.openHelper = new SQLiteOpenHelper(context, dbName + ".db", null, 13102521) {
            public void onCreate(SQLiteDatabase db) {
                // Key is the primary key, so each URL has at most one row; date holds epoch
                // milliseconds and confirmed is 0 or 1.
                db.execSQL(String.format("CREATE TABLE %s  (%s PRIMARY KEY, %s, %s INTEGER, %s BOOLEAN);", new Object[]{"etags", "key", "etag", "date", "confirmed"}));
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops and recreates the table, losing every stored ETag; a downgrade
                // keeps the schema and only deletes the rows.
                db.execSQL(String.format("DROP TABLE IF EXISTS %s", new Object[]{"etags"}));
                this.onCreate(db);
            }

            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.delete("etags", null, null);
            }
        };
    }

    public String getEtag(String url) {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "getEtag:open" + url);

            return null;
        }
        Cursor c = null;

        String ex;
        try {
            // Unconfirmed rows are ignored, so an ETag written by putEtag is returned only after
            // confirmEtag has run for the same URL.
            c = db.query("etags", GET_COLS, "key=? AND confirmed=1", new String[]{url}, null, null, null);
            if (c != null && c.moveToNext()) {
                return c.getString(0);
            }

            return null;
        } catch (SQLiteException e) {
            this.crashManager.reportNonfatal(e, "getEtag:query" + url);
            // A failed query yields null, the same as a missing ETag, so callers cannot tell the
            // two apart.
            ex = null;
        } finally {
            IOUtils.closeQuietly(c);
        }

        return ex;
    }

    public void putEtag(String url, String value) {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "putEtag:open" + url);

            return;
        }

        //Check DB first for a matching value. If we find one we don't need to do anything here.
        Cursor c = null;
        try {
            c = db.query("etags", new String[]{"etag"}, "key=?", new String[]{url}, null, null, null, "1");
            // When the stored ETag already equals the new one, the row's date and confirmed flag
            // stay as they are and the counter does not advance.
            if (c != null && c.moveToFirst() && value.equals(c.getString(0))) {
                return;
            }
        } finally {
            IOUtils.closeQuietly(c);
        }

        try {
            ContentValues values = new ContentValues(3);
            values.put("key", url);
            values.put("etag", value);
            values.put("date", new Date().getTime());
            values.put("confirmed", 0);
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so an existing row for the
            // key is replaced, resetting confirmed to 0.
            db.insertWithOnConflict("etags", null, values, 5);
        } catch (SQLiteException e) {
            D.I().getCrashManager().reportNonfatal(e, "NBCEtagStore:queryEtag");
        }

        // Cleanup runs when the counter is a multiple of maxEtags/2 in integer division, the first
        // write included; with maxEtags 100 it runs on writes 1, 51, 101 and so on.
        if (this.stores % (this.maxEtags / 2) == 0) {
            this.cleanEtags();
        }
        stores += 1;
    }

    private void cleanEtags() {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "cleanEtags:open");

            return;
        }

        String selection = "";
        // An offset of maxEtags with a limit of one row reads the date just past the newest
        // maxEtags entries; with maxEtags 100 and 130 rows it reads the 101st newest.
        String limit = this.maxEtags + "," + 1;
        String orderBy = "date DESC";

        Cursor c = null;
        try {
            c = db.query("etags", CLEAN_COLS, selection, null, null, null, orderBy, limit);
            if (c != null && c.getCount() > 0) {
                NBCLog.d("EtagInterceptor", "CLEAN QUERY GOT: " + c.getCount());
                c.moveToFirst();
                String date = c.getString(0);
                // Only rows strictly older than that date are deleted, so the boundary row and any
                // row sharing its timestamp remain; with maxEtags or fewer rows the cursor is
                // empty and nothing is removed.
                int count = db.delete("etags", "date<?", new String[]{date});
                NBCLog.i("EtagInterceptor", "Cleaned out " + count + " old entries older than " + date);
            }
        } catch (SQLiteException e) {
            this.crashManager.reportNonfatal(e, "cleanEtags:query");
        } finally {
            IOUtils.closeQuietly(c);
        }

    }

    public void confirmEtag(String url) {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "confirmEtag:open" + url);

            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("confirmed", 1);

        try {
            // This confirms whichever row holds the URL, whatever its ETag value; if there is no
            // row for the URL, nothing changes.
            db.update("etags", cv, "key=?", new String[]{url});
        } catch (SQLiteException e) {
            this.crashManager.reportNonfatal(e, "confirmEtag:query:" + url);
        }

    }

    public void removeEtag(String url) {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "removeEtag:open" + url);

            return;
        }

        try {
            db.delete("etags", "key=?", new String[]{url});
        } catch (SQLiteException e) {
            this.crashManager.reportNonfatal(e, "removeEtag:query:" + url);
        }

    }

    public void clearEtags() {
        SQLiteDatabase db;
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception ex) {
            this.crashManager.reportNonfatal(ex, "clearEtags:open");

            return;
        }

        try {
            int count = db.delete("etags", null, null);
            NBCLog.i("EtagInterceptor", "Deleted " + count + " ETags");
        } catch (SQLiteException e) {
            this.crashManager.reportNonfatal(e, "clearEtags");
        }

    }
}
