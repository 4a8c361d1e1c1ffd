/*
 * Shows a preview row whose LockPatternView plays a sample pattern. The view is looked up once in
 * the constructor, and each bind ignores its item and sets a newly built sample pattern in animate
 * mode.
 */
package com.eldedex.applock.adapters.customize.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.views.LockPatternView;

import unnamed.PatternUtils;

public class LockPatternViewHolder extends BaseViewHolder<Object> {
    private final LockPatternView lockPatternView;

    public LockPatternViewHolder(@NonNull View itemView) {
        super(itemView);

        lockPatternView = findViewById(R.id.lockPatternView);
    }

    @Override
    public void bind(Object data) {
        lockPatternView.setPattern(LockPatternView.DisplayMode.Animate, PatternUtils.createSamplePattern(8));
    }
}
