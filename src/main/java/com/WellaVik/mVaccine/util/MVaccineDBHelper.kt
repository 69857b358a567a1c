/*
 * Stores and reads rows in two SQLite tables: MVC_VLIST holds flagged packages (scan type, package
 * name, virus name, check value, numeric malware type) and MVC_APPLIST holds app entries (APK
 * path, package name, MD5, SHA-256). Each method opens writableDatabase inside use, which closes
 * it when the block ends, so every call runs on its own connection and no handle stays open
 * between calls. Errors are caught and logged through VLog: readers then return what they gathered
 * so far, an empty list or map, or false, and writers just return. onCreate creates nothing, so
 * MVC_VLIST must already exist, while MVC_APPLIST can be made with createAppListTable. The renewal
 * methods check stored package names against PackageManager and delete rows whose package cannot
 * be found.
 */
package com.WellaVik.mVaccine.util

import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.WellaVik.mVaccine.interfaces.MvcSQLiteOpenInterface
import com.solrelia.smartmedic.VLog

/**
 * The constructor arguments go unchanged to SQLiteOpenHelper, so the caller chooses the database
 * file name and schema version.
 */
open class MVaccineDBHelper(context: Context, name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(context, name, factory, version), MvcSQLiteOpenInterface{
    /**
     * Creates no tables. On a freshly created file, queries on MVC_VLIST fail, and the catch
     * blocks below log the failure instead of throwing.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // no code.
    }

    /**
     * Leaves the schema as it is on any version change, so existing rows and columns carry over
     * unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // no code.
    }

    /**
     * Runs one caller-supplied statement. A failure is only logged, so the caller cannot tell
     * whether the statement took effect.
     */
    override fun execSQL(query: String) {
        try{
            writableDatabase.use {
                it.execSQL(query)
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Scans every MVC_VLIST row and compares column 2, the package name, with an exact,
     * case-sensitive match. The first match returns true, and leaving the use blocks closes the
     * cursor and the database. An empty table, no match or any error gives false.
     */
    override fun checkVList(pkgName: String): Boolean {
        try {
            this.writableDatabase.use { db ->
                db.rawQuery("SELECT * FROM MVC_VLIST;", null).use { cursor ->

                    // moveToFirst: Move the cursor to the first row.
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            if (pkgName == cursor.getString(2)) return true
                            if (cursor.getString(2) == pkgName) return true
                            cursor.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
            return false
        }

        return false
    }

    /**
     * The id is passed as a bound argument. An id that matches no row deletes nothing and raises
     * no error.
     */
    override fun deleteVList(id: String){
        try{
            this.writableDatabase.use{ db ->
                db.execSQL("delete from MVC_VLIST where _id=?;", arrayOf(id))
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Empties MVC_VLIST. The table itself stays.
     */
    override fun deleteVList(){
        try{
            this.writableDatabase.use{ db ->
                db.execSQL("delete from MVC_VLIST;")
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    override fun deleteVirusByPkgname(pkgname: String) {
        // The text "null" marks that no row matched yet. The finally block checks for it, ignoring
        // case, before deleting.
        var id = "null"

        try{
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_VLIST;", null).use { cursor ->
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            // Unlike checkVList, this match ignores case. Only the first matching
                            // row is found, so later duplicates stay.
                            if (cursor.getString(2).equals(pkgname, true)) {
                                id = cursor.getString(0)
                                break
                            }
                            cursor.moveToNext()
                        }
                    }
                }
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        } finally {
            // This runs after the first connection has been closed by use, and deleteVList opens
            // its own. Example: rows (5, PA, com.a, …) and pkgname "COM.A" give id "5", so
            // deleteVList("5") runs. With no match, nothing is deleted.
            if (!id.equals("null", true)) deleteVList(id)
        }
    }

    /**
     * Each access runs the query again and builds fresh maps. Columns are read by position, so the
     * table's column order must be _id, scan type, package name, virus name, check, malware type.
     */
    override val vList: ArrayList<Map<String, String>> get() {
        VLog.d (LOG_TAG, "getVList")
        val vlists = ArrayList<Map<String, String>>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_VLIST;", null).use {

                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val mapData = HashMap<String, String>()

                            mapData["_id"]          = it.getString(0)
                            mapData["scanType"]     = it.getString(1)
                            mapData["packageName"]  = it.getString(2)
                            mapData["virusName"]    = it.getString(3)
                            mapData["check"]        = it.getString(4)
                            mapData["malware_type"] = it.getString(5)

                            VLog.d(LOG_TAG,"getVList packageName = ${mapData["packageName"]}, virusName = ${mapData["virusName"]}")

                            vlists.add(mapData)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getVList listDB size = " + vlists.size)

        return vlists
    }

    /**
     * Unlike vList, this omits the malware_type key. The limit is written into the SQL text, so 10
     * gives "LIMIT 10". In SQLite, a negative limit puts no cap on the row count.
     */
    override fun getVListWithLimit(limit: Int): ArrayList<Map<String, String>> {
        VLog.d (LOG_TAG, "getVList")
        val vlists = ArrayList<Map<String, String>>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_VLIST LIMIT $limit;", null).use {

                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val mapData = HashMap<String, String>()

                            mapData["_id"]         = it.getString(0)
                            mapData["scanType"]    = it.getString(1)
                            mapData["packageName"] = it.getString(2)
                            mapData["virusName"]   = it.getString(3)
                            mapData["check"]       = it.getString(4)

                            VLog.d(LOG_TAG,"getVList packageName = ${mapData["packageName"]}, virusName = ${mapData["virusName"]}")

                            vlists.add(mapData)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getVList listDB size = " + vlists.size)

        return vlists
    }

    /**
     * Returns only rows whose malware_type is 0. insertVList stores 0 when the virus name contains
     * neither "VoicePhishing" nor "avd:".
     */
    override val malwareList: ArrayList<Map<String, String>> get() {
        VLog.d (LOG_TAG, "getVList")
        val vlists = ArrayList<Map<String, String>>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_VLIST WHERE malware_type=0;", null).use {

                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val mapData = HashMap<String, String>()

                            mapData["_id"]          = it.getString(0)
                            mapData["scanType"]     = it.getString(1)
                            mapData["packageName"]  = it.getString(2)
                            mapData["virusName"]    = it.getString(3)
                            mapData["check"]        = it.getString(4)
                            mapData["malware_type"] = it.getString(5)

                            VLog.d(LOG_TAG,"getVList packageName = ${mapData["packageName"]}, virusName = ${mapData["virusName"]}")

                            vlists.add(mapData)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getVList listDB size = " + vlists.size)

        return vlists
    }

    /**
     * Combines the malware_type=0 filter with the text-built LIMIT from getVListWithLimit. Like
     * that method, it leaves out the malware_type key.
     */
    override fun getMalwareListWithLimit(limit: Int): ArrayList<Map<String, String>> {
        VLog.d (LOG_TAG, "getVList")
        val vlists = ArrayList<Map<String, String>>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_VLIST WHERE malware_type=0 LIMIT $limit;", null).use {

                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val mapData = HashMap<String, String>()

                            mapData["_id"]         = it.getString(0)
                            mapData["scanType"]    = it.getString(1)
                            mapData["packageName"] = it.getString(2)
                            mapData["virusName"]   = it.getString(3)
                            mapData["check"]       = it.getString(4)

                            VLog.d(LOG_TAG,"getVList packageName = ${mapData["packageName"]}, virusName = ${mapData["virusName"]}")

                            vlists.add(mapData)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getVList listDB size = " + vlists.size)

        return vlists
    }

    override fun insertVList(scanType: String, packageName: String, virusName: String, check: String) {
        // The malware type comes from the name: containing "VoicePhishing" gives 1, otherwise
        // containing "avd:" gives 2 with that prefix removed, otherwise 0. Example: "avd:Trojan.X"
        // is stored as "Trojan.X" with type 2. "VoicePhishing avd:Y" gets type 1 and keeps "avd:"
        // because of the else-if.
        var tempVirusName: String = virusName
        var bIsVoice = 0
        if (tempVirusName.contains("VoicePhishing")) bIsVoice = 1
        else if (tempVirusName.contains("avd:")) {
            tempVirusName = tempVirusName.replace("avd:", "")
            bIsVoice = 2
        }
        // Removes every apostrophe, so "Bob's" is stored as "Bobs".
        if (tempVirusName.contains("'")) tempVirusName = tempVirusName.replace("'", "")

        // The leading null lets SQLite assign the _id. The other five bound values must match the
        // table's remaining five columns in order, or the insert fails and is only logged.
        try {
            this.writableDatabase.use{ db ->
                db.execSQL("insert into MVC_VLIST VALUES(null, ?,? ,?,?,?);", arrayOf(scanType, packageName, tempVirusName, check, bIsVoice.toString()))
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Works on the caller's list and returns that same object, with entries removed and their rows
     * deleted when the package is not installed.
     */
    override fun renewalVList(pm: PackageManager, list: ArrayList<Map<String, String>>): ArrayList<Map<String, String>> {

        VLog.d (LOG_TAG, "renewalVList")

        val listSize = list.size

        var pkgName = ""
        var type: String

        // walk backwards so removing an entry does not shift the ones still to be visited
        for (i in listSize - 1 downTo 0) {

            val mapData = list[i]

            pkgName = mapData["packageName"] ?: ""
            // An entry with no scanType is treated as "PA", so it is still checked. Only "ST"
            // entries are skipped.
            type    = mapData["scanType"] ?: "PA"

            if (type == "ST") continue

            VLog.d (LOG_TAG, "renewalVList pkgName = $pkgName")
            try {
                // getPackageInfo throws when the package is not installed. The null check sends a
                // null result to the same deletion path.
                val packageInfo = pm.getPackageInfo(pkgName, 0)
                if (packageInfo == null) throw Exception()
            } catch (e: Exception) {
                val id = mapData["_id"]
                if (id != null) deleteVList(id)
                // The loop runs from the end, so removing entry i leaves the indexes of the
                // entries still to visit unchanged.
                list.remove(list[i])
            }
        }
        return list
    }

    /**
     * Compares idx with column 0, the _id, as text, so "7" matches row 7 but "07" does not.
     */
    override fun checkAppList(idx: String): Boolean {
        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_APPLIST;", null).use { cursor ->
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast) {
                            if (idx == cursor.getString(0)) return true
                            if (cursor.getString(0) == idx) return true
                            cursor.moveToNext()
                        }
                    }
                }

            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
            return false
        }
        return false
    }

    /**
     * Deletes one MVC_APPLIST row by bound _id. An unknown id changes nothing.
     */
    override fun deleteAppList(id: String){
        try{
            this.writableDatabase.use{ db ->
                db.execSQL("delete from MVC_APPLIST where _id=?;", arrayOf(id))
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Removes all rows and keeps the table.
     */
    override fun deleteAppList(){
        try{
            this.writableDatabase.use{ db ->
                db.execSQL("delete from MVC_APPLIST;")
            }
        }catch(e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Map keys are fixed in this code and differ from the column names in createAppListTable
     * (APKPATH, PKGNAME, MD5, SHA256). Values are read by column position 0–4.
     */
    override val appList: ArrayList<Map<String, String>> get() {
        VLog.d ( LOG_TAG,"getAppList")
        val gpaplists = ArrayList<Map<String, String>>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_APPLIST;", null).use {

                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val mapData = HashMap<String, String>()
                            mapData["_id"]         = it.getString(0)
                            mapData["apkPath"]     = it.getString(1)
                            mapData["packageName"] = it.getString(2)
                            mapData["md5Hash"]     = it.getString(3)
                            mapData["Sha256Hash"]  = it.getString(4)

                            VLog.d(LOG_TAG,"getAppList apkPath = ${mapData["apkPath"]}, packageName = ${mapData["packageName"]}, md5Hash = ${mapData["md5Hash"]}, sha256Hash = ${mapData["Sha256Hash"]}")

                            gpaplists.add(mapData)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getAppList listDB size = " + gpaplists.size)

        return gpaplists
    }

    /**
     * Looks up one row by _id. It returns an empty map when no row matches or on error, so callers
     * should test for emptiness rather than for null. LinkedHashMap keeps the keys in the order
     * they are inserted.
     */
    override fun getAppList(idx: String): Map<String, String> {
        VLog.d ( LOG_TAG,"getAppList")
        val mapData = LinkedHashMap<String, String>()

        try {
            this.writableDatabase.use{ db ->
                db.rawQuery("SELECT * FROM MVC_APPLIST WHERE _id=?;", arrayOf(idx)).use {

                    // Skipping the reads when the count is 0 keeps getString off an empty cursor.
                    if (it.count != 0) {
                        it.moveToFirst()
                        mapData["_id"]         = it.getString(0)
                        mapData["apkPath"]     = it.getString(1)
                        mapData["packageName"] = it.getString(2)
                        mapData["md5Hash"]     = it.getString(3)
                        mapData["Sha256Hash"]  = it.getString(4)

                        VLog.d(LOG_TAG,"getAppList apkPath = ${mapData["apkPath"]}, packageName = ${mapData["packageName"]}, md5Hash = ${mapData["md5Hash"]}, sha256Hash = ${mapData["Sha256Hash"]}")
                    }
                }
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }

        VLog.d (LOG_TAG, "getAppList listDB size = " + mapData.size)

        return mapData
    }

    /**
     * The leading null lets SQLite assign the _id. The four bound values fill APKPATH, PKGNAME,
     * MD5 and SHA256 in that order.
     */
    override fun insertAppList(apkPath: String, packageName: String, md5Hash: String, sha256Hash: String) {
        VLog.d (LOG_TAG, "insert AppList apkPath: $apkPath, packageName: $packageName, md5Hash: $md5Hash, Sha256Hash: $sha256Hash")
        try {
            this.writableDatabase.use{ db ->
                db.execSQL("insert into MVC_APPLIST VALUES(null, ?,? ,?,?);", arrayOf(apkPath, packageName, md5Hash, sha256Hash))
            }
        } catch (e: Exception) {
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    /**
     * Deletes the database row of each entry whose package is not installed. Unlike renewalVList,
     * it removes nothing from the list, so the returned list still holds those entries.
     */
    override fun renewalAppList(pm: PackageManager, list: ArrayList<Map<String, String>>): ArrayList<Map<String, String>> {
        VLog.d (LOG_TAG, "renewalAppList")
        val listSize = list.size
        var pkgName = ""

        for (i in 0 until listSize) {

            val mapData = list[i]

            pkgName = mapData["packageName"] ?: ""

            VLog.d (LOG_TAG, "renewalAppList pkgName = $pkgName")
            try {
                val packageInfo = pm.getPackageInfo(pkgName, 0)
                if (packageInfo == null) throw Exception()
            } catch (e: Exception) {
                val id = mapData["_id"]
                if (id != null) deleteAppList(id)
            }
        }
        return list
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. The column order here is what appList and
     * getAppList rely on when they read by index.
     */
    override fun createAppListTable(){
        VLog.d (LOG_TAG, "create AppList table")
        try{
            this.writableDatabase.use{ db ->
                db.execSQL("CREATE TABLE IF NOT EXISTS MVC_APPLIST( _id INTEGER PRIMARY KEY AUTOINCREMENT, APKPATH TEXT, PKGNAME TEXT, MD5 TEXT, SHA256 TEXT);")
            }
        }catch (e: Exception){
            VLog.e (LOG_TAG, "error : " + e.message)
        }
    }

    companion object {
        /**
         * Built from MVaccineDBHelper::class, so subclasses log under this class's simple name
         * too.
         */
        private val LOG_TAG = MVaccineDBHelper::class.java.simpleName
    }

}
