package com.WellaVik.mVaccine.result.file

/**
 * File Path Scan 시 탐지된 파일의 탐지 명과 설명을 저장하는 클래스
 */
data class FileScanRule(

        /**
         * 파일 검사 탐지 명
         */
        var name: String = "",

        /**
         * 파일 검사 탐지 설명
         */
        var description: String = ""

)
