/*
 * Shows the alarm setting screen: one toggle whose state mirrors SettingsFlags, under the shared
 * app bar configured through BaseActivity. onCreate sets the toggle from the stored flag.
 * SecurityToggleListener then routes later changes to onSecurityToggled, which stores the new
 * state and tracks an on or off event.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ToggleButton;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.AlarmSettingBinding;
import com.WellaVik.mVaccine.webs.util.BaseActivity;
import com.WellaVik.mVaccine.webs.util.ConnectionInfo;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

public class SettingAlarmActivity extends BaseActivity {
    public static String LOG_TAG = SettingAlarmActivity.class.getSimpleName();
    private AlarmSettingBinding binding;

    private mVaccineAppbar appBar;
    private ToggleButton alarmToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AlarmSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppScanHelper.applyWindowOption(this.getWindow(), ResultCode.unscramble(""));
        appBar = binding.appbar.getRoot();
        alarmToggle = binding.securityToggle;
        setAppbar(appBar);

        setTitleResId(R.string.SETTING_ALARM);
        setTitleFont(ConnectionInfo.xorDecode(""));
        setTitleMode(mVaccineAppbar.APPBAR_SETTING);
        setNavigationMode(mVaccineAppbar.NAV_MODE_GO_BACK, new SettingAlarmCloseListener(this));

        // The stored state is applied before the listener is attached, so loading it does not
        // reach onSecurityToggled.
        alarmToggle.setChecked(SettingsFlags.isEnabled());
        alarmToggle.setOnCheckedChangeListener(new SecurityToggleListener(this));
    }

    public void onSecurityToggled(ToggleButton toggleButton, boolean isChecked) {
        // isPressed is true only while the user is touching the button, so setChecked calls from
        // code neither store the state nor track an event; the id check limits this to the
        // security toggle.
        if (toggleButton.isPressed() && toggleButton.getId() == R.id.securityToggle) {
            Log.d(LOG_TAG, ConnectionInfo.xorDecode("") + toggleButton.isChecked());
            // The flag is written before the matching event is tracked.
            SettingsFlags.setEnabled(toggleButton.isChecked());
            if (toggleButton.isChecked()) {
                //on
                AppScanHelper.trackEvent(SettingAlarmActivity.this, "SECURITY_ALARM_ON");
            } else {
                //off
                AppScanHelper.trackEvent(SettingAlarmActivity.this, "SECURITY_ALARM_OFF");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
