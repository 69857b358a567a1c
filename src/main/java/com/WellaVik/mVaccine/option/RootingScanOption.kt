package com.WellaVik.mVaccine.option

/**
 * Rooting Scan 의 옵션을 설정하는 클래스.
 * Builder 패턴으로 옵션을 설정 할 수 있으며 사용하지 않을 옵션 값에 대해서는
 * 아무런 값도 설정하지 않는다.
 */
data class RootingScanOption (

        /**
         * SU 바이너리를 찾을 때 2, 4, 5 번 방법 사용 중 어느 방법을 사용할 지 결정한다.
         *
         * 0: No Check
         * 2: 2번 방법으로 SU 바이너리 찾기
         * 4: 4번 방법으로 SU 바이너리 찾기
         * 5: 5번 방법으로 SU 바이너리 찾기
         */
        var internalCheck : Int = 0,

        /**
         * Rooting Scan 이 루팅단말로 감지 되었을 경우 대기 후 프로세스를 종료한다.
         * 루팅단말로 감지된 후 즉시 프로세스를 종료하도록 하려면 이 값을 0으로 설정한다.
         *
         * 단위 : 초
         */
        var exitDelayTime : Int = 0,

        /**
         * App(APK) 점검 여부
         */
        var appCheck : Boolean = true

) {

    /**
     * Builder Class
     */
    class Builder {

        /**
         * These defaults match the data class constructor, so build() with no setters gives the
         * same result as RootingScanOption().
         */
        private var internalCheck : Int = 0
        private var exitDelayTime : Int = 0
        private var appCheck : Boolean = true

        /**
         * Returns this so that setters can be chained before build().
         */
        fun setInternalCheck(internalCheck: Int) : Builder {

            // set the value
            this.internalCheck = internalCheck

            return this

        }

        fun setExitDelayTime(exitDelayTime: Int) : Builder {

            // set the value
            this.exitDelayTime = exitDelayTime

            return this

        }

        fun setAppCheck(isAppCheck: Boolean) : Builder{
            this.appCheck = isAppCheck

            return this;
        }

        fun build() : RootingScanOption {

            // Each call creates a new option from the current values, so later setter calls do not
            // change options that were already built.
            return RootingScanOption(internalCheck, exitDelayTime, appCheck)

        }

    }

}
