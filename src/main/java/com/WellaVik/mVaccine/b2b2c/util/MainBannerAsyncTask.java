/*
 * Fetches a remote properties config over HTTPS on a background thread and applies its
 * bottom-banner entries on the UI thread. onPreExecute creates the Properties and URL,
 * doInBackground loads them through CheckINI, and onPostExecute consumes the result. onPostExecute
 * stores the banner count in preferences, rebuilds Global.mainBtmBanners, and then either decodes
 * cached banner images or asks the listener to download them. A null result (non-200 reply or I/O
 * error) leaves preferences, the banner list and the listener untouched.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.WellaVik.mVaccine.util.MVaccinePreferences;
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
import java.util.List;
import java.util.Properties;

public class MainBannerAsyncTask extends AsyncTask<Integer, Integer, Properties>{
	private static String LOG_TAG =  MainBannerAsyncTask.class.getSimpleName();
	
	private URL url;
	private Properties pros;
	private InputStream in = null;
    private HttpURLConnection conn = null;
    /**
     * Stays -1 until a connection actually answers.
     */
    private int responseCode = -1;
    private BufferedInputStream bis = null;
    private String CDN_BCONFIG_SERVER_URL_SECURE 
    							= "https://download.vendor.example/B2B2C/INFO/bconfig.ini";

    private OnBannerListener bannerListener;
    private String btmBannerInfoStr = null;
    private String btmBannerListStr = null;
    private String btmBannerCnt = null;
	private Context context;
    
    public MainBannerAsyncTask(OnBannerListener bannerListener, Context context){
    	this.bannerListener = bannerListener;
		this.context = context;
    }
    
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Both objects are built here on the UI thread because CheckINI reads them later from the
		// background thread.
		pros = new Properties();
        try {
        	url = new URL(CDN_BCONFIG_SERVER_URL_SECURE);
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        }
	}

	@Override
	protected Properties doInBackground(Integer... params) {
		return CheckINI();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	@Override
	protected void onPostExecute(Properties pros) {
		super.onPostExecute(pros);
		
		// Null means the fetch failed, so nothing is updated.
		if ( pros != null) {	
			btmBannerCnt = pros.getProperty("BTM_BANNER_CNT");
			btmBannerListStr = pros.getProperty("BTM_BANNER_LIST");
			btmBannerInfoStr = pros.getProperty("BTM_BANNER_INFOS");
			VLog.d(LOG_TAG, "BTM BANNER COUNT : " + btmBannerCnt);
			VLog.d(LOG_TAG, "BTM BANNERLIST : " + btmBannerListStr);
			VLog.d(LOG_TAG, "BTM BANNER INFOS : " + btmBannerInfoStr);
			
			// A missing or empty count leaves the stored count as it was; a value such as "abc"
			// only prints a stack trace.
			if(btmBannerCnt != null && !btmBannerCnt.equalsIgnoreCase(""))
				try {
					MVaccinePreferences.setBtmBannerCnt(context, Integer.parseInt(btmBannerCnt));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			
			setBtmBannerInfo(btmBannerInfoStr);
			// The banner list string is turned into file names by MvaccineUtil before the cache
			// check.
			downloadBannerImgList("BANNER_MAIN_BTM",
					MvaccineUtil.getSlideBannerArray(btmBannerListStr));
		}
	}

	
	/*
	 * 배너 명과, 배너 파일 전체리스트를 인자로 받아서, 해당 이미지들이 다 있는지 체크하고
	 * 다 있으면 파일로봐 이미지를 완성하여 list로 Activity로 넘기고, 이미지들이 없다면,
	 * Activity에  다운받아야할 정보를 인자로 넘겨 사용자가 직접처리할 수 있게한다..
	 */
	private void downloadBannerImgList(String bannerName, 
			String[] list){
		// Without a listener there is nobody to hand images or download requests to, so no work is
		// done.
		if(bannerListener == null)
			return;
		
		List<Bitmap> images = null;
		if(list == null || list.length < 1)
			return;

		boolean allFileExist = MvaccineUtil.isAllExsitInCache(context, list);
		VLog.d(LOG_TAG, "BANNER NAME : " + bannerName
				+ ", ALL FILE EXIST : " + allFileExist);
		
		// All or nothing: if even one file is missing, the whole list goes to the listener and
		// none is decoded.
		if(!allFileExist)
			bannerListener.onExeBannerDownloadAsyncTask(bannerName, list);
		else{ //파일이 다 있다면..
			images = new ArrayList<Bitmap>();
			for(String fileName : list){
				// Decoding follows list order, so images.get(i) matches list[i]. A file that is
				// absent or cannot be decoded adds a null entry.
				images.add(getBannerfile(
								context.getCacheDir().getAbsolutePath() + 
								"/" +fileName));
			}
			bannerListener.onSetBannerImage(bannerName, images);
		}
	}
	
	/*
	 * 파일에서 이미지받아오기..
	 */
	private Bitmap getBannerfile(String filePath){
		Bitmap bannerImage = null;
		File f = new File(filePath);
		if(f.exists()){
			bannerImage = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		return bannerImage;
		
	}

	private String[] getSlideBannerArray(String slideBnanerList) {
		String[] bannerList = null;

		if(slideBnanerList != null && !slideBnanerList.equalsIgnoreCase(""))
			bannerList = slideBnanerList.split(":::");
		
		return bannerList;
	}
	
	/*
	 * 배너 정보는 ':::'로 구분되고, 각 배너의 값은 ';;;'로 구분된다.
	 */
	private void setBtmBannerInfo(String bnanerInfoStr){
		if(bnanerInfoStr == null)
			return;
		
		// Example: "a;;;b;;;c:::d;;;e" gives one banner built from a, b and c. The second entry is
		// skipped because it has only two fields, and any field past the third is ignored.
		String[] btmBanerInfoAr = bnanerInfoStr.split(":::");
		// Clearing first makes each run replace the previous banners instead of appending to them.
		if(Global.mainBtmBanners != null)
			Global.mainBtmBanners.clear();
		
		String[] infoTemp = null;
		for(String btmBnInfo : btmBanerInfoAr) {
			infoTemp = btmBnInfo.split(";;;");
			if(!(infoTemp.length > 2))
				continue;
			
			MainBottomBanner banner = new MainBottomBanner(infoTemp[0], infoTemp[1], infoTemp[2]);
			Global.mainBtmBanners.add(banner);
		}
	}
	
	private Properties CheckINI() {
	    try {
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        responseCode = conn.getResponseCode();
	        // Any other status returns null without reading the body.
	        if (responseCode == HttpURLConnection.HTTP_OK){
	            in = conn.getInputStream();
	            bis = new BufferedInputStream(in);
	            // Properties.load parses key=value lines; the InputStreamReader uses the platform
	            // default charset.
	            pros.load(new BufferedReader(new InputStreamReader(bis)));
	            bis.close();
	            in.close();
	            return pros;
	        }
	        else{
	            VLog.d(LOG_TAG, "responseCode : " + responseCode);
	            return null;
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        VLog.d(LOG_TAG, "IOException");
	        if(conn != null)
	            conn.disconnect();
	        return null;
	    }
	}
}
