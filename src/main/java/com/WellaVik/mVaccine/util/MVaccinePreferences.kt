/*
 * Stores this app's settings in one private SharedPreferences file. Each named getter and setter
 * passes a fixed key to the overloaded put and get helpers, which reopen the preferences from the
 * given Context on every call. String arrays are saved as one comma-separated string and split
 * again on read. Every get returns its default when the key is absent or reading throws. Creating
 * an instance writes a default package list when either stored list is empty.
 */
package com.WellaVik.mVaccine.util

import android.content.Context
import android.content.SharedPreferences

@Suppress("unused")
class MVaccinePreferences(context: Context) {

    /**
     * All members are static, so callers can read and write without an instance, and the init
     * block runs only when an instance is made.
     */
    companion object {
        private const val PREF_NAME = "mvaccine_pref"

        private const val DEVICE_UUID = "DEVICE_UUID"

        private const val RM_PKG_LIST = "RM_PKG_LIST"
        private const val RM_LICENSE_LIST = "RM_LICENSE_LIST"
        private const val SHA256_ST = "SHA256_ST"
        private const val BTM_BANNER_CNT = "BTM_BANNER_CNT"
        private const val LAST_BTM_BANNER_TOP_NUM = "LAST_BTM_BANNER_TOP_NUM"

        @JvmStatic
        fun getDeviceUUId(context: Context): String {
            // Returns an empty string until setDeviceUUId has stored a value.
            return get(context, DEVICE_UUID, "")
        }

        @JvmStatic
        fun setDeviceUUId(context: Context, deviceUUId: String) {
            put(context, DEVICE_UUID, deviceUUId)
        }

        fun getRmPkgList(context: Context): Array<String> {
            return get(context, RM_PKG_LIST, arrayOf<String>())
        }

        fun setRmPkgList(context: Context, rmPkgLis: Array<String>) {
            put(context, RM_PKG_LIST, rmPkgLis)
        }

        fun getRmLicenseList(context: Context): Array<String> {
            return get(context, RM_LICENSE_LIST, arrayOf<String>())
        }

        fun setRmLicenseList(context: Context, rmLicenseList: Array<String>) {
            put(context, RM_LICENSE_LIST, rmLicenseList)
        }

        @JvmStatic
        fun getSha256St(context: Context): String {
            return get(context, SHA256_ST, "")
        }

        @JvmStatic
        fun setSha256St(context: Context, st: String) {
            put(context, SHA256_ST, st)
        }

        @JvmStatic
        fun getBtmBannerCnt(context: Context): Int {
            return get(context, BTM_BANNER_CNT, 0)
        }

        @JvmStatic
        fun setBtmBannerCnt(context: Context, cnt: Int) {
            put(context, BTM_BANNER_CNT, cnt)
        }

        @JvmStatic
        fun getLastBtmBannerTopNum(context: Context): Int {
            return get(context, LAST_BTM_BANNER_TOP_NUM, 0)
        }

        @JvmStatic
        fun setLastBtmBannerTopNum(context: Context, num: Int) {
            put(context, LAST_BTM_BANNER_TOP_NUM, num)
        }

        // Stores the array as a comma-terminated list of its entries
        fun put(context: Context, key: String, value: Array<String>) {
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val edit = pref.edit()
            val sbVal = StringBuilder()
            // For example, ["a","b"] becomes "a,b," and an empty array becomes "". An entry that
            // contains a comma comes back from get as two entries.
            value.forEach {
                sbVal.append(it).append(",")
            }
            edit.putString(key, sbVal.toString())
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a get right after put already sees the new value.
            edit.apply()
        }

        fun put(context: Context, key: String, value: String) {
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putString(key, value)
            edit.apply()
        }

        fun put(context: Context, key: String, value: Boolean) {
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putBoolean(key, value)
            edit.apply()
        }

        fun put(context: Context, key: String, value: Int) {
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putInt(key, value)
            edit.apply()
        }

        fun put(context: Context, key: String, value: Long) {
            val pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val edit = pref.edit()
            edit.putLong(key, value)
            edit.apply()
        }

        fun get(context: Context, key: String, defValue: Array<String>): Array<String> {
            return try {
                val valStr: String = get(context, key, "")
                // Kotlin's regex split keeps trailing empty pieces, so "a,b," is read back as
                // ["a","b",""], three elements.
                val valArr = valStr.split(",".toRegex()).toTypedArray()
                // A stored empty string would split into [""]. Checking the raw string instead
                // returns defValue, so an absent key or an empty array reads as defValue.
                if (valStr.isNotEmpty()) valArr else defValue
            } catch (e: java.lang.Exception) {
                defValue
            }
        }

        fun get(context: Context, key: String, dftValue: String): String {
            val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return try {
                // The elvis operator turns a null result into the default, which keeps the return
                // type non-null.
                pref.getString(key, dftValue) ?: dftValue
            } catch (e: Exception) {
                dftValue
            }
        }

        fun get(context: Context, key: String, dftValue: Int): Int {
            val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return try {
                // If the key holds another type, SharedPreferences throws ClassCastException, and
                // the catch turns that into dftValue. The Long and Boolean overloads behave the
                // same way.
                pref.getInt(key, dftValue)
            } catch (e: Exception) {
                dftValue
            }
        }

        fun get(context: Context, key: String, dftValue: Long): Long {
            val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return try {
                pref.getLong(key, dftValue)
            } catch (e: Exception) {
                dftValue
            }
        }

        fun get(context: Context, key: String, dftValue: Boolean): Boolean {
            val pref: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return try {
                pref.getBoolean(key, dftValue)
            } catch (e: Exception) {
                dftValue
            }
        }
    }

    /**
     * Fallback values used to seed the stored package and license lists.
     */
    init {
        val licenses = arrayOf(
            "9a6a90631ae3a8919904edb096a1c98e3631b229"
        )
        val availableRmPkgs = arrayOf(
            "com.teamviewer.teamviewer.market.mobile",
            "com.teamviewer.quicksupport.market",
            "com.anydesk.anydeskandroid",
            "nfo.oneassist",
            "de.im.RemoDroid"
        )
        try {
            // When either list reads empty, only the package list is rewritten, and the license
            // list keeps whatever it holds.
            if (getRmPkgList(context).isEmpty() || getRmLicenseList(context).isEmpty()) {
                setRmPkgList(context, availableRmPkgs)
            }
        } catch (e: java.lang.Exception) {
            // Only when reading throws are both lists reset to the built-in defaults.
            setRmPkgList(context, availableRmPkgs)
            setRmLicenseList(context, licenses)
        }
    }
}
