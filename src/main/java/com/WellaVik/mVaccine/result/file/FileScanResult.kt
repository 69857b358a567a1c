package com.WellaVik.mVaccine.result.file

/**
 * File Path Scan 시 개별 파일에 대한 검사 결과를 저장하는 클래스
 */
data class FileScanResult(

        /**
         * 파일 검사 시 검사 대상 파일이 존재한다면 MVACCINE_FILE_SCAN_NOT_NORMAL, 존재하지 않는다면 MVACCINE_FILE_SCAN_NORMAL 로 설정한다.
         *
         * 0 : MVACCINE_FILE_SCAN_NORMAL
         * 1 : MVACCINE_FILE_SCAN_NOT_NORMAL
         */
        var resultCode: Int = 0,

        /**
         * 검사 대상 파일 경로
         */
        var filePath: String = "",

        /**
         * resultCode 가 MVACCINE_FILE_SCAN_NOT_NORMAL 인 경우 해당 파일로 검사된 탐지 명과 설명
         */
        var detectedRules: Array<FileScanRule> = arrayOf()

)
