/*
 * Bound service with one binder call that checks whether this process's mount table mentions the
 * paths in blackListedMountPaths. A client binds, gets mBinder from onBind, and calls
 * isMagiskPresent. That call reads /proc/<pid>/mounts line by line, counts matches, and returns
 * true only when there are at least two. It returns false on a read error.
 */
package com.WellaVik.mVaccine.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MvcIsolService extends Service {

    private static final String LOG_TAG = "MvcIsolService";

    private String[] blackListedMountPaths = {"/sbin/.magisk/",
            "/sbin/.core/mirror",
            "/sbin/.core/img",
            "/sbin/.core/db-0/magisk.db"};

    private final IMvcIsolService.Stub mBinder = new IMvcIsolService.Stub() {
        @Override
        public boolean isMagiskPresent() {
            int pid = android.os.Process.myPid();
            // The service's own pid is used, so the table is the mount view of this process.
            String path = String.format("/proc/%d/mounts", pid);
            File file = new File(path);
            boolean result;
            try {
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                int count = 0;
                String line;
                while ((line = br.readLine()) != null) {
                    // Every entry is tested against every line, so one path on three lines counts
                    // three, and one line holding two entries counts two.
                    for (String mt : blackListedMountPaths) {
                        if (line.contains(mt)) {
                            VLog.d(LOG_TAG, "Blacklisted Path found " + mt);
                            count++;
                        }
                    }
                }

                br.close();
                fis.close();
                VLog.d(LOG_TAG, "Count of paths " + count);
                // The threshold is two, so a single matching line yields false.
                result = count > 1;
                if (result) {
                    VLog.d(LOG_TAG, "Found atleast more than 1 path ");
                }

            } catch (IOException e) {
                // Any read failure, including a missing file, reports false instead of throwing
                // across the binder.
                VLog.e(LOG_TAG, "error : " + e.getMessage());
                return false;
            }

            VLog.d(LOG_TAG, "Found Magisk in Mount " + result);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
