/*
 * Mutable state holder for a background scan screen: boolean flags, two texts, a code and a level,
 * each with a plain getter and setter. Three methods apply rules. resolveCode turns an input value
 * and the scanRequired, warning and blocked flags into a result code. supportsChannels combines an
 * input number with channelEnabled. isTransition tests a pair of booleans. Setters store whatever
 * they receive without checks, and no method synchronizes access.
 */
package com.WellaVik.mVaccine.webs.vo;

public class BackgroundScanVO {
    private static String TAG = "BackgroundScanActivity_BackScanVO";
    /**
     * Set only through setCode; resolveCode neither reads nor writes this field.
     */
    private int code;
    private boolean autoStart = true;
    private boolean alertEnabled = true;
    private boolean forceScan = false;
    private boolean repeatScan = true;
    private boolean threatFound = false;
    private boolean paused = false;
    private boolean stopped = false;
    private boolean channelEnabled = true;
    private boolean finishOnBack = false;
    private boolean scanning = false;
    private boolean serviceBound = true;
    /**
     * Starts true, so a new object returns 98 from resolveCode for every input except 4.
     */
    private boolean scanRequired = true;
    private boolean warning = false;
    private boolean blocked = false;
    private boolean visible = true;
    private boolean ready = true;
    /**
     * resultText and logText start as empty strings, so their getters return non-null until a
     * setter stores null.
     */
    private String resultText = "";
    private boolean connected = false;
    private boolean finished = false;
    private String logText = "";
    /**
     * Starts at 1; setLevel accepts any int, including zero or negatives.
     */
    private int level = 1;

    /**
     * Input 4 always gives 93, whatever the flags. Any other input checks scanRequired, then
     * warning, then blocked, and returns 98, 96 or 95 for the first flag set, or 0 when none is.
     * Example: resolveCode(1) with scanRequired false, warning true and blocked true returns 96,
     * because warning is tested before blocked.
     */
    public int resolveCode(int i) {
        int i1;
        if (i != 4) {
            if (scanRequired) {
                return 98;
            }
            if (warning) {
                return 96;
            }
            if (blocked) {
                return 95;
            }
            i1 = 0;
        } else {
            i1 = 93;
        }
        return i1;
    }

    public void setResultText(String s) {
        resultText = s;
    }

    public void setChannelEnabled(boolean flag) {
        channelEnabled = flag;
    }

    public void setReady(boolean flag) {
        ready = flag;
    }

    public void setStopped(boolean flag) {
        stopped = flag;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public boolean getServiceBound() {
        return serviceBound;
    }

    public void setLogText(String s) {
        logText = s;
    }

    public boolean getThreatFound() {
        return threatFound;
    }

    public boolean getScanRequired() {
        return scanRequired;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinishOnBack(boolean flag) {
        finishOnBack = flag;
    }

    public void setBlocked(boolean flag) {
        blocked = flag;
    }

    public String getLogText() {
        return logText;
    }

    public void setServiceBound(boolean flag) {
        serviceBound = flag;
    }

    public void setScanning(boolean flag) {
        scanning = flag;
    }

    public void setAutoStart(boolean flag) {
        autoStart = flag;
    }

    public void setCode(int i) {
        code = i;
    }

    public String getResultText() {
        return resultText;
    }

    public boolean getAlertEnabled() {
        return alertEnabled;
    }

    public void setConnected(boolean flag) {
        connected = flag;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getConnected() {
        return connected;
    }

    public void setThreatFound(boolean flag) {
        threatFound = flag;
    }

    /**
     * True only when the input is at least 26 and channelEnabled is set. For example, 25 gives
     * false even when enabled, and 30 gives false once setChannelEnabled(false) has been called.
     */
    public boolean supportsChannels(int i) {
        return i >= 26 && channelEnabled;
    }

    public boolean getWarning() {
        return warning;
    }

    public boolean getScanning() {
        return scanning;
    }

    public void setRepeatScan(boolean flag) {
        repeatScan = flag;
    }

    public void setForceScan(boolean flag) {
        forceScan = flag;
    }

    public boolean getReady() {
        return ready;
    }

    public boolean getForceScan() {
        return forceScan;
    }

    public void setWarning(boolean flag) {
        warning = flag;
    }

    public boolean getAutoStart() {
        return autoStart;
    }

    public void setFinished(boolean flag) {
        finished = flag;
    }

    public void setLevel(int i) {
        level = i;
    }

    public void setScanRequired(boolean flag) {
        scanRequired = flag;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public boolean getVisible() {
        return visible;
    }

    public int getLevel() {
        return level;
    }

    public boolean getFinishOnBack() {
        return finishOnBack;
    }

    public void setAlertEnabled(boolean flag) {
        alertEnabled = flag;
    }

    public boolean getChannelEnabled() {
        return channelEnabled;
    }

    public boolean getRepeatScan() {
        return repeatScan;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only the pair (false, true) returns true; (false, false), (true, true) and (true, false) all
     * return false. The result does not depend on any field.
     */
    public boolean isTransition(boolean flag, boolean flag1) {
        return flag1 && !flag;
    }

    public boolean getStopped() {
        return stopped;
    }
}
