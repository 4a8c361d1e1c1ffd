/*
 * Wraps a layout whose root is itself a RecyclerView. inflate builds the view and bind casts the
 * root, so rootView and recyclerView refer to the same object, and getRoot returns that list.
 */
package com.dramevo.usage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.dramevo.usage.R;

public final class UsageSdkUsageListBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private UsageSdkUsageListBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static UsageSdkUsageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UsageSdkUsageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; when attachToParent is set, the addView below attaches
    // it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.usage_sdk_usage_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UsageSdkUsageListBinding bind(@NonNull View rootView) {
    // No child lookup runs before the casts, so without this check a null root would pass both
    // casts and yield a binding whose fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There is no search by id because the root view is the list; a root of any other type fails
    // this cast.
    RecyclerView recyclerView = (RecyclerView) rootView;

    return new UsageSdkUsageListBinding((RecyclerView) rootView, recyclerView);
  }
}
