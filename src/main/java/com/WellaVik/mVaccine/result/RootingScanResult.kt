package com.WellaVik.mVaccine.result

/**
 * Rooting Scan 의 결과를 저장하는 클래스
 */
data class RootingScanResult (

        /**
         * 사용자의 단말이 루팅된 단말인지 여부
         *
         * 0: 정상 단말(Unrooted)
         * 1: 루팅된 단말(Rooted)
         */
        var result : String? = "0",

        /**
         * WellaVik mVaccine 이 사용자의 단말을 루팅 단말로 진단한 SU 바이너리 경로의 목록
         */
        var detectedPackage : Array<String> = arrayOf()

)
