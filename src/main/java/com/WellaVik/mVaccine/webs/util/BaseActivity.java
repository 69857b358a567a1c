/*
 * Base activity that locks the screen to portrait, applies one bundled font to every TextView
 * after a layout is set by resource id, and forwards title and navigation calls to an app bar.
 * Subclasses register that app bar through setAppbar. The title, mode and navigation setters do
 * nothing while no app bar is set. The typeface is loaded from assets the first time a layout is
 * set and kept in a static field, so all later activities reuse the same instance.
 */
package com.WellaVik.mVaccine.webs.util;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

public class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
    }

    mVaccineAppbar appbar;

    /**
     * Name of the font inside the assets folder; Typeface.createFromAsset throws a
     * RuntimeException if the file is not there.
     */
    private final String fontFileName = "NanumBarunGothic.ttf";
    /**
     * Static, so the font is created once per process and shared by every activity built on this
     * class.
     */
    private static Typeface typeface;

    public void setNavigationMode(int mode, View.OnClickListener onClickListener) {
        if (appbar != null) {
            appbar.setNavigationMode(mode, onClickListener);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The font is applied after super.setContentView so the inflated views exist. Only this
        // int overload is overridden, so layouts set through the View overloads keep their own
        // fonts.
        super.setContentView(layoutResID);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(getAssets(), fontFileName);
        }
        // android.R.id.content is the frame that holds the inflated layout, so the walk covers the
        // whole layout.
        ViewGroup parent = findViewById(android.R.id.content);
        applyTypeface(parent);
    }

    public void setTitleResId(int resID) {
        if (appbar != null) {
            appbar.setTitle(resID);
        }
    }

    protected void setAppbar(mVaccineAppbar appbar) {
        this.appbar = appbar;
    }

    // Recursively applies the shared typeface to every TextView in the layout.
    private void applyTypeface(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Button and EditText extend TextView, so they get the font here, and the walk does
            // not descend into them.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyTypeface((ViewGroup) child);
            }
        }
    }

    public void setTitleMode(int mode) {
        if (appbar != null) {
            appbar.setTitleMode(mode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on each create, before a subclass sets its layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setTitleText(String title) {
        if (appbar != null) {
            appbar.setTitle(title);
        }
    }

    public void setTitleFont(String path) {
        appbar.setTitleFont(path);
    }
}
