/*
 * A custom app bar that inflates its layout into itself and lets callers switch between two
 * navigation buttons, hamburger or back, and two title areas, main logo or setting title. Every
 * constructor inflates the views first. The attribute-reading constructors then obtain the
 * mVaccineAppbar styleable values and pass them to setTypeArray, whose body is empty. Callers
 * choose modes with setNavigationMode and setTitleMode, then set the title text or font on the
 * single title view.
 */
package com.WellaVik.mVaccine.webs.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.AppbarLayoutBinding;
import com.WellaVik.mVaccine.webs.util.BaseApplication;

public class mVaccineAppbar extends RelativeLayout {

    /**
     * setNavigationMode tests only NAV_MODE_HAMBURGER: NAV_MODE_GO_BACK and any other value select
     * the back button.
     */
    public final static int NAV_MODE_HAMBURGER = 1;
    public final static int NAV_MODE_GO_BACK = 2;
    /**
     * setTitleMode tests only APPBAR_SETTING: APPBAR_MAIN and any other value show the main title
     * layout.
     */
    public final static int APPBAR_MAIN = 3;
    public final static int APPBAR_SETTING = 4;

    private AppbarLayoutBinding binding;
    private XImageButton hamburgerButton;
    private XImageButton backButton;
    private TextView titleView;
    private ImageView logoImage;
    private ConstraintLayout mainTitleLayout;
    private ConstraintLayout settingTitleLayout;
    private ConstraintLayout settingRoot;

    public mVaccineAppbar(Context context) {
        super(context);
        initViews();
    }

    public mVaccineAppbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Views must exist before attributes are applied, so initViews runs first in each
        // constructor.
        initViews();
        readAttributes(attrs);
    }

    public mVaccineAppbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
        readStyledAttributes(attrs, defStyle);
    }

    /* Private */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.mVaccineAppbar);
        setTypeArray(a);
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added by hand, so the binding root becomes a
        // child of this layout and its views can be looked up at once.
        binding = AppbarLayoutBinding.inflate(LayoutInflater.from(getContext()), this, false);
        addView(binding.getRoot());

        titleView = binding.tvSettingTitle;
        hamburgerButton = binding.mNavigationImageBtn;
        backButton = binding.mNavigationImageBackBtn;
        logoImage = binding.mainIv;
        mainTitleLayout = binding.mainLayout;
        settingTitleLayout = binding.settingLayout;
        settingRoot = binding.appbarLayout;

        hamburgerButton.setImageResource(R.drawable.main_menu_icon);
        backButton.setImageResource(R.drawable.back_icon);
        logoImage.setImageResource(R.drawable.main_logo);
    }

    private void readStyledAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.mVaccineAppbar, defStyle, 0);
        setTypeArray(a);
    }

    private void setTypeArray(TypedArray a) {

    }


    //Public
    public void setNavigationMode(int mode, View.OnClickListener listener) {
        // Only one button is visible at a time, and the listener goes to the visible one; the
        // hidden button keeps any listener given earlier.
        if(mode == NAV_MODE_HAMBURGER) {
            hamburgerButton.setVisibility(VISIBLE);
            backButton.setVisibility(GONE);
            hamburgerButton.setOnClickListener(listener);
        }
        else {
            hamburgerButton.setVisibility(GONE);
            backButton.setVisibility(VISIBLE);
            backButton.setOnClickListener(listener);
        }
    }


    public void setTitleMode(int mode) {
        if(mode == APPBAR_SETTING) {
            settingTitleLayout.setVisibility(VISIBLE);
            mainTitleLayout.setVisibility(GONE);
            // The white background is set only in the setting branch and is not reset in the other
            // branch, so switching back to main keeps it.
            settingRoot.setBackgroundColor(getResources().getColor(R.color.mainColorWhite));
        }else {
            mainTitleLayout.setVisibility(VISIBLE);
            settingTitleLayout.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        this.titleView.setText(titleResId);
    }

    public void setTitleFont(String fontPath) {
        // The font is loaded from the application's assets through BaseApplication, not from this
        // view's context; fontPath is relative to the assets folder, and a missing file makes
        // createFromAsset throw.
        Typeface typefaceRegular = Typeface.createFromAsset(BaseApplication.getInstance().getAssets(), fontPath);

        this.titleView.setTypeface(typefaceRegular);
    }
}
