/*
 * View binding for the intro layout activity_intro: three title and description pairs plus a
 * button under a LinearLayout root. firstTitle and firstDescription bind the
 * introPermissionInternet ids, the second pair the DeleteApp ids, the third pair the Alarm ids,
 * and mVaccineIntroBtnApply binds IntroBtnOk. bind resolves the seven views in order and stops at
 * the first missing one.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;

public final class IntroBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView firstTitle;

    @NonNull
    public final TextView firstDescription;

    @NonNull
    public final TextView secondTitle;

    @NonNull
    public final TextView secondDescription;

    @NonNull
    public final TextView thirdTitle;

    @NonNull
    public final TextView thirdDescription;

    @NonNull
    public final TextView mVaccineIntroBtnApply;

    /**
     * Private: instances come only from bind, after all seven views were found.
     */
    private IntroBinding(@NonNull LinearLayout rootView, @NonNull TextView firstTitle, @NonNull TextView firstDescription, @NonNull TextView secondTitle, @NonNull TextView secondDescription, @NonNull TextView thirdTitle, @NonNull TextView thirdDescription, @NonNull TextView mVaccineIntroBtnApply) {
        this.rootView = rootView;
        this.firstTitle = firstTitle;
        this.firstDescription = firstDescription;
        this.secondTitle = secondTitle;
        this.secondDescription = secondDescription;
        this.thirdTitle = thirdTitle;
        this.thirdDescription = thirdDescription;
        this.mVaccineIntroBtnApply = mVaccineIntroBtnApply;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IntroBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so root is the intro layout itself; attachToParent true needs a
        // non-null parent, or addView throws.
        View root = inflater.inflate(R.layout.activity_intro, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IntroBinding bind(@NonNull View rootView) {
        int id;
        // Each break leaves the block with id still holding the lookup that failed, so all seven
        // null checks share one error path; the return inside is reached only when every view was
        // found.
        missingId:
        {
            id = R.id.introPermissionInternetTitle;
            TextView firstTitle = ViewBindings.findChildViewById(rootView, id);
            if (firstTitle == null) {
                break missingId;
            }
            id = R.id.introPermissionInternetContext;
            TextView firstDescription = ViewBindings.findChildViewById(rootView, id);
            if (firstDescription == null) {
                break missingId;
            }
            id = R.id.introPermissionDeleteAppTitle;
            TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
            if (secondTitle == null) {
                break missingId;
            }
            id = R.id.introPermissionDeleteAppContext;
            TextView secondDescription = ViewBindings.findChildViewById(rootView, id);
            if (secondDescription == null) {
                break missingId;
            }
            id = R.id.introPermissionAlarmTitle;
            TextView thirdTitle = ViewBindings.findChildViewById(rootView, id);
            if (thirdTitle == null) {
                break missingId;
            }
            id = R.id.introPermissionAlarmContext;
            TextView thirdDescription = ViewBindings.findChildViewById(rootView, id);
            if (thirdDescription == null) {
                break missingId;
            }
            id = R.id.IntroBtnOk;
            TextView mVaccineIntroBtnApply = ViewBindings.findChildViewById(rootView, id);
            if (mVaccineIntroBtnApply == null) {
                break missingId;
            }
            return new IntroBinding((LinearLayout) rootView, firstTitle, firstDescription, secondTitle, secondDescription, thirdTitle, thirdDescription, mVaccineIntroBtnApply);
        }
        // For example, if introPermissionAlarmTitle is absent, the fifth lookup breaks out and the
        // message names that id in package:type/name form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
