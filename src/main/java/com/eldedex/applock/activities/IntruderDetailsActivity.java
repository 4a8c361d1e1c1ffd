package com.eldedex.applock.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.engine.lock.engine3.DelayedRunner;
import com.revenuecat.purchases.EntitlementInfo;
import com.syvano.analytics.Analytics;

import unnamed.AppSettings;
import unnamed.BlurProcessor;
import unnamed.FeatureManager;
import unnamed.PremiumState;
import unnamed.AppLogger;

public class IntruderDetailsActivity extends SubscriptionsBaseActivity {

    public IntruderModel intruderModel;
    public boolean selfieEnabled;

    public Toolbar toolbar;
    public ImageView profileImageView;
    public TextView appNameTextView;
    public TextView lockCountTextView;
    public TextView dateTextView;
    public TextView timeTextView;
    public TextView lockCountValueTextView;
    public TextView appNameValueTextView;
    public TextView dateValueTextView;
    public TextView timeValueTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before loadIntruder, because the loader started by bindDetails reads
        // this flag to choose between the plain and the blurred picture.
        selfieEnabled = PremiumState.instance.isPremium() || FeatureManager.getInstance().isEnabled(getBgnApplication(), FeatureManager.INTRUDER_SELFIE);
        setContentView(R.layout.activity_intruder_details);
        bindViews();
        loadIntruder();
        logScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without an active subscription, leaving this screen closes it. Opening another activity
        // from here or a configuration change such as rotation keeps it.
        if (!PremiumState.instance.isSubscribed() && !isStartingActivity() && !isChangingConfigurations()) {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1034 with result 5 turns the feature on. Any other result, including a
        // cancel, leaves the current state. A change rebinds the details and reloads the
        // picture.
        boolean selfieEnabledNow = this.selfieEnabled || (requestCode == 1034 && resultCode == 5);
        if (this.selfieEnabled != selfieEnabledNow) {
            this.selfieEnabled = selfieEnabledNow;
            bindDetails();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Put the model back into the intent before the state is saved
        getIntent().putExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA", intruderModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "intruder_details_screen";
    }

    public final void loadIntruder() {
        Intent intent = getIntent();
        if (intent == null) {
            finishWithError("Intent is null, finishing activity.");
            return;
        }
        intruderModel = intent.getParcelableExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA");
        // The extra is removed once it is read. onSaveInstanceState puts the model back, so a
        // recreated activity reads it again here instead of finding null and finishing.
        getIntent().putExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA", (Parcelable) null);
        if (intruderModel == null) {
            finishWithError("Intruder data not found, finishing activity immediately.");
            return;
        }
        bindDetails();
    }

    public final void finishWithError(String logMessage) {
        AppLogger.error("AL-IntruderDetailsActivity", logMessage);
        finish();
        // With no transition animation, the finish leaves no exit animation.
        overridePendingTransition(0, 0);
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        profileImageView = findViewById(R.id.profileImageView);

        appNameTextView = findViewById(R.id.appNameTextView);
        lockCountTextView = findViewById(R.id.lockCountTextView);
        dateTextView = findViewById(R.id.dateTextView);
        timeTextView = findViewById(R.id.timeTextView);

        appNameValueTextView = findViewById(R.id.appNameValueTextView);
        lockCountValueTextView = findViewById(R.id.lockCountValueTextView);
        dateValueTextView = findViewById(R.id.dateValueTextView);
        timeValueTextView = findViewById(R.id.timeValueTextView);
    }

    public final void bindDetails() {
        // The text fields are filled at once, and the picture arrives later through
        // DelayedRunner.runOnUiThread. Each call starts another loader. intruderModel must be
        // non-null here.
        if (intruderModel.hasSnapshot()) {
            DelayedRunner.runOnWorker(new SelfieLoader(this));
        }

        appNameValueTextView.setText(AppSettings.getAppName(this, intruderModel.getPackageName()));
        lockCountValueTextView.setText(String.valueOf(intruderModel.getLockCount()));
        dateValueTextView.setText(intruderModel.getFormattedDate());
        timeValueTextView.setText(intruderModel.getFormattedTime());
    }

    /**
     * Holds a strong reference to the activity until run returns.
     */
    public static class SelfieLoader implements Runnable {

        private final IntruderDetailsActivity activity;

        public SelfieLoader(IntruderDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            Bitmap bitmap = BitmapFactory.decodeFile(getIntruderModel(activity).getIntruderSnapshot().getPath());
            // Premium users get the decoded picture unblurred, and no feature unlock is recorded.
            if (PremiumState.instance.isPremium()) {
                DelayedRunner.runOnUiThread(new SelfieUpdater(this, bitmap));
                return;
            }
            // Without the selfie feature the picture is shown blurred
            if (!isSelfieEnabled(activity) && bitmap != null) {
                bitmap = new BlurProcessor().blur(activity, bitmap, bitmap.getWidth(), bitmap.getHeight());
            }
            // A non-premium user with the selfie feature enabled sees the plain picture, and the
            // feature is marked unlocked.
            if (isSelfieEnabled(activity) && !PremiumState.instance.isPremium()) {
                FeatureManager.getInstance().activate(activity.getBgnApplication(), FeatureManager.INTRUDER_SELFIE);
            }
            // A copy is needed because bitmap is reassigned above and the lambda needs an
            // effectively final value.
            Bitmap finalBitmap = bitmap;
            DelayedRunner.runOnUiThread(() -> {
                // The previous bitmap is recycled before the new one is set, so repeated binds
                // free the earlier picture's pixels.
                clearImage(activity, getProfileImageView(activity));
                getProfileImageView(activity).setImageBitmap(finalBitmap);
            });
        }
    }

    public static void clearImage(IntruderDetailsActivity activity, ImageView imageView) {
        activity.recycleBitmap(imageView);
    }

    public static IntruderModel getIntruderModel(IntruderDetailsActivity activity) {
        return activity.intruderModel;
    }

    public static ImageView getProfileImageView(IntruderDetailsActivity activity) {
        return activity.profileImageView;
    }

    public static boolean isSelfieEnabled(IntruderDetailsActivity activity) {
        return activity.selfieEnabled;
    }

    public final void recycleBitmap(ImageView imageView) {
        Drawable previousDrawable = imageView.getDrawable();
        if (previousDrawable instanceof BitmapDrawable) {
            Bitmap previousBitmap = ((BitmapDrawable) previousDrawable).getBitmap();
            if (previousBitmap != null) {
                // The view drops the drawable before the bitmap is recycled, so it never draws a
                // recycled bitmap. Other drawable types are left untouched.
                imageView.setImageDrawable(null);
                previousBitmap.recycle();
            }
        }
    }

    public static class SelfieUpdater implements Runnable {

        private final SelfieLoader loader;
        private final Bitmap bitmap;

        public SelfieUpdater(SelfieLoader loader, Bitmap bitmap) {
            this.loader = loader;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            getProfileImageView(loader.activity).setImageBitmap(bitmap);
        }
    }

    public final void logScreenView() {
        Analytics.screenView(this, getScreenName(), false);
    }

    @Override
    public void onEntitlementChanged(EntitlementInfo entitlementInfo) {
        logScreenView();
    }

    @Override
    public void onPremiumStateChanged() {
        logScreenView();
        // Rebinding reruns the loader, so a change in premium state changes the blur.
        bindDetails();
        super.onPremiumStateChanged();
    }

    @Override
    public void onPurchasesRestored() {
        logScreenView();
    }

    @Override
    public void onSubscriptionsLoaded() {
        logScreenView();
    }
}
