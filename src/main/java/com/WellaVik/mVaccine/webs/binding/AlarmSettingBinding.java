/*
 * Binds the views of the activity_setting_alarm layout: an included app bar plus a detail
 * TextView, a ToggleButton and a label TextView under a LinearLayout root. inflate inflates the
 * layout, attaches it to the parent only when asked, and defers to bind. bind resolves each child
 * in a fixed order, app bar first, then the detail text, toggle and label. The first id that
 * yields no view ends the search and becomes part of a NullPointerException message, so callers
 * get either a fully populated binding or an exception.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.webs.R;

public final class AlarmSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppbarBinding appbar;

    @NonNull
    public final TextView securityDetail;

    @NonNull
    public final ToggleButton securityToggle;

    @NonNull
    public final TextView securityText;

    private AlarmSettingBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppbarBinding appbar,
            @NonNull TextView securityDetail,
            @NonNull ToggleButton securityToggle,
            @NonNull TextView securityText
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.securityDetail = securityDetail;
        this.securityToggle = securityToggle;
        this.securityText = securityText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AlarmSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AlarmSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so that bind always receives the layout's own root
        // rather than the parent.
        View root = inflater.inflate(R.layout.activity_setting_alarm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AlarmSettingBinding bind(@NonNull View rootView) {
        int id;
        // Each assignment to id comes before its lookup, which keeps id pointing at the failing
        // view when control breaks out of this block.
        missingId:
        {
            id = R.id.mvaccineAppbarBase;
            View appbarView = ViewBindings.findChildViewById(rootView, id);
            if (appbarView == null) {
                break missingId;
            }
            // The app bar is bound right after it is found, so a child missing inside the app bar
            // fails inside AppbarBinding.bind before the remaining views here are checked.
            AppbarBinding appbar = AppbarBinding.bind(appbarView);
            id = R.id.securityDetailTv;
            TextView securityDetail = ViewBindings.findChildViewById(rootView, id);
            if (securityDetail == null) {
                break missingId;
            }
            id = R.id.securityToggle;
            // findChildViewById is generic, so the declared type sets the target type, and a view
            // with this id that is not a ToggleButton causes a ClassCastException instead of a
            // null result.
            ToggleButton securityToggle = ViewBindings.findChildViewById(rootView, id);
            if (securityToggle == null) {
                break missingId;
            }
            id = R.id.securityTv;
            TextView securityText = ViewBindings.findChildViewById(rootView, id);
            if (securityText == null) {
                break missingId;
            }
            // The root must be a LinearLayout for this cast to succeed.
            return new AlarmSettingBinding((LinearLayout) rootView, appbar, securityDetail, securityToggle, securityText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id in lookup order is reported, even if later views are also
        // absent.
        throw new NullPointerException(MvcRequestMessage.xorDecodeRequestString("").concat(missingId));
    }
}
