/*
 * Wraps the activity_mvc_webview layout, whose one required child is a WebView: inflate builds the
 * tree, and bind finds that WebView under the LinearLayout root and keeps both.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;

public final class MvcWebviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final WebView mvcWv;

    private MvcWebviewBinding(@NonNull LinearLayout rootView, @NonNull WebView mvcWv) {
        this.rootView = rootView;
        this.mvcWv = mvcWv;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MvcWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach: the caller gets a detached tree to place itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MvcWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is applied by the explicit addView below, not by the inflater, so
        // attachToParent true with a null parent throws there.
        View root = inflater.inflate(R.layout.activity_mvc_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MvcWebviewBinding bind(@NonNull View rootView) {
        int id;
        // With one required view, the break-out path is reached only when mvcWv is absent; id then
        // names it in the message.
        missingId:
        {
            id = R.id.mvcWv;
            WebView mvcWv = ViewBindings.findChildViewById(rootView, id);
            if (mvcWv == null) {
                break missingId;
            }
            return new MvcWebviewBinding((LinearLayout) rootView, mvcWv);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
