/*
 * Runs a boost screen for one of three modes chosen by setAnimationType before the view is
 * created: 1, 2 and 3 pick the toolbar title, opening Lottie files and status text, and any other
 * value closes the activity. Once the view exists, compositions and the status string load on a
 * background thread and are applied on the main thread. An AnimationSequencer then plays the
 * opening, radar and optional tick animations while a BoostTask runs. The task streams bitmaps
 * into the icon view and reports states, and DONE moves the screen toward the tick. After the tick
 * an interstitial ad is shown if ready, and then the activity switches to its final state.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.Size;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.syvano.core.FragmentHelper;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BoostActivity;
import com.eldedex.applock.utils.AnimationListener;
import com.eldedex.applock.utils.AnimationSequencer;
import com.eldedex.applock.utils.LottieCompositionLoader;
import com.eldedex.applock.utils.VectorAsset;

import com.syvano.core.ExperimentFlags;

import common.ResultCallback;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AdUnitIds;
import unnamed.CommonUtils;
import unnamed.DebugFlags;
import unnamed.DimensionUtils;
import unnamed.ThemeColors;

import tracking.ActionTracker;

import boost.BoostState;
import boost.BoostTask;

public class BoostFragment extends AsyncBaseFragment implements AnimationSequencer.SequenceListener {
    /**
     * Log tag used when asset loading fails.
     */
    private static final String TAG = "BoostFragment";

    /**
     * The three opening views only receive a composition when the matching loaded composition is
     * non-null.
     */
    private LottieAnimationView openingStartAnimationView;
    private LottieAnimationView openingLoopAnimationView;
    private LottieAnimationView openingEndAnimationView;
    private LottieAnimationView radarLoopAnimationView;
    /**
     * Lottie tick, played only when it is part of the sequence; tickImageView is the static
     * alternative revealed by onStateReceived.
     */
    private LottieAnimationView tickAnimationView;
    private TextView          statusTextView;
    private ImageView         iconImageView;
    private ImageView         tickImageView;

    /**
     * Created in startAnimSequence once assets are loaded, so it is null until then;
     * onDestroyView2 null-checks it.
     */
    private AnimationSequencer sequencer;
    /**
     * Created only after the sequencer starts, because onStateReceived reads the sequencer;
     * null-checked in onEndForIndex and onDestroyView2.
     */
    private BoostTask          boostTask;
    /**
     * Mode set by setAnimationType; 3 turns off sequence looping, advances the opening loop on a 3
     * s timer and finishes the task at the opening end rather than the opening loop.
     */
    private int                animationType;
    /**
     * Gate for setBitmap: while false, incoming bitmaps are ignored so the icon can fade out after
     * DONE without being replaced.
     */
    private boolean            updateBitmaps = true;

    /**
     * Receives each bitmap from the BoostTask; once detached nothing will show it, so it is
     * recycled at once.
     */
    private void onBitmapReceived(Bitmap bitmap) {
        // Fragment is no longer added.
        if (!isAdded()) { bitmap.recycle(); return; }

        setBitmap(bitmap);
    }

    /**
     * Only the DONE state matters here; other states and calls after detaching are dropped.
     */
    private void onStateReceived(BoostState state) {
        if (!isAdded() || state != BoostState.DONE) return;

        // Stop accepting task bitmaps so the fade-out below is not undone by a late icon.
        updateBitmaps = false;

        // Clear bitmap.
        DimensionUtils.animateOut(iconImageView, 300, View.GONE, new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Open the gate just long enough to clear the icon, which also recycles the last
                // bitmap through setBitmap, then close it again.
                updateBitmaps = true;
                setBitmap(null);
                updateBitmaps = false;
            }
        });

        // When the sequencer reports a further animation (the Lottie tick), advance to it;
        // otherwise fade the radar out and fade the static tick image in.
        if (sequencer.canAdvance()) {
            sequencer.advance();
        } else {
            // Fade out the radar, then reveal the tick image.
            DimensionUtils.animateOut(radarLoopAnimationView, 500, View.INVISIBLE, new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    DimensionUtils.animateIn(tickImageView, 500, new AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Reuse the tick end path as if the Lottie tick had finished, so
                            // onEndForIndex schedules showInterstitial after 300 ms.
                            onEndForIndex(sequencer.getCurrentAnimationIndex(), R.id.tickAnimationView);
                        }
                    });
                }
            });

            // Hide status text view.
            DimensionUtils.animateOut(statusTextView, 300, View.INVISIBLE);
        }
    }

    /**
     * Ends the boost: a loaded full-screen ad is shown first, then the result screen follows (also
     * when no ad is ready or it fails).
     */
    private void showInterstitial() {
        if (!isAdded() || getBaseActivity() == null) return;

        String unit = AdUnitIds.interstitial();
        // The listener is registered only when an ad is ready; otherwise the result screen follows
        // immediately.
        if (AdManager.isAdReady(getBaseActivity(), unit)) {
            AdManager.addListener(unit, new AdListener() {
                @Override
                public void onAdClosed() {
                    // Remove the listener first so a later ad event for the same unit does not
                    // trigger the switch again.
                    AdManager.removeListener(this);
                    // Closing the ad waits 300 ms before switching; a failure switches at once.
                    postDelayed(BoostFragment.this::switchToFinalState, 300);
                }

                @Override
                public void onAdFailed(String error) {
                    AdManager.removeListener(this);
                    switchToFinalState();
                }
            });
            getBaseActivity().setStartingActivity(true);
            AdManager.show(getBaseActivity(), unit);
        } else {
            switchToFinalState();
        }
    }

    @Override
    protected Context getThemedContext() {
        return ThemeColors.wrap(getContext());
    }

    @Override
    public void onViewCreated2(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);

        if (!isAdded()) return;

        // Window theming and toolbar padding apply only inside BoostActivity.
        if (getActivity() instanceof BoostActivity) {
            if (getBaseActivity() != null) {
                ThemeColors.applyWindowTheme((AppCompatActivity) getActivity());
            }

            ((BoostActivity) getActivity()).runWhenReady(() -> {
                // runWhenReady may run later, so the fragment and activity are checked again
                // before padding the toolbar by the status bar inset.
                if (!isAdded() || getBaseActivity() == null) return;

                DimensionUtils.setTopPadding(
                        (Toolbar) rootView.findViewById(R.id.toolbar),
                        getBaseActivity().getStatusBarInset()
                );
            });
        }

        openingStartAnimationView = rootView.findViewById(R.id.openingStartAnimationView);
        openingLoopAnimationView = rootView.findViewById(R.id.openingLoopAnimationView);
        openingEndAnimationView = rootView.findViewById(R.id.openingEndAnimationView);
        radarLoopAnimationView = rootView.findViewById(R.id.radarLoopAnimationView);
        tickAnimationView = rootView.findViewById(R.id.tickAnimationView);
        statusTextView = rootView.findViewById(R.id.statusTextView);
        iconImageView = rootView.findViewById(R.id.iconImageView);
        tickImageView = rootView.findViewById(R.id.tickImageView);

        // Reads animationType, so setAnimationType must have been called before the view is
        // created; the default 0 closes the activity.
        prepareScreen(animationType);
    }

    /**
     * No work needed at sequence start or end; progress is driven by the per-index callbacks.
     */
    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {

    }

    @Override
    public boolean onStartForIndex(int animationIndex, @IdRes int id) {
        // Reaching the radar loop switches the status text to the running message.
        if (id == R.id.radarLoopAnimationView && isAdded()) {
            statusTextView.setText(R.string.dialog_running);
        } else if (id == R.id.openingLoopAnimationView && animationType == 3) {
            postDelayed(() -> {
                if (!isAdded()) return;

                sequencer.advance();
            }, 3000L);
        } else if (id == R.id.tickAnimationView) {
            // Hide status text view.
            DimensionUtils.animateOut(statusTextView, 300, View.INVISIBLE);
        }

        // Returning isAdded gives the sequencer false once the fragment is detached.
        return isAdded();
    }

    @Override
    public void onEndForIndex(int animationIndex, int id) {
        if (!isAdded()) return;

        // The tick ending leads to the ad after 300 ms; the end of the opening phase finishes the
        // boost task, which is the opening end in mode 3 and the opening loop in modes 1 and 2,
        // since only mode 3 loads an opening end asset.
        if ((id == R.id.tickAnimationView))
            postDelayed(this::showInterstitial, 300L);
        else if (boostTask != null
                    && ((animationType == 3 && id == R.id.openingEndAnimationView)
                            || (animationType != 3 && id == R.id.openingLoopAnimationView)))
            boostTask.finish();
    }

    /**
     * With looping on, the first repeat of an animation moves the sequence to the next one, so
     * each looping animation plays once.
     */
    @Override
    public void onRepeatForIndex(int animationIndex, int id) {
        if (!isAdded()) return;

        sequencer.advance();
    }

    /**
     * Clears the support action bar, then cancels the task and releases the sequencer if they were
     * ever created.
     */
    @Override
    public void onDestroyView2() {
        super.onDestroyView2();

        if (getActivity() instanceof AppCompatActivity)
            ((AppCompatActivity) getActivity()).setSupportActionBar(null);

        if (boostTask != null)
            boostTask.cancel();

        if (sequencer != null)
            sequencer.release();
    }

    /**
     * Maps the mode to title, assets and tracked label: 1 CPU, 2 battery, 3 RAM.
     */
    private void prepareScreen(int animationType) {
        switch (animationType) {
            case 1:
                setToolbarTitle(R.string.CPU_cooler_);
                startCpuBoost();

                // Track action.
                ActionTracker.trackBoost("cpu");
                break;

            case 2:
                setToolbarTitle(R.string.Battery_save);
                startBatteryBoost();

                // Track action.
                ActionTracker.trackBoost("battery");
                break;

            case 3:
                setToolbarTitle(R.string.RamCleaner);
                startRocketBoost();

                // Track action.
                ActionTracker.trackBoost("ram");
                break;

            // Unknown modes, including an unset 0, close the activity.
            default:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    private void startCpuBoost() {
        if (!isAdded()) return;
        startBoostWithAssets(0, // No opening start animation.
                R.raw.checking_opening_loop,
                0, // No opening end animation.
                R.string.Cooling_your_phone_down);
    }

    private void startBatteryBoost() {
        if (!isAdded()) return;
        startBoostWithAssets(0, // No opening start animation.
                R.raw.checking_opening_loop_battery,
                0, // No opening end animation.
                R.string.Checking_battery_usage);
    }

    private void startRocketBoost() {
        if (!isAdded()) return;

        // The experiment flag chooses between two loop and end asset pairs for mode 3.
        if (ExperimentFlags.get("rocket_layout").isEnabled()) {
            startBoostWithAssets(0, // No opening start animation.
                    R.raw.checking_opening_rocket,
                    R.raw.checking_opening_rocket_end,
                    R.string.Boosting_your_phone);
        } else {
            startBoostWithAssets(0, // No opening start animation.
                    R.raw.checking_opening,
                    R.raw.checking_opening_end,
                    R.string.Boosting_your_phone);

        }
    }

    /**
     * Loads the given resources plus the fixed radar and tick assets, applies them to the views,
     * then starts the sequence and the task in that order.
     */
    private void startBoostWithAssets(@RawRes int openingStartRes,
                                      @RawRes int openingLoopRes,
                                      @RawRes int openingEndRes,
                                      @StringRes int statusTextRes) {
        loadAssets(openingStartRes, openingLoopRes, openingEndRes, statusTextRes, new ResultCallback<LoadedAssets>() {
            @Override
            public void onResult(@Nullable LoadedAssets result) {
                // A null result or a detached fragment leaves the screen untouched.
                if (result == null || !isAdded()) return;

                if (result.openingStartComposition != null)
                    openingStartAnimationView.setComposition(result.openingStartComposition);

                if (result.openingLoopComposition != null)
                    openingLoopAnimationView.setComposition(result.openingLoopComposition);

                if (result.openingEndComposition != null)
                    openingEndAnimationView.setComposition(result.openingEndComposition);

                // Radar and tick compositions are always set and tinted, unlike the optional
                // opening ones.
                radarLoopAnimationView.setComposition(result.radarLoopComposition);

                tickAnimationView.setComposition(result.tickComposition);
                setCompositionColors(radarLoopAnimationView);
                setCompositionColors(tickAnimationView);

                // The sequencer must exist before the task starts, since the task's DONE state
                // calls sequencer methods.
                startAnimSequence(result.statusText);
                startBoostTask();
            }

            @Override
            public void onFailure(@NonNull String reason, @Nullable Exception e) {
                Log.e(TAG, "onException: " + reason);

                // Any load failure closes the activity.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        });
    }

    private void loadAssets(@RawRes int openingStartRes,
                            @RawRes int openingLoopRes,
                            @RawRes int openingEndRes,
                            @StringRes int statusTextRes,
                            ResultCallback<LoadedAssets> callback) {

        // Decoding runs off the main thread; every outcome that reaches the callback is posted
        // back to the main thread.
        CommonUtils.runInBackground(() -> {
            try {
                AppClass app = getApp(AppClass.class);

                // Without the application object the lambda returns and the callback is never
                // called.
                if (app == null) return;

                String statusText = app.getString(statusTextRes);
                LottieCompositionLoader loader = new LottieCompositionLoader(app);

                final LottieComposition openingStartComposition = loader.loadComposition(openingStartRes);
                final LottieComposition openingLoopComposition = loader.loadComposition(openingLoopRes);
                final LottieComposition openingEndComposition = loader.loadComposition(openingEndRes);
                final LottieComposition radarLoopComposition = loader.loadComposition(R.raw.checking_radar);
                final LottieComposition tickComposition = loader.loadComposition(R.raw.checking_success_modern);

                final VectorAsset vectorAsset;

                // With the debug flag on, the static tick drawable has both paths tinted with the
                // accent color before it is shown.
                if (DebugFlags.hasVectorIcon) {
                    vectorAsset = new VectorAsset(app, R.drawable.ic_boost_check);
                    VectorAsset.Path outerPath = vectorAsset.findPath("outerPath");
                    VectorAsset.Path tickPath = vectorAsset.findPath("tickPath");

                    outerPath.setFillColor(ThemeColors.getAccentColor());
                    tickPath.setFillColor(ThemeColors.getAccentColor());
                } else {
                    vectorAsset = null;
                }

                // The tick drawable is set before onResult so it is ready if onStateReceived later
                // reveals tickImageView.
                post(() -> {
                    if (isAdded()) {
                        if (vectorAsset != null)
                            tickImageView.setImageDrawable(vectorAsset.getDrawable());

                        callback.onResult(new LoadedAssets(openingStartComposition,
                                openingLoopComposition,
                                openingEndComposition,
                                radarLoopComposition,
                                tickComposition,
                                statusText));
                    } else {
                        // Detached by the time loading finished, so the result is reported as a
                        // failure.
                        callback.onFailure("Fragment is not added.", null);
                    }
                });
            } catch (Exception e) {
                // Any exception while loading is posted as a failure, which closes the activity.
                post(() -> callback.onFailure("Failed to load assets.", e));
            }
        });
    }

    /**
     * KeyPath "**" matches every layer, and SRC_ATOP paints the accent color only where the layer
     * already has alpha, so shapes keep their outlines but change color.
     */
    private void setCompositionColors(LottieAnimationView animationView) {
        int primaryColor = ThemeColors.getAccentColor();

        // Set primary color.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new LottieValueCallback<>(new PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_ATOP)));
    }

    private void startAnimSequence(String text) {
        // Detached before the sequence could start, so the activity is closed.
        if (!isAdded()) {
            if (getActivityContext() != null)
                getActivityContext().finish();

            return;
        }

        // Insertion order is the playback order: opening start, loop and end, radar, then the tick
        // if present; looping is off only in mode 3.
        sequencer = new AnimationSequencer().withListener(this).withLoop(animationType != 3)
                .addAnimation(openingStartAnimationView)
                .addAnimation(openingLoopAnimationView)
                .addAnimation(openingEndAnimationView)
                .addAnimation(radarLoopAnimationView);

        // Without the Lottie tick, DONE can fall back to the static tick image path in
        // onStateReceived.
        if (DebugFlags.hasTickAnimation)
            sequencer.addAnimation(tickAnimationView).start();
        else
            sequencer.start();

        statusTextView.setText(text);
    }

    private void startBoostTask() {
        // The task reports bitmaps and states through the two lambdas, which route into the
        // isAdded-guarded handlers above.
        boostTask = new BoostTask(this, true,
                bitmap -> onBitmapReceived(bitmap),
                state -> onStateReceived(state)
        );

        // Start task.
        boostTask.start();
    }

    private void setToolbarTitle(@StringRes int titleRes) {
        if (getBaseActivity() != null && getBaseActivity().getSupportActionBar() != null) {
            getBaseActivity().getSupportActionBar().setTitle(titleRes);
        }
    }

    /**
     * The new bitmap is set before the previous one is recycled, so the view never draws a
     * recycled bitmap; null clears the icon.
     */
    private void setBitmap(Bitmap bitmap) {
        if (updateBitmaps) {
            Drawable oldDrawable = iconImageView.getDrawable();

            iconImageView.setImageBitmap(bitmap);
            iconImageView.setVisibility(View.VISIBLE);

            if (oldDrawable instanceof BitmapDrawable) {
                ((BitmapDrawable) oldDrawable).getBitmap().recycle();
            }
        }
    }

    /**
     * Fluent setter returning this; it must run before the view is created because onViewCreated2
     * reads the mode.
     */
    public BoostFragment setAnimationType(int animationType) {
        this.animationType = animationType;
        return this;
    }

    /**
     * Hands the mode to BoostActivity, which performs the switch once it is resumed; other hosts
     * get nothing.
     */
    private void switchToFinalState() {
        if (getActivity() instanceof BoostActivity) {
            ((BoostActivity) getActivity()).switchToFinalStateWhenResumed(animationType);
        }
    }

    /**
     * Immutable carrier from the background load to the main thread; the opening compositions may
     * be null, radar, tick and text come from fixed resources.
     */
    private static class LoadedAssets {
        private final LottieComposition openingStartComposition;
        private final LottieComposition openingLoopComposition;
        private final LottieComposition openingEndComposition;
        private final LottieComposition radarLoopComposition;
        private final LottieComposition tickComposition;
        private final String            statusText;

        private LoadedAssets(LottieComposition openingStartComposition,
                             LottieComposition openingLoopComposition,
                             LottieComposition openingEndComposition,
                             LottieComposition radarLoopComposition,
                             LottieComposition tickComposition,
                             String statusText) {
            this.openingStartComposition = openingStartComposition;
            this.openingLoopComposition = openingLoopComposition;
            this.openingEndComposition = openingEndComposition;
            this.radarLoopComposition = radarLoopComposition;
            this.tickComposition = tickComposition;
            this.statusText = statusText;
        }
    }

    @Override
    @Size(max = 100)
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_boost;
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent fragmentEvent) {
        super.dispatchLifecycleEvent(fragmentEvent);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        // Runs the runnable only while FragmentHelper considers this fragment alive.
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
