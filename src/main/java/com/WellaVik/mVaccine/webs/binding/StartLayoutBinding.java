/*
 * Binds the start screen layout, whose one required child is the run description text view under a
 * RelativeLayout root. bind returns the binding when that view exists, and otherwise throws a
 * NullPointerException naming its id.
 */
package com.WellaVik.mVaccine.webs.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.WellaVik.mVaccine.webs.R;
import com.WellaVik.mVaccine.webs.util.TypefaceUtil;

public final class StartLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView runDescription;

  private StartLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView runDescription) {
    this.rootView = rootView;
    this.runDescription = runDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent and no attach, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets a given parent supply layout parameters, while the attach happens only
    // through the addView call below.
    View root = inflater.inflate(R.layout.mvaccine_start_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its resource name.
    int id;
    missingId: {
      // This is the only lookup, so any failure report names this id.
      id = R.id.mVaccineRunDescription;
      TextView runDescription = ViewBindings.findChildViewById(rootView, id);
      if (runDescription == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after the lookup, so a root of another class throws
      // ClassCastException rather than the missing-view exception.
      return new StartLayoutBinding((RelativeLayout) rootView, runDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the missing view's full resource name.
    throw new NullPointerException(TypefaceUtil.xorDecode("").concat(missingId));
  }
}
