/*
 * Lets a Cursor be looped over like a collection; each step moves the cursor itself and returns
 * the same wrapper object.
 */
package com.brarelia.newsappcommon.sql

import android.database.Cursor

class IterableCursor(cursor: Cursor): Cursor by cursor, Iterable<Cursor> {
    override fun iterator(): Iterator<Cursor> {
        return object: MutableIterator<Cursor> {
            /**
             * Counts from the current position, so a fresh cursor at -1 with count 0 stops at
             * once.
             */
            override fun hasNext() = this@IterableCursor.position < this@IterableCursor.count - 1

            override fun next(): Cursor {
                if (!moveToNext()) {
                    throw IllegalStateException()
                }
                return this@IterableCursor
            }

            override fun remove() {
                throw UnsupportedOperationException("Operation is not supported for read-only collection")
            }

        }
    }
}
