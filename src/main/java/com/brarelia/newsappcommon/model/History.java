/*
 * Keeps the reading history in one list that every instance shares through a static field. The
 * first instance built while that list is null loads it from the database on a background thread.
 * Lookups match items by the id of their swatch data. Additions move an item to the front, so the
 * list runs newest first with one entry per id, and save replaces the stored rows with this list.
 */
package com.brarelia.newsappcommon.model;

import com.brarelia.newsappcommon.model.data.HistoryItem;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.brarelia.newsappcommon.model.data.ObservedState;
import com.brarelia.newsappcommon.sql.DatabaseReader;
import com.brarelia.newsappcommon.sql.DatabaseWriter;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class History {

    private DatabaseReader databaseReader = new DatabaseReader();
    private DatabaseWriter databaseWriter = new DatabaseWriter();

    /**
     * Static and shared by every History; the first History assigns it an empty list that the
     * loading thread then fills.
     */
    static CopyOnWriteArrayList<HistoryItem> history;

    private static volatile boolean historyLoaded;

    public History() {
        readHistoryFromDB();
    }

    /**
     * Runs asynchronously, so the constructor returns before the stored items are in the list;
     * a null read result leaves the list empty.
     */
    private void readHistoryFromDB() {
        if (history == null) {
            final CopyOnWriteArrayList<HistoryItem> list = new CopyOnWriteArrayList<HistoryItem>();
            history = list;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Collection<HistoryItem> temp = databaseReader.getAllHistory();

                    if (temp != null) {
                        for (HistoryItem item : temp) {
                            if (!containsHistory(item.data.id))
                                list.add(item);
                        }
                    }
                    historyLoaded = true;
                }
            }).start();
        }
    }

    public void deleteAll() {
        history.clear();
    }

    public int indexOf(int entityId) {
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i).data.id == entityId)
                return i;
        }
        return -1;
    }

    public boolean containsHistory(int entityId) {
        for (HistoryItem f : history) {
            if (f.data.id == entityId)
                return true;
        }
        return false;
    }

    public HistoryItem getHistory(int entityId) {
        for (HistoryItem f : history) {
            if (f.data.id == entityId)
                return f;
        }
        return null;
    }

    public CopyOnWriteArrayList<HistoryItem> getAllHistory() {
        return history;
    }

    /**
     * Reports 0 before the first History has assigned the list.
     */
    public int size() {
        return history == null ? 0 : history.size();
    }

    public void removeHistory(int entityId) {
        history.remove(getHistory(entityId));
    }

    /**
     * Removing first keeps ids unique, and inserting at index 0 puts the newest visit first.
     */
    public void addHistory(NewsItemSwatch item, ObservedState type) {
        removeHistory(item.id);
        history.add(0, new HistoryItem(item, type));
    }

    /**
     * Deletes all stored rows and then writes the whole list in one transaction; if a step throws,
     * setTransactionSuccessful is skipped and endTransactionIfOpen still runs in finally.
     */
    public void save() {
        if (history != null && historyLoaded) {
            try {
                databaseWriter.getDatabase().beginTransaction();
                databaseWriter.deleteHistory();
                databaseWriter.putHistory(history);
                databaseWriter.getDatabase().setTransactionSuccessful();
            } finally {
                databaseWriter.endTransactionIfOpen();
            }
        }
    }
}
