package com.WellaVik.mVaccine.webs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.WellaVik.mVaccine.webs.StringDecoder;
import com.WellaVik.mVaccine.webs.databinding.LogoBinding;
import com.WellaVik.mVaccine.webs.util.GlobalState;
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
        if(!ScanState.isRunFgOrBg && (!ScanState.isRun || GlobalState.listBrowser == null || ! ScanState.isServiceRunning(getApplicationContext()))) {
            ScanState.prepareService(getApplicationContext());
            ScanState.startService(getApplicationContext());
            finish();
        }

        try {
            ready = SettingsFlags.isReady();
            VLog.d(logTag, StringDecoder.decode("") + ready);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(!ready) finish();

        updater = new SmartMedicUpdaterImpl(this);

        GlobalState.engineVersion = updater.getLocalEngineVersion();
        GlobalState.dualEngineVersion = updater.getDualEngineVersion();
        GlobalState.patternVersion = updater.getLocalPatternVersion();
        GlobalState.dualEngineDate = updater.getDualEngineDate();

        binding = LogoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        engineView = binding.txtEngine;
        dualEngineView = binding.txtDualEngine;
        patternVersionView = binding.txtPattern;

        patternVersionView.setText(TextDecoder.decode("") + GlobalState.patternVersion);

        if (GlobalState.dualEngineVersion == null) {
            dualEngineView.setText("");
        } else {
            dualEngineView.setText(StringDecoder.decode("") + GlobalState.dualEngineVersion);
        }

        engineView.setText(TextDecoder.decode("") + GlobalState.engineVersion);
    }
}
