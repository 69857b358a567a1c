package com.WellaVik.mVaccine.b2b2c.data;

/**
 * Mutable holder for the remote-control check settings. Every setter only stores its value, so no
 * combination of settings is rejected here. A plain new instance and new Builder().build() start
 * from the same defaults.
 */
public class CheckRemoteOption {


    private boolean useBlackWindow = false; //blackwindow 검사 기능의 사용유무

    private boolean asyncCheck = true; // 설치된 블랙앱 비동기 검사 기능(true:비동기방식, false:동기방식)

    private boolean useCkRmUpdate = false; // 원격제어정책 주기적 업데이트 기능 사용유무

    /**
     * Null unless set. Nothing here requires a URL when useCkRmUpdate is true, so code reading
     * this value must handle null.
     */
    private String ckRmUpdateUrl = null; //원격제어 업데이트 체크 URL

    private boolean internalCheck = true; //서버와 원격제어플래그 정상 통신 체크 기능
    //사용결정(true), 사용안함(false)


    public boolean isUseBlackWindow() {
        return useBlackWindow;
    }

    public void setUseBlackWindow(boolean useBlackWindow) {
        this.useBlackWindow = useBlackWindow;
    }

    public boolean isAsyncCheck() {
        return asyncCheck;
    }

    public void setAsyncCheck(boolean asyncCheck) {
        this.asyncCheck = asyncCheck;
    }

    public boolean isUseCkRmUpdate() {
        return useCkRmUpdate;
    }

    public void setUseCkRmUpdate(boolean useCkRmUpdate) {
        this.useCkRmUpdate = useCkRmUpdate;
    }

    public String getCkRmUpdateUrl() {
        return ckRmUpdateUrl;
    }

    public void setCkRmUpdateUrl(String ckRmUpdateUrl) {
        this.ckRmUpdateUrl = ckRmUpdateUrl;
    }

    public boolean isInternalCheck() {
        return internalCheck;
    }

    public void setInternalCheck(boolean internalCheck) {
        this.internalCheck = internalCheck;
    }

    public static final class Builder {
        private boolean useBlackWindow;
        private boolean asyncCheck;
        private boolean useCkRmUpdate;
        private String ckRmUpdateUrl;
        private boolean internalCheck;

        /**
         * Instantiates a new Builder.
         */
        public Builder() {
            // These defaults repeat the field initializers of the outer class. Change both
            // together, or objects made with the builder and without it will differ.
            useBlackWindow = false;
            asyncCheck = true;
            useCkRmUpdate = false;
            ckRmUpdateUrl = null;
            internalCheck = true;
        }

        /**
         * blackwindow 검사 기능의 사용유무
         *
         * @param useBlackWindow the use black window
         * @return the builder
         */
        public Builder setUseBlackWindow(boolean useBlackWindow) {
            this.useBlackWindow = useBlackWindow;
            return this;
        }

        /**
         * 설치된 블랙앱 비동기 검사 기능(true:비동기방식, false:동기방식)
         *
         * @param asyncCheck the async check
         * @return the builder
         */
        public Builder setAsyncCheck(boolean asyncCheck) {
            this.asyncCheck = asyncCheck;
            return this;
        }

        /**
         * 원격제어정책 주기적 업데이트 기능 사용유무
         *
         * @param useCkRmUpdate the use ck rm update
         * @return the builder
         */
        public Builder setUseCkRmUpdate(boolean useCkRmUpdate) {
            this.useCkRmUpdate = useCkRmUpdate;
            return this;
        }

        /**
         * 원격제어 업데이트 체크 URL
         *
         * @param ckRmUpdateUrl the ck rm update url
         * @return the builder
         */
        public Builder setCkRmUpdateUrl(String ckRmUpdateUrl) {
            this.ckRmUpdateUrl = ckRmUpdateUrl;
            return this;
        }

        /**
         * 서버와 원격제어플래그 정상 통신 체크 기능 사용결정(true), 사용안함(false)
         *
         * @param internalCheck the internal check
         * @return the builder
         */
        public Builder setInternalCheck(boolean internalCheck) {
            this.internalCheck = internalCheck;
            return this;
        }

        /**
         * Build check remote option.
         *
         * @return the check remote option
         */
        public CheckRemoteOption build() {
            // Each call makes a new object from the builder's current values. One builder can
            // produce several options, and later builder calls never change an option already
            // built.
            CheckRemoteOption option = new CheckRemoteOption();
            option.setUseBlackWindow(useBlackWindow);
            option.setAsyncCheck(asyncCheck);
            option.setUseCkRmUpdate(useCkRmUpdate);
            option.setCkRmUpdateUrl(ckRmUpdateUrl);
            option.setInternalCheck(internalCheck);
            return option;
        }
    }
}
