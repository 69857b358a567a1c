package com.solrelia.smartmedic;

/**
 * Progress of a package scan run by its caller (webs ScanActivity walks the installed packages itself
 * and reports each step here).
 */
public interface ScanCallback {

    /** A scan of the given type ("PA" = packages) starts over total items. */
    void onScanStart(String scanType, int total);

    /** An item was found listed under the given malware name. */
    void onAppScanned(String packageName, String malwareName);

    /** The scan ended (or was stopped). */
    void onScanFinished(String result);
}
