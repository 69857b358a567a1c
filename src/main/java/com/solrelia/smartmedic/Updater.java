package com.solrelia.smartmedic;

/** The engine's update state as the scan screen shows it. */
public interface Updater {

    String getLocalPatternVersion();

    String getDualEngineDate();
}
