/*
 * Extracts zip archives either whole into a directory or as one renamed file. Both entry points
 * share a single pass over a ZipInputStream that refuses any entry resolving outside the target
 * directory.
 */
package com.solrelia.smartmedic

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * Unzips the engine's archives (mac bundle, .dat, pattern and engine zips).
 */
object CompressionUtil {

    /** Extracts every entry of zipPath under destDir. */
    @JvmStatic
    @Throws(FileNotFoundException::class, IOException::class)
    fun mvcUnzip(zipPath: String, destDir: String) {
        unzip(zipPath, destDir, null)
    }

    /** Extracts the archive's first file entry as destDir/outName. */
    @JvmStatic
    @Throws(FileNotFoundException::class, IOException::class)
    fun mvcUnzip(zipPath: String, destDir: String, outName: String) {
        unzip(zipPath, destDir, outName)
    }

    private fun unzip(zipPath: String, destDir: String, outName: String?) {
        val dest = File(destDir)
        dest.mkdirs()
        // The trailing separator keeps a sibling such as /data/out2 from passing the prefix check
        // meant for /data/out.
        val destCanonical = dest.canonicalPath + File.separator
        ZipInputStream(FileInputStream(zipPath)).use { zis ->
            while (true) {
                val entry = zis.nextEntry ?: break
                // Directory entries are created only in whole-archive mode; with outName they are
                // skipped, so the first file entry is the one taken.
                if (outName == null && entry.isDirectory) {
                    File(dest, entry.name).mkdirs()
                    continue
                }
                if (entry.isDirectory) continue
                val out = File(dest, outName ?: entry.name)
                if (!out.canonicalPath.startsWith(destCanonical)) {
                    throw IOException("zip entry outside target: " + entry.name)
                }
                out.parentFile?.mkdirs()
                FileOutputStream(out).use { zis.copyTo(it) }
                // With outName only the first file entry is written, and later entries are left
                // unread.
                if (outName != null) break
            }
        }
    }
}
