/*
 * A premium promotion card whose content comes entirely from its layout. A tap looks up the
 * hosting Activity from the view's context, opens the normal premium screen tagged with a source
 * name, and slides it in from the right.
 */
package com.eldedex.applock.adapters.suggestions.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import suggestionitems.PremiumCardItem;

import unnamed.CommonUtils;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;

public class PremiumCardViewHolder extends BaseViewHolder<PremiumCardItem> {
    public PremiumCardViewHolder(@NonNull View itemView) {
        super(itemView);
        itemView.setOnClickListener(view -> {
            Activity activity = CommonUtils.findContext(view.getContext(), Activity.class);
            // When the context is not backed by an Activity, the tap does nothing.
            if (activity != null) {
                PremiumLauncher.open(activity, PremiumScreenType.NORMAL, "cross_promotion_screen");
                // This override only affects a transition that is already pending, so it has to
                // follow the start of the premium screen.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * There is nothing to bind, because the click behaviour was set once in the constructor.
     */
    @Override
    public void bind(PremiumCardItem data) {

    }
}
