/*
 * Replaces one of Typeface's static font fields with a font loaded from the app's assets, so later
 * reads of that field get the new font. A separate static decoder uses the same pairwise XOR
 * scheme with its own key.
 */
package com.WellaVik.mVaccine.webs.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtil
{
    /**
     * target_type must name a static field declared on Typeface, such as DEFAULT or SANS_SERIF; it
     * is set with a null receiver because the field is static. Any exception is caught and
     * ignored, so a failed call leaves Typeface unchanged and reports nothing.
     */
    public static void setSystemTypeface(Context context, String target_type, String typeface_location)
    {
        try
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typeface_location);
            final Field staticField = Typeface.class.getDeclaredField(target_type);
            staticField.setAccessible(true);
            staticField.set(null, typeface);
        }
        catch(Exception e)
        {}
    }

    public static String xorDecode(String src)
    {
        char[] key = {0x21, 0x69};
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
