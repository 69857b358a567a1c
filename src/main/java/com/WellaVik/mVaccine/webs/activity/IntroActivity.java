/*
 * Shows a three-part introduction with a start button, then opens MainActivity once the intro is
 * recorded as done in SettingsFlags. onCreate inflates the layout and jumps ahead at once if that
 * flag is already set. Otherwise the button either asks ScanState for the notification permission
 * or records completion and moves on. A permission answer arriving in onRequestPermissionsResult
 * with code 12233 records completion and moves on without looking at the grant results.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.WellaVik.mVaccine.app.data.MvcResponseMessage;
import com.WellaVik.mVaccine.webs.binding.IntroBinding;
import com.WellaVik.mVaccine.webs.util.ScanState;
import com.WellaVik.mVaccine.webs.util.SettingsFlags;
import com.WellaVik.mVaccine.webs.util.TextDecoder;

public class IntroActivity extends AppCompatActivity {

    private TextView startButton;
    private IntroBinding binding;

    /**
     * Titles take their font asset path from MvcResponseMessage.xorDecodeResponseString and the
     * button and descriptions take theirs from TextDecoder.decode; startButton is assigned in
     * onCreate before this runs, which it must be to avoid a null dereference.
     */
    private void applyFonts() {
        TextView firstTitle = binding.firstTitle;
        TextView firstDescription = binding.firstDescription;
        TextView secondTitle = binding.secondTitle;
        TextView secondDescription = binding.secondDescription;
        TextView thirdTitle = binding.thirdTitle;
        TextView thirdDescription = binding.thirdDescription;
        startButton.setTypeface(Typeface.createFromAsset(getAssets(), TextDecoder.decode("")));
        firstTitle.setTypeface(Typeface.createFromAsset(getAssets(), MvcResponseMessage.xorDecodeResponseString("")));
        firstDescription.setTypeface(Typeface.createFromAsset(getAssets(), TextDecoder.decode("")));
        secondTitle.setTypeface(Typeface.createFromAsset(getAssets(), MvcResponseMessage.xorDecodeResponseString("")));
        secondDescription.setTypeface(Typeface.createFromAsset(getAssets(), TextDecoder.decode("")));
        thirdTitle.setTypeface(Typeface.createFromAsset(getAssets(), MvcResponseMessage.xorDecodeResponseString("")));
        thirdDescription.setTypeface(Typeface.createFromAsset(getAssets(), TextDecoder.decode("")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = IntroBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // finish() inside startMainActivity does not return from onCreate, so the listener, fonts
        // and prepareIntro below still run on the finishing activity.
        if(SettingsFlags.isIntroDone()) {
            startMainActivity();
        }

        startButton = binding.mVaccineIntroBtnApply;
        startButton.setOnClickListener((view) -> {
            // Notification permission became a runtime permission in Android 13 (API 33), so older
            // versions and already-granted cases take the else branch and leave at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !ScanState.hasNotificationPermission(getApplicationContext())) { // 33이상 알림권한 확인
                ScanState.requestNotificationPermission(IntroActivity.this);
            } else {
                SettingsFlags.setIntroDone(true);
                startMainActivity();
            }
        });
        applyFonts();
        ScanState.prepareIntro(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the request code is checked, so the intro is marked done and left whether the user
        // granted or denied the permission.
        if(requestCode == 12233) {
            SettingsFlags.setIntroDone(true);
            startMainActivity();
        }
    }

    private void startMainActivity() {
        Intent myIntent = new Intent(this, MainActivity.class);
        this.startActivity(myIntent);
        // Finishing removes the intro from the back stack, so Back in MainActivity does not return
        // here.
        this.finish();
    }
}
