/*
 * Swaps the hyphen-minus and the ordinary space for their non-breaking forms when text is
 * displayed, so a TextView using this does not wrap lines at them. ReplacementTransformationMethod
 * maps each character of getOriginal to the one at the same index in getReplacement. One lazily
 * created instance is shared by all callers.
 */
package com.WellaVik.mVaccine.webs.views;

import android.text.method.ReplacementTransformationMethod;

/**
 * Replaces HyphenChars and Spaces with Unbreakable characters.
 */
public class HyphenReplacementMethod extends ReplacementTransformationMethod {
    private static HyphenReplacementMethod instance; // Singleton

    private static char hyphenChars[] = {
            '-',      // Hyphen-minus U+002D
            '\u2011', // Non-breaking hyphen U+2011
    };

    private static char spaceChars[] = {
            ' ',      // Space U+0020
            '\u00a0', // Non-breaking space U+00A0
    };

    /**
     * Index 0 pairs '-' with U+2011 and index 1 pairs ' ' with U+00A0; both arrays must keep the
     * same length and order.
     */
    private static char original[] = {hyphenChars[0], spaceChars[0]};
    private static char replacement[] = {hyphenChars[1], spaceChars[1]};

    @Override
    protected char[] getOriginal() {
        return original;
    }

    @Override
    protected char[] getReplacement() {
        return replacement;
    }

    private HyphenReplacementMethod() {}

    public static HyphenReplacementMethod getInstance() {
        if (instance == null) {
            instance = new HyphenReplacementMethod();
        }
        return instance;
    }
}
