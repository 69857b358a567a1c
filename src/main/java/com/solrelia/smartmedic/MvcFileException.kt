/*
 * An exception that carries two short codes along with its message: a file code worked out from a
 * file path by substring matching, and a type code stored as given. Both setters return the same
 * instance, so they can be chained before the exception is thrown. Both codes stay empty strings
 * until their setter is called.
 */
package com.solrelia.smartmedic

class MvcFileException(err: String) : Throwable(err) {

    private var typeCode: String = ""

    private var fileCode: String = ""

    /**
     * Branch order matters because the names overlap: longer names are tested before their
     * prefixes. For example, ".../smartmedic.db.pz.pmac" gives "07", not "02" or "03". A
     * "smartmedic3.db" path does not contain "smartmedic.db", so it falls through to its own
     * branches.
     */
    fun setExceptedFile(exceptedFile: String): MvcFileException {

        // "libmvaccine_cert.so" also contains "mvaccine_cert", so it is excluded here and gets
        // "19" further down.
        if (exceptedFile.contains("mvaccine_cert") && !exceptedFile.contains("libmvaccine_cert.so")) {
            fileCode = "01"
        } else if (exceptedFile.contains("smartmedic.db.pz.pmac")) {
            fileCode = "07"
        } else if (exceptedFile.contains("smartmedic.db.pz")) {
            fileCode = "02"
        } else if (exceptedFile.contains("smartmedic.db.z.mac")) {
            fileCode = "24"
        } else if (exceptedFile.contains("smartmedic.db.z")) {
            fileCode = "23"
        } else if (exceptedFile.contains("smartmedic.db.mac")) {
            fileCode = "09"
        } else if (exceptedFile.contains("smartmedic.db")) {
            fileCode = "03"
        } else if (exceptedFile.contains("libsmartmedic-jni") && exceptedFile.contains(".so.pmac")) {
            fileCode = "08"
        } else if (exceptedFile.contains("libsmartmedic-jni") && exceptedFile.contains(".so.mac")) {
            fileCode = "10"
        } else if (exceptedFile.contains("libsmartmedic-jni") && exceptedFile.contains(".so")) {
            fileCode = "04"
        } else if (exceptedFile.contains("smartmedic3.db.pz.pmac")) {
            fileCode = "11"
        } else if (exceptedFile.contains("smartmedic3.db.pz")) {
            fileCode = "05"
        } else if (exceptedFile.contains("smartmedic3.db.mac")) {
            fileCode = "12"
        } else if (exceptedFile.contains("smartmedic3.db")) {
            fileCode = "06"
        } else if (exceptedFile.contains("libmvaccine_li.so")) {
            fileCode = "13"
        } else if (exceptedFile.contains("libmvaccine_d1_pz.so")) {
            fileCode = "14"
        } else if (exceptedFile.contains("libmvaccine_d2.so")) {
            fileCode = "15"
        } else if (exceptedFile.contains("libmvaccine_d3.so")) {
            fileCode = "16"
        } else if (exceptedFile.contains("libmvaccine_pmac_d1_pz.so")) {
            fileCode = "17"
        } else if (exceptedFile.contains("libmvaccine_pmac_en") && exceptedFile.contains(".so")) {
            fileCode = "18"
        } else if (exceptedFile.contains("libmvaccine_cert.so")) {
            fileCode = "19"
        } else if (exceptedFile.contains("License_Local.ini")) {
            fileCode = "20"
        } else if (exceptedFile.contains("smartmedic1.db")) {
            fileCode = "21"
        } else if (exceptedFile.contains("smartmedic2.db")) {
            fileCode = "22"
        } else {
            fileCode = "00"
        }

        return this
    }

    fun getFileCode(): String {
        return fileCode
    }

    fun setTypeCode(typeCode: String): MvcFileException {
        this.typeCode = typeCode
        return this
    }

    fun getTypeCode(): String {
        return typeCode
    }
}
