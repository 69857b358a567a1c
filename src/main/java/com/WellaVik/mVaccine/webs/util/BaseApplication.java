package com.WellaVik.mVaccine.webs.util;

import android.app.Application;

// The app's Application: gives code without a Context the application context.
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
