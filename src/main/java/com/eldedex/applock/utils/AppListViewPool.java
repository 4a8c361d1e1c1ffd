/*
 * Recycled view pool whose clear() does nothing until setClearable(true), so pooled views survive
 * clear calls.
 */
package com.eldedex.applock.utils;

import androidx.recyclerview.widget.RecyclerView;

public class AppListViewPool extends RecyclerView.RecycledViewPool {
  private boolean isClearable = false;

  @Override
  public void clear() {
    if (isClearable) {
      super.clear();
    }
  }

  public void setClearable(boolean isClearable) {
    this.isClearable = isClearable;
  }
}
