/*
 * Splash screen that shows the local engine, dual engine and pattern versions read from
 * SmartMedicUpdater. onCreate first may start the background service through ScanState and finish,
 * then finishes again if SettingsFlags reports not ready. finish() does not stop the method, so
 * the version values are still copied into static ToastHelper fields and shown on the layout in
 * every case.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.WellaVik.mVaccine.common.ToastHelper;
import com.WellaVik.mVaccine.webs.util.StringDecoder;
import com.WellaVik.mVaccine.webs.binding.LogoBinding;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.WellaVik.mVaccine.webs.util.TextDecoder;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

public class LogoActivity extends Activity {

    private SmartMedicUpdater updater;
    private LogoBinding binding;

    private String logTag = "";

    private TextView dualEngineView;
    private TextView engineView;
    private TextView patternVersionView;
    private boolean ready = false;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is prepared and started unless it runs in foreground or background;
        // otherwise it is started when the run flag is false, ToastHelper.listBrowser is null, or
        // the service is not actually running.
        if(!ScanState.isRunFgOrBg && (!ScanState.isRun || ToastHelper.listBrowser == null || ! ScanState.isServiceRunning(getApplicationContext()))) {
            ScanState.prepareService(getApplicationContext());
            ScanState.startService(getApplicationContext());
            finish();
        }

        try {
            ready = SettingsFlags.isReady();
            // Reading the flag is wrapped so that any exception leaves ready at its false default,
            // which then finishes the activity below.
            VLog.d(logTag, StringDecoder.decode("") + ready);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!ready) finish();

        updater = new SmartMedicUpdaterImpl(this);

        // Stored in ToastHelper statics so the versions can be read outside this activity after it
        // closes.
        ToastHelper.engineVersion = updater.getLocalEngineVersion();
        ToastHelper.dualEngineVersion = updater.getDualEngineVersion();
        ToastHelper.patternVersion = updater.getLocalPatternVersion();
        ToastHelper.dualEngineDate = updater.getDualEngineDate();

        binding = LogoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        engineView = binding.txtEngine;
        dualEngineView = binding.txtDualEngine;
        patternVersionView = binding.txtPattern;

        patternVersionView.setText(TextDecoder.decode("") + ToastHelper.patternVersion);

        // A null dual engine version clears the label, because concatenating null onto the prefix
        // would print the text "null".
        if (ToastHelper.dualEngineVersion == null) {
            dualEngineView.setText("");
        } else {
            dualEngineView.setText(StringDecoder.decode("") + ToastHelper.dualEngineVersion);
        }

        engineView.setText(TextDecoder.decode("") + ToastHelper.engineVersion);
    }
}
