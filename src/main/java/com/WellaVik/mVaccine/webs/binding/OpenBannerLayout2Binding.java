/*
 * Binds the second open-banner popup layout: an ad image, label, logo and button, several popup
 * containers, a cancel button and a WebView. inflate builds the tree and defers to bind. bind
 * looks up ten children below the root and sets adRoot to the root itself partway through. It
 * constructs the binding only if every lookup succeeds. The first failing id ends the labeled
 * block and is reported in a NullPointerException.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.app.constants.ResultCode;
import com.WellaVik.mVaccine.webs.R;

public final class OpenBannerLayout2Binding implements ViewBinding {
  /**
   * getRoot returns this ConstraintLayout, and adRoot refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The AD fields keep the capitalized ids as their names, so each matches its R.id entry exactly.
   */
  @NonNull
  public final ImageView ADImage;

  @NonNull
  public final TextView ADLabel;

  @NonNull
  public final ImageView ADLogo;

  @NonNull
  public final Button ADMore;

  /**
   * This is not looked up by id; it is the root view cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout adRoot;

  @NonNull
  public final ConstraintLayout popupBoxWhiteRound;

  @NonNull
  public final ImageButton popupCancelBtn;

  @NonNull
  public final ConstraintLayout popupMainLayout;

  @NonNull
  public final ConstraintLayout popupMainLayout2;

  @NonNull
  public final ConstraintLayout webOpenPopup2RoundedBox;

  /**
   * The WebView is found by id like the other children, so a layout variant without it makes bind
   * throw before any binding is built.
   */
  @NonNull
  public final WebView webOpenPopup2View;

  /**
   * The private constructor only stores its arguments; all existence checks happen in bind before
   * it is called.
   */
  private OpenBannerLayout2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ADImage, @NonNull TextView ADLabel, @NonNull ImageView ADLogo,
      @NonNull Button ADMore, @NonNull ConstraintLayout adRoot,
      @NonNull ConstraintLayout popupBoxWhiteRound, @NonNull ImageButton popupCancelBtn,
      @NonNull ConstraintLayout popupMainLayout, @NonNull ConstraintLayout popupMainLayout2,
      @NonNull ConstraintLayout webOpenPopup2RoundedBox, @NonNull WebView webOpenPopup2View) {
    this.rootView = rootView;
    this.ADImage = ADImage;
    this.ADLabel = ADLabel;
    this.ADLogo = ADLogo;
    this.ADMore = ADMore;
    this.adRoot = adRoot;
    this.popupBoxWhiteRound = popupBoxWhiteRound;
    this.popupCancelBtn = popupCancelBtn;
    this.popupMainLayout = popupMainLayout;
    this.popupMainLayout2 = popupMainLayout2;
    this.webOpenPopup2RoundedBox = webOpenPopup2RoundedBox;
    this.webOpenPopup2View = webOpenPopup2View;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OpenBannerLayout2Binding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent, so the popup root is created detached and without layout
    // parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OpenBannerLayout2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent supply layout parameters; the attach is done
    // separately below only when attachToParent is true.
    View root = inflater.inflate(R.layout.mvaccine_open_banner_layout_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OpenBannerLayout2Binding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The lookups run top to bottom, so when several ids are missing the message names the
      // earliest, ADImage before ADLabel and so on.
      id = R.id.ADImage;
      ImageView ADImage = ViewBindings.findChildViewById(rootView, id);
      if (ADImage == null) {
        break missingId;
      }

      id = R.id.ADLabel;
      TextView ADLabel = ViewBindings.findChildViewById(rootView, id);
      if (ADLabel == null) {
        break missingId;
      }

      id = R.id.ADLogo;
      ImageView ADLogo = ViewBindings.findChildViewById(rootView, id);
      if (ADLogo == null) {
        break missingId;
      }

      id = R.id.ADMore;
      Button ADMore = ViewBindings.findChildViewById(rootView, id);
      if (ADMore == null) {
        break missingId;
      }

      // The cast comes after the four AD lookups, so a missing ADImage is reported before a wrong
      // root type, while a root that is not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout adRoot = (ConstraintLayout) rootView;

      id = R.id.popupBoxWhiteRound;
      ConstraintLayout popupBoxWhiteRound = ViewBindings.findChildViewById(rootView, id);
      if (popupBoxWhiteRound == null) {
        break missingId;
      }

      id = R.id.popupCancelBtn;
      ImageButton popupCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (popupCancelBtn == null) {
        break missingId;
      }

      id = R.id.popupMainLayout;
      ConstraintLayout popupMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (popupMainLayout == null) {
        break missingId;
      }

      id = R.id.popupMainLayout2;
      ConstraintLayout popupMainLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (popupMainLayout2 == null) {
        break missingId;
      }

      id = R.id.webOpenPopup2RoundedBox;
      ConstraintLayout webOpenPopup2RoundedBox = ViewBindings.findChildViewById(rootView, id);
      if (webOpenPopup2RoundedBox == null) {
        break missingId;
      }

      id = R.id.webOpenPopup2View;
      WebView webOpenPopup2View = ViewBindings.findChildViewById(rootView, id);
      if (webOpenPopup2View == null) {
        break missingId;
      }

      // This is reached only when every lookup succeeded, and the root appears both as the binding
      // root and as adRoot.
      return new OpenBannerLayout2Binding((ConstraintLayout) rootView, ADImage, ADLabel, ADLogo,
          ADMore, adRoot, popupBoxWhiteRound, popupCancelBtn, popupMainLayout, popupMainLayout2,
          webOpenPopup2RoundedBox, webOpenPopup2View);
    }
    // id holds the last attempted lookup, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The full resource name is appended to the prefix and thrown as a NullPointerException.
    throw new NullPointerException(ResultCode.unscramble("").concat(missingId));
  }
}
