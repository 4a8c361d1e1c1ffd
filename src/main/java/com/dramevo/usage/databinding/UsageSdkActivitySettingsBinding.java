/*
 * Holds the settings activity layout, whose root LinearLayout also serves as the fragment
 * container. Inflate builds the tree and passes it to bind, and bind stores the same view in both
 * fields without looking up any child by id.
 */
package com.dramevo.usage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dramevo.usage.R;

public final class UsageSdkActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentContainer;

  private UsageSdkActivitySettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; the view joins it through addView,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.usage_sdk_activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkActivitySettingsBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // The explicit check throws a NullPointerException naming rootView before either cast runs.
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so fragmentContainer and getRoot() return the same object.
    // A root that is not a LinearLayout throws ClassCastException.
    LinearLayout fragmentContainer = (LinearLayout) rootView;

    return new UsageSdkActivitySettingsBinding((LinearLayout) rootView, fragmentContainer);
  }
}
