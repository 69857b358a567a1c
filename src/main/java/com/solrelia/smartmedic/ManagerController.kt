/*
 * Detects remote-control and screen-mirroring activity by comparing the device's displays with
 * package lists returned by the native SmartMedicJni library. The native getters return
 * comma-separated strings, which are split into entries. checkRmControl walks the displays.
 * Displays whose flags are 2 or 8 are matched by display text and owner package, and other
 * displays can be passed to checkSpRmControl, which matches flags, name and installed package. Two
 * bit masks, set through setCkSpRmOps and setCkRmOps, are shared companion state that change how
 * these checks decide. monRmControl keeps at most one display listener, which reruns
 * checkRmControl and reports to an RmListener.
 */
package com.solrelia.smartmedic

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display

import com.solrelia.smartmedic.core.SmartMedicJni

import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

class ManagerController {

    /**
     * Callback for monRmControl: it receives 200 when a display is added or removed and
     * checkRmControl then finds something.
     */
    interface RmListener {
        fun onCompleted(code: Int)
    }

    interface CkRmActivityListener {
        fun onDetected(dname: String, activity: Activity)
    }

    companion object {

        private const val LOG_TAG = "ManagerController"
        /**
         * Stays true while the listener held in mDisplayListener is registered, so a repeated
         * enable call does not register a second listener.
         */
        private var IsCallbackReg = false
        private var mDisplayListener: DisplayManager.DisplayListener? = null

        /**
         * Bit mask read by checkSpRmControl: bit value 1 also enables the flags/name-only test,
         * and bit value 2 also enables the install-checked test. Any nonzero value also makes
         * checkRmControl inspect displays whose flags are not 2 or 8.
         */
        private var mCheckSpRmOps = 0
        /**
         * Bit mask read by checkRmControl for flag 2/8 displays: value 1 makes the display count
         * by default, and value 2 runs the detected-package match even when checkPackage is false.
         */
        private var mCheckRmOps = 0

        @JvmStatic
        fun setCkSpRmOps(checkSpRmOps: Int) {
            mCheckSpRmOps = checkSpRmOps
        }

        @JvmStatic
        fun setCkRmOps(checkRmOps: Int) {
            mCheckRmOps = checkRmOps
        }

        fun checkRmAllPkg(mContext: Context, licenseKey: String, siteId: String): String {

            VLog.d(LOG_TAG, "checkRmAllPkg() - SmartMedicJni.loaded: " + SmartMedicJni.loaded)
            // Returns an empty string when the native library is not loaded; otherwise the native
            // result for this key and site, obtained through the application context.
            return if (SmartMedicJni.loaded) SmartMedicJni.getInstance(mContext.applicationContext)
                .checkRmAllPkg(licenseKey, siteId)
            else ""
        }

        fun getDetectedPkgInfo(mContext: Context): Array<String> {

            VLog.d(LOG_TAG, "getDetectedPkgInfo() - SmartMedicJni.loaded: " + SmartMedicJni.loaded)

            return if (SmartMedicJni.loaded) {
                val detectPkgsInfo = SmartMedicJni.getInstance(mContext.applicationContext).getDetectedPkgInfo()
                VLog.d(LOG_TAG, "detectPkgsInfo : $detectPkgsInfo")
                // Turns a comma list such as "a.b,c.d" into ["a.b","c.d"]; callers skip any empty
                // entries the split yields.
                detectPkgsInfo.split(",".toRegex()).toTypedArray()
            } else arrayOf()
        }

        /**
         * Parses comma-separated "package:flags:name" entries into arrays, so "x.y:8:Cast" becomes
         * [["x.y","8","Cast"]]. Returns an empty array when the library is not loaded or the
         * native string is null.
         */
        fun getSpecialPkgInfo(mContext: Context): Array<Array<String>> {

            VLog.d(LOG_TAG, "getSpecialPkgInfo() - SmartMedicJni.loaded: " + SmartMedicJni.loaded)

            return if (SmartMedicJni.loaded) {
                val specailPkgsInfo = SmartMedicJni.getInstance(mContext.applicationContext).getSpecialPkgInfo()
                VLog.d(LOG_TAG, "specailPkgsInfo : $specailPkgsInfo")

                var specailPkgs: Array<String>? = null
                if(specailPkgsInfo != null) {
                    specailPkgs = specailPkgsInfo.split(",".toRegex()).toTypedArray()
                }
                val specailPkgsTmp: ArrayList<Array<String>> = ArrayList()
                specailPkgs?.let {
                    for (item in specailPkgs) {
                        // Entry length is not checked here; checkSpRmControl reads indexes 0 to 2
                        // inside its try block.
                        val tmp = item.split(":".toRegex()).toTypedArray()
                        specailPkgsTmp.add(tmp)
                    }
                }
                val result = specailPkgsTmp.toTypedArray()
                result
            } else {
                arrayOf()
            }
        }

        /**
         * 패키지 설치 여부 검사
         */
        fun isInstalledPackage(mContext: Context, packageName: String): Boolean {
            val listPackageInfo = mContext.packageManager.getInstalledPackages(0)
            for (info in listPackageInfo) {
                VLog.d(LOG_TAG, "$packageName isInstalledPackage : ${info.packageName}")
                // Exact, case-sensitive comparison; checkSpRmControl passes the package name
                // already lowercased.
                if (packageName == info.packageName) {
                    return true
                }
            }
            return false
        }

        @JvmOverloads
        @JvmStatic
        fun checkSpRmControl(mContext: Context, dl: Display, checkPackage: Boolean = true): Set<String> {

            VLog.d(LOG_TAG, "checkSpRmControl (checkPackage : $checkPackage)")

            val runapps = HashSet<String>()
            try {
                // Display id 0 is never checked and yields an empty set.
                if (dl.displayId == 0) return runapps
                getSpecialPkgInfo(mContext).let {
                    if (it.isNotEmpty()) {
                        for (item in it) {
                            var result = false

                            //checkPackage 가 false일 때는 판정값에 checkPackage 이 제외
                            if (
                                (!checkPackage || ((mCheckSpRmOps and 1) == 1)) &&
                                dl.flags == item[1].toInt() && dl.name.equals(item[2], true)
                            ) {
                                result = true
                            }

                            //checkPackage 가 true일 때는 판정값에 checkPackage 이 포함
                            if (
                                checkPackage || (((mCheckSpRmOps and 2) == 2))
                            ) {
                                // This overwrites the earlier result, so the install check decides
                                // whenever this block runs. Example: with checkPackage false and
                                // mask 0, a flags/name match alone counts; with mask 2, the
                                // package must also be installed.
                                result =
                                        dl.flags == item[1].toInt() && dl.name.equals(item[2], true) && isInstalledPackage(mContext, item[0].lowercase(Locale.getDefault()))
                            }

                            if(result) runapps.add(item[0])
                        }
                    }
                }
            } catch (e: Exception) {
                // An entry with fewer than three parts or non-numeric flags throws inside the
                // loop, which ends it; names already collected are still returned.
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
            return runapps
        }

        /**
         * 원격제어 앱 채크
         */
        fun checkRmControl(mContext: Context): Set<String> {
            // Default: package matching is required, and non-2/8 displays are checked only when
            // mCheckSpRmOps is nonzero.
            return checkRmControl(mContext, true, false)
        }

        @JvmStatic
        fun checkRmControl(mContext: Context, checkPackage: Boolean, checkFlagName: Boolean): Set<String> {

            VLog.d(LOG_TAG, "checkRmControl (checkPackage : $checkPackage checkFlagName : $checkFlagName)")
            val runapps = mutableSetOf<String>()

            try {
                val dm = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                val displays = dm.displays

                for (dl in displays) {
                    VLog.d(LOG_TAG, "display flag : " + dl.flags)
                    VLog.d(LOG_TAG, "display info : " + dl)
                    // Only flag values exactly equal to 2 or 8 take this path; any other value,
                    // including combined bits, goes to the else branch.
                    if(dl.flags == 2 || dl.flags == 8){
                        val displayName = dl.toString().lowercase(Locale.getDefault())
                        var ownerPkgName = ""
                        // ownerPkgName stays empty if this reflective call fails, and that empty
                        // value is what gets added when result is true.
                        try {
                            // 숨겨진 API 이므로 리플렉션으로 호출
                            ownerPkgName = dl.javaClass.getDeclaredMethod("getOwnerPackageName").invoke(dl) as String
                        } catch (e: Exception) {
                            VLog.e(LOG_TAG, "error : ${e.message}")
                        }

                        VLog.d(LOG_TAG, "ownerPkgName : $ownerPkgName")

                        var result = false
                        //checkPackage 가 false일 때는 판정값에 checkPackage 이 제외
                        if ( !checkPackage || (mCheckRmOps and 1) == 1) {
                            result = true
                        }

                        //checkPackage 가 true일 때는 판정값에 checkPackage 이 포함
                        if ( checkPackage || (mCheckRmOps and 2) == 2 ) {
                            // The result ends true only if some nonempty entry is a substring of
                            // the lowercased display text or equals the owner package, ignoring
                            // case. For example, entries ["", "com.foo"] with owner "com.foo" give
                            // true. If no usable entry exists, the value from the mask check is
                            // kept.
                            getDetectedPkgInfo(mContext).let {
                                if (it.isNotEmpty()) {
                                    for (item in it) {
                                        if(item == "") continue
                                        if(displayName.contains(item.lowercase(Locale.getDefault())) || ownerPkgName.lowercase(Locale.getDefault()) == item.lowercase(Locale.getDefault())) {
                                            result = true
                                            break
                                        }
                                        result = false
                                    }
                                }
                            }
                        }

                        if(result) runapps.add(ownerPkgName)
                    }
                    else if(checkFlagName || mCheckSpRmOps != 0){
                        checkSpRmControl(mContext, dl, checkPackage).let{
                            runapps.addAll(it)
                        }
                    }
                }
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }

            return runapps
        }

        /**
         * 내부 원격제어 앱 채크
         */
        @JvmStatic
        fun checkRmInternal(mContext: Context): Set<String> {

            val runapps = mutableSetOf<String>()

            if (SmartMedicJni.loaded) {
                // Uses the context as passed rather than its application context.
                val rmInternal: CharSequence = SmartMedicJni.getInstance(mContext).checkRmInternal()
                if (rmInternal.isNotEmpty()) {
                    // Splits on the literal separator "<raon>"; the set collapses duplicate names.
                    val rmPkgs = rmInternal.split("<raon>".toRegex()).toTypedArray()
                    for (rm in rmPkgs) {
                        runapps.add(rm)
                    }
                }
            }
            return runapps
        }

        /**
         * 미러링 패키지 채크
         */
        fun checkMir(mContext: Context): Set<String> {
            val runapps = mutableSetOf<String>()
            val dm = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
            // Only presentation-category displays are examined. A match adds the list entry
            // itself, not an owner package.
            val presentationDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)

            if (presentationDisplays.isNotEmpty()) {
                for (dl in presentationDisplays) {
                    VLog.d(LOG_TAG, "display info : " + dl)
                    val displayName = dl.toString().lowercase(Locale.getDefault())

                    // The native list is fetched again for each display.
                    getDetectedPkgInfo(mContext).let {
                        if (it.isNotEmpty()) {
                            for (item in it) {
                                if(item == "") continue
                                if(displayName.contains(item.lowercase(Locale.getDefault()))) {
                                    runapps.add(item)
                                }
                            }
                        }
                    }
                }
            }
            return runapps
        }

        /**
         * 원격제어 모니터링
         */
        fun monRmControl(mContext: Context, enable: Boolean, listener: RmListener) {
            // On add or remove of a display with an id above 0, the listener reruns the full
            // checkRmControl and reports 200 only when the result is non-empty; it never reports a
            // return to empty. Change events are ignored.
            val displayListener = object : DisplayManager.DisplayListener {
                override fun onDisplayAdded(displayId: Int) {
                    if (displayId > 0) {
                        if (checkRmControl(mContext).isNotEmpty()) {
                            listener.onCompleted(200)
                        }
                    }
                }

                override fun onDisplayRemoved(displayId: Int) {
                    if (displayId > 0) {
                        if (checkRmControl(mContext).isNotEmpty()) {
                            listener.onCompleted(200)
                        }
                    }

                }

                override fun onDisplayChanged(displayId: Int) {}
            }

            try {
                val dm = mContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                // Enabling while already registered does nothing, so the listener and context from
                // the first call stay active.
                if (enable && !IsCallbackReg) {
                    IsCallbackReg = true
                    mDisplayListener = displayListener
                    // A null handler means callbacks arrive on the calling thread's looper.
                    dm.registerDisplayListener(displayListener, null)
                } else if (!enable) {
                    // 등록된 리스너를 해제
                    mDisplayListener?.let { dm.unregisterDisplayListener(it) }
                    mDisplayListener = null
                    IsCallbackReg = false
                }
            } catch (e: Exception) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            }
        }
    }
}
