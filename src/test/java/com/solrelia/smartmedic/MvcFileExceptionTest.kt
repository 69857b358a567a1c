/*
 * Checks that getFileCode picks a code from the name given to setExceptedFile.
 */
package com.solrelia.smartmedic

import org.junit.Assert.assertEquals
import org.junit.Test

class MvcFileExceptionTest {
    @Test
    fun longerFileNamesGetTheirOwnCode() {
        // Each extra suffix on the same base name gives its own code.
        assertEquals("24", MvcFileException("2").setExceptedFile("/f/smartmedic.db.z.mac").getFileCode())
        assertEquals("23", MvcFileException("2").setExceptedFile("/f/smartmedic.db.z").getFileCode())
        assertEquals("03", MvcFileException("2").setExceptedFile("/f/smartmedic.db").getFileCode())
    }
}
