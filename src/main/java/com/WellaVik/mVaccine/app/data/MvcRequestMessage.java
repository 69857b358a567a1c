/*
 * Holds one scan request that Gson builds from JSON through the shared GsonHolder instance,
 * matching JSON keys to the four field names. Keys absent from the JSON leave reqType at 0 and the
 * object fields null, and the setters let callers adjust the parsed values afterwards. A static
 * helper, independent of the fields, reverses a two-key character XOR over a string.
 */
package com.WellaVik.mVaccine.app.data;

import com.WellaVik.mVaccine.app.util2.GsonHolder;

/**
 * Scan request message sent by the application, parsed from JSON.
 */
public class MvcRequestMessage {

    private int reqType; // scan type
    private String encryptedKey;// encryptedKey
    private MvcOption option; // mVaccine option
    private MvcSiteInfo siteInfo; //site(APP) info

    /**
     * Malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static MvcRequestMessage fromJSON(String jsonString) {
        return GsonHolder.gson.fromJson(jsonString, MvcRequestMessage.class);
    }


    public String getEncryptedKey() {
        return encryptedKey;
    }

    public void setEncryptedKey(String encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    public MvcOption getOption() {
        return option;
    }

    public void setOption(MvcOption option) {
        this.option = option;
    }

    public int getReqType() {
        return reqType;
    }

    public void setReqType(int reqType) {
        this.reqType = reqType;
    }


    public MvcSiteInfo getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(MvcSiteInfo siteInfo) {
        this.siteInfo = siteInfo;
    }

    // XOR with two alternating keys, starting from the last character
    public static String xorDecodeRequestString(String encodeStr) {
        // For "abc", index 2 is XORed with 0x34, index 1 with 0x16 and index 0 with 0x34 again.
        // Because XOR undoes itself, feeding the output back in restores the input. A null
        // argument throws NullPointerException here.
        char[] cArr = encodeStr.toCharArray();
        for (int i = cArr.length - 1; 0 <= i; i--) {
            cArr[i] = (char) (cArr[i] ^ 0x34);

            // Reached when the character just handled was the first one, which happens for odd
            // lengths; without it cArr[-1] would throw.
            if (i - 1 < 0) {
                break;
            }
            cArr[i - 1] = (char) (cArr[i - 1] ^ 0x16);

            // Together with the loop's own decrement, this steps back two positions, so each
            // character is changed exactly once.
            i = i - 1;
        }
        String to = new String(cArr);
        return to;
    }


}
