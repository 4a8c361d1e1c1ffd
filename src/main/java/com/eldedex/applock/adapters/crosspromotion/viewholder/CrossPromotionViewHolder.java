package com.eldedex.applock.adapters.crosspromotion.viewholder;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.syvano.core.BGNBaseActivity;
import com.syvano.analytics.Analytics;
import com.syvano.core.crosspromotions.CrossPromotions;
import com.syvano.core.LifecycleCallbacks;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderSelfieTutorialActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.utils.NumberFormats;
import com.eldedex.applock.views.TintAwareRoundedMaterialButton;
import com.eldedex.applock.views.TintAwareTextView;

import java.util.Objects;

import unnamed.ThemeColors;

import crosspromotion.CrossPromotionUtils;

import crosspromotionitems.ColorSelectableItem;

import unnamed.DimensionUtils;

/**
 * Fills one cross-promotion row from a ColorSelectableItem. It sets the icon, an optional
 * percentage chip, the title, the description and the colors, which depend on the theme. The
 * call-to-action button either opens the intruder-selfie tutorial or opens the store link for the
 * promoted package. Before the link opens, a one-time resume callback on the hosting
 * BGNBaseActivity is registered to log an analytics event.
 */
public class CrossPromotionViewHolder extends BaseViewHolder<ColorSelectableItem> {

    private final static String TAG = "AL-" + CrossPromotionViewHolder.class.getSimpleName();

    /**
     * Declares its own copy that hides the inherited field of the same name, and it is also read
     * once in the constructor.
     */
    private final boolean isThemeDark;
    private final ImageView iconImageView;
    private final TextView adTextView;
    private final TintAwareTextView percentageTextView;
    private final TintAwareTextView appNameTextView;
    private final TextView descriptionTextView;
    private final TintAwareRoundedMaterialButton callToActionButton;

    public CrossPromotionViewHolder(@NonNull View itemView) {
        super(itemView);
        isThemeDark = ThemeColors.isDarkTheme();
        iconImageView = findViewById(R.id.ad_app_icon);
        adTextView = findViewById(R.id.ad_text);
        percentageTextView = findViewById(R.id.percentage_chip);
        appNameTextView = findViewById(R.id.title);
        descriptionTextView = findViewById(R.id.description);
        callToActionButton = findViewById(R.id.ad_callToAction);
    }

    @Override
    public void bind(ColorSelectableItem item) {
        // This package name marks the in-app feature, which gets no ad label.
        if (item.packageName().equals("intruder.selfie")) {
            DimensionUtils.hide(adTextView);
        } else {
            DimensionUtils.show(adTextView);
        }
        iconImageView.setImageResource(CrossPromotionUtils.getIconRes(item.packageName()));
        // Only exactly 0.0f hides the chip. Any other value is shown with a "+" before the
        // formatted number.
        if (item.percent() == 0.0f) {
            DimensionUtils.hide(percentageTextView);
        } else {
            String text = "+" + NumberFormats.getPercentFormat().format(item.percent());
            Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.chip_background_small);
            // Throws a NullPointerException if the drawable resource cannot be loaded.
            Objects.requireNonNull(background);
            // The dark theme tints the chip with a theme attribute color, and the light theme
            // tints it with the item's own color.
            background.setColorFilter(new PorterDuffColorFilter(isThemeDark ? ThemeColors.resolveColor(getContext(), R.attr.percentage_chip_background_color_dark) : item.color(), PorterDuff.Mode.SRC_IN));
            percentageTextView.setBackground(background);
            percentageTextView.setCustomColor(item.color());
            percentageTextView.setText(text);
            DimensionUtils.show(percentageTextView);
        }
        appNameTextView.setText(item.title());
        // Uses the item color in the light theme and the primary color in the dark theme, the
        // reverse of the chip background choice above.
        appNameTextView.setCustomColor(!ThemeColors.isDarkTheme() ? item.color() : ThemeColors.getPrimaryColor());
        descriptionTextView.setText(item.description());
        callToActionButton.setCustomColor(item.color());
        callToActionButton.setText(item.ctaText());
        // A new listener is set on every bind, so a recycled holder never acts on the item it
        // showed before.
        callToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.packageName().equals("intruder.selfie")) {
                    // The feature has no store page: its tutorial is where it is turned on.
                    IntruderSelfieTutorialActivity.launch(getActivity(), "cross_promotion_screen");
                    return;
                }
                // Built from the package's store path and the campaign id, joined by "/".
                String referrerUrl = CrossPromotionUtils.getStorePath(item.packageName()) + "/" + item.campaignId();
                // The callback is added before the link opens, so the next resume of this
                // activity, when the user comes back, is logged.
                if (getBaseActivity() != null) {
                    // Tracks the return to the activity once, then unregisters itself
                    getBaseActivity().addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
                        @Override
                        public void onResume(@NonNull BGNBaseActivity activity) {
                            Analytics.event(activity, "cross_promotion_return").send();
                            activity.removeLifecycleCallbacks(this);
                        }
                    });
                }
                CrossPromotions.openLink(getBaseActivity(), referrerUrl, null);
            }
        });
    }
}
