/*
 * A contract for fetching scan patterns, file patterns and engine updates from a server, with
 * progress reported to an optional OnUpdateListener. Operations that reach the server, including
 * the server version getters and the version-match checks, declare NetworkNotAvailableException.
 * Setters configure the server URLs, a Handler, network checking, and automatic use of mobile or
 * Wi-Fi connections. Local versions and dual-engine version and date are exposed as read-only
 * properties.
 */
package com.solrelia.smartmedic

import android.os.Handler

interface SmartMedicUpdater {
    var listener: OnUpdateListener?

    fun isConnectNetwork(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun isMatchPatterVersion(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun isMatchFilePatterVersion(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun isMatchEngineVersion(): Boolean

    fun setAutoConnectMobile(flag: Boolean)

    fun setAutoConnectWifi(flag: Boolean)

    fun setCheckNetwork(checkNetwork: Boolean)

    fun setDuaEngineUpdateType(type: Int)

    fun setDuaEngineUpdateUrl(url: String)

    fun setHandler(handler: Handler)

    fun setLicExpiredMsg(msg: String)

    fun setUrl(url: String)

    @Throws(NetworkNotAvailableException::class)
    fun updateAll()

    fun updateDualEngine(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun updateEngine(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun updateFilePattern(): Boolean

    @Throws(NetworkNotAvailableException::class)
    fun updatePattern(): Boolean

    fun loadRSL()

    val dualEngineVersion: String

    val dualEngineDate: String

    val localPatternVersion: String

    val localFilePatternVersion: String

    val localEngineVersion: String

    @get:Throws(NetworkNotAvailableException::class)
    val serverPatternVersion: String

    @get:Throws(NetworkNotAvailableException::class)
    val serverFilePatternVersion: String

    @get:Throws(NetworkNotAvailableException::class)
    val serverEngineVersion: String

    fun isAvailableNetwork() : Boolean

    fun loadServerVersionInfo()

    /**
     * Update progress callbacks: start with type and count, one call per pattern or engine
     * applied, then an end timestamp.
     */
    interface OnUpdateListener {
        fun OnUpdateStart(updateType: String, count: Int)
        fun OnUpdatePattern(patternType: String, patternSeq: String)
        fun OnUpdateEngine(engineVersion: String, engineSeq: String)
        fun OnUpdateEnd(datetime: String)
    }
}
