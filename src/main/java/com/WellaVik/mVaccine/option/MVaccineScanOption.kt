/*
 * Holds a set of scan settings as thirty mutable properties, each with a default, and offers a
 * nested Builder that collects the same thirty values through chained setters. A caller can
 * construct the data class directly with named arguments. Or it can create a Builder, call any
 * setters in any order, and finish with build(), which copies the builder's current values into a
 * new instance. The builder keeps its own copy of every default, so those defaults and the
 * argument order in build() must stay in step with the constructor.
 */
package com.WellaVik.mVaccine.option

/**
 * As a data class it gets equals, hashCode, toString and copy generated from all thirty
 * constructor properties. Because every property is a var, an instance can still be changed after
 * it is built, and its hashCode changes with it. An instance mutated while used as a hash-based
 * key or set element can therefore no longer be found there.
 */
data class MVaccineScanOption(
    var backgroundScan: Boolean = true,
    var useDualEngine: Boolean = false,
    var dualEngineBackground: Boolean = true,
    var scanPackage: Boolean = true,
    var scanRooting: Boolean = true,
    var scanPhishing: Boolean = true,
    var rootingExitApp: Boolean = false,
    var rootingYesorno: Boolean = false,
    var rootingYes: Boolean = false,
    var rootingDelayTime: Int = 0,
    var rootingInternalCheck: Int = 0,
    var bgRooting: Boolean = true,
    var useBlackappCheck: Boolean = true,
    var notifyClearable: Boolean = false,
    var notifyAutoClear: Boolean = false,
    var targetType: Boolean = false,
    var backgroundJobForLongTime: Boolean = false,
    var useStopDialog: Boolean = true,
    var vSo: Boolean = true,
    var uesRSLicense: Boolean = false,
    var updatePattern: Boolean = true,
    var updateEngine: Boolean = true,
    var checkNetwork: Boolean = true,
    var updateUrl: String? = null,
    var updateDualEngine: Boolean = true,
    var dualEngineUpdateUrl: String? = null,
    var dualEngineUpdateUrlType: Int = 1,
    var uploadMalware: Boolean = false,
    var uploadMalwareUrl: String? = null,
    var checkRemoteDetect: Boolean = false
) {
    /**
     * Every setter stores its argument unchanged, with no range or null check, and returns this
     * same Builder so calls can be chained. If a setter is called twice, the last value wins.
     */
    class Builder {
        /**
         * Each private field starts at the same default as the matching constructor parameter, so
         * Builder().build() equals MVaccineScanOption(). Changing a default in only one of the two
         * places breaks that equality.
         */
        private var backgroundScan = true
        private var useDualEngine = false
        private var dualEngineBackground = true
        private var scanPackage = true
        private var scanRooting = true
        private var scanPhishing = true
        private var rootingExitApp = false
        private var rootingYesorno = false
        private var rootingYes = false
        /**
         * This Int field and the next start at zero, and their setters accept any Int, including
         * negatives. The value passes to the built option untouched.
         */
        private var rootingDelayTime = 0
        private var rootingInternalCheck: Int = 0
        private var bgRooting = true
        private var useBlackappCheck = true
        private var notifyClearable = false
        private var notifyAutoClear = false
        private var targetType = false
        private var backgroundJobForLongTime = false
        private var useStopDialog = true
        private var vSo = true
        private var uesRSLicense = false
        private var updatePattern = true
        private var updateEngine = true
        private var checkNetwork = true
        /**
         * The nullable String fields default to null. Calling the matching setter with null puts
         * the field back to that default.
         */
        private var updateUrl: String? = null
        private var updateDualEngine = true
        private var dualEngineUpdateUrl: String? = null
        /**
         * This is the only Int field whose default is not zero. It must stay at one here to match
         * the constructor default.
         */
        private var dualEngineUpdateUrlType: Int = 1
        private var uploadMalware = false
        private var uploadMalwareUrl: String? = null
        private var checkRemoteDetect = false

        /**
         * For example, Builder().setBackgroundScan(false).setRootingDelayTime(3).build() gives an
         * option with backgroundScan false and rootingDelayTime 3. The other twenty-eight
         * properties keep their defaults.
         */
        fun setBackgroundScan(isBackgroundScan: Boolean): Builder {
            this.backgroundScan = isBackgroundScan
            return this
        }

        fun setUseDualEngine(isUseDualEngine: Boolean): Builder {
            this.useDualEngine = isUseDualEngine
            return this
        }

        fun setDualEngineBackground(isDualEngineBackground: Boolean): Builder {
            this.dualEngineBackground = isDualEngineBackground
            return this
        }

        fun setScanPackage(isScanPackage: Boolean): Builder {
            this.scanPackage = isScanPackage
            return this
        }

        fun setScanRooting(isScanRooting: Boolean): Builder {
            this.scanRooting = isScanRooting
            return this
        }

        fun setScanPhishing(isScanPhishing: Boolean): Builder {
            this.scanPhishing = isScanPhishing
            return this
        }

        fun setRootingExitApp(isRootingExitApp: Boolean): Builder {
            this.rootingExitApp = isRootingExitApp
            return this
        }

        fun setRootingYesorno(isRootingYesorno: Boolean): Builder {
            this.rootingYesorno = isRootingYesorno
            return this
        }

        fun setRootingYes(isRootingYes: Boolean): Builder {
            this.rootingYes = isRootingYes
            return this
        }

        fun setRootingDelayTime(rootingDelayTime: Int): Builder {
            this.rootingDelayTime = rootingDelayTime
            return this
        }

        fun setRootingInternalCheck(rootingInternalCheck: Int): Builder {
            this.rootingInternalCheck = rootingInternalCheck
            return this
        }

        fun setBgRooting(isBgRooting: Boolean): Builder {
            this.bgRooting = isBgRooting
            return this
        }

        fun setUseBlackappCheck(isUseBlackappCheck: Boolean): Builder {
            this.useBlackappCheck = isUseBlackappCheck
            return this
        }

        fun setNotifyClearable(isNotifyClearable: Boolean): Builder {
            this.notifyClearable = isNotifyClearable
            return this
        }

        fun setNotifyAutoClear(isNotifyAutoClear: Boolean): Builder {
            this.notifyAutoClear = isNotifyAutoClear
            return this
        }

        fun setTargetType(isTargetType: Boolean): Builder {
            this.targetType = isTargetType
            return this
        }

        fun setBackgroundJobForLongTime(isBackgroundJobForLongTime: Boolean): Builder {
            this.backgroundJobForLongTime = isBackgroundJobForLongTime
            return this
        }

        fun setUseStopDialog(isUseStopDialog: Boolean): Builder {
            this.useStopDialog = isUseStopDialog
            return this
        }

        fun setVSo(vSo: Boolean): Builder {
            this.vSo = vSo
            return this
        }

        fun setUesRSLicense(isUesRSLicense: Boolean): Builder {
            this.uesRSLicense = isUesRSLicense
            return this
        }

        fun setUpdatePattern(isUpdatePattern: Boolean): Builder {
            this.updatePattern = isUpdatePattern
            return this
        }

        fun setUpdateEngine(isUpdateEngine: Boolean): Builder {
            this.updateEngine = isUpdateEngine
            return this
        }

        fun setCheckNetwork(checkNetwork: Boolean): Builder {
            this.checkNetwork = checkNetwork
            return this
        }

        fun setUpdateUrl(updateUrl: String?): Builder {
            this.updateUrl = updateUrl
            return this
        }

        fun setUpdateDualEngine(isUpdateDualEngine: Boolean): Builder {
            this.updateDualEngine = isUpdateDualEngine
            return this
        }

        fun setDualEngineUpdateUrl(dualEngineUpdateUrl: String?): Builder {
            this.dualEngineUpdateUrl = dualEngineUpdateUrl
            return this
        }

        fun setDualEngineUpdateUrlType(dualEngineUpdateUrlType: Int): Builder {
            this.dualEngineUpdateUrlType = dualEngineUpdateUrlType
            return this
        }

        fun setUploadMalware(isUploadMalware: Boolean): Builder {
            this.uploadMalware = isUploadMalware
            return this
        }

        fun setUploadMalwareUrl(uploadMalwareUrl: String?): Builder {
            this.uploadMalwareUrl = uploadMalwareUrl
            return this
        }

        /**
         * Adding a new option needs four matching edits: a constructor parameter, a builder field,
         * a setter, and an argument in build() at the same position.
         */
        fun setCheckRemoteDetect(isCheckRemoteDetect: Boolean): Builder {
            this.checkRemoteDetect = isCheckRemoteDetect
            return this
        }

        /**
         * Arguments are passed by position, not by name, so each must sit at the same index as its
         * constructor parameter. Most neighbouring parameters are Boolean, so swapping two of them
         * still compiles but silently exchanges their values. Each call creates a fresh instance
         * from the builder's current state, so one Builder can be reused. Later setter calls do
         * not alter options already built, because every copied value is a Boolean, an Int or an
         * immutable String.
         */
        fun build(): MVaccineScanOption = MVaccineScanOption(
            backgroundScan,
            useDualEngine,
            dualEngineBackground,
            scanPackage,
            scanRooting,
            scanPhishing,
            rootingExitApp,
            rootingYesorno,
            rootingYes,
            rootingDelayTime,
            rootingInternalCheck,
            bgRooting,
            useBlackappCheck,
            notifyClearable,
            notifyAutoClear,
            targetType,
            backgroundJobForLongTime,
            useStopDialog,
            vSo,
            uesRSLicense,
            updatePattern,
            updateEngine,
            checkNetwork,
            updateUrl,
            updateDualEngine,
            dualEngineUpdateUrl,
            dualEngineUpdateUrlType,
            uploadMalware,
            uploadMalwareUrl,
            checkRemoteDetect
        )
    }
}
