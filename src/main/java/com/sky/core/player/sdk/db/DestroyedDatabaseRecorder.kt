/*
 * Room callback that adds the bare file name, not the path, of each database Room wipes in a
 * destructive migration; the list only grows.
 */
package com.sky.core.player.sdk.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

internal class DestroyedDatabaseRecorder : RoomDatabase.Callback() {
    val destroyedDatabaseNames = mutableListOf<String>()

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        destroyedDatabaseNames += File(db.path).name
    }
}
