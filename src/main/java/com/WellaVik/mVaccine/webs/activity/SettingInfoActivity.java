/*
 * Builds the information screen. addPolicyItems fills a fixed list of SettingItem entries.
 * onCreate then inflates one row per entry, styles its title and content text, and appends it to
 * itemContainer in list order. Each row's title wrapper gets a SettingToggleListener holding the
 * item, its checkbox and its scroll view, which handles taps on the row. The app bar is set up
 * through BaseActivity before the rows are added.
 */
package com.WellaVik.mVaccine.webs.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.common.AppScanHelper;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.binding.ItemInfoBinding;
import com.WellaVik.mVaccine.webs.binding.SettingInfoBinding;
import com.WellaVik.mVaccine.webs.util.BaseActivity;
import com.WellaVik.mVaccine.webs.util.CallbackThread;
import com.WellaVik.mVaccine.webs.views.DisClickableCheckBox;
import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

import java.util.ArrayList;
import java.util.List;

public class SettingInfoActivity extends BaseActivity {
    static String logTag = SettingInfoActivity.class.getSimpleName();
    final String privacyUrl = "https://privacy.vendor.example/privacy/ko/web/privacy.html";

    private SettingInfoBinding binding;

    private mVaccineAppbar appBar;
    private LinearLayout itemContainer;
    private TextView titleText;
    private ImageView logoImage;
    /**
     * Filled once during onCreate; its order is the order of rows on screen.
     */
    List<SettingItem> items = new ArrayList<>();

    long elapsedTime = 0l;

    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SettingInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        AppScanHelper.applyWindowOption(this.getWindow(), CallbackThread.xorDecode(""));
        appBar = binding.appbar.getRoot();
        itemContainer = binding.itemContainer;
        titleText = binding.titleText;
        logoImage = binding.logoImage;
        logoImage.setImageResource(R.drawable.color_logo);
        setAppbar(appBar);

        setTitleMode(mVaccineAppbar.APPBAR_SETTING);
        setTitleResId(R.string.SETTING_INFO);
        setTitleFont(MvcException.xorDecodeExceptionString(""));
        setNavigationMode(mVaccineAppbar.NAV_MODE_GO_BACK, new SettingInfoCloseListener(this));


        // The list must be filled before the loop below, which only reads it.
        addPolicyItems();

        for (SettingItem item : items) {
            // Inflated with attachToRoot false so the layout params come from the parent, while
            // the row is added to itemContainer explicitly at the end of the loop.
            ItemInfoBinding itemBinding = ItemInfoBinding.inflate(getLayoutInflater(), binding.getRoot(), false);
            ConstraintLayout rootLayout = itemBinding.getRoot();

            View titleWrapper = itemBinding.titleWrapper;
            DisClickableCheckBox checkBox = itemBinding.checkBox;
            NestedScrollView contentWrapper = itemBinding.contentWrapper;
            TextView titleTextView = itemBinding.titleText;
            TextView contentTextView = itemBinding.contentText;

            titleTextView.setText(item.getValue());

            // External items leave their content text empty here; only non-external items show
            // their label as content.
            if (!item.external)
                contentTextView.setText(item.getLabel());

            titleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "NanumBarunGothic.ttf"));
            titleTextView.setTextColor(getResources().getColor(R.color.textBlueGray));
            // setTextSize with a bare number uses scaled pixels, so 14 means 14sp.
            titleTextView.setTextSize(14);
            titleTextView.setTypeface(null, Typeface.BOLD);

            contentTextView.setTypeface(Typeface.createFromAsset(getAssets(), "NanumBarunGothic.ttf"));
            contentTextView.setTextColor(getResources().getColor(R.color.textLightGray));

            titleWrapper.setOnClickListener(new SettingToggleListener(this, item, checkBox, contentWrapper, contentWrapper));
            itemContainer.addView(rootLayout);
        }
    }

    /**
     * Adds two items in display order, each with a value from a decoded string and a label read
     * from a raw resource by AppScanHelper.
     */
    private void addPolicyItems() {
        SettingItem policy = new SettingItem(this);
        // The first item is marked external, so the loop in onCreate does not show its label as
        // content text.
        policy.external = true;
        policy.setValue(CallbackThread.xorDecode(""));
        policy.setLabel(AppScanHelper.readRawResource(R.raw.policy_service));
        items.add(policy);

        SettingItem privacy = new SettingItem(this);
        privacy.setValue(MvcException.xorDecodeExceptionString(""));
        privacy.setLabel(AppScanHelper.readRawResource(R.raw.policy_service));
        items.add(privacy);
    }

}
