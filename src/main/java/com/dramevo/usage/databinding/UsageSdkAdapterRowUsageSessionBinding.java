/*
 * Binds one row layout of a usage session list to typed view fields. inflate turns the row layout
 * into a view tree and passes it to bind, which looks up each required child by id and hands them
 * all to the private constructor. A row exposes a clickable container, three icon images and four
 * text fields for app name, class name, duration and start time, and getRoot returns the outer
 * LinearLayout. bind is the only path that builds an instance, so every field is non-null once
 * construction succeeds.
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

public final class UsageSdkAdapterRowUsageSessionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child container found by id inside the root, distinct from the root LinearLayout held in
   * rootView.
   */
  @NonNull
  public final LinearLayout clickableView;

  @NonNull
  public final ImageView imageViewAppIcon;

  @NonNull
  public final ImageView imageViewSystemIcon;

  @NonNull
  public final ImageView imageViewUninstalledIcon;

  @NonNull
  public final TextView textViewAppName;

  @NonNull
  public final TextView textViewClassName;

  @NonNull
  public final TextView textViewDuration;

  @NonNull
  public final TextView textViewStartTime;

  /**
   * Private so that instances come only from bind, after every child lookup has succeeded.
   */
  private UsageSdkAdapterRowUsageSessionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout clickableView, @NonNull ImageView imageViewAppIcon,
      @NonNull ImageView imageViewSystemIcon, @NonNull ImageView imageViewUninstalledIcon,
      @NonNull TextView textViewAppName, @NonNull TextView textViewClassName,
      @NonNull TextView textViewDuration, @NonNull TextView textViewStartTime) {
    this.rootView = rootView;
    this.clickableView = clickableView;
    this.imageViewAppIcon = imageViewAppIcon;
    this.imageViewSystemIcon = imageViewSystemIcon;
    this.imageViewUninstalledIcon = imageViewUninstalledIcon;
    this.textViewAppName = textViewAppName;
    this.textViewClassName = textViewClassName;
    this.textViewDuration = textViewDuration;
    this.textViewStartTime = textViewStartTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkAdapterRowUsageSessionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkAdapterRowUsageSessionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; the inflater
    // never attaches, and attaching is done by the explicit addView below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.usage_sdk_adapter_row_usage_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkAdapterRowUsageSessionBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the failure message can name the missing view.
    int id;
    // Labeled block: a failed lookup breaks out with id still holding that view's id, skips the
    // constructor and reaches the throw below, so returning from inside the block means all eight
    // lookups succeeded.
    missingId: {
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

      id = R.id.textView_appName;
      TextView textViewAppName = ViewBindings.findChildViewById(rootView, id);
      if (textViewAppName == null) {
        break missingId;
      }

      id = R.id.textView_className;
      TextView textViewClassName = ViewBindings.findChildViewById(rootView, id);
      if (textViewClassName == null) {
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

      // The cast requires the layout's root to be a LinearLayout; a root of another type fails
      // here with ClassCastException instead of the missing-view message.
      return new UsageSdkAdapterRowUsageSessionBinding((LinearLayout) rootView, clickableView,
          imageViewAppIcon, imageViewSystemIcon, imageViewUninstalledIcon, textViewAppName,
          textViewClassName, textViewDuration, textViewStartTime);
    }
    // Turns the numeric id into its resource name in the package:type/entry form, so the exception
    // names the view the layout lacks rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
