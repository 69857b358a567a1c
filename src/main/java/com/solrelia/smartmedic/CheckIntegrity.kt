/*
 * Verifies that engine and database files in the app's files directory match detached RSA
 * signatures kept in paired mac files. A CheckIntegrity instance holds two parallel arrays, files
 * and their mac files, matched by index. Each companion check builds these arrays and pins the
 * certificate file by comparing its SHA-1 with a fixed hex value. It then calls getFileHash to
 * fill mHash, reads and size-checks each mac file, and passes each hash string with the decoded
 * signature to verifySignature. Any failed step throws MvcFileException with a type code and the
 * offending path; success returns true.
 */
package com.solrelia.smartmedic

import android.content.Context
import android.os.Build
import com.dalleria.mvaccine.crypto.KSException
import com.dalleria.mvaccine.crypto.KSHex
import com.dalleria.mvaccine.crypto.KSPkcs1
import com.dalleria.mvaccine.crypto.KSX509Util
import com.solrelia.smartmedic.core.Util
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import java.security.spec.RSAPublicKeySpec

/**
 * Holds the files to check and their signature files; index i of mFiles must correspond to index i
 * of macFiles, because the check loops read both arrays with the same index.
 */
class CheckIntegrity (private var mFiles: Array<String>, private var macFiles: Array<String>) {
    /**
     * SHA-1 hex digests of mFiles in the same order, set only by getFileHash; reading it earlier
     * throws UninitializedPropertyAccessException, and files appended after that call get no hash
     * entry.
     */
    private lateinit var mHash: Array<String>

    /**
     * Grows mFiles by copying into a new array; callers must call addMac right after with the
     * matching signature path to keep the two arrays aligned.
     */
    private fun addFile(fileName: String) {
        mFiles += fileName
    }

    /**
     * Appends a signature path; it must be called together with addFile so index i still pairs the
     * same file and signature.
     */
    private fun addMac(macName: String) {
        macFiles += macName
    }


    /**
     * Returns the whole file as bytes, or null when the file does not exist or opening or reading
     * it throws an IOException; an existing empty file gives an empty array.
     */
    fun fileToByte(fileName: String): ByteArray? {
        val fmod = File(fileName)
        var result: ByteArray? = null

        if (fmod.exists()) {
            try {
                // The buffer size comes from File.length() cut to Int, so it matches the size the
                // file reports at this moment.
                result = ByteArray(fmod.length().toInt())
                // A single read call fills the buffer from offset 0; use closes the stream even if
                // read throws.
                FileInputStream(fmod).use { input -> input.read(result, 0, result.size) }
            } catch (e: FileNotFoundException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }

        }

        return result
    }

    /**
     * Hashes every entry of mFiles with the sampled digest and stores the results in mHash, index
     * for index; a missing or unreadable file yields an empty string rather than null.
     */
    fun getFileHash() {
        mHash = mFiles.map { getFileDigestWithUpdate(it) }.toTypedArray()
    }


