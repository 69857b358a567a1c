/*
 * Holds a host, port and path as plain mutable strings, and adds a static string decoder that
 * shares no state with them. Nothing checks the values, so the port may be any text and any field
 * may be null.
 */
package com.WellaVik.mVaccine.webs.util;

public class ConnectionInfo {
    private String host;
    private String port;
    private String path;

    public String getPath() {
        return path;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public ConnectionInfo(String host, String port, String path) {
        this.host = host;
        this.port = port;
        this.path = path;
    }

    /**
     * Walks the input from its end in pairs: the last character of each pair is XORed with key[1]
     * and the one before it with key[0]. For a 3-character input, index 2 uses key[1], index 1
     * uses key[0] and index 0 uses key[1] again. An empty input returns an empty string, and a
     * null input throws NullPointerException.
     */
    public static String xorDecode(String src)
    {
        char[] key = {0x22, 0x63};
        int len = src.length();
        char[] decBuf = new char[len];
        int keyIdx = key.length;
        int decBufIdx = decBuf.length;
        while(decBufIdx-- > 0)
        {
            char decChar = src.charAt(decBufIdx);
            decChar ^= key[--keyIdx];
            if(decBufIdx == 0)
            {
                decBuf[decBufIdx] = decChar;
                break;
            }
            decBuf[decBufIdx] = decChar;
            decChar = src.charAt(--decBufIdx);
            decChar ^= key[--keyIdx];
            decBuf[decBufIdx] = decChar;
            // Each pair uses both key slots once, so the index is reset before the next pair.
            if(keyIdx == 0)
            {
                keyIdx = key.length;
            }
        }
        return new String(decBuf);
    }
}
