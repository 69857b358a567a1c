/*
 * Reports the installed pattern version and the dual-engine date by delegating to one
 * SmartMedicUpdaterImpl created with the given context; this class caches nothing itself.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;

import com.solrelia.smartmedic.Updater;

/** Updater on the engine's installed files, read through SmartMedicUpdaterImpl. */
public class DefaultUpdater implements Updater {

    private final SmartMedicUpdaterImpl updater;

    public DefaultUpdater(Context context) {
        updater = new SmartMedicUpdaterImpl(context);
    }

    @Override
    public String getLocalPatternVersion() {
        return updater.getLocalPatternVersion();
    }

    @Override
    public String getDualEngineDate() {
        return updater.getDualEngineDate();
    }
}
