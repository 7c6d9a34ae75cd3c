/*
 * Room callback that adds the bare file name of each database Room destructively migrates to a
 * list that only grows.
 */
package com.sky.core.player.sdk.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

private class DestructiveMigrationCallback : RoomDatabase.Callback() {
    val databases: MutableList<String> = mutableListOf()

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        this.databases.add(File(db.path).name)
    }
}
