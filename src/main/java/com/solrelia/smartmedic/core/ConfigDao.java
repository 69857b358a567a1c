/*
 * Mirrors the name/value rows of the config table into one static Properties cache: getConfig
 * reloads the whole table and updateConfig writes one row and then the cache.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Properties;

public class ConfigDao {
    public static Properties config = new Properties();

    public Properties getConfig(Context context) throws Exception {
        // Clearing first drops names whose rows were removed; when the database file is absent,
        // the result is an empty set.
        config.clear();
        Cursor cursor = null;
        SQLiteDatabase dbConn = null;
        try {
            dbConn = DatabaseManager1.getDatabase( context);
            if (dbConn != null) {
                cursor = dbConn.rawQuery("select * from config", null);
                while (cursor.moveToNext()) {
                    String value = cursor.getString(cursor.getColumnIndex("conf_value"));

                    // Properties rejects null values, so a null column becomes an empty string.
                    if (value == null)
                        value = "";

                    config.setProperty(cursor.getString(cursor.getColumnIndex("conf_name")), value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager1.close(cursor);
            DatabaseManager1.close(dbConn);
        }
        // The shared static instance is returned, so a later reload changes what earlier callers
        // hold.
        return config;
    }

    public void updateConfig(Context context, String name, String value) throws Exception {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager1.getDatabase(context);

            if (db != null) {
                // The update only changes rows that already exist; if no row has this name, the
                // table stays the same but the cache still gets the value.
                db.execSQL("update config set conf_value = ? where conf_name = ?", new Object[]{value, name});
                config.setProperty(name, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            DatabaseManager1.close(db);
        }
    }
}
