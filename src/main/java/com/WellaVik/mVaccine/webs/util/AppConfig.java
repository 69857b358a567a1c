package com.WellaVik.mVaccine.webs.util;

// Switches of the deep-link scan screens.
public class AppConfig {

    // Logging of the scan screens (deep-link parameter "debug").
    public static boolean debug = false;

    // Whether rooting code "2" counts as rooted; off, the scan screen treats it as "0".
    public static boolean allowRootingCode2 = false;
}
