/*
 * Gives typed, final references to the app bar layout's views so callers need no findViewById
 * calls. A caller either inflates the layout, which builds the view tree and hands it to bind, or
 * passes an existing tree straight to bind. bind looks up eight child ids below the root in a
 * fixed order and builds the object only when each one is found. If one is missing, it throws a
 * NullPointerException whose message ends with that id's resource name. The root itself serves
 * both as getRoot and as the appbarLayout field.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.HexUtils;
import com.WellaVik.mVaccine.webs.views.XImageButton;

/**
 * Instances never change after construction, because every view is captured once in bind and
 * stored in a final field.
 */
public final class AppbarLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the root view, because bind fills both from one cast rather than
   * from an id lookup.
   */
  @NonNull
  public final ConstraintLayout appbarLayout;

  @NonNull
  public final View introUnderLine;

  @NonNull
  public final XImageButton mNavigationImageBackBtn;

  @NonNull
  public final XImageButton mNavigationImageBtn;

  @NonNull
  public final ImageView mainIv;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ConstraintLayout settingLayout;

  @NonNull
  public final ConstraintLayout subLayout;

  @NonNull
  public final TextView tvSettingTitle;

  private AppbarLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout appbarLayout, @NonNull View introUnderLine,
      @NonNull XImageButton mNavigationImageBackBtn, @NonNull XImageButton mNavigationImageBtn,
      @NonNull ImageView mainIv, @NonNull ConstraintLayout mainLayout,
      @NonNull ConstraintLayout settingLayout, @NonNull ConstraintLayout subLayout,
      @NonNull TextView tvSettingTitle) {
    this.rootView = rootView;
    this.appbarLayout = appbarLayout;
    this.introUnderLine = introUnderLine;
    this.mNavigationImageBackBtn = mNavigationImageBackBtn;
    this.mNavigationImageBtn = mNavigationImageBtn;
    this.mainIv = mainIv;
    this.mainLayout = mainLayout;
    this.settingLayout = settingLayout;
    this.subLayout = subLayout;
    this.tvSettingTitle = tvSettingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached, and the inflater gives the root no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here lets a non-null parent supply layout parameters without attaching the
    // view, so the attach happens only once, below, and only on request.
    View root = inflater.inflate(R.layout.mvaccine_appbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppbarLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException instead of the missing-view exception.
      ConstraintLayout appbarLayout = (ConstraintLayout) rootView;

      // id is overwritten before each lookup, so on break it holds the id that failed; if the
      // first three views exist but mainIv does not, id equals R.id.mainIv when the block exits.
      id = R.id.introUnderLine;
      View introUnderLine = ViewBindings.findChildViewById(rootView, id);
      if (introUnderLine == null) {
        break missingId;
      }

      id = R.id.mNavigationImageBackBtn;
      XImageButton mNavigationImageBackBtn = ViewBindings.findChildViewById(rootView, id);
      if (mNavigationImageBackBtn == null) {
        break missingId;
      }

      id = R.id.mNavigationImageBtn;
      XImageButton mNavigationImageBtn = ViewBindings.findChildViewById(rootView, id);
      if (mNavigationImageBtn == null) {
        break missingId;
      }

      id = R.id.mainIv;
      ImageView mainIv = ViewBindings.findChildViewById(rootView, id);
      if (mainIv == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.settingLayout;
      ConstraintLayout settingLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      ConstraintLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.tvSettingTitle;
      TextView tvSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingTitle == null) {
        break missingId;
      }

      // This is reached only when all eight lookups returned non-null, and the root is passed
      // twice, as the root and as appbarLayout.
      return new AppbarLayoutBinding((ConstraintLayout) rootView, appbarLayout, introUnderLine,
          mNavigationImageBackBtn, mNavigationImageBtn, mainIv, mainLayout, settingLayout,
          subLayout, tvSettingTitle);
    }
    // getResourceName gives the full package:type/entry form of the failed id, and throws
    // Resources.NotFoundException if the resources do not know that id.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name becomes the tail of the exception message, so a crash log shows which view
    // the layout lacks.
    throw new NullPointerException(HexUtils.xorDecode("").concat(missingId));
  }
}
