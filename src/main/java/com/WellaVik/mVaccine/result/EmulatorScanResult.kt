package com.WellaVik.mVaccine.result

/**
 * Emulator Scan 의 결과를 저장하는 클래스
 */

data class EmulatorScanResult(

        /**
         * 진단한 단말이 에뮬레이터 단말일 경우 true, 아니면 false
         */
        var isEmulator: Boolean = false,

        /**
         * WellaVik mVaccine 이 사용자의 단말을 에뮬레이터 단말로 진단한 리소스의 목록
         */
        var checkEmulatorResult: String? = ""
)
