/*
 * Reads an integer result code from the broadcast intent and logs it. For each of seven recognized
 * codes it logs one further line, and then it hands every code to the ResultCodeHandler singleton.
 * The switch only chooses a log line and never stops the hand-off, so unrecognized codes reach the
 * handler too.
 */
package com.WellaVik.mVaccine.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.WellaVik.mVaccine.app.ResultCodeHandler;
import com.WellaVik.mVaccine.app.config.ConfigKeys;
import com.WellaVik.mVaccine.webs.service.ActionStrings;

/**
 * Receives result codes, logs them and passes them on to the handler.
 */
public class CodeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra yields 0, which matches no case below but is still passed to the
		// handler.
		int code = intent.getIntExtra(ActionStrings.decodeAction(""), 0);
		Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction("") + code);
		// Each case logs its own decoded message and then breaks; codes outside these seven get
		// only the general log line above.
		switch (code) {
            case 1400 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;
            case 1300 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;

            case 1001 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;

            case 1000 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;

            case 1100 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;

            case 1200 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;

            case 1010 :
                Log.e(ConfigKeys.decodeKey(""), ActionStrings.decodeAction(""));
                break;
        }
        // Runs for recognized and unrecognized codes alike, on the main thread as part of
        // onReceive.
        ResultCodeHandler.getInstance().handleCode(code);
	}
}
