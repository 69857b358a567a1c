package com.WellaVik.mVaccine.b2b2c.data;

/**
 * Mutable holder for scan, rooting and notification settings. Setters store values as given and
 * check nothing between related flags; for example, rootingExitApp may be true while scanRooting
 * is false. Adding a setting touches six places: the field, its getter and setter, the builder
 * field, the builder default and the copy in build().
 */
public class ScanOption {
    private boolean background_scan=true; //백그라운드에서 스캔 사용

    private boolean useDualEngine=false;                    //듀얼엔진 사용
    /**
     * Its comment ties this to useDualEngine, yet it defaults to true while useDualEngine defaults
     * to false, and nothing here links the two.
     */
    private boolean dualEngineBackground=true;              //듀얼엔진 사용시 백그라운드에서 실행
    private boolean scanPackage=true;                       //패키지 스캔

    private boolean scanRooting=true;                       //Rooting 스캔
    private boolean scanPhishing=true;                      //피싱 스캔
    private boolean showRooting=false;                      //Rooting 검출여부 보여주기
    private boolean showToast=true;                         //토스트 띄우기
    private boolean showScanUi=true;                        //스캔 UI 띄우기
    private boolean showNotify=true;                        //노티뷰 보여주기
    private boolean showAbout=true;                         //About 보여주기
    private boolean showLicense=true;                       //라이센스 정보 보여주기
    private boolean showExit=false;                         //종료버튼 보여주기
    private boolean showBlackAppName=true;                  //PopUp창에 App Name 표시 유무
    private boolean showUpdate=true;                        //Update 버튼 보여주기
    private boolean showWarning=true;                       //경고창 보여주기
    private boolean showBadge=false;                         //배찌출력여부

    /**
     * This class keeps no rule between these rooting flags and scanRooting, so each can be set on
     * its own.
     */
    private boolean rootingExitApp=false;                   //Rooting 검출시 App종료 true:앱종료, false:앱종료안함
    private boolean rootingYesorno=false;                   //Rooting 검출시 단말 Root 체크 기능 사용여부 true:사용, false:사용 안함
    /**
     * Its comment calls this a check result, yet it is stored like any other setting. It defaults
     * to false, and the builder copies it, so a value given to the builder reaches the option
     * unchanged.
     */
    private boolean rootingYes=false;                       //단말 Root 체크 기능 체크결과
    /**
     * Plain int with default 0 and no range check, so negative or very large values are kept as
     * given. The unit is not fixed here.
     */
    private int rootingDelayTime=0;                         //Rooting 검출 지연시간
    /**
     * Same as rootingDelayTime: default 0, and any int is accepted, including negatives.
     */
    private int rootingInternalCheck=0;                     //Rooting 체크 인터벌

    private boolean bgRooting=true;                         //백그라운드에서 Rooting 체크
    private boolean useBlackapp_check=true;                 //BlackAPP 체크 사용 false 사용안함
	private boolean notifyClearable=false;                  //Notification 삭제 가능 여부
    /**
     * Stored apart from notifyClearable and showNotify. This class does not require showNotify to
     * be true for either of them to be set.
     */
    private boolean notifyAutoClear=false;                  //자동 Clear True, false

    private boolean targetType=false;
    private boolean backgroundJobForLongTime=false;         //Background Job이 장기간 실행되는 경우의 처리
    private boolean useStopDialong=true;                    //중지 다이얼로그 사용
    private boolean vSo=true;
    private boolean uesRSLicense=false;

    public boolean isBackground_scan() {
        return background_scan;
    }

    public void setBackground_scan(boolean background_scan) {
        this.background_scan = background_scan;
    }

    public boolean isUseDualEngine() {
        return useDualEngine;
    }

    public void setUseDualEngine(boolean useDualEngine) {
        this.useDualEngine = useDualEngine;
    }

    public boolean isDualEngineBackground() {
        return dualEngineBackground;
    }

    public void setDualEngineBackground(boolean dualEngineBackground) {
        this.dualEngineBackground = dualEngineBackground;
    }

    public boolean isScanPackage() {
        return scanPackage;
    }

