package com.solrelia.smartmedic.core

/**
 * Engine-wide settings. Fields are static and mutable because the app sets them from Java before
 * it calls the engine (site, licence, debug, CDN base URLs).
 */
object Constants {
    @JvmField var debug = false
    @JvmField var DUALdebug = false
    @JvmField var IS_PRELOAD = false

    @JvmField var site_id = ""
    @JvmField var license_key = ""
    @JvmField var product_version = ""
    @JvmField var realtimeCheckYN = ""

    // Defaults; SmartMedicUpdaterImpl.setUrl replaces them with <base>/COM/, /PAT/, /ENG/.
    @JvmField var CDN_SERVER_COMMON_URL_SECURE = "https://download.cdn-vendor.example/COM/"
    @JvmField var CDN_SERVER_PATTREN_URL_SECURE = "https://download.cdn-vendor.example/PAT/"
    @JvmField var CDN_SERVER_ENGINE_URL_SECURE = "https://download.cdn-vendor.example/ENG/"

    // 0 or less: Util.zipDownload uses 60 s.
    @JvmField var readTimeoutSec = 0
    // Below 1: Util.testDNS waits without limit.
    @JvmField var testDNS_join_time = 3000L
}
