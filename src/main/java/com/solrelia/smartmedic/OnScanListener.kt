/*
 * Scan progress callbacks: start with type and count, one call per package with a virus name, an
 * end timestamp, and the rooting result.
 */
package com.solrelia.smartmedic

interface OnScanListener {
    fun OnScanStart(scanType: String, count: Int)
    fun OnScanPackage(packageName: String, virusName: String)
    fun OnScanEnd(datetime: String)
    fun OnScanRooting(isRooting: Boolean)
}
