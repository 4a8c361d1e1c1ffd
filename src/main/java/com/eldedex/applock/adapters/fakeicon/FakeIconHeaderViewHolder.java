/*
 * View holder for a header row whose bind step changes nothing, so the row shows whatever its
 * inflated layout and later padding changes give it.
 */
package com.eldedex.applock.adapters.fakeicon;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;

class FakeIconHeaderViewHolder extends BaseViewHolder {

    private View fakeIconHolder;
    private TintAwareSwitch fakeIconSwitch;

    public FakeIconHeaderViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bind() {
    }
}
