/*
 * A contract for a scanner that reports progress to an optional OnScanListener and exposes its
 * scanning, paused and stopped state. It offers full, quick and per-package scans, pause, resume
 * and stop control, and rooting checks. A second engine is initialized and destroyed separately
 * and can be switched on with setUseDualEngine. The single-package scan methods return their
 * result as a string.
 */
package com.solrelia.smartmedic

interface SmartMedicScanner {
    var listener: OnScanListener?
    val installedRootingApps: String
    val isScanning: Boolean
    val isPaused: Boolean
    val isStopScan: Boolean

    fun destoryDualEngine(): Boolean
    fun initDualEngine(): Boolean

    fun pauseScan()
    fun quickScan()
    fun resumeQuickScan()
    fun resumeScan()
    fun scanAll()
    fun scanAll(appCheck: Boolean)
    fun scanPackage(packageName: String): String
    fun scanPackage()
    fun scanPackageByPath(packageName: String, filePath: String): String
    fun scanPackageByService(packageName: String): String
    fun scanPackageDualEngine()
    fun scanRooting(appCheck: Boolean): String
    fun scanRooting(appCheck: Boolean, message: Array<String>): String
    fun isWhite(pkgName: String): Boolean
    fun getIsWhiteEmDevice(): Boolean
    fun scanRooting(): Boolean
    fun setTargetType(value: String)
    fun setUseDualEngine(useDualEngine: Boolean)
    fun stopScan()
}
