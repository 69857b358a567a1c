/*
 * Describes the calling app, with package name, license, site id, debug flag and update version,
 * as Gson parses it from JSON through GsonHolder. The private no-argument constructor keeps other
 * code from using new, so instances come from fromJSON; Gson can still call that constructor
 * reflectively. updateVersion has only private accessors, so code outside the class can set it
 * only through the JSON.
 */
package com.WellaVik.mVaccine.app.data;

import com.WellaVik.mVaccine.app.util2.GsonHolder;
import com.WellaVik.mVaccine.webs.util.StringDecoder;
import com.WellaVik.mVaccine.webs.util.StringUtil;

/**
 * site(APP) information
 */

public class MvcSiteInfo {
    private static String TAG = "";

    private String packageNm;
    private String license;
    private boolean debuggable;
    private String siteId;
    private String updateVersion;

    private MvcSiteInfo() {
    }

    public static MvcSiteInfo fromJSON(String jsonString) {
        return GsonHolder.gson.fromJson(jsonString, MvcSiteInfo.class);
    }

    public String getPackageNm() {
        return packageNm;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    private String getUpdateVersion() {
        return updateVersion;
    }

    private void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public boolean isDebuggable() {
        return debuggable;
    }

    public void setDebuggable(boolean debuggable) {
        this.debuggable = debuggable;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public String toString() {
        // Builds debug text by joining decoded labels with the field values. A quote follows each
        // of the three string values and a brace ends the text. Null fields print as the word null
        // and the update version is not included.
        return StringDecoder.decode("") + packageNm + '\'' +
                StringUtil.decodeString("") + license + '\'' +
                StringDecoder.decode("") + siteId + '\'' +
                StringUtil.decodeString("") + debuggable +
                '}';
    }
}
