/*
 * Wraps the activity_sms_policy layout: bind finds two TextViews and a Button under the
 * LinearLayout root and stores them in public final fields for callers. Both inflate paths end in
 * bind, so the same checks apply whether the tree was just inflated or built elsewhere.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;

public final class SmsPolicyBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvPolicyService;

    @NonNull
    public final TextView tvPolicySmishing;

    @NonNull
    public final Button smsPolicyAgreementBtn;

    private SmsPolicyBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPolicyService, @NonNull TextView tvPolicySmishing, @NonNull Button smsPolicyAgreementBtn) {
        this.rootView = rootView;
        this.tvPolicyService = tvPolicyService;
        this.tvPolicySmishing = tvPolicySmishing;
        this.smsPolicyAgreementBtn = smsPolicyAgreementBtn;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SmsPolicyBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for a detached tree: no parent, nothing added.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SmsPolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When a parent is given, the inflater uses it only for layout params; attaching is a
        // separate addView step, done before bind.
        View root = inflater.inflate(R.layout.activity_sms_policy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SmsPolicyBinding bind(@NonNull View rootView) {
        int id;
        // A miss on any of the three ids jumps past the return, and the views found before it are
        // dropped.
        missingId:
        {
            id = R.id.tvPolicyService;
            TextView tvPolicyService = ViewBindings.findChildViewById(rootView, id);
            if (tvPolicyService == null) {
                break missingId;
            }
            id = R.id.tvPolicySmishing;
            TextView tvPolicySmishing = ViewBindings.findChildViewById(rootView, id);
            if (tvPolicySmishing == null) {
                break missingId;
            }
            // The lookup's generic return type is inferred from the assignment, so a view with
            // this id that is not a Button fails here with ClassCastException.
            id = R.id.SMS_POLICY_AGREEMENT_BTN;
            Button smsPolicyAgreementBtn = ViewBindings.findChildViewById(rootView, id);
            if (smsPolicyAgreementBtn == null) {
                break missingId;
            }
            return new SmsPolicyBinding((LinearLayout) rootView, tvPolicyService, tvPolicySmishing, smsPolicyAgreementBtn);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException even though nothing was dereferenced, so
        // callers that handle a missing view must catch that type.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
