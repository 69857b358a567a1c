/*
 * A worker thread that POSTs to a server and parses the JSON reply. The constructor decides the
 * mode: without a PackageManager, run sends data as a JSON body; with one, it uploads the named
 * package's APK as multipart form data, with data as a text field. Each stage sits in its own try
 * block, so a failure is printed and the next stage still runs. The result, sendJsonOk and
 * sendJsonResCode fields are written on this thread, so callers should join it before reading
 * them.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.solrelia.smartmedic.VLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * 서버 통신
 * 조건문으로 json 전송인지 apk 전송인지 갈린다.
 *
 */
public class HttpConnectionThread extends Thread {
    private static String LOG_TAG = "HttpConnectionThread";

    private String url; // requestUrl
    private String data; // json
    private String pkgName; // pkg
    /**
     * Stays null unless the reply is 200 and a result object is parsed from it.
     */
    private JSONObject result = null; // res
    private PackageManager pm = null; // check apk
    /**
     * Set only in JSON mode, after the body is written; it stays false in APK mode.
     */
    private boolean sendJsonOk = false; // json send check
    /**
     * 0 when no response code could be read; APK mode never sets it.
     */
    private int sendJsonResCode; // res code

    //json frame send
    public HttpConnectionThread(String url, String data) {
        this.url = url;
        this.data = data;
    }

    //apk frame send
    public HttpConnectionThread(String url, String data, String pkgName, PackageManager pm) {
        this.url = url;
        this.data = data;
        this.pkgName = pkgName;
        this.pm = pm;
    }

    //get res by json
    public JSONObject getResult() {
        return result;
    }

    //json send check
    public boolean getSendJsonOk() {
        return sendJsonOk;
    }

    //get res code
    public int getsendJsonResCode() {
        return sendJsonResCode;
    }

    @Override
    public void run() {
        // A null PackageManager chooses JSON mode, including when the four-argument constructor
        // gets null.
        if (pm == null) {
            sendJson();
        } else {
            sendApk();
        }
    }

    // apk frame 전송용
    private void sendApk() {
        HttpURLConnection con = null;
        URL serverUrl = null;
        try {
            VLog.d(LOG_TAG, "HttpConnectionThread : " + url);
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // open connection
        try {
            con = (HttpURLConnection)serverUrl.openConnection();

            con.setConnectTimeout(7000);
            con.setReadTimeout(7000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Cache-Control", "no-cache");
            // The boundary must match the delimiter lines written below exactly; the closing
            // delimiter adds a trailing --.
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****++++++************++++++++++++");
            con.setDoOutput(true);
            con.setDoInput(true);

            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
            // publicSourceDir is the path of the installed package's APK file.
            String filePath = ai.publicSourceDir;
            String label = (String)pm.getApplicationLabel(ai);
            String hash = MvaccineUtil.getAPKHash(filePath);
            FileInputStream fileInputStream = new FileInputStream(filePath);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes("--*****++++++************++++++++++++\r\n");
            // writeBytes keeps only the low byte of each char, so it is used for the ASCII header
            // lines. data goes through getBytes, so non-ASCII text in it is kept.
            wr.write(("Content-Disposition: form-data; name=\"data\"\r\n\r\n" + data + "\r\n").getBytes());
            wr.writeBytes("--*****++++++************++++++++++++\r\n");
            // The file part is named apk, and its filename is the package name.
            wr.writeBytes("Content-Disposition: form-data; " + "name=\"apk\";" + "filename=\"" + pkgName + "\"\r\n");
            wr.writeBytes("\r\n");
            VLog.d(LOG_TAG, "data : " + data);
            VLog.d(LOG_TAG, "apk : " + pkgName);
            // file read & save
            FileInputStream fis = new FileInputStream(filePath);
            int bytesRead = 0;
            byte[] buffer = new byte[1024];
            // Copies the file in 1 KB chunks, so the whole APK is never held in memory.
            while ((bytesRead = fis.read(buffer)) != -1) {
                wr.write(buffer, 0, bytesRead);
            }
            wr.writeBytes("\r\n");
            wr.writeBytes("--*****++++++************++++++++++++--\r\n");

            fis.close();
            wr.flush();
            wr.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 stands for no code read; only 200 leads to reading the body.
        int responseCode = 0;
        try {
            responseCode = con.getResponseCode();
            VLog.d(LOG_TAG, "responseCode : " + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                //read result
                InputStream is = con.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;
                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }
                byteData = baos.toByteArray();
                String response = new String(byteData);
                //get result base on key "RESULT", else "result"
                JSONObject obj = new JSONObject(response);
                // isNull is true for a missing key or a JSON null, and then the lowercase key is
                // read. If neither key holds an object, getJSONObject throws, the exception is
                // caught and result stays null. Example: {"result":{"code":1}} gives result
                // {"code":1}.
                if (obj.isNull("RESULT")) {
                    result = obj.getJSONObject("result");
                } else {
                    result = obj.getJSONObject("RESULT");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //json frame send to server
    private void sendJson() {
        URL serverUrl = null;
        try {
            VLog.d(LOG_TAG, "HttpConnectionThread : " + url);
            serverUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)serverUrl.openConnection();
            con.setConnectTimeout(7000);
            con.setReadTimeout(7000);
            con.setRequestMethod("POST");
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");
            con.setDoOutput(true);
            con.setDoInput(true);

            OutputStream os = con.getOutputStream();
            // The header declares UTF-8; getBytes uses the platform default charset, which is
            // UTF-8 on Android.
            os.write(data.getBytes());
            os.flush();

            // True means only that the body was written, not that the server accepted it;
            // sendJsonResCode holds the server's answer.
            sendJsonOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        int responseCode = 0;
        try {
            responseCode = con.getResponseCode();
            VLog.d(LOG_TAG, "responseCode : " + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays 0 when the connection or write failed before a response code could be read.
        sendJsonResCode = responseCode;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                //read result
                InputStream is = con.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] byteBuffer = new byte[1024];
                byte[] byteData = null;
                int nLength = 0;
                while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1) {
                    baos.write(byteBuffer, 0, nLength);
                }
                byteData = baos.toByteArray();
                String response = new String(byteData);
                VLog.d(LOG_TAG, "response : " + response);
                //get result base on key "RESULT", else "result"
                JSONObject obj = new JSONObject(response);
                if (obj.isNull("RESULT")) {
                    result = obj.getJSONObject("result");
                } else {
                    result = obj.getJSONObject("RESULT");
                }
                VLog.d(LOG_TAG, "result : " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
