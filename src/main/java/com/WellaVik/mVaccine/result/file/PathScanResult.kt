package com.WellaVik.mVaccine.result.file

/**
 * File Path Scan 시 사용자가 요청한 경로 검사 결과를 저장하는 클래스
 */
data class PathScanResult(

        /**
         * 경로 안에 검사 대상 파일이 하나라도 존재하는 경우 MVACCINE_FILE_SCAN_NOT_NORMAL, 하나도 없는 경우 MVACCINE_FILE_SCAN_NORMAL 로 설정한다.
         *
         * 0 : MVACCINE_FILE_SCAN_NORMAL
         * 1 : MVACCINE_FILE_SCAN_NOT_NORMAL
         */
        var resultCode: Int = 0,
        /**
         * 사용자가 요청한 경로와 해당 경로에 대한 검사 결과
         */

        var detectedFiles: Array<FileScanResult> = arrayOf()

)
