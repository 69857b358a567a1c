/*
 * Binds the mvaccine_layout scan screen, whose RelativeLayout root holds an icon, two linear
 * layouts, a ProgressWheel, a stop button and several text views for counts, path, pattern version
 * and title. The inflate overloads inflate the layout unattached, optionally add it to a parent,
 * and pass the root to bind. bind resolves each child by id in a fixed order and stops at the
 * first id with no view, throwing a NullPointerException that names it. The root view itself is
 * stored twice, as the private root and as the public contentLayout.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.ProgressWheel;
import com.WellaVik.mVaccine.webs.util.StringDecoder;

public final class ScanProgressBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout leftLayout;

    @NonNull
    public final LinearLayout rightLayout;

    /**
     * contentLayout is not looked up by id, because bind assigns the root RelativeLayout to it.
     */
    @NonNull
    public final RelativeLayout contentLayout;

    @NonNull
    public final ProgressWheel progressWheel;

    @NonNull
    public final Button stopButton;

    @NonNull
    public final TextView checkCountText;

    @NonNull
    public final TextView checkPathText;

    @NonNull
    public final TextView virusCountText;

    @NonNull
    public final TextView patternVersionText;

    @NonNull
    public final TextView titleText;

    private ScanProgressBinding(
            @NonNull RelativeLayout rootView,
            @NonNull ImageView icon,
            @NonNull LinearLayout leftLayout,
            @NonNull LinearLayout rightLayout,
            @NonNull RelativeLayout contentLayout,
            @NonNull ProgressWheel progressWheel,
            @NonNull Button stopButton,
            @NonNull TextView checkCountText,
            @NonNull TextView checkPathText,
            @NonNull TextView virusCountText,
            @NonNull TextView patternVersionText,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.icon = icon;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.contentLayout = contentLayout;
        this.progressWheel = progressWheel;
        this.stopButton = stopButton;
        this.checkCountText = checkCountText;
        this.checkPathText = checkPathText;
        this.virusCountText = virusCountText;
        this.patternVersionText = patternVersionText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ScanProgressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScanProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false to the inflater, and attaching is done by addView
        // afterwards so bind always receives the layout's root.
        View root = inflater.inflate(R.layout.mvaccine_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScanProgressBinding bind(@NonNull View rootView) {
        int id;
        // Because id is assigned before each lookup, id names the view that was not found once
        // control breaks out of this block.
        missingId:
        {
            id = R.id.imageView1;
            // Generic ids such as imageView1, linearLayout1, linearLayout2 and textView1 are
            // mapped to descriptive field names, so the field name does not show which id it was
            // bound from.
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }
            id = R.id.linearLayout1;
            LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
            if (leftLayout == null) {
                break missingId;
            }
            id = R.id.linearLayout2;
            LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout == null) {
                break missingId;
            }
            // The cast happens between lookups, so a root that is not a RelativeLayout throws
            // ClassCastException only after the first three views were found.
            RelativeLayout contentLayout = (RelativeLayout) rootView;
            id = R.id.progress;
            // ProgressWheel is a custom view, and the generic lookup casts to it, so a view with
            // this id of any other class throws ClassCastException.
            ProgressWheel progressWheel = ViewBindings.findChildViewById(rootView, id);
            if (progressWheel == null) {
                break missingId;
            }
            id = R.id.smartmedicScanStopButton;
            // The scan stop button and the three counter and path text views use the smartmedic id
            // prefix, while their field names drop it.
            Button stopButton = ViewBindings.findChildViewById(rootView, id);
            if (stopButton == null) {
                break missingId;
            }
            id = R.id.smartmedicTextCheckCount;
            TextView checkCountText = ViewBindings.findChildViewById(rootView, id);
            if (checkCountText == null) {
                break missingId;
            }
            id = R.id.smartmedicTextCheckPath;
            TextView checkPathText = ViewBindings.findChildViewById(rootView, id);
            if (checkPathText == null) {
                break missingId;
            }
            id = R.id.smartmedicTextVirusCount;
            TextView virusCountText = ViewBindings.findChildViewById(rootView, id);
            if (virusCountText == null) {
                break missingId;
            }
            id = R.id.textPatternVersion;
            TextView patternVersionText = ViewBindings.findChildViewById(rootView, id);
            if (patternVersionText == null) {
                break missingId;
            }
            id = R.id.textView1;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // The root is cast again here, and with contentLayout it yields two fields that
            // reference the same view.
            return new ScanProgressBinding((RelativeLayout) rootView, icon, leftLayout, rightLayout, contentLayout, progressWheel, stopButton, checkCountText, checkPathText, virusCountText, patternVersionText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing id in lookup order is reported, so later missing views stay
        // hidden until this one is present.
        throw new NullPointerException(StringDecoder.decode("").concat(missingId));
    }
}
