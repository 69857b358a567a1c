/*
 * Binds one row of the scan log list: a check button, two images and four text views under a
 * FrameLayout root. Either inflate or a caller-supplied view feeds bind. bind resolves seven ids
 * in order, and either returns a binding holding them or throws a NullPointerException naming the
 * first absent id. The field names are shorter than the XML ids, so error messages show the XML
 * form, not the field name.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.DecodedStrings;

public final class ScanLogRowBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, so bind casts the row's root view to that class and getRoot returns
   * it typed as such.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton checkButton;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ImageView scanTypeImage;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView appSizeText;

  @NonNull
  public final TextView indexText;

  @NonNull
  public final TextView pkgNameText;

  /**
   * The constructor is private, so every instance comes from bind, after all seven views have been
   * found.
   */
  private ScanLogRowBinding(@NonNull FrameLayout rootView, @NonNull ImageButton checkButton,
      @NonNull ImageView iconImage, @NonNull ImageView scanTypeImage,
      @NonNull TextView appNameText, @NonNull TextView appSizeText, @NonNull TextView indexText,
      @NonNull TextView pkgNameText) {
    this.rootView = rootView;
    this.checkButton = checkButton;
    this.iconImage = iconImage;
    this.scanTypeImage = scanTypeImage;
    this.appNameText = appNameText;
    this.appSizeText = appSizeText;
    this.indexText = indexText;
    this.pkgNameText = pkgNameText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanLogRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is not attached and gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanLogRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attachToParent false, the row takes layout parameters from the
    // parent but is not added to it, which suits a container that adds rows itself.
    View root = inflater.inflate(R.layout.mvaccine_scan_log_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanLogRowBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // When several views are missing, only the first in this order is reported; if both the
      // check button and the index text are absent, the message names the check button's id.
      id = R.id.smartmedicButtonCheck;
      ImageButton checkButton = ViewBindings.findChildViewById(rootView, id);
      if (checkButton == null) {
        break missingId;
      }

      id = R.id.smartmedicImageIcon;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.smartmedicImageScanType;
      ImageView scanTypeImage = ViewBindings.findChildViewById(rootView, id);
      if (scanTypeImage == null) {
        break missingId;
      }

      id = R.id.smartmedicTextAppName;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.smartmedicTextAppSize;
      TextView appSizeText = ViewBindings.findChildViewById(rootView, id);
      if (appSizeText == null) {
        break missingId;
      }

      id = R.id.smartmedicTextIndex;
      TextView indexText = ViewBindings.findChildViewById(rootView, id);
      if (indexText == null) {
        break missingId;
      }

      id = R.id.smartmedicTextPkgname;
      TextView pkgNameText = ViewBindings.findChildViewById(rootView, id);
      if (pkgNameText == null) {
        break missingId;
      }

      // The FrameLayout cast happens only after all seven lookups pass, so a root of another class
      // throws ClassCastException here.
      return new ScanLogRowBinding((FrameLayout) rootView, checkButton, iconImage, scanTypeImage,
          appNameText, appSizeText, indexText, pkgNameText);
    }
    // getResourceName expands the failed id into its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception message ends with that resource name, so logs identify which view the row
    // layout lacks.
    throw new NullPointerException(DecodedStrings.decode("").concat(missingId));
  }
}
