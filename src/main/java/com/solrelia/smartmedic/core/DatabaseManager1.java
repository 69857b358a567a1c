/*
 * Opens the app's existing SQLite file read-write and provides close helpers that ignore null and
 * swallow errors.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrelia.smartmedic.VLog;

import java.io.File;

public class DatabaseManager1 {
    private static final String DB_FILE_NAME = "/smartmedic1.db";

    public static SQLiteDatabase getDatabase(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        // The name starts with a slash, so it is placed inside the files directory.
        File db = new File(path + DB_FILE_NAME);
        // The file is never created here; callers must handle the null return when it is absent.
        if (db.exists())
            return SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

        VLog.d("mvaccine", path + DB_FILE_NAME + " is not exist !!");
        return null;
    }

    public static void close( Cursor cursor) {
        closeCursor(cursor);
    }

    public static void close(  SQLiteDatabase db) {
        closeDatabase(db);
    }

    /**
     * Because this ignores null and swallows errors, finally blocks can call it without checking
     * whether opening succeeded.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeDatabase(SQLiteDatabase db) {
        try {
            if ( db != null) {
                db.close();
            }
        } catch (Exception e) {
        }
    }
}
