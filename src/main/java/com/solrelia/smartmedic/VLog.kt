/*
 * A logging wrapper that uses the tag "SmartMedic" when the given tag is empty. Debug messages are
 * written only when Constants.debug is true, while error messages are always written.
 */
package com.solrelia.smartmedic

import android.util.Log
import com.solrelia.smartmedic.core.Constants

object VLog {
    @JvmStatic
    public fun d(tag: String, text: String) {
        val tagText: String
        if (tag.isEmpty()) {
            tagText = "SmartMedic"
        } else {
            tagText = tag
        }

        if (Constants.debug) {
            Log.d(tagText, text)
        }
    }

    @JvmStatic
    public fun e(tag: String, text: String) {
        val tagText: String
        if (tag.isEmpty()) {
            tagText = "SmartMedic"
        } else {
            tagText = tag
        }
        Log.e(tagText, text)
    }
}
