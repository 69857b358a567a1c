/*
 * Binds the layout_scrollview layout, a RelativeLayout with a down button and an up button.
 * inflate inflates the layout unattached, adds it to the parent only when asked, and calls bind.
 * bind finds downBtn and then upBtn and throws a NullPointerException with the first missing id's
 * resource name. It uses the same ids and field layout as the main up and down button binding, but
 * inflates a different layout resource.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.StringDecoder;

public final class ScrollViewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button downButton;

    @NonNull
    public final Button upButton;

    private ScrollViewBinding(
            @NonNull RelativeLayout rootView,
            @NonNull Button downButton,
            @NonNull Button upButton
    ) {
        this.rootView = rootView;
        this.downButton = downButton;
        this.upButton = upButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching keeps the returned view as the layout's root, which bind
        // requires.
        View root = inflater.inflate(R.layout.layout_scrollview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollViewBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so the code after the block can name the view that
        // was not found.
        missingId:
        {
            id = R.id.downBtn;
            // The search covers descendants of rootView only, never rootView itself.
            Button downButton = ViewBindings.findChildViewById(rootView, id);
            if (downButton == null) {
                break missingId;
            }
            id = R.id.upBtn;
            Button upButton = ViewBindings.findChildViewById(rootView, id);
            if (upButton == null) {
                break missingId;
            }
            // The cast requires a RelativeLayout root, so a different root type throws
            // ClassCastException here.
            return new ScrollViewBinding((RelativeLayout) rootView, downButton, upButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the resource name of the first button that was not found.
        throw new NullPointerException(StringDecoder.decode("").concat(missingId));
    }
}
