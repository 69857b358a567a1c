/*
 * Exposes, through a bound IMvcIsolService binder, one check that reads this process's own mount
 * table and reports whether at least two matches against a fixed list of path fragments were
 * found.
 */
package com.WellaVik.mVaccine.b2b2c.service;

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
    private static final String LOG_TAG = MvcIsolService.class.getSimpleName();

    /**
     * Matched by substring, so any mount line that merely contains one of these fragments counts.
     */
    private String[] blackListedMountPaths = {"/sbin/.magisk/", "/sbin/.core/mirror", "/sbin/.core/img", "/sbin/.core/db-0/magisk.db"};

    private final IMvcIsolService.Stub mBinder = new IMvcIsolService.Stub() {
        @Override
        public boolean isMagiskPresent() {
            int myPid = android.os.Process.myPid();
            boolean found = false;

            File file = new File(String.format("/proc/%d/mounts", myPid));

            int count = 0;
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fileInputStream));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is tested against every fragment, so one line containing two
                    // fragments adds two to the count.
                    for (String blacklistpath : blackListedMountPaths) {
                        if (line.contains(blacklistpath)) {
                            VLog.d(LOG_TAG, "Blacklisted Path found " + blacklistpath);
                            count = count+1;
                        }
                    }
                }
                reader.close();
                fileInputStream.close();
                VLog.d(LOG_TAG,"Count of paths "+count);
                // More than one match is required: a single line containing "/sbin/.core/img"
                // gives 1 and returns false, while that plus a line containing "/sbin/.magisk/"
                // gives 2 and returns true.
                if(count > 1)
                {
                    VLog.d(LOG_TAG,"Found atleast more than 1 path ");

                    found = true;
                }
            } catch (IOException e) {
                // If opening or reading fails, false is returned, since found is only set after
                // the whole file has been read.
                VLog.d(LOG_TAG,"IOException");

                e.printStackTrace();
                return found;
            }
            VLog.d(LOG_TAG,"Found Magisk in Mount " + found);
            return found;
        }
    };

    public MvcIsolService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
