/*
 * A callback that receives a finished scan's results as a list of string-keyed maps.
 */
package com.solrelia.smartmedic

interface ScanResultListener {
    fun onScanComplete(list: ArrayList<Map<String, String>>)
}
