/*
 * Keeps the engine's first-run flags and its chosen CPU ABI in the private smartmedic_pref file.
 * Each getter opens the preferences again through the given context. Setters write with apply(),
 * so a read right after a set in the same process already sees the new value.
 */
package com.solrelia.smartmedic.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

/**
 * Engine install/update state kept in SharedPreferences.
 */
object SmartMedicPreferences {
    private const val PREF_NAME = "smartmedic_pref"

    private const val IS_FIRST_INIT = "IS_FIRST_INIT"
    private const val IS_FIRST_UPDATE = "IS_FIRST_UPDATE"
    private const val IS_FIRST_FILE_UPDATE = "IS_FIRST_FILE_UPDATE"
    private const val CPU_ABI = "CPU_ABI"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * All three first-run flags read true until something stores false, so a fresh install starts
     * in the first-run state.
     */
    @JvmStatic
    fun getIsFirstInit(context: Context): Boolean = prefs(context).getBoolean(IS_FIRST_INIT, true)

    @JvmStatic
    fun setIsFirstInit(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(IS_FIRST_INIT, value).apply()
    }

    @JvmStatic
    fun getIsFirstUpdate(context: Context): Boolean = prefs(context).getBoolean(IS_FIRST_UPDATE, true)

    @JvmStatic
    fun setIsFirstUpdate(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(IS_FIRST_UPDATE, value).apply()
    }

    @JvmStatic
    fun getIsFirstFileUpdate(context: Context): Boolean =
        prefs(context).getBoolean(IS_FIRST_FILE_UPDATE, true)

    @JvmStatic
    fun setIsFirstFileUpdate(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(IS_FIRST_FILE_UPDATE, value).apply()
    }

    /** The device's primary ABI until a fallback load stores another one. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getCpuAbi(context: Context): String =
        prefs(context).getString(CPU_ABI, null) ?: Build.CPU_ABI ?: ""

    @JvmStatic
    fun setCpuAbi(context: Context, abi: String) {
        prefs(context).edit().putString(CPU_ABI, abi).apply()
    }
}
