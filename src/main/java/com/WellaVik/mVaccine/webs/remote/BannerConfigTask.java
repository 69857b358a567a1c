/*
 * Fetches a remote properties file in the background and, back on the UI thread, uses its entries
 * to decide whether to show a banner and which popup state to report through a ScanUiCallback.
 * onPreExecute creates the Properties and builds the URL, and doInBackground fills those
 * Properties from an HTTP 200 response or yields null. onPostExecute compares JSON list entries
 * against a locally obtained allowed list, then sends the popup data through handleOpenPopupEx or
 * handleSpecialPopup into dispatchPopupType. As a side effect, a non-empty upload URL entry is
 * stored in DecodedStrings.
 */
package com.WellaVik.mVaccine.webs.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.callback.ScanUiCallback;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerConfigTask extends AsyncTask<Integer, Integer, Properties> {

    /**
     * Stays null when the URL is malformed; fetchProperties then returns null and onPostExecute
     * changes nothing.
     */
    private URL url;
    private InputStream inputStream = null;
    private HttpURLConnection connection = null;
    private int responseCode = -1;
    private BufferedInputStream bufferedInput = null;
    /**
     * Created in onPreExecute before background work starts; fetchProperties loads into and
     * returns this same instance.
     */
    private Properties properties;
    /**
     * Built in onPostExecute before any of the three list matchers run; they call contains on it,
     * so that order must hold.
     */
    private List<String> allowedList = null;
    private ScanUiCallback callback;
    private static final String LOG_TAG = "MainBannerAsyncTask";

    private static final String openPopupDataKey = "OPEN_POPUP_DATA";
    private static final String emptyKey = "";
    private static final String useClosePopupKey = "USE_CLOSE_POPUP";
    private static final String useOpenPopupExKey = "USE_OPEN_POPUP_EX";
    private static final String closePopup60Key = "CLOSE_POPUP_60";
    private static final String specialPopup2WebviewKey = "SPECIAL_POPUP_2_WEBVIEW";
    private static final String specialPopupKey = "SPECIAL_POPUP";
    private static final String mainListBanner60Key = "MAIN_LIST_BANNER_60";
    private static final String nonBannerListKey = "NON_BANNER_LIST";
    private static final String specialPopupListKey = "SPECIAL_POPUP_LIST";
    private static final String specialPopupDataKey = "SPECIAL_POPUP_DATA";
    private static final String nonPopupListKey = "NON_POPUP_LIST";
    private static final String uploadMalwareUrlKey = "UPLOAD_MALWARE_URL";

    /**
     * The callback may be null; onPostExecute then skips every UI change, so dispatchPopupType is
     * only ever reached with a non-null callback.
     */
    public BannerConfigTask(ScanUiCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Properties doInBackground(Integer... params) {
        return fetchProperties();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A fresh Properties is made on the UI thread before doInBackground runs, so the
        // background load always has a target.
        properties = new Properties();
        try {
            // A MalformedURLException is only printed and leaves url null, which fetchProperties
            // treats as no result.
            url = new URL(RSKSWUtils.xorDecode(""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a missing URL, a non-200 status or any IOException, and otherwise the
     * loaded properties. The 5 s connect and 7 s read timeouts turn a stalled server into an
     * IOException, and so into null.
     */
    private Properties fetchProperties() {
        if (url == null) {
            return null;
        }
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7000);
            connection.connect();
            responseCode = connection.getResponseCode();
            // Only status 200 loads the body; a 304 or 500, for example, is logged with its code
            // and yields null.
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                bufferedInput = new BufferedInputStream(inputStream);
                BufferedReader reader = new BufferedReader(new InputStreamReader(bufferedInput));
                // Properties.load parses key=value lines; when a key appears twice, the later
                // value wins.
                properties.load(reader);
                bufferedInput.close();
                inputStream.close();
            } else {
                VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + responseCode);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode(""));
            // The connection is disconnected only on this failure path.
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        return properties;
    }

    /**
     * Returns null when no file exists at path; otherwise it returns whatever
     * BitmapFactory.decodeFile yields, which is also null for data it cannot decode.
     */
    private Bitmap loadLocalBitmap(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // do nothing here
    }

    @Override
    protected void onPostExecute(Properties properties) {
        super.onPostExecute(properties);
        // A null result from the background step leaves the screen unchanged.
        if (properties != null) {
            String openPopupDataStr = properties.getProperty(openPopupDataKey);
            String specialPopupListStr = properties.getProperty(specialPopupListKey);
            String specialPopupDataStr = properties.getProperty(specialPopupDataKey);
            String nonBannerListStr = properties.getProperty(nonBannerListKey);
            String nonPopupListStr = properties.getProperty(nonPopupListKey);
            String uploadUrlStr = properties.getProperty(uploadMalwareUrlKey);
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + openPopupDataStr);
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + specialPopupListStr);
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + specialPopupDataStr);
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + nonBannerListStr);
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + nonPopupListStr);
            // Only a present, non-empty upload URL replaces the stored one; a missing key keeps
            // the previous DecodedStrings value.
            if (uploadUrlStr != null && !uploadUrlStr.equalsIgnoreCase("")) {
                DecodedStrings.setUploadUrl(uploadUrlStr);
            }
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + DecodedStrings.getValue9());
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + DecodedStrings.getValue12());

            VLog.d(LOG_TAG, RSKSWUtils.xorDecode(""));
            // The allowed list is split on a decoded separator, and the three matchers below test
            // JSON entries against its items.
            String[] allowed = DecodedStrings.getAllowedList().split(RSKSWUtils.xorDecode(""));
            allowedList = new ArrayList<String>(Arrays.asList(allowed));
            if (callback != null) {
                // The banner is made visible unless some non-banner entry matches the allowed
                // list. A missing, empty or malformed list counts as no match, so the banner
                // shows. This code only ever sets it visible, never hidden.
                if (!matchesBannerList(nonBannerListStr)) {
                    callback.setVisible(true);
                }
                // A match in the non-popup list suppresses popups entirely. Otherwise a
                // special-list match picks the special popup data, and the regular popup data is
                // used in every other case.
                if (!containsNonPopup(nonPopupListStr)) {
                    if (containsSpecialPopup(specialPopupListStr)) {
                        handleSpecialPopup(specialPopupDataStr);
                    } else {
                        handleOpenPopupEx(openPopupDataStr);
                    }
                }
            }
        }
    }

    /**
     * Parses data as a JSON array of objects and returns true at the first object whose
     * decoded-key field is in allowedList. A JSONException from bad JSON, a non-object element or
     * a missing field ends the scan with false, even if a later element would have matched.
     */
    private boolean matchesBannerList(String data) {
        if (data != null && data.length() >= 1) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    if (allowedList.contains(object.getString(RSKSWUtils.xorDecode("")))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same matching rule as matchesBannerList, applied to the non-popup list.
     */
    private boolean containsNonPopup(String data) {
        if (data != null && data.length() >= 1) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    if (allowedList.contains(object.getString(RSKSWUtils.xorDecode("")))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same matching rule again, applied to the special popup list.
     */
    private boolean containsSpecialPopup(String data) {
        if (data != null && data.length() >= 1) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject object = array.getJSONObject(i);
                    if (allowedList.contains(object.getString(RSKSWUtils.xorDecode("")))) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    //Handle popups
    private void handleOpenPopupEx(String data) {
        if (data != null && data.length() >= 1) {
            // Clears the shared static ToastHelper.openBanners before new popup data is handled.
            if (ToastHelper.openBanners.size() > 0) {
                ToastHelper.openBanners.clear();
            }
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + AppScanHelper.getLastScanTime());
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + data);
            try {
                JSONObject object = new JSONObject(data);
                // This entry is required; if it is missing, the JSONException is caught by the
                // outer handler and nothing is dispatched. The landing entry below is optional and
                // keeps its decoded default when absent.
                String popupType = object.getString(useOpenPopupExKey);
                String landingUrl = RSKSWUtils.xorDecode("");
                try {
                    landingUrl = object.getString(emptyKey);
                } catch (JSONException e) {
                    VLog.d(LOG_TAG, RSKSWUtils.xorDecode(""));
                }
                VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + popupType);
                VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + landingUrl);

                // An empty type skips dispatch, so the callback is left untouched.
                if (popupType != null && !popupType.equalsIgnoreCase("")) {
                    dispatchPopupType(popupType, landingUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Both entries are optional here: a missing type keeps its emptyKey default, and a missing
     * landing entry keeps its decoded default. Each absence is only logged.
     */
    private void handleSpecialPopup(String data) {
        if (data != null && data.length() >= 1) {
            if (ToastHelper.openBanners.size() > 0) {
                ToastHelper.openBanners.clear();
            }
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + AppScanHelper.getLastScanTime());
            VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + data);
            try {
                JSONObject object = new JSONObject(data);
                String specialPopupType = emptyKey;
                String specialPopup2Landing = RSKSWUtils.xorDecode("");
                try {
                    specialPopupType = object.getString(specialPopupKey);
                } catch (JSONException e) {
                    VLog.d(LOG_TAG, RSKSWUtils.xorDecode(""));
                }
                try {
                    specialPopup2Landing = object.getString(specialPopup2WebviewKey);
                } catch (JSONException e) {
                    VLog.d(LOG_TAG, RSKSWUtils.xorDecode(""));
                    VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + e.getMessage());
                }
                VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + specialPopupType);
                VLog.d(LOG_TAG, RSKSWUtils.xorDecode("") + specialPopup2Landing);

                if (specialPopupType != null && !specialPopupType.equalsIgnoreCase("")) {
                    String oldPopupType = specialPopupType;
                    // Shifts special types two places up, so "1" becomes "3" and "2" becomes "4".
                    // The shifted value's hash code (51 for "3") then selects a later branch in
                    // dispatchPopupType than the same value would from the regular path.
                    int shiftedType = Integer.parseInt(oldPopupType) + 2;
                    specialPopupType = String.valueOf(shiftedType);
                    dispatchPopupType(specialPopupType, specialPopup2Landing);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps popupType to index 0–3, or -1 for anything unmatched, then drives the callback from
     * that index. "1" always gives setProgress(1). Indices 1–3 give setProgress(2), 3 or 4 only
     * when landingUrl equals a decoded value ignoring case, and reset() otherwise. An unknown type
     * such as "7" (hash 55) falls to the default and gives setProgress(0).
     */
    private void dispatchPopupType(String popupType, String landingUrl) {
        // decoded values are not constants, so match by hash code first and then by value
        int index;
        switch (popupType.hashCode()) {
            case 49:
                index = popupType.equals("1") ? 0 : -1;
                break;
            case 50:
                index = popupType.equals(RSKSWUtils.xorDecode("")) ? 1 : -1;
                break;
            case 51:
                index = popupType.equals(RSKSWUtils.xorDecode("")) ? 2 : -1;
                break;
            case 52:
                index = popupType.equals(RSKSWUtils.xorDecode("")) ? 3 : -1;
                break;
            default:
                index = -1;
                break;
        }
        // A hash match whose equals check fails also lands in the default branch, since its index
        // was set to -1.
        switch (index) {
            case 0:
                callback.setProgress(1);
                break;
            case 1:
                if (RSKSWUtils.xorDecode("").equalsIgnoreCase(landingUrl)) {
                    callback.setProgress(2);
                } else {
                    callback.reset();
                }
                break;
            case 2:
                if (RSKSWUtils.xorDecode("").equalsIgnoreCase(landingUrl)) {
                    callback.setProgress(3);
                } else {
                    callback.reset();
                }
                break;
            case 3:
                if (RSKSWUtils.xorDecode("").equalsIgnoreCase(landingUrl)) {
                    callback.setProgress(4);
                } else {
                    callback.reset();
                }
                break;
            default:
                callback.setProgress(0);
                break;
        }
    }
}
