/*
 * Holds only the root and binds no child views. bind checks for null, then casts, so a root of any
 * other view type throws ClassCastException.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.WellaVik.mVaccine.webs.views.mVaccineAppbar;

// Binding of the included app bar (layout mvaccine_appbar_base): its root is the mVaccineAppbar view.
public final class AppbarBinding implements ViewBinding {
    @NonNull
    private final mVaccineAppbar rootView;

    private AppbarBinding(@NonNull mVaccineAppbar rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public mVaccineAppbar getRoot() {
        return rootView;
    }

    @NonNull
    public static AppbarBinding bind(@NonNull View rootView) {
        // @NonNull is not enforced at run time, so this check turns a null root into a
        // NullPointerException named rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new AppbarBinding((mVaccineAppbar) rootView);
    }
}
