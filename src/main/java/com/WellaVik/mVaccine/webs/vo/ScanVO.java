/*
 * Mutable state holder for a scan screen: boolean flags, message and log texts, a code and a
 * level, each with a plain getter and setter. resolveCode turns an input value and the
 * alertEnabled, blocked and scanning flags into a result code. mapCode and flagToCode convert
 * between a boolean, the value 12 and the value 11. supportsChannels combines an input number with
 * channelEnabled. Nothing is validated or synchronized; code, level and the texts are stored as
 * given.
 */
package com.WellaVik.mVaccine.webs.vo;

public class ScanVO {
    private static String TAG = "ScanActivity_ScanVO";

    private int code;
    /**
     * validated and alerted have no initializer, so they start false by Java default.
     */
    private boolean validated;
    private boolean alerted;
    private boolean locked = false;
    private boolean visible = true;
    private boolean enabled = false;
    private boolean paused = false;
    private boolean resumed = false;
    private boolean channelEnabled = true;
    private boolean stopped = true;
    private boolean scanRequired = true;
    /**
     * Starts true, so a new object returns 98 from resolveCode for every input except 4 until
     * setAlertEnabled(false) is called.
     */
    private boolean alertEnabled = true;
    private boolean blocked = false;
    private boolean scanning = false;
    private boolean finished = true;
    private boolean connected = true;
    private String message = "";
    private boolean forceScan = false;
    private boolean repeatScan = false;
    private String logText = "";
    /**
     * Starts at 1; setLevel stores any int without a range check.
     */
    private int level = 1;



    public boolean getAlertEnabled() {
        return alertEnabled;
    }

    public boolean getChannelEnabled() {
        return channelEnabled;
    }

    public boolean getResumed() {
        return resumed;
    }

    public void setResumed(boolean flag) {
        resumed = flag;
    }

    public void setLevel(int i) {
        level = i;
    }

    public String getMessage() {
        return message;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setMessage(String s) {
        message = s;
    }

    public void setFinished(boolean flag) {
        finished = flag;
    }

    public boolean getRepeatScan() {
        return repeatScan;
    }

    public void setCode(int i) {
        code = i;
    }

    public void setScanRequired(boolean flag) {
        scanRequired = flag;
    }

    public boolean getScanning() {
        return scanning;
    }

    public boolean getValidated() {
        return validated;
    }

    public int getCode() {
        return code;
    }

    public boolean getScanRequired() {
        return scanRequired;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setStopped(boolean flag) {
        stopped = flag;
    }

    public void setAlertEnabled(boolean flag) {
        alertEnabled = flag;
    }

    public void setScanning(boolean flag) {
        scanning = flag;
    }

    /**
     * Input 4 always gives 93. Any other input checks alertEnabled, then blocked, then scanning,
     * returning 98, 96 or 95 for the first flag set, or 0 when none is. Example: with alertEnabled
     * false, blocked false and scanning true, resolveCode(0) returns 95.
     */
    public int resolveCode(int i) {
        int i1;
        if (i != 4) {
            if (alertEnabled) {
                return 98;
            }
            if (blocked) {
                return 96;
            }
            if (scanning) {
                return 95;
            }
            i1 = 0;
        } else {
            i1 = 93;
        }
        return i1;
    }

    public String getLogText() {
        return logText;
    }

    public boolean getForceScan() {
        return forceScan;
    }

    public boolean getLocked() {
        return locked;
    }

    public boolean getAlerted() {
        return alerted;
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public void setForceScan(boolean flag) {
        forceScan = flag;
    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public void setRepeatScan(boolean flag) {
        repeatScan = flag;
    }

    public boolean getFinished() {
        return finished;
    }

    public boolean getStopped() {
        return stopped;
    }

    public boolean getRunning() {
        return running;
    }

    public boolean getConnected() {
        return connected;
    }

    /**
     * True only for an input of at least 26 while channelEnabled is set; 25 gives false whatever
     * the flag.
     */
    public boolean supportsChannels(int i) {
        return i >= 26 && channelEnabled;
    }

    public void setRunning(boolean flag) {
        running = flag;
    }

    public void setChannelEnabled(boolean flag) {
        channelEnabled = flag;
    }

    public void setBlocked(boolean flag) {
        blocked = flag;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setConnected(boolean flag) {
        connected = flag;
    }

    public void setLocked(boolean flag) {
        locked = flag;
    }

    public void setLogText(String s) {
        logText = s;
    }

    public void setAlerted(boolean flag) {
        alerted = flag;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public void setValidated(boolean flag) {
        validated = flag;
    }

    /**
     * Only 12 maps to 11; every other value, 11 included, maps to 0. Chained with flagToCode, true
     * gives 12 and then 11, and false gives 0 and then 0.
     */
    public int mapCode(int i) {
        return i == 12 ? 11 : 0;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Gives 12 for true and 0 for false; mapCode turns the 12 into 11.
     */
    public int flagToCode(boolean flag) {
        return flag ? 12 : 0;
    }


    /**
     * Package-private, unlike the other fields, so classes in this package can read or change it
     * directly as well as through getRunning and setRunning; it starts false.
     */
    boolean running = false;


}
