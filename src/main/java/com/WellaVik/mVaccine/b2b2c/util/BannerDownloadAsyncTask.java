/*
 * Downloads banner images on a background thread, one per file name passed to execute, by
 * appending each name to a fixed HTTPS base URL, then writes each decoded bitmap as a PNG into the
 * app cache directory under that same name. The resulting list is handed on the main thread to the
 * listener, together with the banner name given to the constructor. Failed downloads stay in the
 * list as null entries. The connection, stream, bitmap and response-code fields are overwritten by
 * each download in turn.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.solrelia.smartmedic.VLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BannerDownloadAsyncTask extends AsyncTask<String,Integer,List<Bitmap>> {
    private static String LOG_TAG = "BannerDownloadAsyncTask";

    /**
     * Each file name is appended to this base as it is, so callers pass a path relative to it; for
     * example "a.png" is fetched from the base followed by "a.png".
     */
    private String CDN_B2B2C_AD_SERVER_URL_SECURE = "https://download.vendor.example/B2B2C/AD/";

    private String bannerName;
    private InputStream in = null;
    private Bitmap bmp = null;
    private HttpURLConnection conn = null;
    /**
     * Holds the status of the latest download and stays -1 until a server has answered.
     */
    private int responseCode = -1;
    private OnBannerListener bannerListener;
    private Context context = null;

    public BannerDownloadAsyncTask(Context context, String bannerName, OnBannerListener bannerListener) {
        this.bannerListener = bannerListener;
        this.bannerName = bannerName;
        this.context = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Each argument is a file name, not a full URL. The list keeps the order and length of the
     * arguments, with null where a download failed, so entry i always belongs to urls[i].
     */
    protected List<Bitmap> doInBackground(String... urls) {
        int count = urls.length;
        List<Bitmap> bitmapList = new ArrayList<Bitmap>();

        String fileName ="";

        for (int i = 0; i < count; i++) {
            fileName = urls[i];

            Bitmap bitmap = downloadBitmap(fileName);
            bitmapList.add(bitmap);

            // storeBitmap returns false for a null bitmap, so a failed download is also logged as
            // a failed store.
            boolean result = storeBitmap(bitmap,fileName);

            if (result) {
                VLog.d(LOG_TAG, "IMG STORE SUCCESS : " + fileName);
            } else {
                VLog.d(LOG_TAG, "IMG STORE FAIL : " + fileName);
            }
        }

        return bitmapList;
    }

    protected void onProgressUpdate(Integer... progress) {

    }

    protected void onPostExecute(List<Bitmap> bitmapList) {
        super.onPostExecute(bitmapList);
        // The size equals the number of names passed in, so the listener is called whenever at
        // least one name was given, even if every entry is null; with no arguments it is not
        // called.
        if(bitmapList.size() > 0) {
            bannerListener.onSetBannerImage(bannerName, bitmapList);
        }
    }

    /**
     * Returns a bitmap only for HTTP 200; any other status or an IOException gives null, and
     * decodeStream itself yields null when the body is not a decodable image.
     */
    private Bitmap downloadBitmap(String name) {
        String strUrl = CDN_B2B2C_AD_SERVER_URL_SECURE + name;

        try {
            URL myFileUrl = new URL(strUrl);
            conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput (true);
            conn.connect();

            responseCode = conn.getResponseCode();

            if(responseCode == HttpURLConnection.HTTP_OK) {
                in = conn.getInputStream();
                bmp = BitmapFactory.decodeStream(in);
                in.close();

                VLog.d(LOG_TAG, "IMG DOWNLOAD SUCCESS : " + name);

                return bmp;
            }else {
                VLog.d(LOG_TAG, "IMG DOWNLOAD FAIL : " + name);
                return null;
            }

        } catch (IOException e) {
            VLog.d(LOG_TAG, "IOException");
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private boolean storeBitmap(Bitmap bitmap,String name) {
        // 다운로드 실패 시 저장할 이미지가 없음
        if (bitmap == null) {
            return false;
        }
        // The name is treated as a path relative to the cache directory; if a name includes a
        // subfolder that does not exist, the stream cannot be opened and the IOException branch
        // returns false.
        String path = context.getCacheDir().getAbsolutePath() + "/" + name;
        File file = new File(path);
        try {

            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
