/*
 * Static helpers for a device malware-scanning client: server reporting, package and network
 * queries, emulator and root checks, local storage of detected items, and pattern updates. Every
 * request made through HttpConnectionThread builds a JSON body, then starts the thread and joins
 * it. The caller's thread therefore blocks until the response arrives, and its res_code or
 * RES_CODE is then parsed. Wherever a device id is sent, it is the SHA-1 hex of one random UUID
 * kept in preferences. sendDetectedMalware chains into uploadAPK for each package the server
 * names, and the cloud detection methods get package records from a native callback before
 * posting. Detected items are shared through two files in the app's files directory: an object
 * stream (localMapWritetoFile, localMapReadtoFile) and a properties file (localMapWritetoINI,
 * parsingINI).
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.WellaVik.mVaccine.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.WellaVik.mVaccine.util.MVaccinePreferences;
import com.dalleria.mvaccine.crypto.KSBase64;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All helpers are static except isNetworkConnected, which needs an instance. No static state is
 * kept apart from LOG_TAG, so persistent data lives in preferences and in files under the app's
 * files directory.
 */
public class MvaccineUtil {

    /**
     * Tag used with VLog and Log for this class's messages; getLibraryDir logs under "Util"
     * instead.
     */
    public static final String LOG_TAG = "MvaccineUtil";

