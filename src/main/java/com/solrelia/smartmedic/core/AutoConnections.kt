package com.solrelia.smartmedic.core

import android.content.Context
import android.net.ConnectivityManager

/**
 * Network state for the updater. Wi-Fi and mobile each count only while their auto-connect flag
 * is on (both on by default).
 */
@Suppress("DEPRECATION")
class AutoConnections(context: Context) {
    private val cm = context.applicationContext
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    private var autoConnectWifi = true
    private var autoConnectMobile = true

    fun setAutoConnectWifi(flag: Boolean) {
        autoConnectWifi = flag
    }

    fun setAutoConnectMobile(flag: Boolean) {
        autoConnectMobile = flag
    }

    /** Wi-Fi or mobile data is connected and allowed. */
    val isWifiConnectOrMobileConnect: Boolean
        get() {
            val info = cm?.activeNetworkInfo ?: return false
            if (!info.isConnected) return false
            return (autoConnectWifi && info.type == ConnectivityManager.TYPE_WIFI) ||
                (autoConnectMobile && info.type == ConnectivityManager.TYPE_MOBILE)
        }

    /** Any network is connected. */
    val isAvailableConnect: Boolean
        get() = cm?.activeNetworkInfo?.isConnected == true
}
