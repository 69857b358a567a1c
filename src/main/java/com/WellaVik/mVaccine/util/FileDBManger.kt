/*
 * Gives lookups against one or two SQLite pattern files in the app's files directory: malware
 * hashes, file rules, rule descriptions and a whitelist. The class is a singleton made through
 * getInstance. Every public query first calls openDatabase, which lazily opens whichever of the
 * two files exists and keeps the handles in two shared fields. The hash lookups read both
 * databases. The rule and whitelist lookups read only newDatabase when it is open, and fall back
 * to mDatabase otherwise. close releases both handles, and the next query reopens them.
 */
package com.WellaVik.mVaccine.util

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.solrelia.smartmedic.VLog
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.SmartMedicPreferences
import com.solrelia.smartmedic.core.Util
import java.io.File

class FileDBManger private constructor(private val mContext: Context, private val path: String) {
    /**
     * Handle for DB_NAME. It is null while that file is missing, after a failed open, and after
     * close.
     */
    private var mDatabase: SQLiteDatabase? = null
    /**
     * Handle for NEW_DB_NAME, with the same null rules as mDatabase. When open it takes precedence
     * in the single-database queries.
     */
    private var newDatabase: SQLiteDatabase? = null

    /**
     * DB 파일 열기
     */
    private fun openDatabase() {
        // Both paths are built by plain concatenation, so they rely on path ending with a
        // separator, as getInstance ensures.
        if (File("$path$DB_NAME").exists()) {
            if (mDatabase != null && mDatabase!!.isOpen) {
                VLog.d(LOG_TAG, "FILE_PATTERN DB is already opened")
            } else {
                try {
                    VLog.d(LOG_TAG, "openDatabase FILE_PATTERN DB")
                    mDatabase = SQLiteDatabase.openDatabase("$path$DB_NAME", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
                } catch (e: Exception) {
                    // If the open fails, the handle stays null. The file name and a table map are
                    // passed to Util.deleteDBandLicense, and the first-file-update flag is set to
                    // true.
                    VLog.e(LOG_TAG, "error : " + e.message)

                    val tables = mutableMapOf<String,String>().apply {
                        put("FILE_PATTERN_VERSION", "")
                    }
                    Util.deleteDBandLicense(mContext,DB_NAME, tables)
                    SmartMedicPreferences.setIsFirstFileUpdate(mContext, true)
                }
            }
        } else {
            VLog.d(LOG_TAG, "FILE_PATTERN DB is already opened")
        }
        if (File("$path$NEW_DB_NAME").exists()) {
            if (newDatabase != null && newDatabase!!.isOpen) {
                VLog.d(LOG_TAG, "NEW_FILE_PATTERN DB is already opened")
            } else {
                try {
                    VLog.d(LOG_TAG, "openDatabase NEW_FILE_PATTERN DB")
                    newDatabase = SQLiteDatabase.openDatabase("$path$NEW_DB_NAME", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS)
                } catch (e: Exception) {
                    VLog.e(LOG_TAG, "error : " + e.message)

                    Util.deleteDBandLicense(mContext,NEW_DB_NAME, null)
                    SmartMedicPreferences.setIsFirstFileUpdate(mContext, true)
                }
            }
        } else {
            VLog.d(LOG_TAG, "NEW_FILE_PATTERN DB is already opened")
        }
    }

    /**
     * Query 실행
     *
     * @param query Query
     */
    private fun execSQL(query: String) {
        // Only mDatabase receives the statement. Errors are logged and swallowed, so callers
        // cannot tell whether it ran.
        openDatabase()
        try {
            mDatabase?.execSQL(query)
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }
    }

    fun getMalwareFileList(): ArrayList<Map<String, String>> {
        VLog.d(LOG_TAG, "getMalwareFileList START")
        openDatabase()
        val listDB = ArrayList<Map<String, String>>()
        try {
            // mDatabase rows come first and newDatabase rows follow. Duplicates across the two
            // files are kept, and a null handle is skipped by the continue.
            val databases: List<SQLiteDatabase?> = listOf(mDatabase, newDatabase)
            for (db in databases) {
                val cursor: Cursor = db?.rawQuery("SELECT * FROM MALWARE_FILE_PATTERN;", null) ?: continue
                cursor.use {
                    if (it.moveToFirst()) {
                        while (!it.isAfterLast) {
                            val map = HashMap<String, String>()
                            // Columns are read by position, so the table's first two columns must
                            // be the sequence and the hash.
                            map["pattern_seq"] = it.getString(0)
                            map["mf_sha256key"] = it.getString(1)
                            listDB.add(map)
                            it.moveToNext()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception ends the loop, so the caller gets whatever rows were collected up to
            // that point.
            VLog.e(LOG_TAG, "error : " + e.message)
        }
        VLog.d(LOG_TAG, "getMalwareFileList listDB size = " + listDB.size)
        return listDB
    }

    /**
     * Sha256 값으로 악성파일 여부를 판별
     *
     * @param hash Sha256 값
     * @return 악성파일이면 true
     */
    fun isMalwareFile(hash: String): Boolean {
        VLog.d(LOG_TAG, "isMalwareFile START: hash=$hash")

        openDatabase()
        // newDatabase is searched first. The first database with a matching row returns true
        // immediately.
        val databases = listOfNotNull(newDatabase, mDatabase)

        try {
            for (db in databases) {
                val cursor = db.rawQuery(
                    """
                    SELECT 1 FROM malware_file_pattern
                    WHERE mf_sha256key = ?
                    LIMIT 1;
                    """.trimIndent(), arrayOf(hash)
                )
                cursor.use {
                    if (it.moveToFirst()) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // A query error makes the method report false, the same as "not found".
            VLog.e(LOG_TAG, "error in isInMalwareFileList : " + e.message)
        }

        return false
    }

    fun getRules(): List<String> {
        val listRule = ArrayList<String>()
        openDatabase()

        // A non-null newDatabase always yields a cursor, so mDatabase is read only when
        // newDatabase is null. Rules from the two files are never merged.
        val cursor = newDatabase?.rawQuery(
            "SELECT rule, is_private FROM file_rules WHERE use_yn = 'Y'",
            null
        ) ?: mDatabase?.rawQuery(
            "SELECT rule, is_private FROM file_rules WHERE use_yn = 'Y'",
            null
        )
        cursor?.use {
            while (it.moveToNext()) {
                val encryptedRule = it.getString(0)
                val isPrivate = it.getInt(1) // private 여부 확인
                // Only rows with is_private exactly 0 are kept. Any other value, such as 1 or 2,
                // is skipped. The rule text is returned as stored.
                if (isPrivate == 0) { // public rule만 처리
                    try {
                        listRule.add(encryptedRule)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return listRule
    }

    fun getPrivateRules(): List<String> {
        val listPrivateRule = ArrayList<String>()
        openDatabase()

        // The SQL already filters on is_private = '1', and the loop checks the same condition
        // again on the integer value.
        val cursor = newDatabase?.rawQuery(
            "SELECT rule, is_private FROM file_rules WHERE use_yn = 'Y' AND is_private = '1'",
            null
        ) ?: mDatabase?.rawQuery(
            "SELECT rule, is_private FROM file_rules WHERE use_yn = 'Y' AND is_private = '1'",
            null
        )
        cursor?.use {
            while (it.moveToNext()) {
                val encryptedRule = it.getString(0)
                val isPrivate = it.getInt(1) // private 여부 확인
                if (isPrivate == 1) { // private rule만 처리
                    try {
                        listPrivateRule.add(encryptedRule)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return listPrivateRule
    }

    fun getRuleDescription(ruleName: String): String {
        var desRule = ""
        openDatabase()

        val cursor = newDatabase?.rawQuery("SELECT rule FROM file_rules WHERE rule_name = ?", arrayOf(ruleName))
            ?: mDatabase?.rawQuery("SELECT rule FROM file_rules WHERE rule_name = ?", arrayOf(ruleName))
        // Only the first matching row is used. If nothing matches or the column is null, desRule
        // stays empty, and that empty string is still passed to the JNI call.
        cursor?.use {
            if (it.moveToFirst() && it.getString(0) != null) {
                desRule = it.getString(0)
            }
        }
        return SmartMedicJni.getInstance(mContext).getRuleDescription(desRule)
    }

    /**
     * 화이트 리스트 파일인지 판단한다.
     *
     * @param value  value
     * @param type   타입( hash, rule )
     * @param siteId 사이트 번호
     * @return true / false
     */
    fun isWhiteList(value: String, type: String, siteId: String): Boolean {
        VLog.d(LOG_TAG, "isInWhiteFileList START: value=$value, type=$type, siteId=$siteId")

        openDatabase()

        return try {
            // The type must match the row's type column, and value is compared against file_hash
            // or rule_name depending on it. A row with a null or empty site_id applies to every
            // site. Otherwise the stored list is wrapped in commas and matched with LIKE. For
            // example, a site_id of "3,17" becomes ",3,17,", which matches the pattern "%,17,%"
            // for siteId "17" but not "%,1,%" for siteId "1".
            val cursor = newDatabase?.rawQuery("""
            SELECT 1 FROM white_file
            WHERE type = ? AND use_yn = 'Y' AND
            (
                (type = 'hash' AND file_hash = ?) OR
                (type = 'rule' AND rule_name = ?)
            ) AND
            (
                site_id IS NULL OR site_id = '' OR
                ',' || site_id || ',' LIKE ?
            )
            LIMIT 1;
        """.trimIndent(), arrayOf(type, value, value, "%," + siteId + ",%"))
                ?: mDatabase?.rawQuery("""
            SELECT 1 FROM white_file
            WHERE type = ? AND use_yn = 'Y' AND
            (
                (type = 'hash' AND file_hash = ?) OR
                (type = 'rule' AND rule_name = ?)
            ) AND
            (
                site_id IS NULL OR site_id = '' OR
                ',' || site_id || ',' LIKE ?
            )
            LIMIT 1;
        """.trimIndent(), arrayOf(type, value, value, "%," + siteId + ",%"))
                ?: return false

            cursor.use {
                // moveToFirst is true exactly when at least one row exists, and that becomes the
                // method's result.
                it.moveToFirst() // 결과가 있는지 여부 확인
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
            false
        }
    }

    /**
     * DB 닫기
     */
    fun close() {
        try {
            // Closing both handles here drops the state that openDatabase checks.
            if (this.mDatabase != null) {
                this.mDatabase!!.close()
            }
            if (this.newDatabase != null) {
                this.newDatabase!!.close()
            }
        } catch (e: Exception) {
            VLog.e(LOG_TAG, "error : " + e.message)
        } finally {
            // The fields are cleared even if a close throws, so the next query calls openDatabase
            // to reopen from disk.
            this.mDatabase = null
            this.newDatabase = null
        }
    }

    companion object {
        private const val DB_NAME = "smartmedicf.db"
        private const val NEW_DB_NAME = "smartmedicf2.db"
        private const val LOG_TAG = "FileDBManger"
        /**
         * Holds the single instance once the first getInstance call sets it.
         */
        private lateinit var sInstance: FileDBManger

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FileDBManger {
            if (!::sInstance.isInitialized) {
                VLog.d(LOG_TAG, "CREATE FileDBManger Instance")
                // The application context avoids keeping an Activity alive. The trailing separator
                // lets the database names be appended directly.
                sInstance = FileDBManger(context.applicationContext, context.filesDir.absolutePath + File.separator)
            }
            return sInstance
        }
    }
}
