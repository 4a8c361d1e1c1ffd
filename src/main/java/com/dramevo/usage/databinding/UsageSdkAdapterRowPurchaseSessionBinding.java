/*
 * Gives typed access to one purchase-session row. Inflate creates the row tree from its layout
 * resource and hands it to bind, which fetches six children by id and keeps them with the
 * LinearLayout root in final fields. The children are a clickable container, three icon
 * ImageViews, and TextViews for duration and start time. Bind checks them in a fixed order and
 * stops at the first absent one, so when several are missing, only the earliest in that order is
 * reported.
 */
package com.dramevo.usage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dramevo.usage.R;

public final class UsageSdkAdapterRowPurchaseSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout clickableView;

  @NonNull
  public final ImageView imageViewAppIcon;

  @NonNull
  public final ImageView imageViewSystemIcon;

  @NonNull
  public final ImageView imageViewUninstalledIcon;

  @NonNull
  public final TextView textViewDuration;

  @NonNull
  public final TextView textViewStartTime;

  private UsageSdkAdapterRowPurchaseSessionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clickableView, @NonNull ImageView imageViewAppIcon,
      @NonNull ImageView imageViewSystemIcon, @NonNull ImageView imageViewUninstalledIcon,
      @NonNull TextView textViewDuration, @NonNull TextView textViewStartTime) {
    this.rootView = rootView;
    this.clickableView = clickableView;
    this.imageViewAppIcon = imageViewAppIcon;
    this.imageViewSystemIcon = imageViewSystemIcon;
    this.imageViewUninstalledIcon = imageViewUninstalledIcon;
    this.textViewDuration = textViewDuration;
    this.textViewStartTime = textViewStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkAdapterRowPurchaseSessionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkAdapterRowPurchaseSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false gives the row layout params built for that container
    // without adding it. Attaching happens only on request through addView, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.usage_sdk_adapter_row_purchase_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkAdapterRowPurchaseSessionBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Each step assigns id before its lookup, so after a break id holds the resource of the view
      // that was not found. For example, if clickableView exists but imageView_appIcon does not,
      // id ends as R.id.imageView_appIcon and the four later lookups are skipped.
      id = R.id.clickableView;
      LinearLayout clickableView = ViewBindings.findChildViewById(rootView, id);
      if (clickableView == null) {
        break missingId;
      }

      id = R.id.imageView_appIcon;
      ImageView imageViewAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewAppIcon == null) {
        break missingId;
      }

      id = R.id.imageView_systemIcon;
      ImageView imageViewSystemIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSystemIcon == null) {
        break missingId;
      }

      id = R.id.imageView_uninstalledIcon;
      ImageView imageViewUninstalledIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageViewUninstalledIcon == null) {
        break missingId;
      }

      id = R.id.textView_duration;
      TextView textViewDuration = ViewBindings.findChildViewById(rootView, id);
      if (textViewDuration == null) {
        break missingId;
      }

      id = R.id.textView_startTime;
      TextView textViewStartTime = ViewBindings.findChildViewById(rootView, id);
      if (textViewStartTime == null) {
        break missingId;
      }

      // Every child was found non-null, matching the @NonNull fields. Only the root cast can still
      // fail, with ClassCastException if the root is not a LinearLayout.
      return new UsageSdkAdapterRowPurchaseSessionBinding((LinearLayout) rootView, clickableView,
          imageViewAppIcon, imageViewSystemIcon, imageViewUninstalledIcon, textViewDuration,
          textViewStartTime);
    }
    // This is reached only through a break. getResourceName turns the numeric id into its full
    // resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
