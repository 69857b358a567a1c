package com.solrelia.smartmedic

/**
 * Scan progress callbacks of the older engine API (webs ScanActivity); OnScanListener is the
 * current form.
 */
interface ScanCallback {
    fun onScanStart(scanType: String, count: Int)
    fun onAppScanned(packageName: String, malwareName: String?)
    fun onScanFinished(datetime: String)
}
