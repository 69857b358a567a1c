/*
 * Opens the SQLite database file in the app's internal files directory, read-write, returning a
 * new handle on each call.
 */
package com.solrelia.smartmedic.core

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File

object DatabaseManager {
    /**
     * The leading slash separates the file name from the files directory path it is appended to.
     */
    private const val DB_FILE_NAME = "/smartmedic.db"
    fun getDatabase(ctx: Context): SQLiteDatabase {
        val path = File(ctx.filesDir.absolutePath + DB_FILE_NAME).absolutePath
        // Without the create flag, opening fails if the file does not exist yet.
        return SQLiteDatabase.openDatabase(
            path, null, SQLiteDatabase.OPEN_READWRITE
        )
    }
}
