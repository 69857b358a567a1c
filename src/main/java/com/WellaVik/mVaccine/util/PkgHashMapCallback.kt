/*
 * Handles a callback from the native SmartMedicJni layer that delivers one package-hash record as
 * a "###"-delimited string. It computes an APK hash from the first field with MVaccineUtil. It
 * then copies the other fields into the map supplied by the caller, under fixed keys that the
 * caller reads afterwards.
 */
package com.WellaVik.mVaccine.util

import com.solrelia.smartmedic.core.SmartMedicJni
import java.io.IOException
import java.security.NoSuchAlgorithmException

@Suppress("RemoveRedundantQualifierName")
internal class PkgHashMapCallback(private val pkgHashMap: MutableMap<String, String>) : SmartMedicJni.PkgHashCallback {

    override fun getPkgHashEvent(hashTemp: String) {
        // Fields are separated by "###"; trailing empty fields are dropped
        val hashTempArr = hashTemp.split("###".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // If hashing fails, APK_HASH is set to "" before the RuntimeException is thrown. The other
        // keys are left as they were.
        val genAPKHash = try {
            MVaccineUtil.getAPKHash(hashTempArr[0])
        } catch (e: NoSuchAlgorithmException) {
            pkgHashMap["APK_HASH"] = ""
            throw RuntimeException(e)
        } catch (e: IOException) {
            pkgHashMap["APK_HASH"] = ""
            throw RuntimeException(e)
        }

        pkgHashMap["APK_HASH"] = genAPKHash
        // The record needs at least six fields. For "p###x###m###s###e###10", MD5_HASH is "m" and
        // SIZE is "10". Fewer fields throw an index error after APK_HASH has already been written.
        pkgHashMap["MD5_HASH"] = hashTempArr[2]
        pkgHashMap["SHA256_HASH"] = hashTempArr[3]
        pkgHashMap["SHA256EX_HASH"] = hashTempArr[4]
        pkgHashMap["SIZE"] = hashTempArr[5]
    }
}