    /**
     * Reads the whole file with the platform default charset. The reader is closed on the normal
     * path before the text is returned.
     */
    public static String convertStreamToString(File file) throws Exception
    {
        BufferedReader reader = null;
        FileInputStream fis = null;
        fis = new FileInputStream(file);
        reader = new BufferedReader(new InputStreamReader(fis));
        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null)
        {
            // Lines are appended without their terminators, so a file holding "a", a newline and
            // "b" yields "ab".
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    private static byte[] encodeBase64( byte[] input ) {
        return KSBase64.encode( input );
    }

    private static byte[] decodeBase64( byte[] input ) {
        return KSBase64.decode( input );
    }

    /**
     * Hashes the default-charset bytes of input with MD5 and returns lowercase hex of exactly 32
     * characters. A missing MD5 provider is rethrown as an unchecked RuntimeException.
     */
    private static  String getMd5(String input)
    {
        try {
            // 해쉬 생성
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5 = md.digest(input.getBytes());

            // 해쉬값을 Base16 로 인코딩(String 을 만들기 위해서)
            BigInteger bi = new BigInteger(1, md5);
            String encodedMd5String = bi.toString(16);

            // 32 Bytes 가이드 -> 16진수로 표현시 하나의 문자 16가지(2^4) -> 16 * 2
            // 16진수로 표현되기 때문에 부호없는 4bit가 묶어 표현 -> 아래의 쓰레기 값은 해쉬 결과의 첫 비트가 0일경우 제외 된 케이스에 대한 처리
            // 16진수 표현이니 모든 0 포맷팅을 해준다는 가정하에 첫비트만 제외된다는 가정이 필요
            while(encodedMd5String.length() < 32)
            {
                encodedMd5String = "0" + encodedMd5String;
            }

            return encodedMd5String;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * XORs each byte of text with the key's bytes repeated cyclically; the output has the text's
     * byte length. For a 5-byte text and a 2-byte key, the key indices used are 0, 1, 0, 1, 0. An
     * empty key with a non-empty text makes i % 0 throw ArithmeticException.
     */
    private static byte[] xorString(String text, String key) {

        final byte[] input = text.getBytes();
        final byte[] key_ = key.getBytes();
        final byte[] output = new byte[ input.length ];

        for( int i = 0; i < output.length; i++ )
            output[i] = (byte) (input[i] ^ key_[i % key_.length]);

        return output;
    }

    /**
     * Returns the text, not the id, of the string resource named keyStr in this package. An
     * unknown name makes getIdentifier return 0, and getString(0) then throws, so any failed
     * lookup falls through to defaultStr.
     */
    public static String getStringResourceId(Context ctx, String keyStr, String defaultStr){

        int stringResourceId = 0;

        try{

            stringResourceId = ctx.getResources().getIdentifier(keyStr , "string", ctx.getPackageName());

            return ctx.getString(stringResourceId);

        }catch(Exception e){

            return defaultStr;
        }
    }

    /**
     * Tests the FLAG_SYSTEM bit of the installed package. A package that can't be found prints the
     * exception and reports false. This is a different test from isSystemApp(String,
     * PackageManager), which compares signing certificates.
     */
    public static boolean isSystemApp(PackageManager pckMan,String pName){
        boolean result = false;
        try {
            ApplicationInfo ai = pckMan.getPackageInfo(pName, 0).applicationInfo;
            if ((ai.flags &  ApplicationInfo.FLAG_SYSTEM) !=0 )
                result = true;
        } catch (Exception e)
        {
        	e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when a running process has exactly the given name and foreground importance; a
     * process under a suffixed name such as pkg:remote does not match. A null process list counts
     * as not in foreground.
     */
    public static boolean isAppOnForeground(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers this device by posting {"data":{device_key, site_id, license_key}} to serverUrl
     * plus /mvc_license/registerDevice. The response code is only logged; neither a value nor an
     * error reaches the caller.
     */
    public static void sendDeviceInfo(Context context, String serverUrl) {

        String url = new StringBuilder().append(serverUrl).append("/mvc_license/registerDevice")
                .toString();

        VLog.d(LOG_TAG, "sendDeviceInfo() - url : " + url);

        JSONObject deviceInfoJSON = new JSONObject();
        JSONObject deviceInfo = new JSONObject();
        try {
            String deviceId;

            try {
                // The device key is the 40-character SHA-1 hex of the persisted UUID. If SHA-1 is
                // unavailable, the raw UUID is sent instead, so the server may see either form.
                deviceId = sha1(getDeviceUUId(context));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                deviceId = getDeviceUUId(context);
            }

            deviceInfo.put("device_key", deviceId);
            deviceInfo.put("site_id", Constants.site_id);
            deviceInfo.put("license_key", Constants.license_key);
            deviceInfoJSON.put("data", deviceInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpConnectionThread thread = new HttpConnectionThread(
        		url, deviceInfoJSON.toString());

        thread.start();
        try {
            // join makes the request synchronous for the caller. An interrupt is only printed, and
            // getResult is read anyway.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject jobj = thread.getResult();

        try {
            // A null result, or a missing or non-numeric res_code, raises inside this try and is
            // only printed.
            int res_code = Integer.parseInt(jobj
                    .getString("res_code"));
            VLog.d(LOG_TAG, "result code : " + res_code);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports one installed package by posting its device id, package name and the SHA-256 hash of
     * its APK file to serverUrl plus /info/apk_upload. The package name and PackageManager also go
     * to HttpConnectionThread's four-argument constructor. sendDetectedMalware calls this once for
     * each package the server asks for.
     */
    public static void uploadAPK(Context context, String packageName, String serverUrl) {

        VLog.d(LOG_TAG, " ****** postAPK() ****** ");

        JSONObject json_apk_info = new JSONObject();
        JSONObject json_obj = new JSONObject();

        String url = serverUrl + "/info/apk_upload";
        PackageManager pm = context.getPackageManager();
        try {

            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

            String apkDirPath = appInfo.publicSourceDir;
            String deviceId = sha1(getDeviceUUId(context));
            String name = (String) pm.getApplicationLabel(appInfo);
            String hash = getAPKHash(apkDirPath);
            String apkName = packageName;

            json_apk_info.put("device_id", deviceId);
            json_apk_info.put("package_name", apkName);
            json_apk_info.put("apk_hash", hash);
            json_obj.put("data", json_apk_info);

        } catch (Exception e) {
            // If the package isn't installed or hashing fails, the JSON built so far is still
            // posted, and json_obj may then be empty.
            e.printStackTrace();

        }


        HttpConnectionThread thread = new HttpConnectionThread(
                url, json_obj.toString(), packageName, pm);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject jobj = thread.getResult();

        try {
            int res_code = Integer
                    .parseInt(jobj.getString("res_code"));
            VLog.d(LOG_TAG, "UPLOAD MALWARE res_code : " + res_code);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs sendDetectedMalware off the caller's thread. The url field is used as the server base,
     * to which that method appends its own path. Because the caller starts this thread, the
     * method's own join blocks only this thread.
     */
    public static class SendMalwareThread extends Thread {
        Context context;
        String url;
        ArrayList<Map<String, String>> vlist;

        public SendMalwareThread(Context context, String url, ArrayList<Map<String, String>> vlist){
            this.context = context;
            this.url = url;
            this.vlist = vlist;
        }

        public void run() {

            sendDetectedMalware(context, url, vlist);

        }
    }

    /**
     * Posts the detected-malware list. When the server answers res_code 200, each APK it lists
     * under apk_policy is uploaded through uploadAPK, one blocking request after another. Nothing
     * is sent when vlist is null or empty. Each map in vlist must carry packageName and virusName
     * keys.
     */
    public static void sendDetectedMalware(Context context, String serverUrl, ArrayList<Map<String, String>> vlist) {

        VLog.d(LOG_TAG, "sendDetectedMalware()");

        JSONObject malware_json_obj = new JSONObject();
        JSONObject _malware_json_items = new JSONObject();
        JSONArray malware_json_items = new JSONArray();
        String url = null;
        PackageManager pm = context.getPackageManager();

        url = serverUrl + "/info/detected_malware";

        if(vlist != null && vlist.size() > 0){
            try {
                String packageName = null;
                String virusName = null;
	            for (int i = 0; i < vlist.size(); i++) {
	            	// The new HashMap is replaced at once by the list element, so entries are read
	            	// in place, not copied.
	            	Map<String, String> vmap = new HashMap<String, String>();
	            	vmap = vlist.get(i);
	            	packageName = vmap.get("packageName");
                    VLog.d(LOG_TAG, "packageName : "+ packageName);
	            	virusName = vmap.get("virusName");
                    // The virus name sent is the form returned by CommonUtil.convertVirusName, not
                    // the raw value from the map.
                    virusName = CommonUtil.convertVirusName(virusName);
                    VLog.d(LOG_TAG, "virusName : "+ virusName);
		            // A package that is no longer installed is skipped, so the remaining entries
		            // are still sent.
		            ApplicationInfo appInfo;
		            try {
		                appInfo = pm.getApplicationInfo(packageName, 0);
		            } catch (PackageManager.NameNotFoundException ne) {
		                VLog.d(LOG_TAG, "package not installed : " + packageName);
		                continue;
		            }
		            // publicSourceDir is the readable APK path, so the hash covers the installed
		            // APK file itself.
		            String pkg_signature = appInfo.publicSourceDir;
                    String apkHash = getAPKHash(pkg_signature);
		            String name = (String) pm.getApplicationLabel(appInfo);
		            String version = context.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
		            // The installer package is sent as vendor. A null installer is replaced by an
		            // empty string, because org.json drops a key whose value is null.
		            String vendor = pm.getInstallerPackageName(packageName);
		            if(vendor == null){
		            	vendor = "";
		            }

		            JSONObject json_single_malware = new JSONObject();
		            json_single_malware.put("malware_name", virusName);
		            json_single_malware.put("hash", apkHash);
		            json_single_malware.put("package_name", packageName);
		            json_single_malware.put("name", name);
		            json_single_malware.put("version", version);
		            json_single_malware.put("vendor", vendor);

		            malware_json_items.put(json_single_malware);
	            }

                // Top-level fields are added only after the loop. An exception from any step other
                // than the install check ends the try early, and the partly built object is still
                // posted.
                String deviceId = sha1(getDeviceUUId(context));
                String siteId = Constants.site_id;
                // origin is this app's own package name.
                String origin = context.getPackageName();

                malware_json_obj.put("device_id", deviceId);
                malware_json_obj.put("site_id", siteId);
                malware_json_obj.put("origin", origin);
                malware_json_obj.put("malware_apps", malware_json_items);
                _malware_json_items.put("data", malware_json_obj);

            } catch (Exception e) {
                VLog.d(LOG_TAG, "sendDetectedMalware Exception ");
                e.printStackTrace();

            }
	
	        HttpConnectionThread thread = new HttpConnectionThread(
                    url, _malware_json_items.toString());
	        thread.start();
	        try {
	            thread.join();
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	        JSONObject jobj = thread.getResult();
	
	        try {
	            int res_code = Integer.parseInt(jobj.getString("res_code"));
	            VLog.d(LOG_TAG, "res_code : " + res_code);
	
	            // Only 200 triggers follow-up uploads; any other code is just logged.
	            if (res_code == 200) {
                    JSONArray array = jobj.getJSONArray("apk_policy");
	                // Each uploadAPK call joins its own request thread, so N policy entries mean N
	                // sequential requests on this thread.
	                for (int idx = 0; idx < array.length(); idx++) {
	                    JSONObject pinfo = array.getJSONObject(idx);
	                    String policy = pinfo.getString("package_name");
                        uploadAPK(context, policy, serverUrl);
	                }
	            }
	
	        } catch (Exception e) {
	            e.printStackTrace();
	        }

        }; // if list size

    }

    /**
     * Returns a random UUID that is created on first use and stored in preferences. Later calls,
     * and every hashed device id built from it, stay the same until preferences are cleared.
     */
    public static String getDeviceUUId(Context context) {
        if (MVaccinePreferences.getDeviceUUId(context).equalsIgnoreCase(
                "")) {
            String deviceId = UUID.randomUUID().toString();
            // The UUID is persisted before it is returned, so sendDeviceInfo, uploadAPK,
            // sendDetectedMalware and detectCloudMvcEngine all hash the same value.
            MVaccinePreferences.setDeviceUUId(context, deviceId);
        }

        return MVaccinePreferences.getDeviceUUId(context);
    }

    /**
     * Returns the lowercase hex SHA-1 of input's default-charset bytes, 40 characters long, or
     * null for null input.
     */
    public static String sha1(String input) throws NoSuchAlgorithmException {

        if (input == null) {
            return null;
        }

        MessageDigest mDigest = MessageDigest.getInstance("SHA1");
        byte[] result = mDigest.digest(input.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 keeps a leading zero. Byte 0x05 becomes 0x105, hex "105", and
            // substring(1) leaves "05"; byte 0xff gives "1ff", then "ff".
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16)
            .substring(1));
        }

        return sb.toString();
    }

    /**
     * Streams the file through SHA-256 in 16 KiB reads and returns 64 lowercase hex characters. A
     * missing file is printed and yields an empty string; other I/O errors propagate to the
     * caller.
     */
    public static String getAPKHash(String app_install_dir)
            throws NoSuchAlgorithmException, IOException {
        String result = "";

        try {
            RandomAccessFile file = new RandomAccessFile(app_install_dir, "r");




            MessageDigest md = MessageDigest.getInstance("SHA-256");
            int bufsize = 16 * 1024;
            byte[] bytes = new byte[bufsize];
            long filesize = file.length();
            long processbytes = 0;
            int readbytes = bufsize;

            while (processbytes < filesize) {
                // The final partial chunk gets a buffer of exactly the remaining size, because
                // md.update hashes bytes.length bytes. Example: a 40,000-byte file reads 16,384,
                // then 16,384, then 7,232 bytes into a new 7,232-byte array.
                if (filesize - processbytes < bufsize) {
                    readbytes = (int) (filesize - processbytes);
                    bytes = new byte[(int) readbytes];
                }
                file.read(bytes, 0, bytes.length);
                processbytes = processbytes + readbytes;

                md.update(bytes, 0, bytes.length);
            }



            file.close();

            byte[] b = new byte[md.getDigestLength()];
            byte[] digest = md.digest();

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < digest.length; i++) {
                // Same zero-keeping hex step as in sha1.
                sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16)
                        .substring(1));
            }

            result = sb.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Searches only launcher activities and skips those of system apps. A package with no launcher
     * entry, or with FLAG_SYSTEM, therefore reports false even when installed. The package name
     * match ignores case.
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(intent, 0);
        ActivityInfo ai = null;
        for (ResolveInfo ri : resInfoList) {
            ai = ri.activityInfo;
            if (isSystemPackage(ri)) continue;
            if (ai.applicationInfo.packageName.equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemPackage(ResolveInfo applicationInfo) {
        return (applicationInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Only strings containing "market:" are checked; anything else, such as a web link, returns
     * false. A null marketURL throws.
     */
    public static boolean isBannerUrlPkgInstalled(Context context, String marketURL) {
        if (!marketURL.contains("market:")) {
            return false;
        }
        String pkgName = getPkgnameFromMarketUrl(marketURL);
        boolean retval = isPkgInstalled(context, pkgName);
        return retval;
    }

    /**
     * Does nothing for null or empty input. NEW_TASK lets a non-Activity context start the viewer.
     */
    public static void launchMarket(Context context, String marketURL) {
        if (marketURL != null && !marketURL.equalsIgnoreCase("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(marketURL));
            context.startActivity(intent);
        }
    }

    public static void launchWebpage(Context context, String URL) {
        if (URL != null && !URL.equalsIgnoreCase("")) {
            if (!URL.startsWith("http://") && !URL.startsWith("https://"))
                URL = "http://" + URL;

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        }
    }

    /**
     * Returns this app's label, or "Unknown" if its own package can't be found.
     */
    public static String getAppLable(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");

        return applicationName;
    }

    /**
     * True whenever an active network exists, even if that network is not yet connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Counts only Wi-Fi or mobile as connected. Any other active type, and the case of no active
     * network, return false.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            // connected to wifi
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
                // connected to the mobile provider's data plan
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        VLog.d(LOG_TAG, "getConnectivityStatus  : false");
        return false;
    }

    public static String getPkgnameFromMarketUrl(String adUrl) {
        int idx = adUrl.indexOf("id=");
        String temp = adUrl.substring(idx + 3);
        String pkgName = temp;
        if (temp.contains("&")) {
            idx = temp.indexOf("&");
            pkgName = temp.substring(0, idx);
        }
        return pkgName;
    }

    /**
     * Splits on the literal ":::", so "a:::b" gives ["a", "b"]. Null or empty input returns null
     * rather than an empty array.
     */
    public static String[] getSlideBannerArray(String banners) {
        String[] arrayBanners = null;
        if (banners != null && !banners.equalsIgnoreCase("")) {
            arrayBanners = banners.split(":::");
        }
        return arrayBanners;
    }

    /**
     * True only when every name exists in the cache directory. An empty array gives true; a null
     * array throws.
     */
    public static boolean isAllExsitInCache(Context context, String[] array_str_url) {
        for (String url : array_str_url) {
            if (!isExistInCacheDir(context, url))
                return false;
        }
        return true;
    }

    /**
     * The argument is used as a path relative to the cache directory, so a value containing
     * slashes names a nested path.
     */
    public static boolean isExistInCacheDir(Context context, String imgUrlStr) {
        String nameStr = imgUrlStr;
        String filenameStr = context.getCacheDir().getAbsolutePath() + "/" + nameStr;
        File file = new File(filenameStr);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Finds the directory holding libmvaccine_li.so by trying four places in order:
     * /data/data/<package>/lib, the files directory's parent plus /lib, ApplicationInfo's native
     * library directory, then /system/lib. The first place where the file exists is returned. If
     * none has it, /system/lib is returned anyway, so a returned path does not prove the library
     * is there.
     */
    public static String getLibraryDir(Context context) {
        String libDirPath = "";

        String appLibDirStr = "/data/data/" + context.getPackageName() + "/lib/";

        // The built paths contain a doubled slash, which the file system treats as one.
        File signSoPathFolder = new File(appLibDirStr + "/" + "libmvaccine_li.so");
        VLog.d("Util", appLibDirStr + ".exists() : " + signSoPathFolder.exists());

        if (!signSoPathFolder.exists()) {
            // Example: a files directory of /data/user/0/p/files becomes /data/user/0/p/lib/.
            // replace removes every "/files" occurrence, not only the last one.
            appLibDirStr = context.getFilesDir().getAbsolutePath().replace("/files", "") + "/lib/";
            signSoPathFolder = new File(appLibDirStr + "/" + "libmvaccine_li.so");		//사용자 App Path 에 있는 경우 확인1
            VLog.d("Util", appLibDirStr + ".exists() : " + signSoPathFolder.exists());

            if (!signSoPathFolder.exists()) {
                appLibDirStr = getLibraryDirAPI(context);
                signSoPathFolder = new File(appLibDirStr + "/" + "libmvaccine_li.so");		//사용자 App Path 에 있는 경우 확인2
                VLog.d("Util", appLibDirStr + ".exists() : " + signSoPathFolder.exists());
            }

            if (!signSoPathFolder.exists()) {
                appLibDirStr = "/system/lib";
                signSoPathFolder = new File(appLibDirStr + "/" + "libmvaccine_li.so");
                VLog.d("Util", appLibDirStr + ".exists() : " + signSoPathFolder.exists());
            }
        }

        libDirPath = appLibDirStr;
        VLog.d("Util", "libDirPath : " + libDirPath);

        return libDirPath;
    }

    /**
     * Returns ApplicationInfo.nativeLibraryDir with a trailing slash.
     */
    public static String getLibraryDirAPI(Context context) {
        String result = "";

        result = context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "/";

        return result;
    }

    /**
     * Persists the detected list to virusList.txt as an object stream: an Integer count, then each
     * map, then the whole list again. localMapReadtoFile reads only the count and the maps. The
     * list passed in is changed in place: old entries may be appended, duplicates removed and
     * appIcon keys dropped.
     */
    public static void localMapWritetoFile(Context context, List list, String mVaccineDeviceType, boolean isLicenseValid) {

        FileOutputStream fos = null;

        try {
            String PATH = context.getFilesDir().getAbsolutePath() + "/";
            (new File(PATH)).mkdirs();
            String soPath = PATH + "virusList.txt";
            File deviceOrSdFile = new File(soPath);
            if( !deviceOrSdFile.exists() ){
                deviceOrSdFile.createNewFile();
            }

            if( deviceOrSdFile.exists() ) {

                // For device type "A3" with an invalid license, entries from the previous file are
                // appended after the new ones. The new entry therefore wins when the same package
                // appears in both.
                if(mVaccineDeviceType.equals("A3")){
                    // This read must come before the FileOutputStream below, which truncates the
                    // same file.
                    ArrayList<HashMap<String, String>> alistOld = localMapReadtoFile(context);
                    if (!isLicenseValid) {
                        for (int i = 0; i < alistOld.size(); i++){
                            list.add(alistOld.get(i));
                        }
                    }
                }
            }
            fos = new FileOutputStream(soPath);
            BufferedOutputStream bo = new BufferedOutputStream(fos);


            ObjectOutputStream out2 = new ObjectOutputStream(bo);
            if(Global.debug) Log.d(LOG_TAG, "remove duplcated package");
            // Removes later entries whose packageName equals an earlier one, ignoring case, and
            // keeps the first. Setting j to i makes the next j++ rescan from i+1 after each
            // removal. Example: [a, b, A] drops index 2 and leaves [a, b]. A null packageName in
            // an outer entry throws NullPointerException, which this method does not catch.
            for(int i=0; i<list.size(); i++){
                Map<String, String> map1 = (Map)list.get(i);
                String packname1 = map1.get("packageName");
                for(int j=i+1; j<list.size(); j++){
                    Map<String, String> map2 = (Map)list.get(j);
                    String packname2 = map2.get("packageName");
                    if(packname1.compareToIgnoreCase(packname2) == 0){
                        list.remove(j);
                        if(Global.debug) Log.d(LOG_TAG, "removed j " + j+" " + packname2);
                        j = i;
                    }
                }
            }

            if(Global.debug) Log.d(LOG_TAG, "localMapWritetoFile list size "+list.size());


            // The count is written first so the reader knows how many maps follow.
            out2.writeObject(list.size());
            for(int i=0; i<list.size(); i++){
            	Map<String, String> map = (Map)list.get(i);
                // appIcon is removed from each caller-owned map before writing, so maps read back
                // never carry it.
                map.remove("appIcon");
                out2.writeObject(list.get(i));
            }

            // The trailing copy of the whole list is not read by localMapReadtoFile.
            out2.writeObject(list);

            out2.flush();	//버퍼의 잔여사항을 처리후 비어라
            out2.close();
            bo.close();
            fos.close();
            if(Global.debug) Log.d(LOG_TAG, "localMapWritetoFile closed()");
        } catch (IOException e) {
            if(Global.debug) Log.d(LOG_TAG, "localMapWritetoFile error "+e.getMessage());
        }finally {
            if( fos != null )
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Reads the count, then that many maps, as written by localMapWritetoFile; the list stored
     * after them is ignored. On a missing file, a read error or a cast failure, it returns
     * whatever was read before the error, and never null.
     */
    public static ArrayList<HashMap<String, String>> localMapReadtoFile( Context context )
    {
        FileInputStream fis = null;
        BufferedInputStream bi = null;
        ObjectInputStream in2 = null;
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();  // appIcons 제외

        try {
            String PATH = context.getFilesDir().getAbsolutePath() + "/";
            (new File(PATH)).mkdirs();
            String soPath = PATH + "virusList.txt";
            File deviceOrSdFile = new File(soPath);

            if( deviceOrSdFile.exists() ){
                if(Global.debug)Log.d(LOG_TAG, "localMapReadtoFile : exists()" );
            }

            fis = new FileInputStream(soPath);
            bi = new BufferedInputStream(fis);
            in2 = new ObjectInputStream(bi);

            // The count was written as an Integer object, so this cast unboxes it.
            int listSize = (int)in2.readObject();

            for(int i=0; i<listSize; i++){
                HashMap<String, String> map = (HashMap)in2.readObject();
                list.add(map);
            }
            in2.close();

            fis.close();
            bi.close();

        } catch (Exception e) {
            if(Global.debug)Log.d(LOG_TAG, "localMapReadtoFile_list : Exception" );
            e.printStackTrace();

            try {
                if( fis != null )
                    fis.close();
                if( bi != null )
                    bi.close();
                if( in2 != null )
                    in2.close();
            } catch (Exception e2) {
            }

        }

        return list;
    }


    /**
     * Merges virus names into the properties file "virusList .ini", which has a space before the
     * dot. Keys are expected as virusname0 through virusname(n-1), where n is localMap.size(). A
     * value is set only when it differs from the one parsingINI reads from the same file.
     */
    public static void localMapWritetoINI( Context context, Map localMap )
    {
        String PATH = context.getFilesDir().getAbsolutePath() + "/";
        (new File(PATH)).mkdirs();
        String soPath = PATH + "virusList "+".ini";     //virusList txt 로 저장되어있는 파일과 구분
        if(Global.debug)Log.d(LOG_TAG, "soPath :"+soPath);
        File deviceOrSdFile = new File(soPath);
        try {
            if( !deviceOrSdFile.exists() )
                deviceOrSdFile.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
        }

        Properties prop = new Properties();
        java.io.FileOutputStream outstream = null;
        java.io.FileInputStream instream = null;
        try{
            instream = new java.io.FileInputStream(soPath);
            prop.load(instream);
            // parsingINI reopens the same file, so the comparison is against what was on disk
            // before this call.
            Map orgIniMap = parsingINI(context);
            for(int i=0;i<localMap.size();i++){
                Object localMapdate = localMap.get("virusname"+i);
                Object orgMapdate = orgIniMap.get("virusname"+i);
                if( !localMapdate.equals(orgMapdate) ) {
                    prop.setProperty("virusname" + i, (String) localMap.get("virusname" + i));
                }
                // The whole property set is stored on every iteration, truncating and rewriting
                // the file each time, so the file after the loop holds all updates.
                outstream = new java.io.FileOutputStream(soPath);
                prop.store(outstream,"");
                outstream.close();
            }
            instream.close();
            if(outstream!=null) outstream.close();
        }catch (java.io.FileNotFoundException e){
            e.printStackTrace();
        }
        catch (java.io.IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(instream!=null)instream.close();
                if(outstream!=null)outstream.close();
            }catch(Exception e){
            }
        }
    }

    /**
     * Loads "virusList .ini" into a Properties object and returns it as a raw Map of String keys
     * and values. On a missing file or a read error, the result is an empty Properties object, not
     * null.
     */
    public static Map parsingINI(Context context)
    {
        String PATH = context.getFilesDir().getAbsolutePath() + "/";
        (new File(PATH)).mkdirs();
        String soPath = PATH + "virusList "+".ini";     //virusList txt 로 저장되어있는 파일과 구분
        File deviceOrSdFile = new File(soPath);

        Properties prop = null;
        java.io.FileInputStream instream = null;
        try {
            prop = new Properties();
            instream = new java.io.FileInputStream(soPath);
            prop.load(instream);
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (java.io.FileNotFoundException e){
            e.printStackTrace(); // FileNotFoundException은 IOExcetpion의 하위 클래스이므로 반드시 위에 catch 되어야 함
        }catch (java.io.IOException e){
            e.printStackTrace();
        }finally{
            try{
                if(instream!=null)instream.close();
            }catch(Exception e){
            }
        }

        return prop;
    }

    /**
     * BIND_AUTO_CREATE creates MvcIsolService if needed. The IMvcIsolService binder arrives later
     * through the connection's onServiceConnected, and that binder is what checkRootingIsolService
     * takes.
     */
    public static void bindIsolService(Context context, ServiceConnection connection) {
        Intent in = new Intent(context, MvcIsolService.class);
        context.bindService(in, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the bound service for isMagiskPresent. A RemoteException is printed and reported as
     * false; a null binder throws.
     */
    public static boolean checkRootingIsolService(IMvcIsolService iMvcIsolService) {

        boolean isRooting = false;
        try {
            isRooting = iMvcIsolService.isMagiskPresent();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        VLog.d(LOG_TAG, "Isol Detect Result : " + isRooting);
        return isRooting;

    }

    /**
     * Asks the native layer for package records. When its callback fires, the records are stored
     * in the app list table of MVCSM.db, and the rows read back go to the four-argument overload.
     * Results reach the listener only through that callback, on whatever thread the native layer
     * invokes it.
     */
    public static void detectSimpleCloudMvcEngine(Context context, String serverUrl, CloudMvcEngineListener shieldWithWebListener) {
        Log.d(LOG_TAG, "detectCloudMvcEngine() 1");
        SmartMedicJni smartMedicJni = new SmartMedicJni(context);
        smartMedicJni.setCallback(new SmartMedicJni.ApkInfoCallback() {
            @Override
            public void getApkInfoEvent(List<String> apkInfoList) {

                DBManager dbManager = DBManager.getInstance(context, "MVCSM.db", null, 2);
                dbManager.createAppListTable();
                // The table is emptied first so it holds only this scan's records.
                dbManager.deleteAppList();

                for(int i=0;i<apkInfoList.size();i++){
                    String apkInfo = apkInfoList.get(i);
                    // Each record is "###"-separated with at least four fields. Fields 0, 1, 3 and
                    // 2 go to insertAppList in that order, so the third and fourth fields are
                    // swapped relative to the record. A shorter record throws
                    // ArrayIndexOutOfBoundsException out of the callback.
                    String[] splitApkinfo = apkInfo.split("###");
                    Log.d(LOG_TAG, "apkInfo ("+i+") : "+splitApkinfo);
                    dbManager.insertAppList(splitApkinfo[0], splitApkinfo[1], splitApkinfo[3], splitApkinfo[2]);
                }
                ArrayList<Map<String, String>> apkInfos = dbManager.getAppList();
                Log.d(LOG_TAG, "apkInfos : "+apkInfos);

                detectSimpleCloudMvcEngine(context, serverUrl, shieldWithWebListener, apkInfos);
            }
        });
        smartMedicJni.callNatvieGetPkgInfo();

    }

    /**
     * Posts each row's _id as INDEX and its md5Hash as MD5_HASH to serverUrl itself, with no path
     * appended. It then hands RES_CODE, RES_MSG and APP_INFO to the listener. Rows whose JSON
     * can't be built are skipped silently.
     */
    public static void detectSimpleCloudMvcEngine(Context context, String serverUrl, CloudMvcEngineListener cloudMvcEngineListener,
                                                  ArrayList<Map<String, String>> apkInfos) {

        VLog.d(LOG_TAG, "detectCloudMvcEngine() 2");

        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();

        JSONArray jarray = new JSONArray();

        for(Map<String, String> apkInfoMap : apkInfos) {
            try {
                JSONObject mJson = new JSONObject();
                mJson.put("INDEX", apkInfoMap.get("_id"));
                mJson.put("MD5_HASH", apkInfoMap.get("md5Hash"));

                Log.d(LOG_TAG, "mJson"+mJson.toString());
                jarray.put(mJson);
            } catch (Exception e) {
            }

        }

        try {
            jobj.put("ORIGIN", "MVC");
            jobj.put("APP_INFO", jarray);
            obj.put("DATA", jobj);
        } catch (Exception e) {
        }

        HttpConnectionThread thread = new HttpConnectionThread(
                serverUrl, obj.toString());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject jobj2 = thread.getResult();

        // If the result is null or lacks any of the three keys, the listener is never called and
        // the error is only printed.
        try {
            int responseCode = Integer.parseInt(jobj2
                    .getString("RES_CODE"));
            String responseMsg = jobj2
                    .getString("RES_MSG");
            JSONArray responseMalwares = jobj2
                    .getJSONArray("APP_INFO");

            Log.d(LOG_TAG, "responseCode " + responseCode);
            Log.d(LOG_TAG, "responseMsg " + responseMsg);
            Log.d(LOG_TAG, "responseMalwares " + responseMalwares.toString());

            cloudMvcEngineListener.onResponse(responseCode, responseMsg, responseMalwares);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same native callback as detectSimpleCloudMvcEngine, but the raw records go straight
     * to the four-argument overload, with no database step.
     */
    public static void detectCloudMvcEngine(Context context, String serverUrl, CloudMvcEngineListener cloudMvcEngineListener) {

        Log.d(LOG_TAG, "detectCloudMvcEngine() 1");
        SmartMedicJni smartMedicJni = new SmartMedicJni(context);
        smartMedicJni.setCallback(new SmartMedicJni.ApkInfoCallback() {
            @Override
            public void getApkInfoEvent(List<String> apkInfoList) {

                // The records are copied into an ArrayList because the overload takes ArrayList,
                // not List.
                ArrayList<String> mapApkInfoList = new ArrayList<String>();

               for(int i=0;i<apkInfoList.size();i++)
                   mapApkInfoList.add(apkInfoList.get(i));

                detectCloudMvcEngine(context, serverUrl, cloudMvcEngineListener, mapApkInfoList);
            }
        });
        smartMedicJni.callNatvieGetPkgInfo();



    }

    /**
     * Builds one entry per package from "###" records, using field 1 as the package name and field
     * 3 as the hash. Label, versionCode and installer are added from PackageManager, and the
     * entries are posted with the hashed device id to serverUrl. A record is dropped when its hash
     * is empty, it has fewer than four fields, or its package can't be found.
     */
    public static void detectCloudMvcEngine(Context context, String serverUrl, CloudMvcEngineListener cloudMvcEngineListener,
                                            ArrayList<String> apkInfoList) {

        VLog.d(LOG_TAG, "detectCloudMvcEngine() 2");
        PackageManager pm = context.getPackageManager();

        JSONObject jobj = new JSONObject();
        JSONObject obj = new JSONObject();

        JSONArray jarray = new JSONArray();

        for (int i = 0; i < apkInfoList.size(); i++) {
            try {
                String apkInfo = apkInfoList.get(i);
                String[] splitApkinfo = apkInfo.split("###");
                String pkgName = splitApkinfo[1];
                String md5Hash = splitApkinfo[3];
                String name = pm.getApplicationLabel(pm.getPackageInfo(pkgName, 0).applicationInfo).toString();
                String version = String.valueOf(pm.getPackageInfo(pkgName, 0).versionCode);
                // A null installer is put as null, and org.json then leaves VENDOR out of that
                // entry.
                String vendor = pm.getInstallerPackageName(pkgName.trim());
                if (!md5Hash.equals("")) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("PACKAGE_NAME", pkgName);
                    mJson.put("APK_HASH", md5Hash);
                    mJson.put("NAME", name);
                    mJson.put("VESRION", version);
                    mJson.put("VENDOR", vendor);
                    jarray.put(mJson);
                }

            } catch (Exception e) {
            }
        }


        try {
            jobj.put("DEVICE_ID", sha1(getDeviceUUId(context)));
            jobj.put("ORIGIN", "MVC");
            jobj.put("APP_INFO", jarray);
            obj.put("DATA", jobj);
        } catch (Exception e) {
        }

        HttpConnectionThread thread = new HttpConnectionThread(
                serverUrl, obj.toString());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject jobj2 = thread.getResult();

        // As in the other overload, a missing key or a null result skips the listener and only
        // prints the error.
        try {
            int responseCode = Integer.parseInt(jobj2
                    .getString("RES_CODE"));
            String responseMsg = jobj2
                    .getString("RES_MSG");
            JSONArray responseMalwares = jobj2
                    .getJSONArray("APP_INFO");

            Log.d(LOG_TAG, "responseCode " + responseCode);
            Log.d(LOG_TAG, "responseMsg " + responseMsg);
            Log.d(LOG_TAG, "responseMalwares " + responseMalwares.toString());

            cloudMvcEngineListener.onResponse(responseCode, responseMsg, responseMalwares);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives RES_CODE parsed as an int, RES_MSG and the APP_INFO array. It is called at most
     * once per request, and only when all three parse.
     */
    static public interface CloudMvcEngineListener{
        void onResponse(int responseCode, String responseMsg, JSONArray responseMalwares);
    }

    /**
     * Returns true when any of several emulator heuristics matches. Build properties are tested
     * first, then known package names, then the baseband property. Each later stage runs only
     * while nothing has matched, so the first match decides, and the log shows which stage fired.
     */
    public static boolean ckem(Context context) {

        boolean check = false;

        // The first matching branch ends the else-if chain, so the later Build tests are skipped.
        if(Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")) {   //첫번째 체크 : 패키지 정보 /이뮬레이터 부적합
            VLog.d(LOG_TAG,"ckem check1 : "+Build.FINGERPRINT);
            check = true;
        } else if(Build.MODEL.contains("google_sdk") || Build.MODEL.contains("sdk_google") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86")) {   //두번째 체크 : 모델 네임 정보
            VLog.d(LOG_TAG,"ckem check2 : "+Build.MODEL);
            check = true;
        } else if(Build.MANUFACTURER.contains("Genymotion") || Build.MANUFACTURER.contains("unknown") || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) || "google_sdk".equals(Build.PRODUCT)) {   // >>> GENYMOTION  //세번째 체크 : 제조 정보, 브랜드 정보
            VLog.d(LOG_TAG,"ckem check3 : "+Build.MANUFACTURER+" "+Build.BRAND+" "+Build.DEVICE+" "+Build.PRODUCT);
            check = true;
        }

        if( !check ){ //네번째 체크 : 에뮬레이터 전용 스토어 앱 정보

            String[] famousStoreApps = {"com.android.ld.mmstore", "com.bluestacks.appmart", "com.android.ld.appstore", "com.kpzs.helpercenter", "com.vphone.helper", "com.android.Calendar"};
            // Any one installed package from the list is enough; the returned string wraps each
            // found name in '#'.
            String installedAppList = isEmulatorByStoreApp(famousStoreApps, context);
            if(!installedAppList.equalsIgnoreCase("")) {
                VLog.d(LOG_TAG,"ckem check4 : " + installedAppList);
                check = true;
            }
        }

        if( !check ){
            //다섯번째 : 모바일데이터(베이스밴드?), cpu governor 정보
            try {
                // SystemProperties is a hidden platform class reached by reflection. Any
                // reflection failure is caught below and leaves check false.
                Class<?> c = context.getClassLoader().loadClass("android.os.SystemProperties");
                // get is static, so the receiver passed to invoke is ignored.
                Method get = c.getMethod("get", String.class);
                // Now call the method on the object
                String baseband = (String) get.invoke(c, new String("gsm" +
                        ".version.baseband"));
                // An empty baseband alone is not enough: the device must also lack
                // /sys/devices/virtual/switch and report no CPU governor.
                if(baseband.isEmpty() || baseband.equals("\n")){
                    File switchDriver = new File("/sys/devices/virtual/switch");
                    if(!switchDriver.exists() && getCpuGovernor().equals("NOT_AVAILABLE")){
                        VLog.d(LOG_TAG,"ckem check5 : " + baseband);
                        VLog.d(LOG_TAG,"ckem check5 : " + getCpuGovernor());
                        check = true;
                    }
                }else if(baseband.equals("1.0.0.0")){
                    VLog.d(LOG_TAG,"ckem check6 : " + baseband);
                    check = true;
                }
                else if(baseband.equals("G9300ZCU2API3") && (Build.MODEL.equalsIgnoreCase("SM-G973N") || Build.MODEL.equalsIgnoreCase("SM-G975N"))) {
                    // This branch applies only for one exact baseband string on two model names.
                    // It also requires both the switch and ppp virtual device directories to be
                    // absent.
                    File switchDriver = new File("/sys/devices/virtual/switch");
                    if (!switchDriver.exists()) {
                        File pppDriver = new File("/sys/devices/virtual/ppp");
                        if(!pppDriver.exists()){
                            VLog.d(LOG_TAG, "ckem check7 : detect memu");
                            check = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return check;
    }

    /**
     * Scans every installed application and returns true if one of the two listed package names is
     * installed and platform-signed. Every package is checked; the loop doesn't stop at the first
     * match.
     */
    public static boolean ckemmm(Context context){
        boolean check = false;
        String[] MEMU_PKGNAME = {"com.microvirt.memuime","com.microvirt.tools"};
        for(ApplicationInfo packageInfo : context.getPackageManager().getInstalledApplications(0)) {
            String appName = String.valueOf(packageInfo.loadLabel(context.getPackageManager()));
            String pkgName = packageInfo.packageName;

            // Uses the signature-based isSystemApp overload, so only platform-signed copies of
            // these packages count.
            if(isSystemApp(pkgName,context.getPackageManager())) {
                for (int i = 0; i < MEMU_PKGNAME.length; i++) {
                    if(MEMU_PKGNAME[i].equalsIgnoreCase(pkgName)) {
                        check = true;
                        VLog.d(LOG_TAG, "Memu Emulator System App : "+pkgName);
                    }
                }
            }
        }
        return check;
    }

    /**
     * Treats an app as system when its first signing certificate equals that of the "android"
     * package; an unknown package gives false. Unlike isSystemApp(PackageManager, String),
     * FLAG_SYSTEM is not checked, so a preinstalled app signed with another key returns false
     * here.
     */
    public static boolean isSystemApp(String pkgName , PackageManager pm) {
        boolean isSystemApp = false;
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            PackageInfo systemPi = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);

            if(pi != null && pi.signatures != null && systemPi.signatures[0].equals(pi.signatures[0])) {
                isSystemApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return isSystemApp;
    }

    /**
     * Returns cpu0's scaling governor name, or "NOT_AVAILABLE" when the file is missing, empty or
     * unreadable.
     */
    private static String getCpuGovernor() {
        String gov = "NOT_AVAILABLE";
        String gov_file = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";

        try {
            String line = readFile(gov_file);

            // readFile ends each line with "\n", so dropping the last character strips it:
            // "ondemand\n" becomes "ondemand".
            if (line.length() > 0)
                gov = line.substring(0, line.length() - 1);

        } catch (Exception e) {
            /*** ignore: problem reading cpu gov files ***/
        }

        return gov;
    }


    /**
     *
     * 에뮬레이터 전용 스토어 패키지들의 존재 유무
     *
     * @param STORE_PKG_NAME
     *            : 확인할 스토어 패키지명 목록
     *
     * @param context
     *            : 패키지 정보 조회를 위한 컨텍스트
     *
     **/

    private static String isEmulatorByStoreApp( String[] STORE_PKG_NAME , Context context) {

        // Example: if the first and third names are installed, the result is "#a##c#". An empty
        // string means none was found.
        String installedApps = "";
        for (int i = 0; i < STORE_PKG_NAME.length; i++) {

            try {

                context.getPackageManager().getPackageInfo(STORE_PKG_NAME[i],
                        PackageManager.GET_ACTIVITIES);
                installedApps = installedApps + "#" + STORE_PKG_NAME[i]
                        + "#";

            } catch (PackageManager.NameNotFoundException ne) {

            }

        }

        return installedApps;
    }

    /**
     * Returns all lines, each followed by "\n", or an empty string on any error. A missing file
     * and an empty file therefore give the same result.
     */
    private static String readFile(String file) {
        try {
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            String line = "", output = "";

            while (null != (line = reader.readLine())) {
                output += line + "\n";
            }
            reader.close();
            return output;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs one pattern update cycle. It optionally overrides the update URL and loads server
     * version info and RSL when the network is available. It calls updatePattern only when the
     * network is up and the device pattern version differs. All exceptions are printed and
     * swallowed.
     */
    public static void updatePattern(Context context, String updateUrl) {

        VLog.d(LOG_TAG, "updatePattern() ");
        VLog.d(LOG_TAG, "updateUrl : " + updateUrl);

        SmartMedicUpdater updater = null;
        try {
            updater = new SmartMedicUpdaterImpl(context);
            // The URL is replaced only for a non-null, non-empty value; otherwise the updater
            // keeps its own.
            if( updateUrl != null )
                if (updateUrl.length() > 0 ) updater.setUrl(updateUrl);

            boolean isAvailableNetwork = updater.isAvailableNetwork();

            /*
            #1. 패턴 업데이트를 수행/요청할 경우, 반드시 패턴 정보(Server버전,패턴URL 등) 정보를 로딩해야 합니다.
            # [SmartMedicUpdater.loadServerVersionInfo] api 을 호출하면 패턴 정보를 서버에서 획득 할 수 있습니다.
            # 로딩 정보를 기반으로 패턴 업데이트 [SmartMedicUpdater.updatePattern] 를 수행할 수 있습니다.
            # 또는 현재 디바이스의 [엔진] 라이브러리 버전과 비교할 수 있습니다.
             */
            if (isAvailableNetwork) {

                // 서버 패턴 라이브러리 정보를 로딩합니다.
                updater.loadServerVersionInfo();
                updater.loadRSL();

            }

            // This check also runs offline, but its result only acts together with
            // isAvailableNetwork below.
            boolean isMatchEngineVersion = updater.isMatchPatterVersion();

			/*
			#2. isAvailableNetwork() 와 isMatchPatterVersion() api을 확인하여 서버와 디바이스에 패턴의 버전이 일치하지 않을 경우
			해당 경우는 서버에 새로운 패턴이 등록 된 경우로 판단하여 업데이트를 진행 할 수 있습니다.
			 */

            VLog.d(LOG_TAG,"isAvailableNetwork : "+isAvailableNetwork);
            VLog.d(LOG_TAG,"updater.isMatchPatterVersion() : "+isMatchEngineVersion);

            if (isAvailableNetwork && !isMatchEngineVersion) {
                updater.updatePattern();
            }
        } catch (NetworkNotAvailableException ne) {
            ne.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates to the shared SmartMedicJni instance from getInstance, whereas the detect methods
     * each create a new SmartMedicJni.
     */
    public static boolean isWhiteApp(Context context, String packageName){

        SmartMedicJni smartMedicJni = SmartMedicJni.getInstance(context);
        return smartMedicJni.isWhiteApp(packageName);

    }
}
