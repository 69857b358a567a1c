/*
 * A logging facade whose methods all have empty bodies, so calls compile but print nothing.
 * buildLogMsg is the only method with work in it.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;

/**
 * 로그를 출력하지 않는 Custom Dlog
 * 모든 Dlog 제거
 */
public class Dlog {
    static final String TAG = "DebugLog"; // Tag
    public static void v() {

    }

    public static void v(String logString) {

    }

    public static void d() {

    }

    public static void d(String logString) {

    }


    public static String buildLogMsg(String message) {
        // Takes a fixed stack frame four levels up. The output looks like
        // [MainActivity::onCreate]started, with .java stripped from the file name.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[4];

        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(ste.getFileName().replace(".java", ""));
        sb.append("::");
        sb.append(ste.getMethodName());
        sb.append("]");
        sb.append(message);

        return sb.toString();
    }

    public static void i() {

    }

    public static void i(String logString) {

    }

    public static void w() {

    }

    public static void w(String logString) {

    }

    public static void e() {

    }

    public static void e(String logString) {

    }


    public static void t(Context context, String logString) {

    }
}