    /**
     * Returns 0 when signedData verifies over the UTF-8 bytes of message; otherwise it returns -1
     * or whatever the PKCS#1 fallback returns. signedData must hold at least 256 bytes, because
     * the first copy runs outside any try and throws on a shorter array.
     */
    fun verifySignature(message: String, signedData: ByteArray, ctx: Context): Int {
        // The certificate file is read only by the fallback path; every companion check pins this
        // same file by SHA-1 before calling this method.
        val cert = File(ctx.filesDir.absolutePath + "/" + "mvaccine_cert")
        var result = -1
        // A 512-byte input is treated as two 256-byte signatures, the head for the PKCS#1 v1.5
        // check and the tail for the PSS check; with any other length the tail stays zero-filled
        // and is not used.
        val signHead = ByteArray(256)
        val signTail = ByteArray(256)


        System.arraycopy(signedData, 0, signHead, 0, 256)
        if (signedData.size == 512) {
            System.arraycopy(signedData, 256, signTail, 0, 256)
        }

        try {
            // The PSS path runs only for 512-byte input on API level 24 or newer; on older devices
            // or with 256-byte input, result stays -1 and control goes straight to the fallback.
            if (signedData.size == 512 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val modulus = BigInteger("CAD13B064988ECDF2A73CF2ABBC0E12EA44FCB03FEE33272A268074F53C7C2C783B72FC3AF65A5E274D601F2BC1C68FB7830365B3DB5381DABAC80BFC8CE0380D5C4CB45C0D327CB0A979A1F32261B991B41C304A924D1E4C98507A02BF7C996E49E462BBC4312B1026566838F6A92DAB763E8B8555905FB9A126AC02067FB7CA7FA37849E7F6501886FAA6B6F159AB9A1731EC056734D915A6D2D36CA5D9156582B9DD7D9A75B4E1285156FE448D2191B74E11AB2D27B47747393D5ADE3902C292404DF0F06E634C73A55F905F6A4CE8F2C555C31E3C2DE9D5C50382314D71482E3B916CF12A7352F5978AC7217FE142127EFEC9F87CBAE8906FAFE0C8CDC59", 16)
                val publicExponent = BigInteger("10001", 16)

                // The public key is built from the embedded modulus and the exponent 0x10001, not
                // read from the certificate file.
                val pubKeySpec = RSAPublicKeySpec(modulus, publicExponent)
                val keyFactory = KeyFactory.getInstance("RSA")
                val publicKey = keyFactory.generatePublic(pubKeySpec) as RSAPublicKey

                // The algorithm name is resolved by the installed security providers; if none
                // supports it, getInstance throws, the catch below logs it and result stays -1.
                val sig = Signature.getInstance("SHA256withRSA/PSS")
                sig.initVerify(publicKey)
                sig.update(message.toByteArray())
                // Only the tail half is checked here, so a valid tail alone yields 0 and skips the
                // certificate-based check.
                if (!sig.verify(signTail)) {
                    result = -1
                } else {
                    result = 0
                }
            }
        } catch (e: Exception) {
            // Any failure on this path, including key construction, is only logged so the fallback
            // can still run.
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        // Fall back to PKCS#1 v1.5 verification with the certificate's key
        if (result != 0) {
            // Reads the whole certificate file, extracts its public key and checks the head half
            // with PKCS#1 v1.5; the library's return value becomes the result, and callers treat
            // only 0 as success.
            try {
                FileInputStream(cert).use { fis ->
                    DataInputStream(fis).use { dis ->
                        val filebytes = ByteArray(cert.length().toInt())
                        // readFully either fills the array sized from the file length or throws
                        // EOFException, an IOException caught below.
                        dis.readFully(filebytes)
                        val ksX509Util = KSX509Util(filebytes)
                        val ksPkcs1 = KSPkcs1()
                        val pub = ksX509Util.getPkcs1PublicKey()
                        result = ksPkcs1.RsassaPkcs1V15Verify(pub, message.toByteArray(), signHead)
                    }
                }
            } catch (e: IOException) {
                // On an I/O or library error, result keeps its previous value, which is not 0 at
                // this point, so the caller sees a failure.
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: KSException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }

        }
        return result
    }

    /**
     * Hashes the whole file with SHA-1 in one pass and returns the 40-character uppercase hex
     * digest. It returns an empty string when fileToByte gives null or SHA-1 is unavailable. The
     * companion checks use it for the certificate pin, whereas getFileHash samples large files.
     */
    fun getFileDigest(fileName: String): String {
        val hashSrc: ByteArray = fileToByte(fileName) ?: return ""
        var hash: ByteArray? = null
        var hex_hash = ""

        try {
            val messageDigest = MessageDigest.getInstance("SHA-1")
            messageDigest.update(hashSrc)
            hash = messageDigest.digest()
        } catch (e: NoSuchAlgorithmException) {
            VLog.e(LOG_TAG, "error : " + e.message)
        }

        if (hash != null) {
            hex_hash = KSHex.encodeUpper(hash)
        }

        return hex_hash
    }

    /**
     * Computes an uppercase hex SHA-1 over the whole file when it is at most 122,880 bytes (4096 *
     * 30), and otherwise over three 40,960-byte blocks from the start, the middle and the end.
     * Returns an empty string if the file does not exist or an IOException or
     * NoSuchAlgorithmException occurs. verifySignature checks signatures against this string, so
     * changing the sampling changes every hash being verified.
     */
    private fun getFileDigestWithUpdate(fileName: String): String {
        val fmod = File(fileName)
        var hex_hash = ""

        if (fmod.exists()) {
            try {
                // One 40,960-byte buffer serves both the sampled reads and the full-file reads.
                val buffer = ByteArray((4096 * 10))
                val messageDigest = MessageDigest.getInstance("SHA-1")
                FileInputStream(fmod).use { bis ->
                    var totalReadSize = 0
                    var length = 0
                    var readCount = 0

                    val LIMIT_SIZE = 4096 * 10

                    // Example: a 1,000,000-byte file takes this branch, while a 100,000-byte file
                    // goes to the full-file loop below.
                    if (fmod.length() > 4096 * 30) {
                        readCount = LIMIT_SIZE

                        // The block is digested only when a read brings the running total to
                        // exactly LIMIT_SIZE; with a first request of LIMIT_SIZE bytes, that means
                        // one read returned the full block, and the loop then stops.
                        while (bis.read(buffer, 0, readCount).let { length = it; it != -1 }) {
                            totalReadSize += length

                            if (totalReadSize == LIMIT_SIZE) {
                                messageDigest.update(buffer, 0, length)
                            }

                            if (totalReadSize == LIMIT_SIZE) {
                                break
                            }
                            readCount = -totalReadSize
                        }

                        // This is the gap between the end of the first block and the start of the
                        // middle block. For a 1,000,000-byte file it is 500,000 - 20,480 =
                        // 479,520, so the middle block covers bytes 520,480 to 561,439.
                        val NUMBER_CHK_SIZE = fmod.length().toInt() / 2 - LIMIT_SIZE / 2
                        bis.skip(NUMBER_CHK_SIZE.toLong())
                        totalReadSize = 0
                        readCount = LIMIT_SIZE

                        // Same rule as for the first block: the middle block enters the digest
                        // only when the running total reaches exactly LIMIT_SIZE.
                        while (bis.read(buffer, 0, readCount).let { length = it; it != -1 }) {
                            totalReadSize += length


                            if (totalReadSize == LIMIT_SIZE) {
                                messageDigest.update(buffer, 0, length)
                            }



                            if (totalReadSize == LIMIT_SIZE) {
                                break
                            }
                            readCount = -totalReadSize
                        }

                        // Skips ahead to the last LIMIT_SIZE bytes. For the 1,000,000-byte
                        // example, 1,000,000 - (479,520 + 40,960) - 81,920 = 397,600, moving from
                        // 561,440 to 959,040, so the last block is bytes 959,040 to 999,999.
                        bis.skip((fmod.length() - (NUMBER_CHK_SIZE + LIMIT_SIZE) - LIMIT_SIZE * 2).toInt().toLong())
                        totalReadSize = 0
                        readCount = LIMIT_SIZE
                        // The end block is digested under the same exact-total rule, after the
                        // start and middle blocks, so the order of the three updates is fixed.
                        while (true) {
                            val readSize = bis.read(buffer, 0, readCount)
                            if (readSize == -1) {
                                break
                            }
                            totalReadSize += readSize


                            if (totalReadSize == LIMIT_SIZE) {
                                messageDigest.update(buffer, 0, readSize)
                            }


                            if (totalReadSize == LIMIT_SIZE) {
                                break
                            }
                            readCount = -totalReadSize
                        }
                    } else {

                        // Small files are digested completely, chunk by chunk, until read returns
                        // -1; an empty file gives the SHA-1 of no data.
                        while (true) {
                            val readSize = bis.read(buffer)
                            if (readSize == -1) {
                                break
                            }

                            messageDigest.update(buffer, 0, readSize)
                        }

                    }

                    // A fresh MessageDigest is created per call, so no state carries over between
                    // files.
                    val hash = messageDigest.digest()
                    hex_hash = KSHex.encodeUpper(hash)
                }
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            } catch (e: NoSuchAlgorithmException) {
                VLog.e(LOG_TAG, "error : " + e.message)
            }

        }
        return hex_hash
    }

    companion object {
        private const val LOG_TAG = "CheckIntegrity"

        /**
         * Writes data to fileName, replacing any existing file: createNewFile returns false when
         * the file exists, so the file is deleted through Util.safeDeleteFile and created again.
         * Returns false after logging if deletion, re-creation, creation or writing fails. The
         * text is written with Kotlin's default UTF-8 encoding.
         */
        fun saveFile(fileName: String, data: String): Boolean {
            val fmod = File(fileName)
            try {
                if (!fmod.createNewFile()) {
                    if (!Util.safeDeleteFile(fmod)) {
                        VLog.e(LOG_TAG, "파일 삭제 실패")
                        return false
                    }

                    if (!fmod.createNewFile()) {
                        VLog.e(LOG_TAG, "파일 재생성 실패")
                        return false
                    }
                }
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                return false
            }

            try {
                // use closes the stream after the flush, also when write throws.
                FileOutputStream(fmod).use { fos ->
                    fos.write(data.toByteArray())
                    fos.flush()
                }
            } catch (e: IOException) {
                VLog.e(LOG_TAG, "error : " + e.message)
                return false
            }

            return true
        }

        /**
         * Checks the database archive, the versioned JNI library and, when present, the newer
         * database against their signature files, throwing MvcFileException on the first failure.
         * Type codes: 03 certificate digest mismatch, 00 listed file missing, 04 unreadable mac
         * file or undecodable content, 06 wrong mac length, 07 signature rejected.
         */
        @Throws(MvcFileException::class)
        fun checkOnClient(ctx: Context, engineVersion: String, encDB: Boolean): Boolean {
            var dbFiles: Array<String>
            var dbMacFiles: Array<String>
            var ck: CheckIntegrity
            val path = ctx.filesDir.absolutePath + "/"
            val isX86 = Util.isX86(ctx)
            // The suffix appears only in the encrypted-mode library mac name, which also omits
            // engineVersion, while the library file name always carries the version.
            val x86 = if (isX86) "_x86" else ""

            val encSoFiles = arrayOf(
                    path + "smartmedic.db.pz",
                    path + "libsmartmedic-jni-" + engineVersion + ".so")

            // Each mac array must follow the order of its file array, because entry i is the
            // signature for file i.
            val encSoMacFiles = arrayOf(
                    path + "smartmedic.db.pz.pmac",
                    path + "libsmartmedic-jni" + x86 + ".so.pmac")

            val soFiles = arrayOf(
                    path + "smartmedic.db",
                    path + "libsmartmedic-jni-" + engineVersion + ".so")

            val soMacFiles = arrayOf(
                    path + "smartmedic.db.mac",
                    path + "libsmartmedic-jni-" + engineVersion + ".so.mac")

            val encDbFiles = arrayOf(path + "smartmedic3.db.pz")
            val encDbMacFiles = arrayOf(path + "smartmedic3.db.pz.pmac")
            val dbFiles_r2 = arrayOf(path + "smartmedic3.db")
            val dbMacFiles_r2 = arrayOf(path + "smartmedic3.db.mac")

            // encDB selects the .pz files with .pmac signatures, which must be 1024 bytes long;
            // otherwise it selects the plain files with .mac signatures of 512 bytes.
            if (encDB) {
                ck = CheckIntegrity(encSoFiles, encSoMacFiles)
                dbFiles = encDbFiles;
                dbMacFiles = encDbMacFiles;
            } else {
                ck = CheckIntegrity(soFiles, soMacFiles)
                dbFiles = dbFiles_r2;
                dbMacFiles = dbMacFiles_r2;
            }

            // The newer database is optional: it joins the check, with its mac file, only when it
            // exists and is non-empty, so a missing or empty file is skipped rather than reported.
            for (j in dbFiles.indices) {
                val dbFile = File(dbFiles[j])
                if (dbFile.exists() && dbFile.length() > 0) {
                    ck.addFile(dbFiles[j])
                    ck.addMac(dbMacFiles[j])
                }
            }

            //10.인증서 해시체크 수행
            val certHash = ck.getFileDigest(path + "mvaccine_cert")
            // Pinned SHA-1 of the certificate file; verifySignature's fallback takes its key from
            // that file, so this check runs before any signature is verified.
            val signerCert = "9F7D53F12F72EF00EFFCCF3FA74738EE3FCD91AD";
            // A missing certificate makes getFileDigest return an empty string, which fails this
            // comparison and raises type code 03.
            if (!certHash.equals(signerCert, ignoreCase = true)) {
                VLog.d("mvaccine", "cert file was corrupt " + ck.getFileDigest(path + "mvaccine_cert"));
                throw MvcFileException("2")
                        .setTypeCode("03")
                        .setExceptedFile(path + "mvaccine_cert")
            }

            VLog.d("mvaccine", "start file hash")
            // Must run after all addFile calls so that mHash has an entry for every file.
            ck.getFileHash()
            VLog.d("mvaccine", "end file hash")


            //12.checkDB.m_files 를 체크하고, Exception 발생
            for (i in ck.mFiles.indices) {
                val file = File(ck.mFiles[i])
                // Each listed file must exist; the first missing one aborts with type code 00.
                if (!file.exists()) {
                    throw MvcFileException("2")
                            .setTypeCode("00")
                            .setExceptedFile(file.absolutePath)
                }

                if (ck.mHash[i] == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(file.absolutePath)
                }

                VLog.d("mvaccine", "engineFile " + file.absolutePath + " is Exist : " + file.exists())
                VLog.d("mvaccine", "engineHash " + file.absolutePath + "\'s hash : " + ck.mHash[i])
            }

            //13.각 so, db파일의 mac 길이 체크
            for (macFile in ck.macFiles) {
                VLog.d("mvaccine", "macFile " + File(macFile).absolutePath + " is Exist : " + File(macFile).exists())
            }

            // Walks mHash and reads macFiles with the same index, so both arrays must have the
            // same length and order.
            for (i in ck.mHash.indices) {
                val signed: ByteArray?
                var decodeSigned: ByteArray?

                VLog.d("mvaccine", "file to byte " + ck.macFiles[i])
                signed = ck.fileToByte(ck.macFiles[i])
                VLog.d("mvaccine", "signed = " + signed)

                if (signed == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                // In encrypted mode the mac file must be exactly 1024 bytes and decode to 512,
                // which verifySignature splits into a PSS tail and a PKCS#1 head. In plain mode,
                // 512 bytes decode to 256, so only the PKCS#1 path can succeed.
                if (encDB && signed.size != 1024) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && signed.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                // A null result from KSHex.decode gives type code 04.
                decodeSigned = KSHex.decode(signed)
                if (decodeSigned == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (encDB && decodeSigned!!.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && decodeSigned!!.size != 256) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                // The message passed is the hash string itself, so the signature covers the
                // uppercase hex digest text, not the raw file bytes.
                val verifySig = ck.verifySignature(ck.mHash[i], KSHex.decode(signed), ctx)
                if (verifySig != 0) {
                    VLog.d("mvaccine", "verify failed signed : " + signed)
                    VLog.d("mvaccine", "verify failed macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify failed ck.m_hash " + i + " : " + ck.mHash[i])

                    // Any non-zero result, including -1 from either path, rejects the file with
                    // type code 07.
                    throw MvcFileException("2")
                            .setTypeCode("07")
                            .setExceptedFile(ck.macFiles[i])
                } else {
                    VLog.d("mvaccine", "verify success signed : " + signed)
                    VLog.d("mvaccine", "verify success macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify success ck.m_hash " + i + " : " + ck.mHash[i])
                }
            }

            // Reached only when every paired file has passed; all failures leave by exception.
            return true
        }


        /**
         * Runs the same sequence as checkOnClient but only on the database files: the first
         * database and, when present and non-empty, the newer one, each with its mac file. The JNI
         * library is not checked here.
         */
        @Throws(MvcFileException::class)
        fun checkDBfileOnClient(ctx: Context, encDB: Boolean): Boolean {

            var dbFiles: Array<String>
            var dbMacFiles: Array<String>
            var ck: CheckIntegrity
            val path = ctx.filesDir.absolutePath + "/"

            val encSoFiles = arrayOf(
                    path + "smartmedic.db.pz")


            val encSoMacFiles = arrayOf(path + "smartmedic.db.pz.pmac")

            val soFiles = arrayOf(
                    path + "smartmedic.db")

            val soMacFiles = arrayOf(path + "smartmedic.db.mac")

            val encDbFiles = arrayOf(path + "smartmedic3.db.pz")
            val encDbMacFiles = arrayOf(path + "smartmedic3.db.pz.pmac")
            val dbFiles_r2 = arrayOf(path + "smartmedic3.db")
            val dbMacFiles_r2 = arrayOf(path + "smartmedic3.db.mac")


            if (encDB) {
                ck = CheckIntegrity(encSoFiles, encSoMacFiles)
                dbFiles = encDbFiles;
                dbMacFiles = encDbMacFiles;
            } else {
                ck = CheckIntegrity(soFiles, soMacFiles)
                dbFiles = dbFiles_r2;
                dbMacFiles = dbMacFiles_r2;
            }

            // The newer database joins the list only when it exists and has data.
            for (j in dbFiles.indices) {
                val dbFile = File(dbFiles[j])
                if (dbFile.exists() && dbFile.length() > 0) {
                    ck.addFile(dbFiles[j]);
                    ck.addMac(dbMacFiles[j]);
                }
            }

            //10.인증서 해시체크 수행
            val certHash = ck.getFileDigest(path + "mvaccine_cert");
            val signerCert = "9F7D53F12F72EF00EFFCCF3FA74738EE3FCD91AD";
            // The certificate pin comes first here too, because the fallback verification reads
            // its key from that file.
            if (!certHash.equals(signerCert, ignoreCase = true)) {
                VLog.d("mvaccine", "cert file was corrupt " + ck.getFileDigest(path + "mvaccine_cert"))
                throw MvcFileException("2")
                        .setTypeCode("03")
                        .setExceptedFile(path + "mvaccine_cert")
            }

            VLog.d("mvaccine", "start file hash")
            // Hashes for all files, including any appended above, are computed in this one pass.
            ck.getFileHash()
            VLog.d("mvaccine", "end file hash ")

            //12.checkDB.m_files 를 체크하고, Exception 발생
            for (i in ck.mFiles.indices) {
                val file = File(ck.mFiles[i])

                if (!file.exists()) {
                    throw MvcFileException("2")
                            .setTypeCode("00")
                            .setExceptedFile(file.absolutePath)
                }

                if (ck.mHash[i] == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(file.absolutePath)
                }

                VLog.d("mvaccine", "engineFile " + file.absolutePath + " is Exist : " + file.exists())
                VLog.d("mvaccine", "engineHash " + file.absolutePath + "\'s hash : " + ck.mHash[i])
            }

            //13.각 so, db파일의 mac 길이 체크
            for (macFile in ck.macFiles) {
                VLog.d("mvaccine", "macFile " + File(macFile).absolutePath + " is Exist : " + File(macFile).exists())
            }

            for (i in ck.mHash.indices) {
                val signed: ByteArray?
                var decodeSigned: ByteArray?

                VLog.d("mvaccine", "file to byte " + ck.macFiles[i])
                signed = ck.fileToByte(ck.macFiles[i])
                VLog.d("mvaccine", "signed = " + signed)

                if (signed == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                // The size rules match checkOnClient: 1024 bytes decoding to 512 in encrypted
                // mode, and 512 decoding to 256 otherwise.
                if (encDB && signed.size != 1024) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && signed.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                decodeSigned = KSHex.decode(signed)

                if (decodeSigned == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (encDB && decodeSigned!!.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && decodeSigned!!.size != 256) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                // Any non-zero result leads to type code 07; on success only debug logs are
                // written.
                val verifySig = ck.verifySignature(ck.mHash[i], KSHex.decode(signed), ctx)
                if (verifySig != 0) {
                    VLog.d("mvaccine", "verify failed signed : " + signed)
                    VLog.d("mvaccine", "verify failed macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify failed ck.m_hash " + i + " : " + ck.mHash[i])

                    throw MvcFileException("2")
                            .setTypeCode("07")
                            .setExceptedFile(ck.macFiles[i])
                } else {
                    VLog.d("mvaccine", "verify success signed : " + signed)
                    VLog.d("mvaccine", "verify success macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify success ck.m_hash " + i + " : " + ck.mHash[i])
                }
            }

            return true
        }

        /**
         * Verifies a single engine file against the given mac file path, with the same certificate
         * pin, hashing and size rules as checkOnClient; no database files are added. The caller
         * supplies both paths, so encDB only selects the expected mac sizes.
         */
        @Throws(MvcFileException::class)
        fun checkVerifyEngine(ctx: Context, engineFilePath: String, engineMacFilePath: String, encDB: Boolean): Boolean {
            val ck: CheckIntegrity
            val path = ctx.filesDir.absolutePath + "/"

            val encSoFiles = arrayOf(engineFilePath)
            val encSoMacFiles = arrayOf(engineMacFilePath)

            // With only one pair, the loops below each run once.
            ck = CheckIntegrity(encSoFiles, encSoMacFiles)

            //10.인증서 해시체크 수행
            val certHash = ck.getFileDigest(path + "mvaccine_cert")
            val signerCert = "9F7D53F12F72EF00EFFCCF3FA74738EE3FCD91AD"
            // A mismatched or missing certificate throws type code 03 before the engine file is
            // hashed.
            if (!certHash.equals(signerCert, ignoreCase = true)) {
                VLog.d("mvaccine", "cert file was corrupt " + ck.getFileDigest(path + "mvaccine_cert"))
                throw MvcFileException("2")
                        .setTypeCode("03")
                        .setExceptedFile(path + "mvaccine_cert")
            }

            VLog.d("mvaccine", "start file hash")
            ck.getFileHash()
            VLog.d("mvaccine", "end file hash ")

            //12.checkDB.m_files 를 체크하고, Exception 발생
            for (i in ck.mFiles.indices) {
                val file = File(ck.mFiles[i])

                // A missing engine file gets an empty hash from getFileHash, and this existence
                // check turns it into type code 00.
                if (!file.exists()) {
                    throw MvcFileException("2")
                            .setTypeCode("00")
                            .setExceptedFile(file.absolutePath)
                }

                if (ck.mHash[i] == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(file.absolutePath)
                }

                VLog.d("mvaccine", "engineFile " + file.absolutePath + " is Exist : " + file.exists())
                VLog.d("mvaccine", "engineHash " + file.absolutePath + "\'s hash : " + ck.mHash[i])
            }

            //13.각 so, db파일의 mac 길이 체크
            for (macFile in ck.macFiles) {
                VLog.d("mvaccine", "macFile " + File(macFile).absolutePath + " is Exist : " + File(macFile).exists())
            }

            for (i in ck.mHash.indices) {
                val signed: ByteArray?
                var decodeSigned: ByteArray?

                VLog.d("mvaccine", "file to byte " + ck.macFiles[i])
                signed = ck.fileToByte(ck.macFiles[i])
                VLog.d("mvaccine", "signed = " + signed)

                if (signed == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                // encDB decides whether the mac file must be 1024 or 512 bytes, matching the
                // two-signature or single-signature layout that verifySignature expects.
                if (encDB && signed.size != 1024) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && signed.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                decodeSigned = KSHex.decode(signed)

                if (decodeSigned == null) {
                    throw MvcFileException("2")
                            .setTypeCode("04")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (encDB && decodeSigned!!.size != 512) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                if (!encDB && decodeSigned!!.size != 256) {
                    throw MvcFileException("2")
                            .setTypeCode("06")
                            .setExceptedFile(ck.macFiles[i])
                }

                val verifySig = ck.verifySignature(ck.mHash[i], KSHex.decode(signed), ctx)
                if (verifySig != 0) {
                    VLog.d("mvaccine", "verify failed signed : " + signed)
                    VLog.d("mvaccine", "verify failed macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify failed ck.m_hash " + i + " : " + ck.mHash[i])

                    throw MvcFileException("2")
                            .setTypeCode("07")
                            .setExceptedFile(ck.macFiles[i])
                } else {
                    VLog.d("mvaccine", "verify success signed : " + signed)
                    VLog.d("mvaccine", "verify success macFiles " + i + " : " + ck.macFiles[i])
                    VLog.d("mvaccine", "verify success ck.m_hash " + i + " : " + ck.mHash[i])
                }
            }

            // Returns true only after the single pair has verified; every failure throws instead.
            return true
        }
    }
}
