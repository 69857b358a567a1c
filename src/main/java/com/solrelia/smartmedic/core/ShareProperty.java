/*
 * Keeps a Properties set in memory and backs it with a file in the app's storage. The constructor
 * loads the file, creating it empty if it is absent. Each write stores the whole set back to the
 * file. The shared lock serializes the loads and writes, while reads come from memory without the
 * lock.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class ShareProperty {
    /**
     * These fields are static, so each new instance replaces the properties and file that every
     * existing instance uses.
     */
    private static Properties mProperty;
    private static FileInputStream mFIs;
    private static FileOutputStream mFOs;
    private static File mPropertyFile;
    private static final String PROPERTY_FILE = "property";
    public static ShareProperty shareProperty;
    String mFileName;
    Context mContext;

    private static ReentrantLock mFIOsLock = new ReentrantLock();

    public ShareProperty(Context context){
        mFIOsLock.lock();
        mContext = context;
        mFileName = mContext.getFilesDir().getAbsolutePath() + PROPERTY_FILE;
        mPropertyFile = new File(mFileName);
        mProperty = new Properties();
        // If the file cannot be created, the stream open below fails and the set stays empty.
        if (mPropertyFile.exists() == false) {
            try {
                mPropertyFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            mFIs = new FileInputStream(mPropertyFile);
            mProperty.load(mFIs);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if ( mFIs != null)
                try {
                    mFIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        mFIOsLock.unlock();
    }

    public static ShareProperty getInstance(Context context){
        // Creates the instance on the first call and returns it after that; the context passed on
        // later calls is ignored.
        if ( shareProperty == null)
            shareProperty = new ShareProperty(context);
        return shareProperty;
    }

    public void write(String key, String value) {
        mFIOsLock.lock();
        mProperty.setProperty(key, value);
        try {
            mFOs = new FileOutputStream(mPropertyFile);
            // store writes every key, so each write rewrites the whole file and not just the
            // changed entry.
            mProperty.store(mFOs, "");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if ( mFOs != null)
                try {
                    mFOs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        mFIOsLock.unlock();
    }

    public String read(String key) {
        // Returns null for an absent key; Properties synchronizes its own methods, so reads need
        // no extra lock.
        return mProperty.getProperty(key);
    }
}
