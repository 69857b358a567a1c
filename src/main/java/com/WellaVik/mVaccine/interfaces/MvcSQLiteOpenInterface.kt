/*
 * Declares database operations over an app-list table and a V list whose rows hold a scan type,
 * package name, virus name and check value; rows come back as string-keyed maps.
 */
package com.WellaVik.mVaccine.interfaces

import android.content.pm.PackageManager

interface MvcSQLiteOpenInterface {
    fun createAppListTable()

    fun renewalAppList(pm: PackageManager, list: ArrayList<Map<String, String>>): ArrayList<Map<String, String>>

    /**
     * OnInstallWorker passes vList or malwareList here and treats an empty result as nothing
     * detected.
     */
    fun renewalVList(pm: PackageManager, list: ArrayList<Map<String, String>>): ArrayList<Map<String, String>>

    fun execSQL(query: String)

    fun insertAppList(apkPath: String, packageName: String, md5Hash: String, sha256Hash: String)

    /* list table 에 추가 */
    fun insertVList(scanType: String, packageName: String, virusName: String, check: String)

    fun getAppList(idx: String): Map<String, String>

    fun checkVList(pkgName: String): Boolean
    fun checkAppList(idx: String): Boolean
    fun deleteAppList()
    fun deleteVList()
    fun deleteAppList(id: String)
    fun deleteVList(id: String)
    fun deleteVirusByPkgname(pkgname: String)

    val appList: ArrayList<Map<String, String>>
    val vList: ArrayList<Map<String, String>>

    fun getMalwareListWithLimit(limit:Int): ArrayList<Map<String, String>>
    fun getVListWithLimit(limit:Int): ArrayList<Map<String, String>>

    val malwareList: ArrayList<Map<String, String>>
}
