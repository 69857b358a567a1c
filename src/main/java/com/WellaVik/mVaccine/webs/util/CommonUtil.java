package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.util.MVaccineUtil;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// State and helpers of the deep-link scan screens (webs ScanActivity, ResultLogActivity).
public class CommonUtil {

    private static final String TAG = "CommonUtil";
    private static final String PREF_NAME = "mvaccine_scan_result";
    private static final String RESULT_LIST = "result_list";
    private static final String CHECK_CODE = "check_code";
    private static final String RESULT_COUNT = "result_count";

    // Result of the last rooting check ("0" = none) and of the result screen ("1" = closed after a detection).
    public static String rootingCode = "0";
    public static String resultCode = "0";
    // Number of detections left after the result screen.
    public static String resultCount = "0";

    public static boolean scanActivityStarted = false;
    public static boolean isScanRunning = false;
    public static boolean isServiceRunning = false;
    public static boolean showRunningNotification = false;

    // Where the scan screen reports its codes (deep-link parameters callback_url, callback_token, callback_cycle).
    public static String callbackUrl;
    public static String callbackToken;
    public static long callbackCycle;

    // Package of each hash given out by hashPackageName, so that findMalware can have the engine check it.
    private static final Map<String, String> hashedPackages = new ConcurrentHashMap<>();

    // The installed package of that name, or null when it isn't installed.
    public static String findInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // SHA-256 of the package name (hex): the key a package is looked up by.
    public static String hashPackageName(String packageName) throws NoSuchAlgorithmException {
        String hash = HexUtils.toLowerHex(MessageDigest.getInstance("SHA-256").digest(packageName.getBytes()));
        hashedPackages.put(hash, packageName);
        return hash;
    }

    // Has the engine check the package of that hash against its pattern file: a map with "malwareName"
    // when it is listed, else null. Nothing is found while the engine is not loaded (the scan's start loads it;
    // its integrity check can refuse it).
    public static Map findMalware(Context context, String hash) {
        String packageName = hash == null ? null : hashedPackages.get(hash);
        if (packageName == null) {
            return null;
        }
        if (!SmartMedicJni.loaded) {
            return null;
        }
        String malwareName = SmartMedicScannerImpl.getInstance(context).scanPackage(packageName);
        if (malwareName == null || "".equals(malwareName)) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("packageName", packageName);
        result.put("malwareName", malwareName);
        return result;
    }

    public static String getAppVersion(Context context) {
        return MVaccineUtil.Companion.getAppVersion(context, context.getPackageName());
    }

    // Compares dotted versions number by number ("7.4.18" is newer than "7.4.17").
    public static boolean isNewerVersion(String server, String local) {
        String[] s = server.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(s.length, l.length); i++) {
            int a = i < s.length ? parse(s[i]) : 0;
            int b = i < l.length ? parse(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // The scan screen leaves for the market instead of scanning.
    public static void prepareUpdate(Context context) {
        scanActivityStarted = false;
    }

    // Posts the rooting and result codes to the callback URL, if one was given.
    public static void sendCallback() {
        final String url = callbackUrl;
        if (url == null || url.equals("")) {
            return;
        }
        final String body = "callback_token=" + AppScanHelper.encode(callbackToken) + "&rooting_code="
                + AppScanHelper.encode(rootingCode) + "&result_code=" + AppScanHelper.encode(resultCode);
        new Thread(() -> AppScanHelper.postForm(url, body)).start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Stores the result rows (their text values; icons are not kept) with the check code; commit writes at once.
    public static void saveResultList(Context context, ArrayList list, String checkCode, boolean commit) {
        JSONArray rows = new JSONArray();
        for (Object item : list) {
            JSONObject row = new JSONObject();
            for (Object e : ((Map) item).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                if (entry.getValue() instanceof String) {
                    try {
                        row.put(String.valueOf(entry.getKey()), entry.getValue());
                    } catch (JSONException ignored) {
                    }
                }
            }
            rows.put(row);
        }
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString(RESULT_LIST, rows.toString())
                .putString(CHECK_CODE, checkCode);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static ArrayList loadResultList(Context context) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray rows = new JSONArray(prefs(context).getString(RESULT_LIST, "[]"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, row.getString(key));
                }
                list.add(map);
            }
        } catch (JSONException e) {
            Log.e(TAG, "result list: " + e.getMessage());
        }
        return list;
    }

    public static void saveResultCount() {
        prefs(BaseApplication.getInstance()).edit().putString(RESULT_COUNT, resultCount).apply();
    }
}
