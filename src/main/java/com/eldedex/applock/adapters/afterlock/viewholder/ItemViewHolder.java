/*
 * Binds an action card: a description and a call-to-action button with the item's color and click
 * listener. Its icon is either drawn white on a tinted circle or tinted itself. Once the holder is
 * both attached and bound, it sends one analytics event named by the item's package name, with its
 * place as a parameter. Both bind and attach changes try to send, so these calls may come in
 * either order.
 */
package com.eldedex.applock.adapters.afterlock.viewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.views.TintAwareRoundedMaterialButton;

import resultitems.ActionCardItem;

public class ItemViewHolder extends BaseViewHolder<ActionCardItem> {
    private final ImageView iconImageView;
    private final TextView descriptionTextView;
    private final TintAwareRoundedMaterialButton callToActionButton;
    /**
     * One wrapped drawable per holder, retinted on each bind; null if the resource can't be
     * loaded.
     */
    private final Drawable circleBackground;

    private ActionCardItem item;
    /**
     * Not reset in bind, so a holder sends at most one event even if rebound to another item.
     */
    private boolean isViewEventSent = false;
    private boolean isAttached = false;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);

        iconImageView = findViewById(R.id.iconImageView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        callToActionButton = findViewById(R.id.callToActionButton);


        Drawable drawable = AppCompatResources.getDrawable(getContext(), 2131230989);
        if (drawable != null) {
            circleBackground = DrawableCompat.wrap(drawable);
        } else {
            circleBackground = null;
        }
    }

    private void sendViewEvent() {
        // Skips items with no package name; until all conditions hold, every later attach or bind
        // tries again.
        if (!isViewEventSent && isAttached && item != null && !TextUtils.isEmpty(item.getPackageName())) {
            Analytics.event(getContext(), item.getPackageName())
                    .param("place", item.getPlace())
                    .send();
            isViewEventSent = true;
        }
    }

    @Override
    public void onAttachedChanged(boolean isAttached) {
        this.isAttached = isAttached;
        sendViewEvent();
    }

    @Override
    public void bind(ActionCardItem data) {
        item = data;
        descriptionTextView.setText(data.getDescription());
        callToActionButton.setText(data.getButtonText());
        callToActionButton.setCustomColor(data.getButtonColor());
        iconImageView.setImageResource(data.getIconRes());

        // A circle color of 0 means no circle: the icon is tinted with the button color on no
        // background; any other value makes the icon white on the circle tinted with that color.
        if (data.getCircleColor() != 0) {
            ImageViewCompat.setImageTintList(iconImageView, ColorStateList.valueOf(Color.WHITE));
            if (circleBackground != null) {
                DrawableCompat.setTint(circleBackground, data.getCircleColor());
                iconImageView.setBackground(circleBackground);
            } else {
                iconImageView.setBackground(null);
            }
        } else {
            iconImageView.setBackground(null);
            ImageViewCompat.setImageTintList(iconImageView, ColorStateList.valueOf(data.getButtonColor()));
        }

        callToActionButton.setOnClickListener(data.getClickListener());
        sendViewEvent();
    }
}
