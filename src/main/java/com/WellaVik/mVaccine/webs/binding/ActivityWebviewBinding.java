/*
 * Holds typed references to the views of the activity_webview layout, a LinearLayout root that
 * contains an included app bar and a WebView. Both inflate overloads inflate the layout without
 * letting the inflater attach it, add it to the parent only on request, and then pass the root to
 * bind. bind looks up each child by id in a fixed order and wraps the app bar view in its own
 * AppbarBinding. If any lookup finds nothing, bind throws instead of returning, so a returned
 * binding has every field set.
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
import com.WellaVik.mVaccine.webs.util.TextDecoder;

public final class ActivityWebviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppbarBinding appbar;

    @NonNull
    public final WebView webView;

    private ActivityWebviewBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppbarBinding appbar,
            @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.webView = webView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityWebviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while attachToParent is false still gives the root the parent's layout
        // params, and attaching is left to the explicit addView below.
        View root = inflater.inflate(R.layout.activity_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityWebviewBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so after a break out of this labeled block it still holds
        // the id of the view that was not found.
        missingId:
        {
            id = R.id.mvaccineAppbarBase;
            // ViewBindings.findChildViewById searches below rootView and skips rootView itself, so
            // the root's own id never matches.
            View appbarView = ViewBindings.findChildViewById(rootView, id);
            if (appbarView == null) {
                break missingId;
            }
            AppbarBinding appbar = AppbarBinding.bind(appbarView);
            id = R.id.webview;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            // The cast requires the layout's root to be a LinearLayout, and any other root type
            // fails here with a ClassCastException.
            return new ActivityWebviewBinding((LinearLayout) rootView, appbar, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the full resource name of the missing view, as returned by
        // getResources().getResourceName.
        throw new NullPointerException(TextDecoder.decode("").concat(missingId));
    }
}
