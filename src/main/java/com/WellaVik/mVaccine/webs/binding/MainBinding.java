/*
 * Binds the main screen layout's views, including a custom scroll view and a WebView, to final
 * fields. inflate builds the tree and delegates to bind, which looks up ten child ids under the
 * root in the order the fields are declared. bind constructs the binding only when every lookup
 * succeeds. If any id is missing, the labeled block is left early and a NullPointerException names
 * that id. Most field names differ from their XML ids; for example, backgroundImage comes from
 * mainBGImg, so error messages and layout files use the id, not the field name.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.app.exception.MvcException;
import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.views.ScrollViewUpDown;

public final class MainBinding implements ViewBinding {
  /**
   * This is typed as ConstraintLayout because bind casts the root to it, so a layout whose root is
   * another view class fails that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * 메인 뒷 배경.
   */
  @NonNull
  public final ImageView backgroundImage;

  /**
   * 메인 footer layout.
   */
  @NonNull
  public final ConstraintLayout footerLayout;

  /**
   * Footer logo image view.
   */
  @NonNull
  public final ImageView footerLogo;

  /**
   * 메인 layout.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  /**
   * The lookup result is assigned to ScrollViewUpDown, so the element with this id in the XML must
   * be that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ScrollViewUpDown scrollView;

  @NonNull
  public final TextView vaccineText;

  @NonNull
  public final TextView vaccineVersionText;

  @NonNull
  public final ConstraintLayout webviewLayout;

  /**
   * 메인 화면 mVaccine logo image.
   */
  @NonNull
  public final ImageView mVaccineLogo;

  /**
   * Unlike the other fields, this one has the same name as its id, webMainView.
   */
  @NonNull
  public final WebView webMainView;

  private MainBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backgroundImage,
      @NonNull ConstraintLayout footerLayout, @NonNull ImageView footerLogo,
      @NonNull ConstraintLayout mainLayout, @NonNull ScrollViewUpDown scrollView,
      @NonNull TextView vaccineText, @NonNull TextView vaccineVersionText,
      @NonNull ConstraintLayout webviewLayout, @NonNull ImageView mVaccineLogo,
      @NonNull WebView webMainView) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.footerLayout = footerLayout;
    this.footerLogo = footerLogo;
    this.mainLayout = mainLayout;
    this.scrollView = scrollView;
    this.vaccineText = vaccineText;
    this.vaccineVersionText = vaccineVersionText;
    this.webviewLayout = webviewLayout;
    this.mVaccineLogo = mVaccineLogo;
    this.webMainView = webMainView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the returned root has no parent and no layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so a given parent only shapes the layout parameters, and
    // addView below attaches the root exactly once when asked.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // The lookups run in this order, so when several views are missing only the first in this
      // sequence is reported; with both mainBGImg and mainScrollView absent, the message names
      // mainBGImg.
      id = R.id.mainBGImg;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.mainFooterLayoutField;
      ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.mainFooterRaonLogoImg;
      ImageView footerLogo = ViewBindings.findChildViewById(rootView, id);
      if (footerLogo == null) {
        break missingId;
      }

      id = R.id.mainLayoutField;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.mainScrollView;
      // findChildViewById is generic, so a view with this id of another class fails here with
      // ClassCastException rather than with the missing-view exception.
      ScrollViewUpDown scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.mainVaccineText;
      TextView vaccineText = ViewBindings.findChildViewById(rootView, id);
      if (vaccineText == null) {
        break missingId;
      }

      id = R.id.mainVaccineVersionText;
      TextView vaccineVersionText = ViewBindings.findChildViewById(rootView, id);
      if (vaccineVersionText == null) {
        break missingId;
      }

      id = R.id.mainWebviewLayout;
      ConstraintLayout webviewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webviewLayout == null) {
        break missingId;
      }

      id = R.id.mainmVaccineLogo;
      ImageView mVaccineLogo = ViewBindings.findChildViewById(rootView, id);
      if (mVaccineLogo == null) {
        break missingId;
      }

      id = R.id.webMainView;
      WebView webMainView = ViewBindings.findChildViewById(rootView, id);
      if (webMainView == null) {
        break missingId;
      }

      // The root is cast only after all ten lookups pass, so a wrongly typed root shows up as
      // ClassCastException at this point.
      return new MainBinding((ConstraintLayout) rootView, backgroundImage, footerLayout, footerLogo,
          mainLayout, scrollView, vaccineText, vaccineVersionText, webviewLayout, mVaccineLogo,
          webMainView);
    }
    // id still holds the last id that was tried, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The full resource name is appended to the decoded prefix and thrown as a
    // NullPointerException, the same form the sibling bindings use.
    throw new NullPointerException(MvcException.xorDecodeExceptionString("").concat(missingId));
  }
}
