/*
 * Holds the scanning, display, notification and rooting settings as public mutable properties, 30
 * Booleans and 2 Ints, each with a default in the primary constructor. The nested Builder keeps
 * its own private copy of every setting with the same defaults and offers chained setters. Its
 * build() creates a fresh ScanOption and copies each Builder value onto it. Because every property
 * stays a public var, a built instance can still be changed afterwards, and nothing validates any
 * value along the way.
 */
package com.WellaVik.mVaccine.app.data

/**
 * The trailing numbers count the properties, 1 through 32. Callers can pass named arguments here
 * instead of using the Builder, for example ScanOption(showToast = false), and any property they
 * omit keeps the default written here.
 */
class ScanOption(
    var backgroundScan: Boolean = true, // 1
    var useDualEngine: Boolean = false, // 2
    var dualEngineBackground: Boolean = true, // 3
    var scanPackage: Boolean = true, // 4
    var scanRooting: Boolean = true, // 5
    var scanPhishing: Boolean = true, // 6
    var showRooting: Boolean = false, // 7
    var showToast: Boolean = true, // 8
    var showScanUi: Boolean = true, // 9
    var showNotify: Boolean = true, // 10
    var showResult: Boolean = true, // 11
    var showAbout: Boolean = true, // 12
    var showLicense: Boolean = true, // 13
    var showExit: Boolean = false, // 14
    var showBlackAppName: Boolean = true, // 15
    var showUpdate: Boolean = true, //16
    var showWarning: Boolean = true, //17
    var showBadge: Boolean = false, //18
    var rootingExitApp: Boolean = false, // 19
    var rootingYesorno: Boolean = false, // 20
    var rootingYes: Boolean = false, // 21
    var rootingDelayTime: Int = 0, // 22
    var rootingInternalCheck: Int = 0, // 23
    var bgRooting: Boolean = true, // 24
    var useBlackAppCheck: Boolean = true, // 25
    var notifyClearable: Boolean = false, // 26
    var notifyAutoClear: Boolean = false, // 27
    var targetType: Boolean = false, // 28
    var backgroundJobForLongTime: Boolean = false, // 29
    var useStopDialog: Boolean = true, // 30
    var vSo: Boolean = true, // 31
    var uesRSLicense: Boolean = false // 32
                      ) {

  /**
   * These defaults mirror the constructor's, but build() overwrites every constructor value, so
   * for built instances only the Builder defaults count. If showToast defaulted to false here but
   * stayed true in the constructor, Builder().build().showToast would be false while
   * ScanOption().showToast would be true. Change both lists together to keep the two paths in
   * step.
   */
  class Builder {
      private var backgroundScan: Boolean = true
      private var useDualEngine: Boolean = false
      private var dualEngineBackground: Boolean = true
      private var scanPackage: Boolean = true
      private var scanRooting: Boolean = true
      private var scanPhishing: Boolean = true
      private var showRooting: Boolean = false
      private var showToast: Boolean = true
      private var showScanUi: Boolean = true
      private var showNotify: Boolean = true
      private var showResult: Boolean = true
      private var showAbout: Boolean = true
      private var showLicense: Boolean = true
      private var showExit: Boolean = false
      private var showBlackAppName: Boolean = true
      private var showUpdate: Boolean = true
      private var showWarning: Boolean = true
      private var showBadge: Boolean = false
      private var rootingExitApp: Boolean = false
      private var rootingYesorno: Boolean = false
      private var rootingYes: Boolean = false
      /**
       * Both Int settings default to 0 and accept any Int, including negative values, with no
       * range check in this class.
       */
      private var rootingDelayTime: Int = 0
      private var rootingInternalCheck: Int = 0
      private var bgRooting: Boolean = true
      private var useBlackAppCheck: Boolean = true
      private var notifyClearable: Boolean = false
      private var notifyAutoClear: Boolean = false
      private var targetType: Boolean = false
      private var backgroundJobForLongTime: Boolean = false
      private var useStopDialog: Boolean = true
      private var vSo: Boolean = true
      private var uesRSLicense: Boolean = false

    /**
     * Each setter assigns its field inside apply, which returns this Builder so calls can be
     * chained, as in Builder().setShowToast(false).setShowBadge(true).build(). Calling the same
     * setter twice keeps only the last value, and setters called after a build() do not affect
     * instances already built.
     */
    fun setBackgroundScan(backgroundScan: Boolean) = apply { this.backgroundScan = backgroundScan}
    fun setUseDualEngine(useDualEngine: Boolean) = apply { this.useDualEngine = useDualEngine}
    fun setDualEngineBackground(dualEngineBackground: Boolean) = apply { this.dualEngineBackground = dualEngineBackground}
    fun setScanPackage(scanPackage: Boolean) = apply { this.scanPackage = scanPackage}
    fun setScanRooting(scanRooting: Boolean) = apply { this.scanRooting = scanRooting}
    fun setScanPhishing(scanPhishing: Boolean) = apply { this.scanPhishing = scanPhishing}
    fun setShowRooting(showRooting: Boolean) = apply { this.showRooting = showRooting}
    fun setShowToast(showToast: Boolean) = apply { this.showToast = showToast}
    fun setShowScanUi(showScanUi: Boolean) = apply { this.showScanUi = showScanUi}
    fun setShowNotify(showNotify: Boolean) = apply { this.showNotify = showNotify}
    fun setShowResult(showResult: Boolean) = apply { this.showResult = showResult}
    fun setShowAbout(showAbout: Boolean) = apply { this.showAbout = showAbout}
    fun setShowLicense(showLicense: Boolean) = apply { this.showLicense = showLicense}
    fun setShowExit(showExit: Boolean) = apply { this.showExit = showExit}
    fun setShowBlackAppName(showBlackAppName: Boolean) = apply { this.showBlackAppName = showBlackAppName}
    fun setShowUpdate(showUpdate: Boolean) = apply { this.showUpdate = showUpdate}
    fun setShowWarning(showWarning: Boolean) = apply { this.showWarning = showWarning}
    fun setShowBadge(showBadge: Boolean) = apply { this.showBadge = showBadge}
    fun setRootingExitApp(rootingExitApp: Boolean) = apply { this.rootingExitApp = rootingExitApp}
    fun setRootingYesorno(rootingYesorno: Boolean) = apply { this.rootingYesorno = rootingYesorno}
    fun setRootingYes(rootingYes: Boolean) = apply { this.rootingYes = rootingYes}
    fun setRootingDelayTime(rootingDelayTime: Int) = apply { this.rootingDelayTime = rootingDelayTime}
    fun setRootingInternalCheck(rootingInternalCheck: Int) = apply { this.rootingInternalCheck = rootingInternalCheck}
    fun setBgRooting(bgRooting: Boolean) = apply { this.bgRooting = bgRooting}
    fun setUseBlackAppCheck(useBlackAppCheck: Boolean) = apply { this.useBlackAppCheck = useBlackAppCheck}
    fun setNotifyClearable(notifyClearable: Boolean) = apply { this.notifyClearable = notifyClearable}
    fun setNotifyAutoClear(notifyAutoClear: Boolean) = apply { this.notifyAutoClear = notifyAutoClear}
    fun setTargetType(targetType: Boolean) = apply { this.targetType = targetType}
    fun setBackgroundJobForLongTime(backgroundJobForLongTime: Boolean) = apply { this.backgroundJobForLongTime = backgroundJobForLongTime}
    fun setUseStopDialog(useStopDialog: Boolean) = apply { this.useStopDialog = useStopDialog}
    /**
     * Unlike its neighbours, this setter is spelled setvSo with a lowercase v, so callers must use
     * that exact name.
     */
    fun setvSo(vSo: Boolean) = apply { this.vSo = vSo}
    fun setUesRSLicense(uesRSLicense: Boolean) = apply { this.uesRSLicense = uesRSLicense}

    /**
     * Every call returns a new ScanOption whose values depend only on the Builder's current state,
     * so one Builder can be reused to produce several independent instances. All fields are
     * Booleans or Ints and are copied by value, so later changes to the Builder never reach
     * earlier results.
     */
    fun build(): ScanOption {
      return ScanOption().apply {
        this.backgroundScan = this@Builder.backgroundScan
        this.useDualEngine = this@Builder.useDualEngine
        this.dualEngineBackground = this@Builder.dualEngineBackground
        this.scanPackage = this@Builder.scanPackage
        this.scanRooting = this@Builder.scanRooting
        this.scanPhishing = this@Builder.scanPhishing
        this.showRooting = this@Builder.showRooting
        this.showToast = this@Builder.showToast
        this.showScanUi = this@Builder.showScanUi
        this.showNotify = this@Builder.showNotify
        this.showResult = this@Builder.showResult
        this.showAbout = this@Builder.showAbout
        this.showLicense = this@Builder.showLicense
        this.showExit = this@Builder.showExit
        this.showBlackAppName = this@Builder.showBlackAppName
        this.showUpdate = this@Builder.showUpdate
        this.showWarning = this@Builder.showWarning
        this.showBadge = this@Builder.showBadge
        this.rootingExitApp = this@Builder.rootingExitApp
        this.rootingYesorno = this@Builder.rootingYesorno
        this.rootingYes = this@Builder.rootingYes
        this.rootingDelayTime = this@Builder.rootingDelayTime
        this.rootingInternalCheck = this@Builder.rootingInternalCheck
        this.bgRooting = this@Builder.bgRooting
        this.useBlackAppCheck = this@Builder.useBlackAppCheck
        this.notifyClearable = this@Builder.notifyClearable
        this.notifyAutoClear = this@Builder.notifyAutoClear
        this.targetType = this@Builder.targetType
        this.backgroundJobForLongTime = this@Builder.backgroundJobForLongTime
        this.useStopDialog = this@Builder.useStopDialog
        this.vSo = this@Builder.vSo
        // When adding a new setting, also add it to the constructor, the Builder fields, a setter
        // and this copy list. If it is left out here, the built object silently keeps the
        // constructor default, whatever the setter was given.
        this.uesRSLicense = this@Builder.uesRSLicense
      }
    }
  }

}
