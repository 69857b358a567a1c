/*
 * Wraps the activity_logo layout: inflate builds the view tree and passes it to bind, which finds
 * three TextViews under the LinearLayout root and keeps them, with the root, in final fields. bind
 * can also wrap a tree inflated elsewhere, as long as its root is a LinearLayout and all three ids
 * are present.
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

public final class LogoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView txtEngine;

    @NonNull
    public final TextView txtDualEngine;

    @NonNull
    public final TextView txtPattern;

    private LogoBinding(@NonNull LinearLayout rootView, @NonNull TextView txtEngine, @NonNull TextView txtDualEngine, @NonNull TextView txtPattern) {
        this.rootView = rootView;
        this.txtEngine = txtEngine;
        this.txtDualEngine = txtDualEngine;
        this.txtPattern = txtPattern;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LogoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the tree stays detached and its root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach; parent only supplies layout params here.
        // Attaching is done by the addView below, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_logo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LogoBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in order. The first id not found breaks out of the block with id still
        // holding it, so the message names exactly that view.
        missingId:
        {
            id = R.id.engineVers;
            TextView txtEngine = ViewBindings.findChildViewById(rootView, id);
            if (txtEngine == null) {
                break missingId;
            }
            id = R.id.dualengineVers;
            TextView txtDualEngine = ViewBindings.findChildViewById(rootView, id);
            if (txtDualEngine == null) {
                break missingId;
            }
            id = R.id.textPatternVersion;
            TextView txtPattern = ViewBindings.findChildViewById(rootView, id);
            if (txtPattern == null) {
                break missingId;
            }
            // The root is cast, so a layout whose root is not a LinearLayout fails here with a
            // ClassCastException.
            return new LogoBinding((LinearLayout) rootView, txtEngine, txtDualEngine, txtPattern);
        }
        // getResourceName turns the int id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
