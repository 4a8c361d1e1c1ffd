/*
 * Binds one app row: icon, label, optional explanation and a lock indicator, and handles taps on
 * it. The row caches the last known lock state in isLocked. After a tap it compares that cache
 * with the stored state. On a change it plays a Lottie animation whose end listener swaps in a
 * fixed locked or unlocked icon. An attach that arrives before the first bind is recorded and
 * settled when bind runs.
 */
package com.eldedex.applock.adapters.applist.engine2.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cf.PrivacyUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.bumptech.glide.Glide;
import com.airbnb.lottie.model.KeyPath;
import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.activities.BaseMainActivity;
import com.eldedex.applock.adapters.applist.engine2.AppsAdapter;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.syvano.core.ClickThrottle;

import java.io.File;

import listitems.AppItem;

import tracking.ActionTracker;

import unnamed.AdUnitIds;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.ImageFileLoader;
import unnamed.InterstitialHelper;
import unnamed.ThemeColors;

public class AppDataViewHolder extends BaseViewHolder<AppItem> implements View.OnClickListener {
    private final static RequestOptions requestOptions = new RequestOptions();
    private static final String TAG = "AL-AppDataViewHolder";
    private final ImageView iconImageView;
    private final TextView appNameTextView;
    private final TextView explanationTextView;
    private final LottieAnimationView animationView;
    private final ImageView fixedImageView;
    private final Drawable lockedIcon;
    private final Drawable unlockedIcon;
    private final int lockColor;

    /**
     * hasValueCallback marks the one-time Lottie setup; isPendingLockUpdate records an attach seen
     * before any bind; isLocked caches the state last shown or animated to.
     */
    private boolean hasValueCallback = false, isPendingLockUpdate = false, isLocked = false;
    private AppItem data = null;
    private boolean hasPackageName = false;

    public AppDataViewHolder(@NonNull View itemView, @NonNull Drawable lockedIcon, @NonNull Drawable unlockedIcon) {
        super(itemView);
        this.iconImageView = itemView.findViewById(2131362583);
        this.appNameTextView = itemView.findViewById(2131362584);
        this.explanationTextView = itemView.findViewById(2131362586);
        this.animationView = itemView.findViewById(2131362581);
        this.fixedImageView = itemView.findViewById(2131362582);
        this.lockedIcon = lockedIcon;
        this.unlockedIcon = unlockedIcon;
        this.lockColor = ThemeColors.getAccentColor();

        itemView.setOnClickListener(this);
    }

    /**
     * Rows with a package name read from AppSettings. Others read ActionTracker by key,
     * defaulting to false. Requires data to be bound.
     */
    private boolean isLocked() {
        return !TextUtils.isEmpty(data.getPackageName())
                ? AppSettings.isLocked(data.getPackageName())
                : ActionTracker.isAppLocked(data.getKey(), false);
    }

    private void updateLock() {
        // Returns when nothing changed; for example, with cached false and stored true, the cache
        // becomes true and the animation plays.
        if (isLocked == isLocked()) {
            return;
        }

        isLocked = isLocked();

        // The color filter and end listener are added once per holder; adding them on each change
        // would stack listeners and run updateLockFinal several times per animation.
        if (!hasValueCallback) {
            final ColorFilter globalColorFilter = new PorterDuffColorFilter(ThemeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
            // KeyPath "**" matches every layer, so the whole animation takes the accent color.
            animationView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                (frameInfo) -> globalColorFilter
            );

            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Reads the stored state at animation end rather than the cache, so the fixed
                    // icon matches whatever the state is by then.
                    updateLockFinal(isLocked());
                }
            });

            hasValueCallback = true;
        }

        DimensionUtils.show(itemView.findViewById(2131362581));
        DimensionUtils.hide(fixedImageView);
        animationView.playAnimation();
    }

    private void updateLockFinal(boolean isLocked) {
        fixedImageView.setImageDrawable(isLocked ? lockedIcon : unlockedIcon);
        if (isLocked) {
            fixedImageView.setColorFilter(new PorterDuffColorFilter(ThemeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP));
        } else {
            fixedImageView.clearColorFilter();
        }

        DimensionUtils.setVisibility(animationView, View.INVISIBLE);
        DimensionUtils.show(fixedImageView);
    }

    /**
     * Checks every other visible AppDataViewHolder, whatever its package; each animates only if
     * its own stored state differs from its cache.
     */
    private void updateLocksOfSamePackage() {
        if (recyclerView == null) {
            return;
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (viewHolder != this && viewHolder instanceof AppDataViewHolder) {
                ((AppDataViewHolder) viewHolder).updateLock();
            }
        }
    }

    @Override
    public void onAttachedChanged(boolean isAttached) {
        // Before the first bind there is no data to read, so the update waits for bind; otherwise
        // the fixed icon is set directly with no animation.
        if (isAttached) {
            if (data == null) {
                isPendingLockUpdate = true;
            } else {
                updateLockFinal(isLocked());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (data == null) {
            return;
        }

        // Repeated taps on the same view within the throttle window are dropped.
        if (ClickThrottle.forKey(CommonUtils.viewKey(v)).isThrottled()) {
            return;
        }

        // Without lock permissions the tap only opens the permission dialog, when a
        // BaseMainActivity can be found from the context, and the lock state is not rechecked.
        if (!PrivacyUtils.hasLockPermissions(v.getContext())) {
            BaseMainActivity activity = CommonUtils.findContext(v.getContext(), BaseMainActivity.class);
            if (activity != null) {
                activity.showPermissionDialog(false);
            }
        } else {
            // Package rows show an interstitial when a base activity is available and report the
            // tap; key-only rows go to AppsAdapter, whose boolean result is ignored.
            if (hasPackageName) {
                if (getBaseActivity() != null) new InterstitialHelper(getBaseActivity().getBgnApplication()).show(getBaseActivity(), AdUnitIds.interstitial());
                ActionTracker.trackAppTap(data.getPackageName());
            } else if (getBindingAdapter() instanceof AppsAdapter) {
                ((AppsAdapter) getBindingAdapter()).onItemClick(data);
            }

            // Runs after the tap is reported, so the row animates only if that changed the stored
            // state.
            updateLock();
            updateLocksOfSamePackage();
        }
    }

    @Override
    public void bind(AppItem data) {
        this.data = data;

        if (hasPackageName = !TextUtils.isEmpty(data.getPackageName())) {
            ImageFileLoader.loadAppIcon(getContext(),
                    data.getPackageName(), new ImageFileLoader.Callback() {
                @Override
                public void onLoaded(File file) {
                    // The icon loads asynchronously; this drops results for a destroyed holder or
                    // one rebound to another item meanwhile.
                    if (!isDestroyed() && AppDataViewHolder.this.data == data) {
                        Glide.with((Context) getContext())
                                .load(file)
                                .apply(requestOptions.encodeQuality(45))
                                .into(iconImageView);
                    }
                }
            });
        } else {
            iconImageView.setImageResource(data.getIconRes());
        }

        appNameTextView.setText(data.getLabel());

        if (!TextUtils.isEmpty(data.getExplanation())) {
            explanationTextView.setText(data.getExplanation());
            DimensionUtils.show(explanationTextView);
        } else {
            DimensionUtils.hide(explanationTextView);
        }

        if (isPendingLockUpdate) {
            updateLockFinal(isLocked());
            isPendingLockUpdate = false;
        }

        // Resyncs the cache without animating, so a later tap compares against this item's state
        // rather than the previous item's.
        isLocked = isLocked();
    }
}
