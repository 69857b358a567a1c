/*
 * Keeps one shared DBManager for MVCSM.db, whose only table, MVC_VLIST, is created on first open
 * and rebuilt on upgrade.
 */
package com.WellaVik.mVaccine.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class DBManager private constructor(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int): MVaccineDBHelper(context, name, factory, version) {

	override fun onCreate(db: SQLiteDatabase) {
		db.execSQL("CREATE TABLE MVC_VLIST("
				+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " SCANTYPE TEXT,"
				+ " PKGNAME TEXT,"
				+ " MALNAME TEXT,"
				+ " VCHECK TEXT,"
				+ " MALWARE_TYPE INTEGER);")
	}

	/**
	 * Any version change drops MVC_VLIST and recreates it, so stored rows are thrown away rather
	 * than migrated.
	 */
	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
		db.execSQL("DROP TABLE IF EXISTS MVC_VLIST")
		onCreate(db)
	}

	companion object {
		private const val LOG_TAG = "DBManager"
		private var sInstance: DBManager? = null
		private const val DB_VERSION = 2
		private const val DB_NAME = "MVCSM.db"

		@JvmStatic
		@Synchronized fun getInstance(context: Context): DBManager {
			if (sInstance == null) {
				sInstance = DBManager(context, DB_NAME, null, DB_VERSION)
			}
			return sInstance!!
		}
	}
}
