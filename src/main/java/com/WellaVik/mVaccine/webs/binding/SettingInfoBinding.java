/*
 * Wraps the activity_setting_info layout: bind finds, in order, the app bar view, a LinearLayout
 * item container, a title TextView and an ImageView under the LinearLayout root. The app bar is
 * not stored as a raw View but handed to AppbarBinding.bind, so its own children are reached
 * through the appbar field. If any id is absent, bind throws naming the first missing one, and no
 * partial binding is returned.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;

public final class SettingInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppbarBinding appbar;

    @NonNull
    public final LinearLayout itemContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView logoImage;

    private SettingInfoBinding(@NonNull LinearLayout rootView, @NonNull AppbarBinding appbar, @NonNull LinearLayout itemContainer, @NonNull TextView titleText, @NonNull ImageView logoImage) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.itemContainer = itemContainer;
        this.titleText = titleText;
        this.logoImage = logoImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SettingInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SettingInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching; the addView below does the attaching and needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_setting_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SettingInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.mvaccineAppbarBase;
            // Looked up as a plain View, since only the view itself is needed before AppbarBinding
            // takes it over.
            View appbarView = ViewBindings.findChildViewById(rootView, id);
            if (appbarView == null) {
                break missingId;
            }
            AppbarBinding appbar = AppbarBinding.bind(appbarView);
            // id is reassigned before each lookup so that, on a miss, the code after the block
            // reports the id that failed.
            id = R.id.settingInfoLayout2;
            LinearLayout itemContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemContainer == null) {
                break missingId;
            }
            id = R.id.title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.logogIv;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }
            // Casting the root ties this binding to layouts whose root is a LinearLayout.
            return new SettingInfoBinding((LinearLayout) rootView, appbar, itemContainer, titleText, logoImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
