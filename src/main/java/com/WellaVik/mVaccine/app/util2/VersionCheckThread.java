/*
 * Background thread that fetches a properties document over HTTP and parses one property of it as
 * JSON. It checks a hash field from that JSON against the checksum given at construction, using
 * AppScanHelper.verify. The outcome goes to MvcController's handler as an empty message: 1502 when
 * the hash verifies and the status field matches, and 1501 when it verifies but the status does
 * not match. Every failure sends 1500 if setForced(true) was called before start(), otherwise -1.
 * run() calls download(), which calls handleResponse() only after properties has been loaded from
 * a 200 response.
 */
package com.WellaVik.mVaccine.app.util2;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.WellaVik.mVaccine.app.data.MvcResponseMessage;
import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.app.MvcController;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.util.CallbackThread;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckThread extends Thread {
    private static String tag = "";

    private Properties properties = null;
    private HttpURLConnection connection = null;
    private int responseCode = -1;
    private InputStream inputStream = null;
    private BufferedInputStream bufferedInput = null;

    private MvcResponseMessage response = null;
    private String checksum = null;
    private Handler handler = null;
    private Context context = null;
    private boolean forced = false;

    /**
     * The checksum is the value the downloaded hash must verify against in handleResponse.
     */
    public VersionCheckThread(String cer, Handler h, Context c) {
        properties = new Properties();
        response = new MvcResponseMessage();
        checksum = cer;
        handler = h;
        context = c;
    }

    /**
     * Opens the connection, loads the response body into properties on HTTP 200 and evaluates it.
     * Any other status or an IOException sends a single failure message instead.
     */
    private void download() {
        try {
            URL url = new URL(CallbackThread.xorDecode(""));
            LogUtil.debug(tag, MvcException.decode("") + url);

            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // A connect timeout of 5000 ms and a read timeout of 7000 ms bound how long the thread
            // can block; expiry surfaces as an IOException and takes the failure path.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7000);

            connection.connect();
            responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                bufferedInput = new BufferedInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedInput));
                // Properties.load parses the body as key=value lines, so a body in another format
                // leaves the expected key missing and handleResponse falls to its JSON failure
                // path.
                properties.load(reader);
                handleResponse();
                bufferedInput.close();
                inputStream.close();
            } else {
                Log.d(tag, CallbackThread.xorDecode("") + responseCode);
                if (forced) {
                    MvcController.getInstance().handler.sendEmptyMessage(1500);
                } else {
                    MvcController.getInstance().handler.sendEmptyMessage(-1);
                }
            }
        } catch (IOException e) {
            Log.d(tag, MvcException.decode(""));
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            MvcController.getInstance().handler.sendEmptyMessage(forced ? 1500 : -1);
        }
        if (connection != null) connection.disconnect();
    }

    /**
     * Public, but it reads the properties field, so it only sees real data after download() has
     * loaded it. On an empty Properties, getProperty returns the "" default, new JSONObject("")
     * throws JSONException, and the failure code is sent.
     */
    public void handleResponse() {
        if (properties == null) LogUtil.debug(tag, MvcException.decode(""));
        else {
            try {
                // getString throws JSONException when a field is missing, so an incomplete object
                // also ends in the catch block below.
                JSONObject detailInfo = new JSONObject(properties.getProperty(CallbackThread.xorDecode(""), ""));
                LogUtil.debug(tag, MvcException.decode("") + detailInfo);
                boolean upToDate = (detailInfo.getString(CallbackThread.xorDecode("")).equalsIgnoreCase(MvcException.decode("")));
                String h = detailInfo.getString(CallbackThread.xorDecode(""));
                LogUtil.debug(tag, MvcException.decode("") + checksum);
                LogUtil.debug(tag, CallbackThread.xorDecode("") + h);
                LogUtil.debug(tag, MvcException.decode("") + upToDate);

                // An empty hash, or one equal to the decoded constant, is not verified at all and
                // counts as a failure.
                if (h != null && !h.equalsIgnoreCase(CallbackThread.xorDecode("")) && !h.equalsIgnoreCase("")) {
                    boolean isAuth = AppScanHelper.verify(h, checksum);
                    LogUtil.debug(tag, MvcException.decode("") + isAuth);
                    // The status flag only chooses between the two success codes; a hash that
                    // fails verification sends a failure code whatever the status says.
                    if (isAuth){
                        if (upToDate)
                            MvcController.getInstance().handler.sendEmptyMessage(1502);
                        else
                            MvcController.getInstance().handler.sendEmptyMessage(1501);
                    } else {
                        if (forced) {
                            MvcController.getInstance().handler.sendEmptyMessage(1500);
                        } else {
                            MvcController.getInstance().handler.sendEmptyMessage(-1);
                        }
                    }
                } else {
                    LogUtil.debug(tag, CallbackThread.xorDecode(""));
                    MvcController.getInstance().handler.sendEmptyMessage(forced ? 1500 : -1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                MvcController.getInstance().handler.sendEmptyMessage(forced ? 1500 : -1);
            }
        }
    }

    /**
     * No Runnable was passed to the Thread constructor, so super.run() does nothing and all the
     * work happens in download().
     */
    @Override
    public void run() {
        super.run();
        download();
    }

    /**
     * Must be set before start(); it only decides whether failures report 1500 or -1.
     */
    public void setForced(boolean forcedScan) {
        forced = forcedScan;
    }

}
