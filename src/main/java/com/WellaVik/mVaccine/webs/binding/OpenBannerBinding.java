/*
 * Binds the mvaccine_open_banner_layout, a ConstraintLayout root that contains a popup layout and
 * a WebView. inflate inflates the layout unattached, attaches it to the parent on request, and
 * calls bind. bind casts the root to a ConstraintLayout before any lookup, then finds the popup
 * layout and the WebView and throws a NullPointerException naming the first id it cannot find. The
 * root is stored twice, once as the private root and once as the public container field.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.TextCodec;

public final class OpenBannerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * container is the same object as rootView, and it is public so the root's ConstraintLayout
     * type is reachable without calling getRoot.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ConstraintLayout openPopupLayout;

    @NonNull
    public final WebView webView;

    private OpenBannerBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container,
            @NonNull ConstraintLayout openPopupLayout,
            @NonNull WebView webView
    ) {
        this.rootView = rootView;
        this.container = container;
        this.openPopupLayout = openPopupLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OpenBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OpenBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching so that the layout's own root reaches bind.
        View root = inflater.inflate(R.layout.mvaccine_open_banner_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OpenBannerBinding bind(@NonNull View rootView) {
        // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
        // ClassCastException even if both children are present.
        ConstraintLayout container = (ConstraintLayout) rootView;
        int id;
        // id is set before each lookup, which lets the throw below name the view that was not
        // found.
        missingId:
        {
            id = R.id.openPopupLayoutBox;
            ConstraintLayout openPopupLayout = ViewBindings.findChildViewById(rootView, id);
            if (openPopupLayout == null) {
                break missingId;
            }
            id = R.id.webOpenPopupView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            // container is passed for both the root and container parameters, so the two fields
            // reference one view.
            return new OpenBannerBinding(container, container, openPopupLayout, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message ends with the full resource name of the missing view.
        throw new NullPointerException(TextCodec.decode("").concat(missingId));
    }
}
