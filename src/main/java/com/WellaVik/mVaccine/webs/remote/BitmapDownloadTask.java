/*
 * Downloads each given URL as a bitmap in the background, saves every decoded image as a PNG under
 * the app cache directory, and passes the images to the callback with the Enums type given at
 * construction. doInBackground calls downloadBitmap and then saveBitmap for each URL in turn.
 * Failed downloads are skipped, so the result list can be shorter than the input while keeping the
 * order of the successful URLs.
 */
package com.WellaVik.mVaccine.webs.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.WellaVik.mVaccine.app.util2.LogUtil;
import com.WellaVik.mVaccine.webs.callback.ScanUiCallback;
import com.WellaVik.mVaccine.webs.enums.Enums;
import com.WellaVik.mVaccine.webs.util.BaseApplication;
import com.WellaVik.mVaccine.webs.util.RSKSWUtils;
import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BitmapDownloadTask extends AsyncTask<String, Integer, List<Bitmap>> {
    private static String TAG = "";
    private ScanUiCallback callback;
    private InputStream stream = null;
    /**
     * Shared across loop iterations; downloadBitmap overwrites it on each successful response.
     */
    private Bitmap bitmap =  null;
    private HttpURLConnection connection = null;
    private int responseCode = -1;
    private Enums type;

    @Override
    protected List<Bitmap> doInBackground(String... urls) {
        // For example, with three URLs where the second returns 404, the list holds two bitmaps:
        // the first and the third.
        int count = urls.length;
        List<Bitmap> list = new ArrayList<Bitmap>();
        for (int i = 0; i < count; ++i) {
            Bitmap bitmap = downloadBitmap(urls[i]);
            if (bitmap != null) {
                list.add(bitmap);
                // A failed save is only logged; the bitmap still goes into the result.
                if (saveBitmap(bitmap, urls[i])) {
                    VLog.d(TAG, LogUtil.decode("") + urls[i]);
                } else {
                    VLog.d(TAG, RSKSWUtils.xorDecode("") + urls[i]);
                }
            } else {
                VLog.d(TAG, LogUtil.decode(""));
            }
        }
        return list;
    }

    public BitmapDownloadTask(Enums type, ScanUiCallback callback) {
        this.callback = callback;
        this.type = type;
    }

    private Bitmap downloadBitmap(String url) {
        try {
            connection = (HttpURLConnection) new URL("" + url).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(7000);
            connection.connect();
            responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                stream = connection.getInputStream();
                // decodeStream returns null for undecodable data even on status 200, so the caller
                // treats that as a failed download.
                bitmap = BitmapFactory.decodeStream(stream);
                stream.close();
                VLog.d(TAG, RSKSWUtils.xorDecode("") + url);
            } else {
                VLog.d(TAG, LogUtil.decode("") + url);
                return null;
            }
        } catch (IOException e) {
            VLog.d(TAG, RSKSWUtils.xorDecode(""));
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
        return bitmap;
    }

    private boolean saveBitmap(Bitmap bitmap, String url) {
        boolean result = false;
        // The cache path is the cache directory plus a decoded separator plus the raw URL text.
        // createNewFile does nothing if the file exists, and FileOutputStream then overwrites it.
        File cache = new File(BaseApplication.getInstance().getCacheDir().getAbsolutePath() + RSKSWUtils.xorDecode("") + url);
        try {
            cache.createNewFile();
            FileOutputStream fos = new FileOutputStream(cache);
            // PNG is lossless, so the quality value of 90 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //do nothing
    }

    /**
     * Reports only whether a file exists at the cache directory plus a LogUtil-decoded separator
     * plus the URL; the file's contents are not checked.
     */
    private boolean isCached(String url){
        String cachedPath = BaseApplication.getInstance().getCacheDir().getAbsolutePath() + LogUtil.decode("") + url;
        File file = new File(cachedPath);
        if (file.exists())
            return true;
        return false;
    }

    @Override
    protected void onPostExecute(List<Bitmap> bitmaps) {
        super.onPostExecute(bitmaps);
        // When the list is empty the callback is never invoked. Otherwise callback must be
        // non-null here, because it is called without a check.
        if (bitmaps.size() > 0) {
            callback.showImages(type, bitmaps);
        }
    }
}
