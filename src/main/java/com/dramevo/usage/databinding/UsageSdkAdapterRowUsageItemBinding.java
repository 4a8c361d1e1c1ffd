/*
 * Binds the simpler usage-item row. Inflate creates it from its layout resource and passes it to
 * bind, which finds three TextViews for app name, screen time and usage count and stores them with
 * the LinearLayout root. Lookups stop at the first missing child, whose id then names it in the
 * thrown exception.
 */
package com.dramevo.usage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dramevo.usage.R;

public final class UsageSdkAdapterRowUsageItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView screenTime;

  @NonNull
  public final TextView usageCount;

  private UsageSdkAdapterRowUsageItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView appName, @NonNull TextView screenTime, @NonNull TextView usageCount) {
    this.rootView = rootView;
    this.appName = appName;
    this.screenTime = screenTime;
    this.usageCount = usageCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkAdapterRowUsageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkAdapterRowUsageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the root's layout params here. The row joins it solely
    // through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.usage_sdk_adapter_row_usage_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkAdapterRowUsageItemBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Order matters for reporting: if appName and usageCount are both absent, id stays
      // R.id.appName and only that one is named.
      id = R.id.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.screenTime;
      TextView screenTime = ViewBindings.findChildViewById(rootView, id);
      if (screenTime == null) {
        break missingId;
      }

      id = R.id.usageCount;
      TextView usageCount = ViewBindings.findChildViewById(rootView, id);
      if (usageCount == null) {
        break missingId;
      }

      // Casting the root to LinearLayout throws ClassCastException for any other root type.
      return new UsageSdkAdapterRowUsageItemBinding((LinearLayout) rootView, appName, screenTime,
          usageCount);
    }
    // This is reached only via break, with id already set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
