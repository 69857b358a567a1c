/*
 * Carries five string fields for one displayed record; the constructor sets them together and
 * setters change them one at a time. A static decoder with its own key sits alongside and uses
 * none of the fields. Constructor arguments go in the order name, label, value, summary, link. All
 * five are strings, so swapping two at a call site still compiles.
 */
package com.WellaVik.mVaccine.webs.util;

public class RecordData {
    private String name;
    private String label;
    private String value;
    private String summary;
    private String link;

    public RecordData(String _name, String _label, String _value, String _summary, String _link) {
        name = _name;
        value = _value;
        summary = _summary;
        link = _link;
        label = _label;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Same pairwise scheme as in ConnectionInfo but with its own two-character key, so the two
     * decoders give different output for the same input. Characters are taken from the end: the
     * last gets key[1], the one before gets key[0], and so on. An odd-length input leaves index 0
     * paired with key[1]. An empty input gives an empty string.
     */
    public static String xorDecode(String src)
    {
        char[] key = {0x4c, 0xd};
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
            if(keyIdx == 0)
            {
                keyIdx = key.length;
            }
        }
        return new String(decBuf);
    }
}
