package com.WellaVik.mVaccine.webs.enums;

// Which banner a banner callback is about.
public enum Enums {
    OPEN_BANNER,
    MAIN_BANNER
}