    public void setScanPackage(boolean scanPackage) {
        this.scanPackage = scanPackage;
    }

    public boolean isScanRooting() {
        return scanRooting;
    }

    public void setScanRooting(boolean scanRooting) {
        this.scanRooting = scanRooting;
    }

    public boolean isScanPhishing() {
        return scanPhishing;
    }

    public void setScanPhishing(boolean scanPhishing) {
        this.scanPhishing = scanPhishing;
    }

    public boolean isShowRooting() {
        return showRooting;
    }

    public void setShowRooting(boolean showRooting) {
        this.showRooting = showRooting;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isShowScanUi() {
        return showScanUi;
    }

    public void setShowScanUi(boolean showScanUi) {
        this.showScanUi = showScanUi;
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    public boolean isShowAbout() {
        return showAbout;
    }

    public void setShowAbout(boolean showAbout) {
        this.showAbout = showAbout;
    }

    public boolean isShowLicense() {
        return showLicense;
    }

    public void setShowLicense(boolean showLicense) {
        this.showLicense = showLicense;
    }

    public boolean isShowExit() {
        return showExit;
    }

    public void setShowExit(boolean showExit) {
        this.showExit = showExit;
    }

    public boolean isShowBlackAppName() {
        return showBlackAppName;
    }

    public void setShowBlackAppName(boolean showBlackAppName) {
        this.showBlackAppName = showBlackAppName;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public boolean isShowBadge() {
        return showBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.showBadge = showBadge;
    }

    public boolean isRootingExitApp() {
        return rootingExitApp;
    }

    public void setRootingExitApp(boolean rootingExitApp) {
        this.rootingExitApp = rootingExitApp;
    }

    public boolean isRootingYesorno() {
        return rootingYesorno;
    }

    public void setRootingYesorno(boolean rootingYesorno) {
        this.rootingYesorno = rootingYesorno;
    }

    public boolean isRootingYes() {
        return rootingYes;
    }

    public void setRootingYes(boolean rootingYes) {
        this.rootingYes = rootingYes;
    }

    public int getRootingDelayTime() {
        return rootingDelayTime;
    }

    public void setRootingDelayTime(int rootingDelayTime) {
        this.rootingDelayTime = rootingDelayTime;
    }

    public int getRootingInternalCheck() {
        return rootingInternalCheck;
    }

    public void setRootingInternalCheck(int rootingInternalCheck) {
        this.rootingInternalCheck = rootingInternalCheck;
    }

    public boolean isBgRooting() {
        return bgRooting;
    }

    public void setBgRooting(boolean bgRooting) {
        this.bgRooting = bgRooting;
    }

    public boolean isUseBlackapp_check() {
        return useBlackapp_check;
    }

    public void setUseBlackapp_check(boolean useBlackapp_check) {
        this.useBlackapp_check = useBlackapp_check;
    }

    public boolean isNotifyClearable() {
        return notifyClearable;
    }

    public void setNotifyClearable(boolean notifyClearable) {
        this.notifyClearable = notifyClearable;
    }

    public boolean isNotifyAutoClear() {
        return notifyAutoClear;
    }

    public void setNotifyAutoClear(boolean notifyAutoClear) {
        this.notifyAutoClear = notifyAutoClear;
    }

    public boolean isTargetType() {
        return targetType;
    }

    public void setTargetType(boolean targetType) {
        this.targetType = targetType;
    }

    public boolean isBackgroundJobForLongTime() {
        return backgroundJobForLongTime;
    }

    public void setBackgroundJobForLongTime(boolean backgroundJobForLongTime) {
        this.backgroundJobForLongTime = backgroundJobForLongTime;
    }

    public boolean isUseStopDialong() {
        return useStopDialong;
    }

    public void setUseStopDialong(boolean useStopDialong) {
        this.useStopDialong = useStopDialong;
    }

    public boolean isvSo() {
        return vSo;
    }

    public void setvSo(boolean vSo) {
        this.vSo = vSo;
    }

    public boolean isUesRSLicense() {
        return uesRSLicense;
    }

    public void setUesRSLicense(boolean uesRSLicense) {
        this.uesRSLicense = uesRSLicense;
    }

    /**
     * Fluent builder: every setter returns this so calls can be chained. Values are copied into a
     * ScanOption only when build() runs.
     */
    public static final class Builder {
        private boolean background_scan;
        private boolean useDualEngine;
        private boolean dualEngineBackground;
        private boolean scanPackage;
        private boolean scanRooting;
        private boolean scanPhishing;
        private boolean showRooting;
        private boolean showToast;
        private boolean showScanUi;
        private boolean showNotify;
        private boolean showAbout;
        private boolean showLicense;
        private boolean showExit;
        private boolean showBlackAppName;
        private boolean showUpdate;
        private boolean showWarning;
        private boolean showBadge;
        private boolean rootingExitApp;
        private boolean rootingYesorno;
        private boolean rootingYes;
        private int rootingDelayTime;
        private int rootingInternalCheck;
        private boolean bgRooting;
        private boolean useBlackapp_check;
        private boolean notifyClearable;
        private boolean notifyAutoClear;
        private boolean targetType;
        private boolean backgroundJobForLongTime;
        private boolean useStopDialong;
        private boolean vSo;
        private boolean uesRSLicense;

        /**
         * Instantiates a new Builder.
         */
        public Builder() {
            // These must match the field initializers of ScanOption one for one. A mismatch makes
            // a builder-made option differ from new ScanOption() for any flag the caller leaves
            // unset. Defaults, for example: scanRooting true, rootingExitApp false,
            // rootingDelayTime 0.
            background_scan = true;
            useDualEngine = false;
            dualEngineBackground = true;
            scanPackage = true;
            scanRooting = true;
            scanPhishing = true;
            showRooting = false;
            showToast = true;
            showScanUi = true;
            showNotify = true;
            showAbout = true;
            showLicense = true;
            showExit = false;
            showBlackAppName = true;
            showUpdate = true;
            showWarning = true;
            showBadge = false;
            rootingExitApp = false;
            rootingYesorno = false;
            rootingYes = false;
            rootingDelayTime = 0;
            rootingInternalCheck = 0;
            bgRooting = true;
            useBlackapp_check = true;
            notifyClearable = false;
            notifyAutoClear = false;
            targetType = false;
            backgroundJobForLongTime = false;
            useStopDialong = true;
            vSo = true;
            uesRSLicense = false;
        }

        /**
         * 백그라운드에서 스캔 사용
         *
         * @param background_scan the background scan
         * @return the builder
         */
        public Builder setBackground_scan(boolean background_scan) {
            // Like every builder setter, this only records the value. Nothing is checked until
            // build(), and build() checks nothing either.
            this.background_scan = background_scan;
            return this;
        }

        /**
         * 듀얼엔진 사용
         *
         * @param useDualEngine the use dual engine
         * @return the builder
         */
        public Builder setUseDualEngine(boolean useDualEngine) {
            this.useDualEngine = useDualEngine;
            return this;
        }

        /**
         * 듀얼엔진 사용시 백그라운드에서 실행
         *
         * @param dualEngineBackground the dual engine background
         * @return the builder
         */
        public Builder setDualEngineBackground(boolean dualEngineBackground) {
            this.dualEngineBackground = dualEngineBackground;
            return this;
        }

        /**
         * 패키지 스캔
         *
         * @param scanPackage the scan package
         * @return the builder
         */
        public Builder setScanPackage(boolean scanPackage) {
            this.scanPackage = scanPackage;
            return this;
        }

        /**
         * Rooting 스캔
         *
         * @param scanRooting the scan rooting
         * @return the builder
         */
        public Builder setScanRooting(boolean scanRooting) {
            this.scanRooting = scanRooting;
            return this;
        }

        /**
         * 피싱 스캔
         *
         * @param scanPhishing the scan phishing
         * @return the builder
         */
        public Builder setScanPhishing(boolean scanPhishing) {
            this.scanPhishing = scanPhishing;
            return this;
        }

        /**
         * Rooting 검출여부 보여주기
         *
         * @param showRooting the show rooting
         * @return the builder
         */
        public Builder setShowRooting(boolean showRooting) {
            this.showRooting = showRooting;
            return this;
        }

        /**
         * 토스트 띄우기
         *
         * @param showToast the show toast
         * @return the builder
         */
        public Builder setShowToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        /**
         * 스캔 UI 띄우기
         *
         * @param showScanUi the show scan ui
         * @return the builder
         */
        public Builder setShowScanUi(boolean showScanUi) {
            this.showScanUi = showScanUi;
            return this;
        }

        /**
         * 노티뷰 보여주기
         *
         * @param showNotify the show notify
         * @return the builder
         */
        public Builder setShowNotify(boolean showNotify) {
            this.showNotify = showNotify;
            return this;
        }

        /**
         * About 보여주기
         *
         * @param showAbout the show about
         * @return the builder
         */
        public Builder setShowAbout(boolean showAbout) {
            this.showAbout = showAbout;
            return this;
        }

        /**
         * 라이센스 정보 보여주기
         *
         * @param showLicense the show license
         * @return the builder
         */
        public Builder setShowLicense(boolean showLicense) {
            this.showLicense = showLicense;
            return this;
        }

        /**
         * 종료버튼 보여주기
         *
         * @param showExit the show exit
         * @return the builder
         */
        public Builder setShowExit(boolean showExit) {
            this.showExit = showExit;
            return this;
        }

        /**
         * PopUp창에 App Name 표시 유무
         *
         * @param showBlackAppName the show black app name
         * @return the builder
         */
        public Builder setShowBlackAppName(boolean showBlackAppName) {
            this.showBlackAppName = showBlackAppName;
            return this;
        }

        /**
         * Update 버튼 보여주기
         *
         * @param showUpdate the show update
         * @return the builder
         */
        public Builder setShowUpdate(boolean showUpdate) {
            this.showUpdate = showUpdate;
            return this;
        }

        /**
         * 경고창 보여주기
         *
         * @param showWarning the show warning
         * @return the builder
         */
        public Builder setShowWarning(boolean showWarning) {
            this.showWarning = showWarning;
            return this;
        }

        /**
         * 배찌출력여부
         *
         * @param showBadge the show badge
         * @return the builder
         */
        public Builder setShowBadge(boolean showBadge) {
            this.showBadge = showBadge;
            return this;
        }

        /**
         * Rooting 검출시 App종료 true:앱종료, false:앱종료안함
         *
         * @param rootingExitApp the rooting exit app
         * @return the builder
         */
        public Builder setRootingExitApp(boolean rootingExitApp) {
            this.rootingExitApp = rootingExitApp;
            return this;
        }

        /**
         * Rooting 검출시 단말 Root 체크 기능 사용여부 true:사용, false:사용 안함
         *
         * @param rootingYesorno the rooting yesorno
         * @return the builder
         */
        public Builder setRootingYesorno(boolean rootingYesorno) {
            this.rootingYesorno = rootingYesorno;
            return this;
        }

        /**
         * 단말 Root 체크 기능 체크결과
         *
         * @param rootingYes the rooting yes
         * @return the builder
         */
        public Builder setRootingYes(boolean rootingYes) {
            this.rootingYes = rootingYes;
            return this;
        }

        /**
         * Rooting 검출 지연시간
         *
         * @param rootingDelayTime the rooting delay time
         * @return the builder
         */
        public Builder setRootingDelayTime(int rootingDelayTime) {
            // Stored as given. 0 is the default, and negative values are not rejected.
            this.rootingDelayTime = rootingDelayTime;
            return this;
        }

        /**
         * Rooting 체크 인터벌
         *
         * @param rootingInternalCheck the rooting internal check
         * @return the builder
         */
        public Builder setRootingInternalCheck(int rootingInternalCheck) {
            // Any int is kept, including 0 and negatives.
            this.rootingInternalCheck = rootingInternalCheck;
            return this;
        }

        /**
         * 백그라운드에서 Rooting 체크
         *
         * @param bgRooting the bg rooting
         * @return the builder
         */
        public Builder setBgRooting(boolean bgRooting) {
            this.bgRooting = bgRooting;
            return this;
        }

        /**
         * BlackAPP 체크 사용 false 사용안함
         *
         * @param useBlackapp_check the use blackapp check
         * @return the builder
         */
        public Builder setUseBlackapp_check(boolean useBlackapp_check) {
            this.useBlackapp_check = useBlackapp_check;
            return this;
        }

        /**
         * Notification 삭제 가능 여부
         *
         * @param notifyClearable the notify clearable
         * @return the builder
         */
        public Builder setNotifyClearable(boolean notifyClearable) {
            this.notifyClearable = notifyClearable;
            return this;
        }

        /**
         * 자동 Clear True, false
         *
         * @param notifyAutoClear the notify auto clear
         * @return the builder
         */
        public Builder setNotifyAutoClear(boolean notifyAutoClear) {
            this.notifyAutoClear = notifyAutoClear;
            return this;
        }

        /**
         * Sets target type.
         *
         * @param targetType the target type
         * @return the builder
         */
        public Builder setTargetType(boolean targetType) {
            this.targetType = targetType;
            return this;
        }

        /**
         * Background Job이 장기간 실행되는 경우의 처리
         *
         * @param backgroundJobForLongTime the background job for long time
         * @return the builder
         */
        public Builder setBackgroundJobForLongTime(boolean backgroundJobForLongTime) {
            this.backgroundJobForLongTime = backgroundJobForLongTime;
            return this;
        }

        /**
         * 중지 다이얼로그 사용
         *
         * @param useStopDialong the use stop dialong
         * @return the builder
         */
        public Builder setUseStopDialong(boolean useStopDialong) {
            this.useStopDialong = useStopDialong;
            return this;
        }

        /**
         * Set v so builder.
         *
         * @param vSo the v so
         * @return the builder
         */
        public Builder setvSo(boolean vSo) {
            this.vSo = vSo;
            return this;
        }

        /**
         * Sets ues rs license.
         *
         * @param uesRSLicense the ues rs license
         * @return the builder
         */
        public Builder setUesRSLicense(boolean uesRSLicense) {
            this.uesRSLicense = uesRSLicense;
            return this;
        }

        /**
         * Build scan option.
         *
         * @return the scan option
         */
        public ScanOption build() {
            // Starts from the outer class defaults, then overwrites every field with the builder's
            // value. A field left out of this list would silently keep the outer default, whatever
            // the builder was told.
            ScanOption option = new ScanOption();
            // Each setter writes only its own field, so the order of these calls does not change
            // the result.
            option.setBackground_scan(background_scan);
            option.setUseDualEngine(useDualEngine);
            option.setDualEngineBackground(dualEngineBackground);
            option.setScanPackage(scanPackage);
            option.setScanRooting(scanRooting);
            option.setScanPhishing(scanPhishing);
            option.setShowRooting(showRooting);
            option.setShowToast(showToast);
            option.setShowScanUi(showScanUi);
            option.setShowNotify(showNotify);
            option.setShowAbout(showAbout);
            option.setShowLicense(showLicense);
            option.setShowExit(showExit);
            option.setShowBlackAppName(showBlackAppName);
            option.setShowUpdate(showUpdate);
            option.setShowWarning(showWarning);
            option.setShowBadge(showBadge);
            option.setRootingExitApp(rootingExitApp);
            option.setRootingYesorno(rootingYesorno);
            option.setRootingYes(rootingYes);
            option.setRootingDelayTime(rootingDelayTime);
            option.setRootingInternalCheck(rootingInternalCheck);
            option.setBgRooting(bgRooting);
            option.setUseBlackapp_check(useBlackapp_check);
            option.setNotifyClearable(notifyClearable);
            option.setNotifyAutoClear(notifyAutoClear);
            option.setTargetType(targetType);
            option.setBackgroundJobForLongTime(backgroundJobForLongTime);
            option.setUseStopDialong(useStopDialong);
            option.setvSo(vSo);
            option.setUesRSLicense(uesRSLicense);
            // A new object on every call. Later builder changes do not reach it, but its own
            // public setters can still change it.
            return option;
        }
    }
}
