/*
 * Gives typed access to the bottom banner views: two banner layouts, each with an image, plus a
 * title and a message text view. Callers either inflate the banner layout or pass an existing tree
 * to bind. bind finds six children under a LinearLayout root in a fixed order. It returns a
 * binding holding all six, or throws a NullPointerException naming the first id it cannot find.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.webs.R;

public final class MainBottomBannerBinding implements ViewBinding {
  /**
   * The root is a LinearLayout, so getRoot returns that type and bind casts the root to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final ConstraintLayout bannerLayout;

  @NonNull
  public final TextView bannerMessage;

  @NonNull
  public final TextView bannerTitle;

  @NonNull
  public final ImageView fullBannerImage;

  @NonNull
  public final ConstraintLayout fullBannerLayout;

  /**
   * The constructor is private, so bind is the only way to create an instance, and it does so only
   * after all six views are known to exist.
   */
  private MainBottomBannerBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView bannerImage, @NonNull ConstraintLayout bannerLayout,
      @NonNull TextView bannerMessage, @NonNull TextView bannerTitle,
      @NonNull ImageView fullBannerImage, @NonNull ConstraintLayout fullBannerLayout) {
    this.rootView = rootView;
    this.bannerImage = bannerImage;
    this.bannerLayout = bannerLayout;
    this.bannerMessage = bannerMessage;
    this.bannerTitle = bannerTitle;
    this.fullBannerImage = fullBannerImage;
    this.fullBannerLayout = fullBannerLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomBannerBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and false, so the banner comes back detached and without
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater, so the root is added to parent only by the
    // explicit call below.
    View root = inflater.inflate(R.layout.main_bottom_banner_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomBannerBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // Each step sets id first and then tests the lookup, so breaking out leaves id at the failed
      // entry; if btmBannerTitle is missing, the three earlier lookups succeed and id equals
      // R.id.btmBannerTitle.
      id = R.id.btmBannerIv;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = R.id.btmBannerLayout;
      ConstraintLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (bannerLayout == null) {
        break missingId;
      }

      id = R.id.btmBannerMsg;
      TextView bannerMessage = ViewBindings.findChildViewById(rootView, id);
      if (bannerMessage == null) {
        break missingId;
      }

      id = R.id.btmBannerTitle;
      TextView bannerTitle = ViewBindings.findChildViewById(rootView, id);
      if (bannerTitle == null) {
        break missingId;
      }

      id = R.id.btmFullBannerIv;
      ImageView fullBannerImage = ViewBindings.findChildViewById(rootView, id);
      if (fullBannerImage == null) {
        break missingId;
      }

      id = R.id.btmFullBannerLayout;
      ConstraintLayout fullBannerLayout = ViewBindings.findChildViewById(rootView, id);
      if (fullBannerLayout == null) {
        break missingId;
      }

      // The LinearLayout cast happens only here, so a root of another class throws
      // ClassCastException after the lookups have passed.
      return new MainBottomBannerBinding((LinearLayout) rootView, bannerImage, bannerLayout,
          bannerMessage, bannerTitle, fullBannerImage, fullBannerLayout);
    }
    // getResourceName turns the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is a NullPointerException whose message ends with the missing view's resource
    // name.
    throw new NullPointerException(MvcException.xorDecodeExceptionString("").concat(missingId));
  }
}
