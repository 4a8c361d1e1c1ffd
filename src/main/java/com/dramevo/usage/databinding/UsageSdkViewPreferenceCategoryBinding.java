/*
 * Binds a preference category header layout: a LinearLayout root holding one title TextView. The
 * title uses the platform id android.R.id.title rather than an id of this module. inflate creates
 * the view tree and delegates to bind, which finds the title and either builds the binding or
 * throws an exception naming the missing id.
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

public final class UsageSdkViewPreferenceCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  private UsageSdkViewPreferenceCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkViewPreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkViewPreferenceCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; the attachToParent flag is honored only by the addView
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.usage_sdk_view_preference_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkViewPreferenceCategoryBinding bind(@NonNull View rootView) {
    // Keeps the id so the failure message can name the missing view.
    int id;
    // A failed title lookup breaks out to the throw with id still set; otherwise the method
    // returns inside the block.
    missingId: {
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new UsageSdkViewPreferenceCategoryBinding((LinearLayout) rootView, title);
    }
    // getResourceName resolves the platform id as well, so the message names the missing android
    // title view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
