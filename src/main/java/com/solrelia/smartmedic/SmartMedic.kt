/*
 * Installs, verifies and loads a native scan engine and its pattern databases in the app's private
 * files directory, and reads an RSA public key from a PEM-style file. initInternal, or
 * initPreLoadApp when Constants.IS_PRELOAD is set, takes lockVaccineInit and copies engine,
 * pattern DB, file-pattern DB, license and cert files into filesDir from APK assets, from the
 * folder given by Util.getLibraryDir, or from a bundled classpath archive named mac. It then loads
 * libsmartmedic-jni-<localEngineVersion>.so through SmartMedicJni. The source is chosen by which
 * files are present and by comparing version properties as integers after their dots are removed.
 * When an install or load fails, the code deletes the installed files, unpacks the mac archive
 * again and retries. The flags loaded, vSo and encDB, the lock and recentMvcException are shared
 * by all of these calls.
 */
package com.solrelia.smartmedic

import android.content.Context
import android.util.Base64
import com.solrelia.smartmedic.core.Constants
import com.solrelia.smartmedic.core.SmartMedicJni
import com.solrelia.smartmedic.core.SmartMedicPreferences
import com.solrelia.smartmedic.core.SmartMedicScannerImpl
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl
import com.solrelia.smartmedic.core.Util
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.locks.ReentrantLock

/**
 * Because this is an object, every field below is process-wide: all callers share one loaded flag,
 * one lock and one recentMvcException.
 */
object SmartMedic {
    private val LOG_TAG = SmartMedic::class.java.simpleName
    /**
     * It is appended directly to ctx.filesDir.absolutePath, so createDBFile writes into the files
     * directory itself, for example <filesDir>/mac.
     */
    val FILEPATH = "/"

    /**
     * createDBFile reads this classpath folder through Class.getResourceAsStream. The leading
     * slash makes the lookup start at the classpath root, not at the package of the class used for
     * the lookup.
     */
    val DB_PATH = "/com/solrelia/smartmedic/core/resource/db/"
    val LIB_PATH = "/com/solrelia/smartmedic/core/resource/lib/"

    /**
     * It becomes true only after an init method has loaded the engine, and false when that method
     * throws. While it is true, initInternal returns at once.
     */
    var loaded = false
    @JvmField
    var uesRSLicense = false

    @JvmField
    var vSo = true
    /**
     * installCoreFiles uses this field to choose its path: true selects installFilesUsingEncDB
     * (.pz and .pmac files) and false selects InstallFiles. verifySoFiles also passes it on to
     * CheckIntegrity.
     */
    var encDB = true
    /**
     * The lock is reentrant, so one thread can hold it more than once. initInternal holds it while
     * loadEngine calls verifySoFiles, which locks again, and each finally block releases only its
     * own hold after checking isHeldByCurrentThread.
     */
    var lockVaccineInit = ReentrantLock()

    /**
     * Copies the classpath resource DB_PATH+fileName to <filesDir>/fileName when the target is
     * missing or its version properties are older than the bundled copy. Callers use it to put the
     * mac archive and mac.ini in place before they unpack or read them.
     */
    fun createDBFile(ctx: Context, fileName: String) {
        VLog.d("mVaccine", "Start - copy $fileName")
        // The directory is created first because FileOutputStream below cannot create a missing
        // parent directory.
        val filesDir = File(ctx.filesDir.absolutePath + FILEPATH)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }
        VLog.d("mVaccine", "createDBFile " + ctx.filesDir.absolutePath + FILEPATH + " " + filesDir.exists())
        var resultFile = ctx.filesDir.absolutePath + FILEPATH + fileName
        val file = File(resultFile);

        VLog.d("mVaccine", "$fileName result file exist :  ${file.exists()}")

        var srcPath = (DB_PATH + fileName)
        VLog.d("mVaccine", "src path : $srcPath")

