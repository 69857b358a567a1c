package com.WellaVik.mVaccine.b2b2c.util;

/**
 * One bottom banner of bconfig.ini: the three ';;;'-separated fields of a BTM_BANNER_INFOS entry
 * (MainBannerAsyncTask.setBtmBannerInfo), shown by BackgroundScanActivity's about screen.
 */
public class MainBottomBanner {
    private String title;
    private String content;
    private String url;

    public MainBottomBanner(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
