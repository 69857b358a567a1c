/*
 * View binding for one banner page, layout main_slider, whose LinearLayout root holds the sliderIv
 * image. inflate never lets the inflater attach and adds the view itself when asked. bind looks
 * the image up by id and, if it is missing, fails with the resource name instead of returning a
 * half-filled binding.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;

public final class BannerItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView bannerImage;

    private BannerItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView bannerImage) {
        this.rootView = rootView;
        this.bannerImage = bannerImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false makes root the inflated layout rather than the parent;
        // attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.main_slider, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerItemBinding bind(@NonNull View rootView) {
        int id = R.id.sliderIv;
        ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
        if (bannerImage != null) {
            return new BannerItemBinding((LinearLayout) rootView, bannerImage);
        }
        // getResourceName gives the id's package:type/name form, so the message names sliderIv
        // instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
