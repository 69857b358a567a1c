/*
 * Binds the item_info layout, whose ConstraintLayout root holds a checkbox, a title area with its
 * text and a scrolling content area with a linear layout and wrapping text. inflate creates the
 * view tree from the layout resource, attaches it to the parent only if told to, and then hands
 * the root to bind. bind looks up six children by id in a fixed order, casting each result to the
 * type of its field, and stops at the first id with no matching view. That id's resource name goes
 * into a NullPointerException, so the constructor runs only when every view was found.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.app.data.MvcRequestMessage;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.views.CharacterWrapTextView;
import com.WellaVik.mVaccine.webs.views.DisClickableCheckBox;
import com.WellaVik.mVaccine.webs.views.XGrayConstraintLayout;

public final class ItemInfoBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final DisClickableCheckBox checkBox;

    @NonNull
    public final NestedScrollView contentWrapper;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final XGrayConstraintLayout titleWrapper;

    @NonNull
    public final CharacterWrapTextView contentText;

    @NonNull
    public final TextView titleText;

    private ItemInfoBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull DisClickableCheckBox checkBox,
            @NonNull NestedScrollView contentWrapper,
            @NonNull LinearLayout contentLayout,
            @NonNull XGrayConstraintLayout titleWrapper,
            @NonNull CharacterWrapTextView contentText,
            @NonNull TextView titleText
    ) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.contentWrapper = contentWrapper;
        this.contentLayout = contentLayout;
        this.titleWrapper = titleWrapper;
        this.contentText = contentText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches the view here, and attaching happens after inflation so bind
        // sees the layout root.
        View root = inflater.inflate(R.layout.item_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemInfoBinding bind(@NonNull View rootView) {
        int id;
        // After a break out of this block, id still holds the id of the lookup that returned null,
        // because each lookup assigns id first.
        missingId:
        {
            id = R.id.checkBox;
            // The lookup searches only descendants of rootView, and the generic return type casts
            // the result to DisClickableCheckBox at this assignment.
            DisClickableCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }
            id = R.id.contentWrapper;
            // contentWrapper and the llContent layout are looked up separately from rootView, so
            // each can sit at any depth in the tree and still be found.
            NestedScrollView contentWrapper = ViewBindings.findChildViewById(rootView, id);
            if (contentWrapper == null) {
                break missingId;
            }
            id = R.id.llContent;
            // The resource id llContent is bound to the field contentLayout, so the Java name and
            // the layout id differ.
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }
            id = R.id.titleWrapper;
            XGrayConstraintLayout titleWrapper = ViewBindings.findChildViewById(rootView, id);
            if (titleWrapper == null) {
                break missingId;
            }
            id = R.id.tvContent;
            CharacterWrapTextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }
            id = R.id.tvTitle;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            // The cast requires the inflated or supplied root to be a ConstraintLayout.
            return new ItemInfoBinding((ConstraintLayout) rootView, checkBox, contentWrapper, contentLayout, titleWrapper, contentText, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message carries the full resource name of the first view that was not found.
        throw new NullPointerException(MvcRequestMessage.xorDecodeRequestString("").concat(missingId));
    }
}
