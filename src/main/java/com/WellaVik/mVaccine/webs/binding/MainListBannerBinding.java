/*
 * Binds the main_list_banner_layout, whose ConstraintLayout root holds two banner layouts: one
 * with text, icons, a progress bar and an image, and a full-size one with its own icon and layout.
 * inflate inflates the layout unattached, adds it to the parent only on request, and calls bind.
 * bind looks up nine children by id in a fixed order and stores each in a typed field. The first
 * missing id stops the search and is reported through a NullPointerException, so a binding is
 * built only when all nine views exist.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.StringCodec;

public final class MainListBannerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView adContent;

    @NonNull
    public final ImageView adIcon;

    @NonNull
    public final ImageView adIconImg;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView adTitle;

    /**
     * Although named adUrl, this field holds an ImageView, because the mainADUrl id is looked up
     * and cast as one.
     */
    @NonNull
    public final ImageView adUrl;

    @NonNull
    public final ConstraintLayout adLayout;

    @NonNull
    public final ImageView fullAdIcon;

    @NonNull
    public final ConstraintLayout fullAdLayout;

    private MainListBannerBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView adContent,
            @NonNull ImageView adIcon,
            @NonNull ImageView adIconImg,
            @NonNull ProgressBar progressBar,
            @NonNull TextView adTitle,
            @NonNull ImageView adUrl,
            @NonNull ConstraintLayout adLayout,
            @NonNull ImageView fullAdIcon,
            @NonNull ConstraintLayout fullAdLayout
    ) {
        this.rootView = rootView;
        this.adContent = adContent;
        this.adIcon = adIcon;
        this.adIconImg = adIconImg;
        this.progressBar = progressBar;
        this.adTitle = adTitle;
        this.adUrl = adUrl;
        this.adLayout = adLayout;
        this.fullAdIcon = fullAdIcon;
        this.fullAdLayout = fullAdLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MainListBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MainListBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false makes the layout's root the returned view, which
        // bind needs as its search root.
        View root = inflater.inflate(R.layout.main_list_banner_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MainListBannerBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup sets id first, so breaking out of this block leaves id on the view that was
        // not found.
        missingId:
        {
            id = R.id.mainADContent;
            TextView adContent = ViewBindings.findChildViewById(rootView, id);
            if (adContent == null) {
                break missingId;
            }
            id = R.id.mainADIcon;
            ImageView adIcon = ViewBindings.findChildViewById(rootView, id);
            if (adIcon == null) {
                break missingId;
            }
            id = R.id.mainADIconImg;
            ImageView adIconImg = ViewBindings.findChildViewById(rootView, id);
            if (adIconImg == null) {
                break missingId;
            }
            id = R.id.mainADProgressbar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.mainADTitle;
            TextView adTitle = ViewBindings.findChildViewById(rootView, id);
            if (adTitle == null) {
                break missingId;
            }
            id = R.id.mainADUrl;
            // The declared type sets the cast, so a mainADUrl view that is not an ImageView throws
            // ClassCastException here instead of producing null.
            ImageView adUrl = ViewBindings.findChildViewById(rootView, id);
            if (adUrl == null) {
                break missingId;
            }
            id = R.id.mainADlayout;
            // The mainADlayout and mainFullADlayout containers are searched from rootView like
            // every other view, so their children above could also sit inside them.
            ConstraintLayout adLayout = ViewBindings.findChildViewById(rootView, id);
            if (adLayout == null) {
                break missingId;
            }
            id = R.id.mainFullADIcon;
            ImageView fullAdIcon = ViewBindings.findChildViewById(rootView, id);
            if (fullAdIcon == null) {
                break missingId;
            }
            id = R.id.mainFullADlayout;
            ConstraintLayout fullAdLayout = ViewBindings.findChildViewById(rootView, id);
            if (fullAdLayout == null) {
                break missingId;
            }
            // The constructor takes ten arguments in a fixed order, and the three ImageView
            // parameters in a row are easy to swap without a compile error.
            return new MainListBannerBinding((ConstraintLayout) rootView, adContent, adIcon, adIconImg, progressBar, adTitle, adUrl, adLayout, fullAdIcon, fullAdLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view in lookup order is named, so repeated fixes may uncover
        // further missing ids one at a time.
        throw new NullPointerException(StringCodec.decode("").concat(missingId));
    }
}