        // The flag stays false when the target exists and is at least as new, and an existing
        // target is then left untouched.
        var isDbUpdate = false
        if (file.exists()) {
            try {
                // Versions are compared as integers after every dot is removed, so 3.1.9 becomes
                // 319. A missing property makes !! throw NullPointerException, and a non-numeric
                // value makes toInt throw NumberFormatException. Both are RuntimeExceptions and
                // reach the catch below, which forces a recopy.
                var dbPatternVersion = Util.getProperty(ctx, resultFile, "PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                var dbEngineVersion = Util.getProperty(ctx, resultFile, "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                var dbFilePatternVersion = Util.getProperty(ctx, resultFile, "FILE_PATTERN_VERSION")!!.replace("\\.".toRegex(), "")

                // The bundled resource is read with the same three keys. Both sides must carry
                // every key for the comparison to finish instead of falling through to a recopy.
                var clientPatternVersion = Util.getPropertyFromResource(srcPath, "PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                var clientEngineVersion = Util.getPropertyFromResource(srcPath, "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                var clientFilePatternVersion = Util.getPropertyFromResource(srcPath, "FILE_PATTERN_VERSION")!!.replace("\\.".toRegex(), "")

                // Example: resource ENGINE_VERSION 3.2.0 gives 320 and installed 3.1.9 gives 319,
                // so 320 > 319 marks an update. An equal or lower number leaves the flag
                // unchanged.
                if (clientEngineVersion.toInt() > dbEngineVersion.toInt()) {
                    isDbUpdate = true
                }
                if (clientPatternVersion.toInt() > dbPatternVersion.toInt()) {
                    isDbUpdate = true
                }

                // Check file DB upgrade
                if(clientFilePatternVersion.length>0 && clientFilePatternVersion.toInt() > 0 && dbFilePatternVersion.length==0 ||
                    clientFilePatternVersion.toInt() > dbFilePatternVersion.toInt()) {
                    // This is reached in two cases. Either the resource has a positive
                    // FILE_PATTERN_VERSION and the installed file has none, or the resource number
                    // is larger; && binds tighter than ||, so these are separate alternatives. An
                    // empty value that reaches toInt throws and is handled by the catch.
                    isDbUpdate= true
                }
            } catch (r: RuntimeException) {
                // Any unreadable or malformed version on either side counts as outdated, so a
                // damaged target is replaced rather than kept.
                isDbUpdate = true
            }

        }

        // The file is written only when needed. FileOutputStream truncates an existing file at
        // this path before the bytes are copied.
        if (!file.exists() || isDbUpdate) {
            try {
                // The lookup goes through SmartMedicScannerImpl's class. A null stream means the
                // resource is not packaged, and the elvis branch logs and returns without writing
                // anything.
                SmartMedicScannerImpl::class.java.getResourceAsStream(DB_PATH + fileName)?.let { inputStream ->
                    FileOutputStream(file).use { fileOutputStream ->
                        val buffer = ByteArray(4096)
                        var length: Int

                        while (true) {
                            // read returns -1 at the end of the stream, which ends the loop. Each
                            // chunk of up to 4096 bytes is written with its real length, so the
                            // last partial chunk adds no stale bytes.
                            length = inputStream.read(buffer, 0, buffer.size)
                            if (length <= 0)
                                break
                            fileOutputStream.write(buffer, 0, length)
                        }
                        fileOutputStream.flush()
                    }
                } ?: let {
                    VLog.d("mVaccine", "mac is null ")
                    VLog.d("mVaccine", "End - copy $fileName")
                    return
                }
            } catch (e: Exception) {
                // A failed copy is only logged. Callers notice it later, when the expected files
                // are missing or do not load.
                VLog.e(LOG_TAG, "error : ${e.message}")
            } finally {
                VLog.d("mVaccine", "End - copy $fileName")
            }
        }

    }

    /**
     * This install path runs when encDB is false. It copies five files from Util.getLibraryDir,
     * plus the engine library, into filesDir under their runtime names. When a source and its
     * target are both missing, it falls back to the mac archive, and it then returns loadEngine's
     * result.
     */
    private fun InstallFiles(ctx: Context): Boolean {
        var needInstallMac = false

        // The suffix is _x86 when Util.isX86 reports true and empty otherwise. Only the fourth
        // library name and the fourth core name use it.
        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()


        // libFileNames[i] is copied to coreFileNames[i], so both arrays must keep the same length
        // and order.
        val libFileNames = {
            /**
             * 0 : libmvaccine_li.so
             * 1 : libmvaccine_d1.so
             * 2 : libmvaccine_mac_d1.so
             * 3 : libmvaccine_mac_en.so
             * 4 : libmvaccine_cert.so
             */
            arrayOf("libmvaccine_li.so", "libmvaccine_d1.so", "libmvaccine_mac_d1.so", "libmvaccine_mac_en$arch.so", "libmvaccine_cert.so")
        }.invoke()

        val coreFileNames = {
            /**
             * 0 : License_Local.ini
             * 1 : smartmedic.db
             * 2 : smartmedic.db.mac
             * 3 : libsmartmedic-jni.so.mac
             * 4 : mvaccine_cert
             */
            arrayOf("License_Local.ini", "smartmedic.db", "smartmedic.db.mac", "libsmartmedic-jni$arch.so.mac", "mvaccine_cert")
        }.invoke()

        /**
         * Check new library
         */
        var isUpgrade = false
        // check ini
        if (File(ctx.filesDir.absolutePath + "/" + coreFileNames[0]).exists()) {
            // The version check below runs only when License_Local.ini is already installed. On a
            // first install it is skipped, and only missing files are copied.
            VLog.d("mVaccine", "ini file exsit")
            // check library version
            val localEngineVersion = SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion.replace("\\.".toRegex(), "")
            // This compares the installed localEngineVersion with ENGINE_VERSION read from
            // libmvaccine_li.so in the library folder. If that library file is absent, no upgrade
            // is assumed.
            val libEngineFile = File(Util.getLibraryDir(ctx) + libFileNames[0])
            if (libEngineFile.exists()) {

                try {
                    val libEngineVersion = Util.getProperty(ctx, Util.getLibraryDir(ctx) + libFileNames[0], "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                    VLog.d("mVaccine", "libEngineVersion : $libEngineVersion localEngineVersion : $localEngineVersion")

                    // Example: library 3.2.0 gives 320 and installed 3.1.0 gives 310, so isUpgrade
                    // turns on. Every target below is then deleted before copying, which forces a
                    // full refresh.
                    if (libEngineVersion.toInt() > localEngineVersion.toInt()) {
                        isUpgrade = true
                    }
                } catch(e:RuntimeException){
                    // An unreadable library version also forces the refresh.
                    isUpgrade = true
                }

            }
        }

        // filesDir normally exists already. Creating it here keeps the copies below from failing
        // on a missing directory.
        val filesDir = File(ctx.filesDir.absolutePath)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        // For each index, an existing target is kept and a missing target with a present source is
        // copied. A missing target whose source is also missing sets the mac fallback. An
        // IOException is logged and the loop goes on, while an MvcFileException is stored in
        // recentMvcException.
        for (i in 0 until coreFileNames.size) {
            val file = File(Util.getLibraryDir(ctx) + libFileNames[i])
            var resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
            val destFile = File(resultFile)

            // isUpgrade --> delete mvc files
            if (isUpgrade)
                // Deleting first makes the existence check below copy the newer source in place of
                // the old file.
                Util.safeDeleteFile(destFile)

            if (!destFile.exists() && file.exists()) {
                try {
                    //including db, db.mac, lic
                    Util.copyFile(file, destFile)
                } catch (e: IOException) {
                    VLog.e(LOG_TAG, "error : ${e.message}")
                } catch (e: MvcFileException) {
                    recentMvcException = e
                }
            } else if (!destFile.exists() && !file.exists()) {
                needInstallMac = true
                continue
            }
        }

        val fileName = "libmvaccine_en${arch}.so"
        val file = File(Util.getLibraryDir(ctx) + fileName)
        // The loadable engine is named after the current localEngineVersion, for example
        // libsmartmedic-jni-3.2.0.so, which is the exact path loadEngine opens.
        var resultFile = ctx.filesDir.absolutePath + "/" + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so"
        val destFile = File(resultFile)

        if (isUpgrade)
            Util.safeDeleteFile(destFile)

        if (!destFile.exists() && file.exists()) {
            try {
                Util.copyFile(file, destFile)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: MvcFileException) {
                recentMvcException = e
            }
        } else if (!destFile.exists() && !file.exists()) {
            needInstallMac = true
        }

        // The fallback deletes the installed files, copies the mac archive out of the classpath
        // and unpacks it over filesDir. Files copied above in this call are therefore replaced as
        // well.
        if (needInstallMac) {
            // delete files
            Util.deleteMVCfiles(ctx)
            // create mac file
            createDBFile(ctx, "mac")
            installZipFiles(ctx)
        }

        // The return value tells whether the engine library loaded, not whether every copy
        // succeeded.
        return loadEngine(ctx)
    }

    /**
     * This is the fallback for the encDB path. It rebuilds the installed set from the mac archive
     * when checkVersionWithMac asks for it or when any of six expected files is missing from
     * filesDir. It returns nothing, and the caller then loads the engine.
     */
    private fun installFilesUsingMac(ctx: Context) {
        VLog.d("mVaccine", "installFilesUsingMac()")
        var recreateDB = false

        // Check engine version with mac
        if (checkVersionWithMac(ctx)) {
            VLog.d("mVaccine", "engine version is not same with mac.ini")
            recreateDB = true
        }

        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()
        // The sixth name is built from localEngineVersion at call time, so a version with no
        // matching engine file also triggers the rebuild.
        val libFileNames = {
            /**
             * 0 : License_Local.ini
             * 1 : smartmedic.db.pz
             * 2 : smartmedic.db.pz.pmac
             * 3 : libsmartmedic-jni.so.pmac
             * 4 : mvaccine_cert
             * 5 : libsmartmedic-jni-${SmartMedicUpdaterImpl.localEngineVersion}.so
             *  */
            arrayOf("License_Local.ini", "smartmedic.db.pz", "smartmedic.db.pz.pmac", "libsmartmedic-jni$arch.so.pmac", "mvaccine_cert", "libsmartmedic-jni-${SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion}.so")
        }.invoke()

        // The loop keeps scanning after the first miss only to log each missing name; a single
        // miss is enough to rebuild.
        for (fileName in libFileNames) {
            if (!File(ctx.filesDir.absolutePath + File.separator + fileName).exists()) {
                VLog.d("mVaccine", "${ctx.filesDir.absolutePath + File.separator + fileName} is not exist in local dir")
                recreateDB = true
            }
        }

        VLog.d("mVaccine", "need update : $recreateDB")
        if (recreateDB) {
            Util.deleteMVCfiles(ctx)
            createDBFile(ctx, "mac")
            installZipFiles(ctx)
        }
    }


    /**
     * Copies the engine library, its .pmac file and the cert from the library folder into
     * filesDir, and keeps License_Local.ini in step with libmvaccine_li.so. It then renames the
     * copied engine to its versioned name. It returns false when a needed source is missing, when
     * a version cannot be parsed, or on an IOException.
     */
    private fun installEnginesUsingJniLibs(ctx: Context): Boolean {
        VLog.d("mVaccine", "Start - Install Mvc Engines using JniLibs")

        var installError = false
        var isENGUpgrade = false

        // init lib. name
        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()

        val libFileNames = {
            /**
             * 0 : libmvaccine_en.so
             * 1 : libmvaccine_pmac_en.so
             * 2 : libmvaccine_cert.so
             */
            arrayOf("libmvaccine_en$arch.so", "libmvaccine_pmac_en$arch.so", "libmvaccine_cert.so")
        }.invoke()

        // smartmedic-jni.so  / smartmedic-jni.so.pmac / mvaccine_cert
        val coreFileNames = {
            /**
             * 0 : libsmartmedic-jni.so
             * 1 : libsmartmedic-jni.so.pmac
             * 2 : mvaccine_cert
             */
            arrayOf("libsmartmedic-jni$arch.so", "libsmartmedic-jni$arch.so.pmac", "mvaccine_cert")
        }.invoke()

        try {
            var fileNum = 0

            // License_Local.ini in filesDir is the installed copy of libmvaccine_li.so. Whether
            // each of the two exists decides between comparing versions, copying the license, or
            // reporting an error.
            val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
            val libLicenseFile = File(Util.getLibraryDir(ctx) + "libmvaccine_li.so")

            if (licenseFile.exists() && libLicenseFile.exists()) {
                VLog.d("mVaccine", "Check Mvc Engine Version")

                val localEngineVersion = SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion

                // A null localEngineVersion counts as older than any library version, so the
                // engine files are refreshed.
                if (localEngineVersion != null) {
                    val localVersion = localEngineVersion.replace("\\.".toRegex(), "")
                    try{
                        var libEngineVersion = Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                        VLog.d("mVaccine", "libEngineVersion ${libEngineVersion} localEngineVersion ${localVersion}")

                        // Example: library ENGINE_VERSION 4.0.1 gives 401 and installed 4.0.0
                        // gives 400, so the targets below are refreshed. With equal numbers
                        // nothing is deleted and the installed files stay.
                        if (libEngineVersion.toInt() > localVersion.toInt()) {
                            VLog.d("mVaccine", "local eng version is older")
                            isENGUpgrade = true
                        } else {
                            VLog.d("mVaccine", "local eng version is newer")
                        }
                    }catch (r: RuntimeException){
                        // Returning false here sends installFilesUsingEncDB to the mac fallback,
                        // unless a later DB step replaces installResult.
                        return false
                    }

                } else {
                    isENGUpgrade = true
                }

                if (isENGUpgrade) {
                    // This name is built from localEngineVersion before ENGINE_VERSION is
                    // rewritten near the end of this method, so it points at the engine file named
                    // after the version installed now.
                    val tempFile = File(ctx.filesDir.absolutePath + "/" + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so")
                    tempFile.delete()
                }

            } else if (!licenseFile.exists() && libLicenseFile.exists()) {
                VLog.d("mVaccine", "copy mvc file : ${libLicenseFile.absolutePath}")

                try {
                    //including license
                    Util.copyFile(libLicenseFile, licenseFile)
                } catch (e: MvcFileException) {
                    // A failed license copy is kept in recentMvcException and does not stop the
                    // engine copies.
                    recentMvcException = e
                }
            } else if (!licenseFile.exists() && !libLicenseFile.exists()) {
                VLog.d("mVaccine", "src file : ${libLicenseFile.absolutePath} is not exist")
                // With neither license file there is nothing to compare or copy from, so the
                // method will report failure. The engine copies are still attempted.
                installError = true
            }

            val filesDir = File(ctx.filesDir.absolutePath)
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }

            // Engine Type
            for (i in 0 until coreFileNames.size) {
                // This one-based index is used only in log messages.
                fileNum = i + 1

                val file = File(Util.getLibraryDir(ctx) + libFileNames[i])
                val resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
                val destFile = File(resultFile)

                // isUpgrade --> delete mvc files
                if (isENGUpgrade)
                    // When an upgrade was detected, each target is deleted so the check below
                    // always recopies it from the library folder.
                    Util.safeDeleteFile(destFile)

                if (!destFile.exists() && file.exists()) {
                    VLog.d("mVaccine", "copy mvc file$fileNum : ${file.absolutePath}")

                    try {
                        Util.copyFile(file, destFile)
                    } catch (e: MvcFileException) {
                        recentMvcException = e
                    }
                } else if (!destFile.exists() && !file.exists()) {
                    VLog.d("mVaccine", "src file $fileNum : ${file.absolutePath}is not exist")
                    installError = true
                }

            }

            // coreFileNames[0] is the unversioned engine name. An earlier run would already have
            // renamed its copy, so the file exists here only after a copy in this call.
            val tempFile = File(ctx.filesDir.absolutePath + "/" + coreFileNames[0])
            if (tempFile.exists()) {
                if (licenseFile.exists() && libLicenseFile.exists()) {
                    // ENGINE_VERSION is written only when both license files exist. It is written
                    // before the rename reads localEngineVersion again to build the target name.
                    Util.updateINIProperty(ctx, "License_Local", "ENGINE_VERSION", Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "ENGINE_VERSION"))
                }
                // The target is the path loadEngine opens,
                // libsmartmedic-jni-<localEngineVersion>.so.
                tempFile.renameTo(File(ctx.filesDir.absolutePath + "/" + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so"))
            }
        } catch (e: IOException) {
            // Any IOException in this block ends the method with false, so steps not yet run are
            // skipped.
            VLog.e(LOG_TAG, "error : ${e.message}")
            return false
        }

        VLog.d("mVaccine", "End - Install Mvc Engines using JniLibs ${!installError}")
        return !installError
    }

    /**
     * Follows the same scheme as installEnginesUsingJniLibs for the pattern DB: the .pz database,
     * its .pmac file and the cert, compared by PATTERN_VERSION. needUpdate records that something
     * was copied, so the stored PATTERN_VERSION is rewritten at the end.
     */
    private fun installDBUsingJniLibs(ctx: Context): Boolean {

        VLog.d("mVaccine", "Start - Install Mvc DB using JniLibs")

        var installError = false
        var isDBUpgrade = false
        var needUpdate = false

        // PatternDB
        val libFileNames = {
            /**
             * 0 : libmvaccine_d1_pz.so
             * 1 : libmvaccine_pmac_d1_pz.so
             * 2 : libmvaccine_cert.so
             */
            arrayOf("libmvaccine_d1_pz.so", "libmvaccine_pmac_d1_pz.so", "libmvaccine_cert.so")
        }.invoke()

        val coreFileNames = {
            /**
             * 0 : smartmedic.db.pz
             * 1 : smartmedic.db.pz.pmac
             * 2 : mvaccine_cert
             */
            arrayOf("smartmedic.db.pz", "smartmedic.db.pz.pmac", "mvaccine_cert")
        }.invoke()

        var fileNum = 0

        val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
        val libLicenseFile = File(Util.getLibraryDir(ctx) + "libmvaccine_li.so")

        if (licenseFile.exists() && libLicenseFile.exists()) {
            VLog.d("mVaccine", "Check Mvc Pattern Version")
            val localPatternVersion = SmartMedicUpdaterImpl.getInstance(ctx).localPatternVersion

            // A null installed pattern version forces a refresh.
            if (localPatternVersion != null) {
                val localVersion = localPatternVersion.replace("\\.".toRegex(), "")
                try {
                    var libPatternVersion = Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                    VLog.d("mVaccine", "libPatternVersion ${libPatternVersion} localPatternVersion ${localVersion}")

                    // Example: library 5.12 gives 512 and installed 5.11 gives 511, so the
                    // database, its .pmac and the cert are deleted and recopied.
                    if (libPatternVersion.toInt() > localVersion.toInt()) {
                        VLog.d("mVaccine", "local pat version is older")
                        isDBUpgrade = true
                    } else {
                        VLog.d("mVaccine", "local pat version is newer")
                        isDBUpgrade = false
                    }
                }catch(e:RuntimeException){
                    // A bad version string returns false before anything is copied.
                    return false
                }
            } else {
                isDBUpgrade = true
            }

        } else if (!licenseFile.exists() && libLicenseFile.exists()) {
            VLog.d("mVaccine", "copy mvc file : ${libLicenseFile.absolutePath}")

            try {
                //including license
                Util.copyFile(libLicenseFile, licenseFile)
            } catch (e: MvcFileException) {
                recentMvcException = e
            }

            // A newly copied license requests the version write below even if no DB file is copied
            // afterwards.
            needUpdate = true
        } else if (!licenseFile.exists() && !libLicenseFile.exists()) {
            VLog.d("mVaccine", "src file : ${libLicenseFile.absolutePath} is not exist")
            installError = true
        }

        var filesDir = File(ctx.filesDir.absolutePath)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        // Same rule as the engine loop: an existing target is kept unless an upgrade deleted it,
        // and when both source and target are missing the method fails.
        for (i in 0 until coreFileNames.size) {
            fileNum = i + 1

            val file = File(Util.getLibraryDir(ctx) + libFileNames[i])
            val resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
            val destFile = File(resultFile)

            // isUpgrade --> delete mvc files
            if (isDBUpgrade)
                // On an upgrade this also removes mvaccine_cert, which the engine step may have
                // just copied. It is recopied here from the same library file.
                Util.safeDeleteFile(destFile)

            if (!destFile.exists() && file.exists()) {
                VLog.d("mVaccine", "copy mvc file$fileNum : ${file.absolutePath}")

                try {
                    //including db, db.mac, cert
                    Util.copyFile(file, destFile)
                }catch(e:MvcFileException){
                    recentMvcException = e
                }

                // needUpdate is set on every copy so the stored version follows the files actually
                // installed.
                needUpdate = true
            } else if (!destFile.exists() && !file.exists()) {
                VLog.d("mVaccine", "src file $fileNum : ${file.absolutePath}is not exist")
                installError = true
            }
        }

        //update version
        if (needUpdate && licenseFile.exists() && libLicenseFile.exists())
            // The library's PATTERN_VERSION is written into License_Local only when both license
            // files exist.
            Util.updateINIProperty(ctx, "License_Local", "PATTERN_VERSION", Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "PATTERN_VERSION"))

        VLog.d("mVaccine", "End - Install Mvc DB using JniLibs ${!installError}")

        return !installError
    }

    /**
     * This is the file-pattern DB version of the same scheme, using FILE_PATTERN_VERSION and one
     * file, smartmedicf.db. Unlike the other installers, it returns false without copying when the
     * installed version is already current. On the first init it refreshes an installed file whose
     * version is above zero.
     */
    private fun installFileDBUsingJniLibs(ctx: Context): Boolean {

        VLog.d("mVaccine", "Start - Install Mvc DB using JniLibs")

        var installError = false
        var isDBUpgrade = false
        var needUpdate = false

        // File Pattern DB
        val libFileNames = {
            /**
             * 0 : libmvaccine_d1_f.so
             */
            arrayOf("libmvaccine_d1_f.so")
        }.invoke()

        val coreFileNames = {
            /**
             * 0 : smartmedicf.db
             */
            arrayOf("smartmedicf.db")
        }.invoke()

        var fileNum = 0

        val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
        val libLicenseFile = File(Util.getLibraryDir(ctx) + "libmvaccine_li.so")

        if (licenseFile.exists() && libLicenseFile.exists()) {
            VLog.d("mVaccine", "Check Mvc Pattern Version")
            val localFilePatternVersion = SmartMedicUpdaterImpl.getInstance(ctx).localFilePatternVersion

            if (localFilePatternVersion != null) {
                val localVersion = localFilePatternVersion.replace("\\.".toRegex(), "")
                try {
                    var libFilePatternVersion = Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "FILE_PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                    VLog.d("mVaccine", "libFilePatternVersion ${libFilePatternVersion} localFilePatternVersion ${localVersion}")

                    // Example: library 7 and installed 7 fail both tests on a later run, and the
                    // method returns false. With the same numbers while the first-init preference
                    // is still set, the second test passes because 7 > 0, so the file is replaced.
                    if (libFilePatternVersion.toInt() > localVersion.toInt() || (SmartMedicPreferences.getIsFirstInit(ctx) && localVersion.toInt() > 0)) {
                        VLog.d("mVaccine", "local file pat version is older")
                        isDBUpgrade = true
                    } else {
                        VLog.d("mVaccine", "local file pat version is newer")
                        // installFilesUsingEncDB ignores this result, so false here only means
                        // nothing was copied.
                        return false
                    }
                }
                catch (e:RuntimeException){
                    return false
                }
            } else {
                // A null installed file-pattern version forces the copy.
                isDBUpgrade = true
            }

        } else if (!licenseFile.exists() && libLicenseFile.exists()) {
            VLog.d("mVaccine", "copy mvc file : ${libLicenseFile.absolutePath}")

            try {
                //including license
                Util.copyFile(libLicenseFile, licenseFile)
            } catch (e: MvcFileException) {
                recentMvcException = e
            }

            needUpdate = true
        } else if (!licenseFile.exists() && !libLicenseFile.exists()) {
            VLog.d("mVaccine", "src file : ${libLicenseFile.absolutePath} is not exist")
            installError = true
        }

        var filesDir = File(ctx.filesDir.absolutePath)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        for (i in 0 until coreFileNames.size) {
            fileNum = i + 1

            val file = File(Util.getLibraryDir(ctx) + libFileNames[i])
            val resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
            val destFile = File(resultFile)

            // isUpgrade --> delete mvc files
            if (isDBUpgrade)
                // On an upgrade the old smartmedicf.db is deleted so the check below recopies it.
                Util.safeDeleteFile(destFile)

            if (!destFile.exists() && file.exists()) {
                VLog.d("mVaccine", "copy mvc file$fileNum : ${file.absolutePath}")

                try {
                    Util.copyFile(file, destFile)
                }catch(e:MvcFileException){
                    recentMvcException = e
                }

                needUpdate = true
            } else if (!destFile.exists() && !file.exists()) {
                VLog.d("mVaccine", "src file $fileNum : ${file.absolutePath}is not exist")
                installError = true
            }
        }

        //update version
        if (needUpdate && licenseFile.exists() && libLicenseFile.exists())
            // The library's FILE_PATTERN_VERSION is stored only when something changed and both
            // license files exist.
            Util.updateINIProperty(ctx, "License_Local", "FILE_PATTERN_VERSION", Util.getProperty(ctx, Util.getLibraryDir(ctx) + "libmvaccine_li.so", "FILE_PATTERN_VERSION"))

        VLog.d("mVaccine", "End - Install Mvc FILE DB using JniLibs ${!installError}")

        return !installError
    }

    /**
     * Picks a source for each component: assets when every needed asset is packaged, otherwise the
     * library folder when Util.checkExtractNatvieLibsOption allows it. Whenever a DB step runs, it
     * overwrites installResult, so the mac fallback depends on the last step that ran.
     */
    private fun installFilesUsingEncDB(ctx: Context): Boolean {
        var installResult = if (checkAssetsEngineAvailable(ctx)) {
            installEnginesUsingAssets(ctx)
        } else if (Util.checkExtractNatvieLibsOption(ctx)) {
            installEnginesUsingJniLibs(ctx)
        } else {
            // When neither source has the engine, the result is false, so the mac fallback below
            // runs unless a DB step overwrites it.
            false
        }

        // The DB step runs even after an engine failure, and its result becomes the result used
        // for the fallback decision.
        if (checkAssetsDBAvailable(ctx)) {
            installResult = installDBUsingAssets(ctx)
        }else if (Util.checkExtractNatvieLibsOption(ctx)) {
            installResult = installDBUsingJniLibs(ctx)
        }

        // The file DB result does not decide the mac fallback
        if (checkAssetsFileDBAvailable(ctx)) {
            installFileDBUsingAssets(ctx)
        }else if (Util.checkExtractNatvieLibsOption(ctx)) {
            installFileDBUsingJniLibs(ctx)
        }

        // installFilesUsingMac rebuilds from the mac archive only when its own checks find
        // outdated or missing files. loadEngine then decides the final result.
        if (!installResult) {
            installFilesUsingMac(ctx)
        }

        return loadEngine(ctx)
    }

    /**
     * Installs the engine from assets, mirroring installEnginesUsingJniLibs. The engine and its
     * .pmac come from engine/<cpu abi>/, and the license and cert from license/; each asset is
     * streamed into filesDir. AssetManager.open throws FileNotFoundException, an IOException, for
     * a missing asset, which ends the method with false.
     */
    private fun installEnginesUsingAssets(ctx: Context): Boolean {
        VLog.d("mVaccine", "Start - Install Mvc Engines using Assets")
        var installError = false
        var isENGUpgrade = false

        // init lib. name
        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()

        // The ABI folder comes from SmartMedicPreferences.getCpuAbi and the file suffix from
        // Util.isX86. Both must match how the assets were packaged.
        val srcFileNames = {
            /**
             * 0 : libmvaccine_en.so
             * 1 : libmvaccine_pmac_en.so
             * 2 : libmvaccine_cert.so
             */
            var path = "engine/" + SmartMedicPreferences.getCpuAbi(ctx) + "/"
            arrayOf(path + "libmvaccine_en$arch.so", path + "libmvaccine_pmac_en$arch.so", "license/" + "libmvaccine_cert.so")
        }.invoke()

        // smartmedic-jni.so  / smartmedic-jni.so.pmac / mvaccine_cert
        val coreFileNames = {
            /**
             * 0 : libsmartmedic-jni.so
             * 1 : libsmartmedic-jni.so.pmac
             * 2 : mvaccine_cert
             */
            arrayOf("libsmartmedic-jni$arch.so", "libsmartmedic-jni$arch.so.pmac", "mvaccine_cert")
        }.invoke()

        try {
            var fileNum = 0

            val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
            val assetLicense = "license/" + "libmvaccine_li.so"

            var assetExist = false
            // The license stream stays open for the whole block because it is also the copy source
            // when License_Local.ini must be created. available() > 0 serves as the existence
            // test.
            ctx.assets.open(assetLicense).use { inputStream ->
                assetExist = inputStream.available() > 0

                // When the license is installed but the asset is empty, neither branch runs, and
                // no version comparison or upgrade happens.
                if (licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "Check Mvc Engine Version")

                    val localEngineVersion = SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion

                    if (localEngineVersion != null) {
                        val localVersion = localEngineVersion.replace("\\.".toRegex(), "")
                        try{
                            var libEngineVersion = Util.getPropertyFromAssets(ctx, assetLicense, "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                            VLog.d("mVaccine", "libEngineVersion ${libEngineVersion} localEngineVersion ${localVersion}")

                            if (libEngineVersion.toInt() > localVersion.toInt()) {
                                VLog.d("mVaccine", "local eng version is older")
                                isENGUpgrade = true
                            } else {
                                VLog.d("mVaccine", "local eng version is newer")
                            }
                        }catch (r: RuntimeException){
                            // use is inline, so this return leaves installEnginesUsingAssets
                            // itself and still closes the stream.
                            return false
                        }

                    } else {
                        isENGUpgrade = true
                    }

                    if (isENGUpgrade) {
                        val tempFile = File(ctx.filesDir.absolutePath + "/" + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so")
                        tempFile.delete()
                    }

                } else if (!licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "copy mvc file : ${assetLicense}")
                    // Passing false opens the file for overwrite. The stream has not been read
                    // yet, so the whole asset is written.
                    FileOutputStream(licenseFile, false).use { outputStream ->
                        try {
                            Util.copyFile(inputStream, outputStream)
                        } catch (e: MvcFileException) {
                            // The exception is tagged with a type code and the target path before
                            // it is stored, so whoever reads recentMvcException later can tell
                            // which file failed.
                            e.setTypeCode("05").setExceptedFile(licenseFile.absolutePath)
                            recentMvcException = e
                        }
                    }
                }
            }

            val filesDir = File(ctx.filesDir.absolutePath)
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }

            // Engine Type
            for (i in 0 until coreFileNames.size) {
                fileNum = i + 1

                val assetFile = srcFileNames[i]
                val resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
                val destFile = File(resultFile)

                // isUpgrade --> delete mvc files
                if (isENGUpgrade)
                    Util.safeDeleteFile(destFile)

                // Each asset is opened even when its target already exists. Without an upgrade, an
                // existing target is left as it is.
                ctx.assets.open(assetFile).use { inputStream ->
                    val available = inputStream.available()
                    // available() above zero stands in for "asset present"; an empty asset for a
                    // missing target counts as an error.
                    if (!destFile.exists() && available > 0) {
                        VLog.d("mVaccine", "copy mvc file$fileNum : $assetFile")
                        FileOutputStream(destFile, false).use { outputStream ->
                            try {
                                Util.copyFile(inputStream, outputStream)
                            } catch (e: MvcFileException) {
                                e.setTypeCode("05").setExceptedFile(destFile.absolutePath)
                                recentMvcException = e
                            }
                        }
                    } else if (!destFile.exists() && available <= 0) {
                        VLog.d("mVaccine", "src file $fileNum : $assetFile" + "is not exist")
                        installError = true
                    }
                }
            }

            // As in the library-folder path, the unversioned engine exists only right after a
            // copy, so the version write and the rename happen once per install.
            val tempFile = File(ctx.filesDir.absolutePath + "/" + coreFileNames[0])
            if (tempFile.exists()) {
                if (licenseFile.exists() && assetExist) {
                    Util.updateINIProperty(ctx, "License_Local", "ENGINE_VERSION", Util.getPropertyFromAssets(ctx, "license/" + "libmvaccine_li.so", "ENGINE_VERSION"))
                }
                tempFile.renameTo(File(ctx.filesDir.absolutePath + "/" + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so"))
            }
        } catch (e: IOException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
            return false
        }

        VLog.d("mVaccine", "End - Install Mvc Engines using Assets result ${!installError}")

        return !installError
    }

    /**
     * Installs the pattern DB from assets, mirroring installDBUsingJniLibs. The .pz database and
     * its .pmac come from db/, and the cert from license/. An IOException is only logged here, so
     * the result reflects only the missing sources seen before it.
     */
    private fun installDBUsingAssets(ctx: Context): Boolean {
        var installError = false
        var isDBUpgrade = false
        var needUpdate = false

        VLog.d("mVaccine", "Start - Install Mvc DB using Assets")

        /**
         * 0 : smartmedic.db.pz
         * 1 : smartmedic.db.pz.pmac
         * 2 : mvaccine_cert
         */
        var destPath = "db/"
        // PatternDB
        var srcFileNames = arrayOf(destPath + "libmvaccine_d1_pz.so", destPath + "libmvaccine_pmac_d1_pz.so", "license/" + "libmvaccine_cert.so")

        // Index i of srcFileNames is written to coreFileNames[i], so both arrays must stay
        // aligned.
        var coreFileNames = arrayOf("smartmedic.db.pz", "smartmedic.db.pz.pmac", "mvaccine_cert")

        try{
            var fileNum = 0

            val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
            val assetLicense = "license/" + "libmvaccine_li.so"

            var assetExist = false
            ctx.assets.open(assetLicense).use { inputStream ->
                assetExist = inputStream.available() > 0

                if (licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "Check Mvc Pattern Version")
                    val localPatternVersion = SmartMedicUpdaterImpl.getInstance(ctx).localPatternVersion

                    if (localPatternVersion != null) {
                        val localVersion = localPatternVersion.replace("\\.".toRegex(), "")
                        try{
                            var libPatternVersion = Util.getPropertyFromAssets(ctx, assetLicense, "PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                            VLog.d("mVaccine", "libPatternVersion ${libPatternVersion} localPatternVersion ${localVersion}")

                            if (libPatternVersion.toInt() > localVersion.toInt()) {
                                VLog.d("mVaccine", "local pat version is older")
                                isDBUpgrade = true
                            } else {
                                VLog.d("mVaccine", "local pat version is newer")
                            }
                        }catch(e:RuntimeException){
                            // The inline use lets this return leave the method and close the
                            // license stream.
                            return false
                        }

                    } else
                        isDBUpgrade = true

                } else if (!licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "copy mvc file : ${assetLicense}")
                    FileOutputStream(licenseFile, false).use { outputStream ->
                        try {
                            Util.copyFile(inputStream, outputStream)
                        } catch (e: MvcFileException) {
                            e.setTypeCode("05").setExceptedFile(licenseFile.absolutePath)
                            recentMvcException = e
                        }
                    }
                    // A newly created license also requests the PATTERN_VERSION write below.
                    needUpdate = true
                }
            }

            val filesDir = File(ctx.filesDir.absolutePath)
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }

            for (i in 0 until coreFileNames.size) {
                fileNum = i + 1

                val assetFile = srcFileNames[i]
                var resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
                val destFile = File(resultFile)

                // isUpgrade --> delete mvc files
                if (isDBUpgrade)
                    Util.safeDeleteFile(destFile)

                // Reading the asset here drains the stream into the target. Targets that already
                // exist are left alone unless an upgrade deleted them.
                ctx.assets.open(assetFile).use { inputStream ->
                    val available = inputStream.available()
                    if (!destFile.exists() && available > 0) {
                        VLog.d("mVaccine", "copy mvc file$fileNum : $assetFile")
                        FileOutputStream(destFile, false).use { outputStream ->
                            try {
                                Util.copyFile(inputStream, outputStream)
                            } catch (e: MvcFileException) {
                                e.setTypeCode("05").setExceptedFile(destFile.absolutePath)
                                recentMvcException = e
                            }
                        }
                        needUpdate = true
                    } else if (!destFile.exists() && available <= 0) {
                        VLog.d("mVaccine", "src file $fileNum : $assetFile" + "is not exist")
                        installError = true
                    }
                }
            }

            //update version
            if (needUpdate) {
                // The asset's PATTERN_VERSION is written only when the license is installed and
                // the license asset is not empty.
                if (licenseFile.exists() && assetExist) {
                    Util.updateINIProperty(ctx, "License_Local", "PATTERN_VERSION", Util.getPropertyFromAssets(ctx, "license/" + "libmvaccine_li.so", "PATTERN_VERSION"))
                }
            }

        } catch (e: IOException) {
            // An asset that fails to open stops the loop here, and later indices are not copied.
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

        VLog.d("mVaccine", "End - Install Mvc DB using Assets result ${!installError}")

        return !installError
    }

    /**
     * Installs smartmedicf.db from db/ in the assets, mirroring installFileDBUsingJniLibs, with
     * FILE_PATTERN_VERSION as the version that decides whether to replace it.
     */
    private fun installFileDBUsingAssets(ctx: Context): Boolean {
        var installError = false
        var isDBUpgrade = false
        var needUpdate = false

        VLog.d("mVaccine", "Start - Install Mvc File DB using Assets")

        /**
         * 0 : smartmedicf.db
         */
        var destPath = "db/"
        // File PatternDB
        var srcFileNames = arrayOf(destPath + "libmvaccine_d1_f.so")

        // This single-element array pairs with srcFileNames by index.
        var coreFileNames = arrayOf("smartmedicf.db")

        try{
            var fileNum = 0

            val licenseFile = File(ctx.filesDir.absolutePath + "/" + "License_Local.ini")
            val assetLicense = "license/" + "libmvaccine_li.so"

            var assetExist = false
            ctx.assets.open(assetLicense).use { inputStream ->
                assetExist = inputStream.available() > 0

                if (licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "Check Mvc File Hash Pattern Version")
                    val localFilePatternVersion = SmartMedicUpdaterImpl.getInstance(ctx).localFilePatternVersion

                    if (localFilePatternVersion != null) {
                        val localVersion = localFilePatternVersion.replace("\\.".toRegex(), "")
                        try{
                            var libFilePatternVersion = Util.getPropertyFromAssets(ctx, assetLicense, "FILE_PATTERN_VERSION")!!.replace("\\.".toRegex(), "")
                            VLog.d("mVaccine", "libFilePatternVersion ${libFilePatternVersion} localFilePatternVersion ${localVersion}")

                            // && binds tighter than ||, so this is the same test as in
                            // installFileDBUsingJniLibs: either the library is newer, or this is
                            // the first init and the installed version is above zero.
                            if (libFilePatternVersion.toInt() > localVersion.toInt() || SmartMedicPreferences.getIsFirstInit(ctx) && localVersion.toInt() > 0) {
                                VLog.d("mVaccine", "local file pat version is older")
                                isDBUpgrade = true
                            } else {
                                VLog.d("mVaccine", "local file pat version is newer")
                                // Returning from inside use closes the license stream and skips
                                // the copy. installFilesUsingEncDB ignores this result.
                                return false
                            }
                        }catch(e:RuntimeException){
                            return false
                        }

                    } else
                        isDBUpgrade = true

                } else if (!licenseFile.exists() && assetExist) {
                    VLog.d("mVaccine", "copy mvc file : ${assetLicense}")
                    FileOutputStream(licenseFile, false).use { outputStream ->
                        try {
                            Util.copyFile(inputStream, outputStream)
                        } catch (e: MvcFileException) {
                            e.setTypeCode("05").setExceptedFile(licenseFile.absolutePath)
                            recentMvcException = e
                        }
                    }
                    // A newly created license requests the FILE_PATTERN_VERSION write below.
                    needUpdate = true
                }
            }

            val filesDir = File(ctx.filesDir.absolutePath)
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }

            for (i in 0 until coreFileNames.size) {
                fileNum = i + 1

                val assetFile = srcFileNames[i]
                var resultFile = ctx.filesDir.absolutePath + "/" + coreFileNames[i]
                val destFile = File(resultFile)

                // isUpgrade --> delete mvc files
                if (isDBUpgrade)
                    Util.safeDeleteFile(destFile)

                ctx.assets.open(assetFile).use { inputStream ->
                    val available = inputStream.available()
                    if (!destFile.exists() && available > 0) {
                        VLog.d("mVaccine", "copy mvc FileHash file$fileNum : $assetFile")
                        FileOutputStream(destFile, false).use { outputStream ->
                            try {
                                Util.copyFile(inputStream, outputStream)
                            } catch (e: MvcFileException) {
                                e.setTypeCode("05").setExceptedFile(destFile.absolutePath)
                                recentMvcException = e
                            }
                        }
                        needUpdate = true
                    } else if (!destFile.exists() && available <= 0) {
                        VLog.d("mVaccine", "src file $fileNum : $assetFile" + "is not exist")
                        installError = true
                    }
                }
            }

            //update version
            if (needUpdate) {
                if (licenseFile.exists() && assetExist) {
                    // The stored file-pattern version is refreshed only after a copy, with both
                    // license sources present.
                    Util.updateINIProperty(ctx, "License_Local", "FILE_PATTERN_VERSION", Util.getPropertyFromAssets(ctx, "license/" + "libmvaccine_li.so", "FILE_PATTERN_VERSION"))
                }
            }

        } catch (e:IOException) {
            // A missing asset is only logged, so this method still returns true unless an earlier
            // check set installError.
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

        VLog.d("mVaccine", "End - Install Mvc File DB using Assets result ${!installError}")

        return !installError
    }

    /**
     * Reinstalls the engine files from the bundled mac archive for the given ABI.
     */
    fun installFilesUsingMacByABI(ctx: Context, abi: String) {
        VLog.d("mVaccine", "installFilesUsingMacByABI()")

        // Unlike the other fallbacks, this path reinstalls without comparing versions. The ABI
        // string replaces the device-derived suffixes inside installZipFiles.
        Util.deleteMVCfiles(ctx)
        createDBFile(ctx, "mac")
        installZipFiles(ctx, abi)
    }

    /**
     * This is an all-or-nothing check: it returns true only if every listed asset opens and
     * reports available() above zero. An empty list returns true, and the first failure stops the
     * scan.
     */
    private fun checkAssetsAvailable(ctx: Context, srcfileName: Array<String>): Boolean {
        for (fileName in srcfileName) {
            try {
                var inputStream = ctx.assets.open(fileName)
                if (inputStream.available() <= 0) {
                    VLog.d("mVaccine", "Assets not available (${fileName} is not exist)")
                    return false
                }
            } catch (e: IOException) {
                VLog.d("mVaccine", "Assets not available (${fileName} is not exist)")
                return false
            }
        }

        return true
    }

    /**
     * Lists the four assets that installEnginesUsingAssets reads, so the asset path is used only
     * when all of them are packaged for this CPU ABI folder.
     */
    private fun checkAssetsEngineAvailable(ctx: Context): Boolean {
        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()

        val srcFileNames = {
            /**
             * 0 : libmvaccine_li.so
             * 1 : libmvaccine_en.so
             * 2 : libmvaccine_pmac_en.so
             * 3 : libmvaccine_cert.so
             */
            var path = "engine/" + SmartMedicPreferences.getCpuAbi(ctx) + "/"
            arrayOf("license/" + "libmvaccine_li.so", path + "libmvaccine_en$arch.so", path + "libmvaccine_pmac_en$arch.so", "license/" + "libmvaccine_cert.so")
        }

        return checkAssetsAvailable(ctx, srcFileNames.invoke())
    }

    /**
     * Checks the pattern DB assets together with the license and cert they depend on.
     */
    private fun checkAssetsDBAvailable(ctx: Context): Boolean {
        val arch = {
            if (Util.isX86(ctx)) {
                "_x86"
            } else {
                ""
            }
        }.invoke()

        val srcFileNames = {
            /**
             * 0 : libmvaccine_li.so
             * 1 : libmvaccine_d1_pz.so
             * 2 : libmvaccine_pmac_d1_pz.so
             * 3 : libmvaccine_cert.so
             */
            var destPath = "db/"
            arrayOf("license/" + "libmvaccine_li.so", destPath + "libmvaccine_d1_pz.so", destPath + "libmvaccine_pmac_d1_pz.so", "license/" + "libmvaccine_cert.so")
        }

        return checkAssetsAvailable(ctx, srcFileNames.invoke())
    }

    /**
     * The file-pattern DB needs only the license asset and its single database asset.
     */
    private fun checkAssetsFileDBAvailable(ctx: Context): Boolean {
        val srcFileNames = {
            /**
             * 0 : libmvaccine_li.so
             * 1 : libmvaccine_d1_f.so
             */
            var destPath = "db/"
            arrayOf("license/" + "libmvaccine_li.so", destPath + "libmvaccine_d1_f.so")
        }

        return checkAssetsAvailable(ctx, srcFileNames.invoke())
    }

    /**
     * Unpacks <filesDir>/mac into filesDir and deletes the archive. It then copies the unpacked
     * ABI-specific engine to libsmartmedic-jni-<localEngineVersion>.so and its .pmac to the
     * arch-suffixed name. Callers run createDBFile(ctx, "mac") first so the archive is in place.
     */
    fun installZipFiles(ctx: Context, vararg abi: String) {
        VLog.d("mVaccine", "Start - install mac")

        val binPath = ctx.filesDir.absolutePath + "/"

        // _abi: suffix of the unzipped engine files, _arch: suffix of the installed pmac file
        var _abi = Util.getAbiSuffix(ctx).replace(".", "_")
        // Any suffix containing a32 becomes no suffix, so plain file names are used for it.
        if (_abi.contains("a32")) {
            _abi = ""
        }
        var _arch = if (Util.isX86(ctx)) "_x86" else ""

        // abi is a vararg array, so contains checks whether any element equals the literal
        // exactly. Example: installFilesUsingMacByABI(ctx, "x86_64") gives _abi _x86_64 and _arch
        // _x86. A value matching none of the literals gives empty suffixes for both.
        if (abi.isNotEmpty()) {
            _abi = when {
                abi.contains("arm64") -> "_a64"
                abi.contains("x86_64") -> "_x86_64"
                abi.contains("x86") -> "_x86"
                else -> ""
            }

            _arch = if (abi.contains("x86_64") || abi.contains("x86")) "_x86" else ""
        }

        // rawFile
        val rawFile = File(binPath + "mac")
        VLog.d("mVaccine", "src path $binPath" + "mac")
        VLog.d("mVaccine", "InstallzipFiles srcFile.exists() ${rawFile.exists()}")

        VLog.d("mVaccine", "mac file exist : ${rawFile.exists()}")
        val filesDir: File = File(ctx.filesDir.absolutePath)

        try {
            // Only FileNotFoundException is caught here; other exceptions from the unzip reach the
            // caller.
            CompressionUtil.mvcUnzip(rawFile.absolutePath, filesDir.absolutePath)
        } catch (e: FileNotFoundException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }
        // The archive is deleted whether or not unpacking worked, so the next fallback must copy
        // it out of the resources again.
        Util.safeDeleteFile(rawFile)

        SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion

        // The source name carries the ABI suffix used inside the archive, for example
        // libsmartmedic-jni_x86_64.so. The target carries the engine version instead.
        val srcFile =  File(binPath + "libsmartmedic-jni" + _abi + ".so")
        val dstFile =  File(binPath + "libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion + ".so")

        // Deleting first means the engine is always replaced by the freshly unpacked copy, not
        // kept from an earlier install.
        Util.safeDeleteFile(dstFile)

        if (!dstFile.exists() && srcFile.exists()) {
            try {
                Util.copyFile(srcFile, dstFile)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: MvcFileException) {
                recentMvcException = e
            }
            VLog.d("mVaccine", "InstallzipFiles ${binPath}libsmartmedic-jni${_abi}.so ${srcFile.exists()}")
        }

        // The .pmac file is renamed from the ABI suffix to the arch suffix. For example, _x86_64
        // in the archive becomes _x86 when installed.
        val pmacFile =  File(binPath + "libsmartmedic-jni${_abi}.so.pmac")
        val dstpmacFile =  File(binPath + "libsmartmedic-jni${_arch}.so.pmac")
        VLog.d("mVaccine", "filesDir : ${dstpmacFile.absolutePath} dstFile exists : ${dstpmacFile.exists()}")
        // When both names resolve to the same path, for example when _abi and _arch are both
        // empty, the unpacked file is already in place and must not be deleted. The existence
        // check below then skips the copy.
        if (pmacFile.absolutePath != dstpmacFile.absolutePath) {
            Util.safeDeleteFile(dstpmacFile)
        }
        VLog.d("mVaccine", "filesDir : ${dstpmacFile.absolutePath} dstFile exists : ${dstpmacFile.exists()}")

        VLog.d("mVaccine", "filesDir : ${pmacFile.absolutePath} srcFile exists : ${pmacFile.exists()}")
        // The copy runs only when the target was removed above or never existed, and when the
        // archive provided the source.
        if (!dstpmacFile.exists() && pmacFile.exists()) {
            try {
                Util.copyFile(pmacFile, dstpmacFile)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : ${e.message}")
            } catch (e: MvcFileException) {
                recentMvcException = e
            }
            VLog.d("mVaccine", "InstallzipFiles ${binPath}libsmartmedic-jni-${SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion}.so.pmac ${dstpmacFile.exists()}")
        }

        VLog.d("mVaccine", "End - install mac")
    }

    /**
     * Returns true when the bundled mac archive should replace the installed files:
     * License_Local.ini or mac.ini is missing, mac.ini has a higher ENGINE_VERSION, or, failing
     * that, a higher PATTERN_VERSION. It calls createDBFile first so the mac.ini in filesDir is
     * current before it is read.
     */
    private fun checkVersionWithMac(ctx: Context): Boolean {
        createDBFile(ctx, "mac.ini")

        var needUpdate = false
        val path = ctx.filesDir.absolutePath + "/"

        val licenseFile = File(path + "License_Local.ini")

        // Without an installed license there is nothing to compare, so the method reports that an
        // update is needed.
        if (licenseFile.exists()) {
            VLog.d("mVaccine", "ini file exsit")
            val macIniFile = File(path + "mac.ini")

            if (macIniFile.exists()) {
                val localEngineVersion = SmartMedicUpdaterImpl.getInstance(ctx).localEngineVersion.replace("\\.".toRegex(), "")
                val localPatternVersion = SmartMedicUpdaterImpl.getInstance(ctx).localPatternVersion.replace("\\.".toRegex(), "")

                try {
                    // Example: mac.ini engine 3.1.0 gives 310 and installed 310, which is not
                    // higher, so the pattern decides; mac.ini pattern 812 over installed 811
                    // returns true. A lower mac engine version does not stop the pattern test.
                    val libEngineVersion = Util.getProperty(ctx, path + "mac.ini", "ENGINE_VERSION")!!.replace("\\.".toRegex(), "")
                    val libPatternVersion = Util.getProperty(ctx, path + "mac.ini", "PATTERN_VERSION")!!.replace("\\.".toRegex(), "")

                    VLog.d("mVaccine", "libEngineVersion : $libEngineVersion localEngineVersion : $localEngineVersion")
                    VLog.d("mVaccine", "libPatternVersion : $libPatternVersion localPatternVersion : $localPatternVersion")

                    // Update if the mac engine version is newer than the local one.
                    if (libEngineVersion.toInt() > localEngineVersion.toInt()) {
                        needUpdate = true
                    } else
                        needUpdate = libPatternVersion.toInt() > localPatternVersion.toInt()   // Update if the mac pattern version is newer than the local one.

                }catch (a:RuntimeException){
                    // An unreadable mac.ini version is treated as needing an update.
                    return true
                }

            } else
                needUpdate = true

        } else
            needUpdate = true

        return needUpdate
    }

    /**
     * Init path for preloaded builds. Under lockVaccineInit it first reinstalls from the mac
     * archive when checkVersionWithMac asks for it, then loads the engine. On failure it
     * reinstalls once more and retries before giving up, and any exception resets loaded and is
     * rethrown to the caller.
     */
    @JvmStatic
    fun initPreLoadApp(ctx: Context) {
        lockVaccineInit.lock()
        try {
            VLog.d("mVaccine", "start init() preload enc_db: $encDB")

            // Reinstall from the mac archive when it is newer than the installed files
            if (checkVersionWithMac(ctx)) {
                VLog.d("mVaccine", "need update")
                // The installed files are deleted before unpacking, so nothing older survives next
                // to the newer archive contents.
                Util.deleteMVCfiles(ctx)
                createDBFile(ctx, "mac")
                installZipFiles(ctx)
            }

            // loadEngine runs first and may load the module. SmartMedicJni.loaded is also checked,
            // so a load that returns true without setting that flag still triggers the reinstall.
            if (!loadEngine(ctx) || !SmartMedicJni.loaded) {
                VLog.d("mVaccine", "data file was corrupt . auto reinstall data from lib")
                Util.deleteMVCfiles(ctx)
                createDBFile(ctx, "mac")
                installZipFiles(ctx)
                // The retry checks only loadEngine's result.
                if (!loadEngine(ctx))
                    throw Exception("initialize mvaccine failed")
            }

            VLog.d("mVaccine", "end init()")
            loaded = true
        } catch (e: Exception) {
            loaded = false
            VLog.e(LOG_TAG, "error : ${e.message}")
            throw e
        } finally {
            // The check keeps the finally block from unlocking a lock this thread does not hold.
            if (lockVaccineInit.isHeldByCurrentThread)
                lockVaccineInit.unlock()
        }
    }

    @JvmStatic
    @Deprecated("3.9.18.2323")
    fun init(ctx: Context) {
        // Only logs; initialization goes through initInternal.
        VLog.d("mVaccine", "deprecated init() called")
    }
    /**
     * Entry point that installs and loads the engine once per process. Concurrent callers are
     * serialized by lockVaccineInit, and calls return early once loaded is true.
     */
    @JvmStatic
    fun initInternal(ctx: Context) {
        if (loaded) {
            return
        }

        // Constants.IS_PRELOAD sends the call to initPreLoadApp, which takes the lock itself.
        if (Constants.IS_PRELOAD) {
            initPreLoadApp(ctx)
        } else {
            try {
                lockVaccineInit.lock()

                VLog.d("mVaccine", "====== start mvc init()  enc_db:$encDB ======")
                // The Boolean from installCoreFiles is discarded. Success is judged by
                // SmartMedicJni.loaded and loadModule below.
                installCoreFiles(ctx)

                // The flag is cleared only after installCoreFiles, so the file-pattern installers
                // still see first init on this run. Later runs skip their first-init refresh,
                // unless an exception stops the method before this point.
                if (SmartMedicPreferences.getIsFirstInit(ctx))
                    SmartMedicPreferences.setIsFirstInit(ctx, false)

                // If installCoreFiles already loaded the module through loadEngine,
                // SmartMedicJni.loaded skips this call. Otherwise loadModule retries with
                // reinstalls, and any nonzero code fails init.
                if (!SmartMedicJni.loaded && loadModule(ctx) != 0) {
                    throw Exception("initialize mvaccine failed")
                }

                VLog.d("mVaccine", "end init()")
                loaded = true
            } catch (e: Exception) {
                loaded = false
                VLog.e(LOG_TAG, "error : ${e.message}")
                throw e
            } finally {
                if (lockVaccineInit.isHeldByCurrentThread)
                    lockVaccineInit.unlock()
            }
            VLog.d("mVaccine", "====== end mvc init() ======")
        }
    }

    /**
     * Restores only the pattern DB. It unpacks <filesDir>/mac into a temporary mvaccinetempdir,
     * copies smartmedic.db.pz and its .pmac into filesDir, then removes the temporary folder and
     * the archive. It expects createDBFile(ctx, "mac") to have run first.
     */
    private fun installDBfromMac(ctx: Context) {
        val binPath = ctx.filesDir.absolutePath + "/"

        // rawFile
        val rawFile = File(binPath + "mac")
        VLog.d("mVaccine", "src path $binPath" + "mac")
        VLog.d("mVaccine", "InstallzipFiles srcFile.exists() ${rawFile.exists()}")

        var unzipFolderPath = ctx.filesDir.absolutePath + File.separator + "mvaccinetempdir"

        var unzipPzFile = File(unzipFolderPath + File.separator + "smartmedic.db.pz")
        var unzipPmacFile = File(unzipFolderPath + File.separator + "smartmedic.db.pz.pmac")

        val unzipPzFileLocal = File(ctx.filesDir.absolutePath + File.separator + "smartmedic.db.pz")
        val unzipPmacFileLocal = File(ctx.filesDir.absolutePath + File.separator + "smartmedic.db.pz.pmac")

        val fileDir = File(unzipFolderPath)
        if (!fileDir.exists()) {
            // mkdir creates only one level, which is enough because filesDir is the parent.
            fileDir.mkdir()
        }

        try {
            CompressionUtil.mvcUnzip(rawFile.absolutePath, fileDir.absolutePath)
            Util.copyFile(unzipPzFile.absolutePath, unzipPzFileLocal.absolutePath)
            Util.copyFile(unzipPmacFile.absolutePath, unzipPmacFileLocal.absolutePath)

            // Only the direct children are deleted before the folder itself, which is enough for
            // the files the unzip left at the top level.
            var listFiles = fileDir.listFiles()

            for (f in listFiles) {
                Util.safeDeleteFile(f)
            }

            Util.safeDeleteFile(fileDir)

        } catch (e: MvcFileException) {
            recentMvcException = e
        } catch (e: FileNotFoundException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        } catch (e: IOException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

        // The archive is deleted even after a failed unpack or copy.
        Util.safeDeleteFile(rawFile)

        VLog.d("mVaccine", "db file exists() : ${File(binPath + "smartmedic.db.pz").exists()}")
        VLog.d("mVaccine", "db mac file exists() : ${File(binPath + "smartmedic.db.pz.pmac").exists()}")
    }

    /**
     * Runs CheckIntegrity.checkOnClient on the installed engine. On failure it reinstalls
     * everything from the mac archive and checks once more; if the second check also fails, the
     * installed files are deleted. When the encDB argument is false it returns true without any
     * check.
     */
    @JvmStatic
    fun verifySoFiles(context: Context, encDB: Boolean): Boolean {
        if (!encDB) return true

        var ck = false
        lockVaccineInit.lock()

        try {
            ck = try {
                // The encDB argument only decides whether to check. The value passed on is the
                // object's encDB field, which can differ from the argument.
                CheckIntegrity.checkOnClient(context, SmartMedicUpdaterImpl.getInstance(context).localEngineVersion, this.encDB)
            } catch (e: MvcFileException) {
                recentMvcException = e
                false
            }
            VLog.d("Util", "verify So ck 1 : $ck")

            if (!ck) {
                VLog.d("Util", "start recovery !")
                // Everything installed is deleted before unpacking, so no older leftover file sits
                // beside the recovered set.
                Util.deleteMVCfiles(context)
                createDBFile(context, "mac")
                installZipFiles(context)

                ck = try {
                    CheckIntegrity.checkOnClient(context, SmartMedicUpdaterImpl.getInstance(context).localEngineVersion, this.encDB)
                } catch (e: MvcFileException) {
                    recentMvcException = e
                    false
                }
                VLog.d("Util", "verify So ck 2 : $ck")

                if (!ck)
                    // After a second failure the installed files are deleted, so the next init has
                    // to reinstall them.
                    Util.deleteMVCfiles(context)

            }
        } catch (e: java.lang.Exception) {
            // reported as not verified
        } finally {
            if (lockVaccineInit.isHeldByCurrentThread)
                lockVaccineInit.unlock()
        }

        return ck
    }

    /**
     * The pattern-DB version of verifySoFiles. If checkDBfileOnClient fails, it restores only the
     * .pz database and its .pmac through installDBfromMac and checks again. If the recheck fails
     * too, it deletes all installed files.
     */
    @JvmStatic
    fun verifyDBfile(context: Context, encDB: Boolean): Boolean {
        if (!encDB) return true

        var ck = false
        lockVaccineInit.lock()

        try{
            ck = try {
                CheckIntegrity.checkDBfileOnClient(context, encDB)
            } catch (e: MvcFileException) {
                recentMvcException = e
                false
            }

            VLog.d("Util", "verifyDBfile 1 : $ck")

            if (!ck) {
                VLog.d("Util", "start recovery !")
                val binPath = context.filesDir.absolutePath + "/"

                val file = File(binPath + "smartmedic.db.pz")
                // The file is made writable for its owner so the copy in installDBfromMac can
                // overwrite it.
                if (file.exists() && !file.canWrite()) {
                    file.setWritable(true, true)
                }

                // The second-stage database is made owner-writable in the same way before recovery
                // starts.
                val secondStageFile = File(binPath + "smartmedic3.db.pz")
                if (secondStageFile.exists() && !secondStageFile.canWrite()) {
                    secondStageFile.setWritable(true, true)
                }

                // This puts the mac archive in filesDir, which installDBfromMac unpacks and then
                // deletes.
                SmartMedic.createDBFile(context, "mac")
                installDBfromMac(context)
                ck = try {
                    CheckIntegrity.checkDBfileOnClient(context, encDB)
                } catch (e: MvcFileException) {
                    recentMvcException = e
                    false
                }

                VLog.d("Util", "verifyDBfile 2 : $ck")
                if (!ck) {
                    Util.deleteMVCfiles(context)
                }
            }

        } catch (e: java.lang.Exception) {
            // reported as not verified
        } finally {
            if (lockVaccineInit.isHeldByCurrentThread)
                lockVaccineInit.unlock()
        }

        return ck
    }

    /**
     * Checks any given engine file and its mac file through CheckIntegrity.checkVerifyEngine while
     * holding the lock, with no recovery. Unlike the other verifiers, it passes its encDB argument
     * straight through, and an exception yields false.
     */
    @JvmStatic
    fun verifyEnginefile(
        context: Context,
        engineFilePath: String,
        engineMacFilePath: String,
        encDB: Boolean
    ): Boolean {
        var ck = false
        lockVaccineInit.lock()
        try {
            ck = CheckIntegrity.checkVerifyEngine(context, engineFilePath, engineMacFilePath, encDB)
        } catch (e: Exception) {
            // reported as not verified
        } catch (e: MvcFileException) {
            recentMvcException = e
        } finally {
            if (lockVaccineInit.isHeldByCurrentThread)
                lockVaccineInit.unlock()
        }

        return ck
    }

    @JvmStatic
    fun createScanner(ctx: Context): SmartMedicScanner {
        // Returns the scanner from SmartMedicScannerImpl.getInstance; it does not start engine
        // initialization.
        return SmartMedicScannerImpl.getInstance(ctx)
    }

    /**
     * Switches on the encDB field. Both branches end with loadEngine, so true means the engine
     * loaded.
     */
    private fun installCoreFiles(ctx: Context): Boolean {
        when {
            encDB -> {
                return installFilesUsingEncDB(ctx)
            }
            else -> {
                return InstallFiles(ctx)
            }
        }
    }


    /**
     * Loads <filesDir>/libsmartmedic-jni-<localEngineVersion>.so through SmartMedicJni, and
     * returns false at once if the file is missing. With vSo on, verifySoFiles must pass first; it
     * can delete and reinstall files, and it takes lockVaccineInit again, which the reentrant lock
     * allows.
     */
    private fun loadEngine(context: Context):Boolean{
        val engFile = File(context.filesDir.absolutePath + "/libsmartmedic-jni-" + SmartMedicUpdaterImpl.getInstance(context).localEngineVersion + ".so")
        var result = false
        // The existence check runs before verification, so a missing engine never triggers the
        // recovery inside verifySoFiles.
        if (engFile.exists() && (!vSo || verifySoFiles(context, true)) ) {
            result = SmartMedicJni.getInstance(context).loadModule(engFile.absolutePath)
        }
        return result
    }
    /**
     * Returns 0 when the module is already loaded or one of three attempts succeeds: a plain load,
     * a load after installCoreFiles, or a load after a full reinstall from the mac archive. It
     * returns 2 when every attempt failed, and 1 when an exception escaped while chk was still
     * true.
     */
    private fun loadModule(ctx: Context): Int {
        var err = 2
        var chk = true
        VLog.d("mVaccine", "ModuleLoad()")

        try {
            if (!SmartMedicJni.loaded) {
                chk = loadEngine(ctx)

                if (!chk) {
                    // The second attempt reruns the full install, which copies only missing or
                    // outdated files.
                    installCoreFiles(ctx)
                    chk = loadEngine(ctx)
                }

                if (!chk) {
                    VLog.d("mVaccine", "verify failed, eng load failed")
                    VLog.d("mVaccine", "data file was corrupt . auto reinstall data from zip")
                    // The third attempt deletes everything and unpacks the mac archive before
                    // loading once more.
                    Util.deleteMVCfiles(ctx)
                    createDBFile(ctx, "mac")
                    installZipFiles(ctx)
                    chk = loadEngine(ctx)

                    if (!chk)
                        throw Exception("Verify failed")
                }
            }
            err = 0

        } catch (e: Exception) {
            // chk starts out true, so an exception thrown by the first loadEngine leaves it true
            // and gives 1. The Verify failed exception, thrown after three false results, gives 2.
            if (!chk) err = 2 else err = 1
        }

        return err
    }

    /**
     * Public Key Install
     */
    private fun existPublicKey(ctx: Context): Boolean {
        // Only checks that mVaccineP.so exists in filesDir. convertFileToPublicKey parses its
        // content later.
        val binPath = ctx.filesDir.absolutePath + "/"


        val filesDir = File(ctx.filesDir.absolutePath)
        if (!filesDir.exists()) {
            return false
        }

        val file = File(binPath + "mVaccineP.so")
        return file.exists()
    }

    /**
     * Checks the one key asset the same way checkAssetsAvailable checks its lists: it must open
     * and report available() above zero.
     */
    private fun checkAssetsPublicKeyAvailable(ctx: Context): Boolean {
        val srcFileName = {
            arrayOf("key/mVaccineP.so")
        }.invoke()


        try {
            var inputStream = ctx.assets.open(srcFileName[0])
            if (inputStream.available() <= 0) {
                VLog.d("mVaccine", "Assets not available (${srcFileName[0]} is not exist)")
                return false
            }
        } catch (e: IOException) {
            VLog.d("mVaccine", "Assets not available (${srcFileName[0]} is not exist)")
            return false
        }

        return true
    }

    /**
     * Copies key/mVaccineP.so from the assets into filesDir when the target is missing. A
     * MvcFileException is tagged and stored, and an IOException is only logged.
     */
    private fun installPublicKeyAssets(ctx: Context) {
        VLog.d("mVaccine", "Start - Install PublicKey Assets")

        val dstPath = ctx.filesDir.absolutePath + "/"

        /**
         * key/mVaccineP.so
         */
        val srcFileName = {
            arrayOf("key/mVaccineP.so")
        }.invoke()

        val resultFile = dstPath + "mVaccineP.so"

        try {
            val filesDir = File(ctx.filesDir.absolutePath)
            if (!filesDir.exists()) {
                filesDir.mkdirs()
            }

            val destFile = File(resultFile)
            var inputStream = ctx.assets.open(srcFileName[0])

            // An existing key file is never replaced, even if the asset differs.
            if (!destFile.exists() && inputStream.available() > 0) {
                VLog.d("mVaccine", "copy publickey file")
                // Append mode is used, but only for a target that does not exist yet, so the
                // result is a fresh copy of the asset.
                FileOutputStream(destFile, true).use { outputStream ->
                    try {
                        Util.copyFile(inputStream, outputStream)
                    }catch(e:MvcFileException){
                        e.setTypeCode("05").setExceptedFile(destFile.absolutePath)
                        recentMvcException = e
                    }
                }
            } else if (!destFile.exists() && inputStream.available() <= 0) {
                VLog.d("mVaccine", "PublicKey file is not exist(assets & files)")
            }
        } catch (e: IOException) {
            VLog.e(LOG_TAG, "error : ${e.message}")
        }

        VLog.d("mVaccine", "End - Install PublicKey Files Assets")
    }

    /**
     * Copies mVaccineP.so from the Util.getLibraryDir folder into filesDir when the target is
     * missing and the source exists. Otherwise it only logs.
     */
    private fun installPublicKeyJniLibs(ctx: Context) {
        VLog.d("mVaccine", "Start - Install PublicKey JniLibs")

        val libPath = Util.getLibraryDir(ctx)
        val dstPath = ctx.filesDir.absolutePath + "/"

        // The lambda is invoked twice below and builds a new one-element array each time; both
        // calls return the same name.
        val srcFileName = {
            /**
             * 0 : mVaccineP.so
             */
            arrayOf("mVaccineP.so")
        }

        val resultFile = dstPath + srcFileName.invoke()[0]
        val filesDir = File(ctx.filesDir.absolutePath)
        if (!filesDir.exists()) {
            filesDir.mkdirs()
        }

        val srcFile = File(libPath + srcFileName.invoke()[0])
        val destFile = File(resultFile)

        if (!destFile.exists() && srcFile.exists()) {
            VLog.d("mVaccine", "copy(dst) PublicKey file is not exist")
            try {
                Util.copyFile(srcFile, destFile)
            }catch(e:MvcFileException){
                recentMvcException = e
            }

        } else if (!destFile.exists() && !srcFile.exists()) {
            VLog.d("mVaccine", "src PublicKey file is not exist")
        }

        VLog.d("mVaccine", "End - Install PublicKey JniLibs")
    }

    /**
     * The key's last source: it copies the mac archive out of the resources and unpacks it over
     * filesDir.
     */
    private fun installPublicKeyMac(ctx: Context) {
        VLog.d("mVaccine", "Start - Install PublicKey Mac")

        // The "mac" archive is copied from resources into filesDir before it is unzipped.
        createDBFile(ctx, "mac")
        installZipFiles(ctx)

        VLog.d("mVaccine", "End - Install PublicKey Mac")

    }

    /**
     * Parses a PEM-style text file. Lines containing the BEGIN or END PUBLIC KEY markers are
     * dropped, and the rest are trimmed and joined, Base64-decoded and turned into an RSA
     * PublicKey through an X.509 key spec. A missing file makes FileReader throw
     * FileNotFoundException, and malformed text fails in Base64.decode or generatePublic.
     */
    private fun convertFileToPublicKey(ctx: Context): PublicKey {
        val filePath = ctx.filesDir.absolutePath + "/mVaccineP.so"

        var content: String? = ""
        val str = StringBuilder()
        val br = BufferedReader(FileReader(filePath))
        while (true) {
            content = br.readLine()
            if (content == null) break;

            if (!content.contains("BEGIN PUBLIC KEY") && !content.contains("END PUBLIC KEY")) {
                // Trims every character at or below space from both ends. Example: for "  AB  ",
                // startPos moves from 0 to 2 at A, then endPos moves from 5 to 3 at B, so
                // subSequence(2, 4) keeps "AB". An empty or all-blank line ends with startPos past
                // endPos and appends nothing.
                var startPos = 0
                var endPos = content.length - 1
                var isStartPos = false
                while (startPos <= endPos) {
                    var startChar = content[if (!isStartPos) startPos else endPos]
                    var isTrim = startChar <= ' '
                    if (!isStartPos) {
                        if (!isTrim) {
                            isStartPos = true
                        } else {
                            startPos++
                        }
                    } else {
                        if (!isTrim) break
                        endPos--
                    }
                }
                str.append(content.subSequence(startPos, endPos + 1).toString())
            }
        }

        br.close()

        var key = str.toString()
        // Any remaining marker text and whitespace are removed, so only the Base64 body reaches
        // the decoder.
        key = key.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
        key = key.replace("\\s+".toRegex(), "")

        // Flag 0 is Base64.DEFAULT.
        val encoded = Base64.decode(key, 0)

        // The decoded bytes must be an X.509 SubjectPublicKeyInfo for an RSA key; otherwise
        // generatePublic throws InvalidKeySpecException.
        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(encoded)

        val publicKey = keyFactory.generatePublic(keySpec)
        return publicKey
    }

    private fun installPublicKey(ctx: Context) {
        // Tries the sources in order: the key asset, then the library folder when native-library
        // extraction is on, then the mac archive. None of them reports failure; a key that is
        // still missing shows up when convertFileToPublicKey opens the file.
        if (checkAssetsPublicKeyAvailable(ctx)) {
            installPublicKeyAssets(ctx)
        } else if (Util.checkExtractNatvieLibsOption(ctx)) {
            installPublicKeyJniLibs(ctx)
        } else {
            installPublicKeyMac(ctx)
        }
    }

    /**
     * Installs the key file on first use and parses it again on every call; the PublicKey is not
     * cached.
     */
    fun getPublicKey(ctx: Context): PublicKey {

        if (!existPublicKey(ctx)) {
            installPublicKey(ctx)
        }

        return convertFileToPublicKey(ctx)
    }

    /**
     * Holds the most recent MvcFileException caught by any install or verify method, instead of
     * rethrowing it. Each new one replaces the last, and no method here resets it to null.
     */
    var recentMvcException: MvcFileException? = null

}
