/*
 * Holds scan, display, rooting-check and notification settings as public fields, with defaults set
 * in the constructor, and converts them to and from JSON through the shared GsonHolder instance.
 * fromJSON and toJSON mirror each other, so a settings object can be stored as a string and
 * rebuilt later. The class also carries the same backward alternating-XOR decoder as ResultCode,
 * here with keys 99 and 51.
 */
package com.WellaVik.mVaccine.app.data;

import com.WellaVik.mVaccine.app.util2.GsonHolder;

public class MvcOption
{
    public boolean isMiniScan;
    public boolean background_scan;
    public boolean use_dual_engine;
    public boolean dual_engine_background;
    public boolean scan_package;
    public boolean scan_rooting;
    public boolean scan_phishing;

    public boolean show_rooting;
    public boolean show_toast;
    public boolean show_scan_ui;
    public boolean show_notify;
    public boolean show_about;
    public boolean show_license;
    public boolean show_exit;
    public boolean show_black_app_name;
    public boolean show_update;
    public boolean show_warning;
    public boolean show_badge;

    public boolean rooting_exit_app;
    public boolean rooting_yesorno;
    public boolean rooting_yes;
    public int rooting_delay_time;
    public int rooting_internal_check;
    public boolean bg_rooting;

    public boolean use_blackapp_check;
    public boolean notify_clearable;
    public boolean notify_auto_clear;

    public boolean target_type;
    public boolean background_job_for_long_time;
    public boolean use_stop_dialong;
    public boolean v_so;
    public boolean debug;
    public boolean useAppUpdateCheck;

    /**
     * The defaults turn on package, rooting and phishing scans and keep the second engine off.
     * dual_engine_background is still true, so it only matters once use_dual_engine is enabled.
     * Both rooting int settings start at zero.
     */
    public MvcOption()
    {
        isMiniScan = true;
        background_scan = true;

        use_dual_engine = false;
        dual_engine_background = true;

        scan_package = true;
        scan_rooting = true;
        scan_phishing = true;

        show_rooting = false;
        show_toast = true;
        show_scan_ui = true;
        show_notify = true;
        show_about = true;
        show_license = true;
        show_exit = false;
        show_black_app_name = true;
        show_update = true;
        show_warning = true;
        show_badge = false;

        rooting_exit_app = false;
        rooting_yesorno = false;
        rooting_yes = false;
        rooting_delay_time = 0;
        rooting_internal_check = 0;
        bg_rooting = true;

        use_blackapp_check = true;
        notify_clearable = false;
        notify_auto_clear = false;

        target_type = false;
        background_job_for_long_time = false;
        use_stop_dialong = true;
        v_so = true;
        debug = false;
        useAppUpdateCheck = true;
    }

    /**
     * Gson builds the object through the no-argument constructor, so any field missing from the
     * JSON keeps the default set above rather than false or 0.
     */
    public static MvcOption fromJSON(final String p)
    {
        return GsonHolder.gson.fromJson(p, MvcOption.class);
    }

    public String toJSON()
    {
        return GsonHolder.gson.toJson(this);
    }

    // Decodes an obfuscated string by XOR-ing alternating characters from the end
    public static String unscramble(String param_string)
    {
        int i = param_string.length();
        char[] chars = new char[i];
        // The first character of each pair, counting from the end, gets key 99 and the one before
        // it gets key 51. For length 3, index 2 uses 99, index 1 uses 51 and index 0 uses 99.
        for (int j = i - 1; j >= 0; j--)
        {
            chars[j] = param_string.charAt(j);
            chars[j] = (char) (chars[j] ^ 99);
            // This extra decrement and the loop's own j-- move two places per pass. The break
            // stops before a negative index when the length is odd.
            j--;
            if (j < 0)
                break;
            chars[j] = param_string.charAt(j);
            chars[j] = (char) (chars[j] ^ 51);
        }
        return new String(chars);
    }
}
