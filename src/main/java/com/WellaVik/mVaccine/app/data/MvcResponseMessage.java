/*
 * Carries a result code, a message and a list of per-app maps, and serializes itself to JSON with
 * the shared GsonHolder instance, so the JSON keys follow the field names. A static helper uses
 * the same two-key XOR walk as the request decoder, with its own key pair.
 */
package com.WellaVik.mVaccine.app.data;

import com.WellaVik.mVaccine.app.util2.GsonHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Response message, serialized to JSON.
 */

public class MvcResponseMessage {
    private int resultCode;
    private String resultMsg;
    private ArrayList<Map> scanAppList;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public ArrayList<Map> getScanAppList() {
        return scanAppList;
    }

    public void setScanAppList(ArrayList<Map> scanAppList) {
        this.scanAppList = scanAppList;
    }

    public String toJSON() {
        return GsonHolder.gson.toJson(this);
    }

    // XOR with two alternating keys, starting from the last character
    public static String xorDecodeResponseString(String str) {
        // For a four-character input, index 3 gets 0x2c, index 2 gets 0x32, index 1 gets 0x2c and
        // index 0 gets 0x32. The key depends on distance from the end, not from the start, and
        // running the result through again restores the input.
        char[] cArr = str.toCharArray();

        for (int i = cArr.length - 1; 0 <= i; i--) {
            cArr[i] = (char) (cArr[i] ^ 0x2c);

            if (i - 1 < 0) {
                break;
            }
            cArr[i - 1] = (char) (cArr[i - 1] ^ 0x32);

            i = i - 1;
        }

        String to = new String(cArr);

        return to;
    }

}
