/*
 * Runs second-engine file scans one at a time on a single daemon thread. addjob wraps a scan and
 * its report in a closure, queues it and counts it as pending, and run() takes closures off the
 * queue until the thread is interrupted. Callers can poll getcount() to see how many queued jobs
 * are not yet done.
 */
package com.solrelia.smartmedic.core

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.bitdefender.antimalware.BDOfflineAVException
import com.bitdefender.antimalware.BDOfflineAVScanner
import com.solrelia.smartmedic.OnScanListener
import com.solrelia.smartmedic.VLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

/**
 * Worker of the second-engine (Bitdefender) scan pool. Each job scans one file with its own
 * scanner and reports to a listener (name, verdict) or a Handler (Bundle "message",
 * "percentage"). getcount() is the number of jobs not yet finished.
 */
class BDScanThread : Thread() {
    private val jobs = LinkedBlockingQueue<() -> Unit>()
    private val pending = AtomicInteger(0)

    init {
        isDaemon = true
    }

    fun getcount(): Int = pending.get()

    fun addjob(path: String, scanner: BDOfflineAVScanner, name: String, percent: Int, listener: OnScanListener?) {
        // The listener variant reports an empty string for a clean file and ignores percent; with
        // a null listener the scan still runs.
        enqueue { listener?.OnScanPackage(name, verdict(scanner, path, "")) }
    }

    fun addjob(path: String, scanner: BDOfflineAVScanner, dir: String, index: Int, handler: Handler) {
        enqueue {
            val msg = Message()
            val data = Bundle()
            data.putString("message", dir + ": " + verdict(scanner, path, "Clean"))
            // The index is sent unchanged as the percentage, and the Handler receives the Bundle
            // in msg.obj rather than as message data.
            data.putInt("percentage", index)
            msg.obj = data
            handler.sendMessage(msg)
        }
    }

    private fun enqueue(job: () -> Unit) {
        // The job is counted before it is queued, so getcount() never reads zero while a job is
        // waiting.
        pending.incrementAndGet()
        jobs.put(job)
    }

    // Same wording as SmartMedicScannerImpl.scanFileDualEngine / AVScanThread.scanFile.
    private fun verdict(scanner: BDOfflineAVScanner, path: String, clean: String): String {
        return try {
            // Result 1 means clean, 2 detected and 3 suspected; for example, result 3 with threat
            // type 4 reads "Suspected spyware: " followed by the threat name.
            when (val result = scanner.scanFile(path, 0)) {
                1 -> clean
                2, 3 -> (if (result == 2) "Detected " else "Suspected ") + when (scanner.threatType) {
                    2 -> "adware: "
                    3 -> "dialer: "
                    4 -> "spyware: "
                    5 -> "potentially malicious app: "
                    else -> "malware: "
                } + scanner.threatName
                else -> "Unknown/error"
            }
        } catch (e: BDOfflineAVException) {
            "failed: error " + e.code
        }
    }

    override fun run() {
        try {
            while (true) {
                val job = jobs.take()
                try {
                    job()
                } catch (e: Exception) {
                    VLog.e("BDScanThread", "error : " + e.message)
                } finally {
                    // The count is decremented in finally, so a job that throws still leaves the
                    // count.
                    pending.decrementAndGet()
                }
            }
        } catch (e: InterruptedException) {
            // pool shut down
        }
    }
}
