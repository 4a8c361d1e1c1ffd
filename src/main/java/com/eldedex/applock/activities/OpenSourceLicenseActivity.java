/*
 * Shows the bundled open source license text. The text is read from a raw resource on a dedicated
 * thread while a progress bar, tinted with the accent color, spins. When reading finishes, the
 * text is posted back, the progress bar is hidden and the scroll view is shown. Destroying the
 * activity interrupts the reader, which then stops and posts nothing.
 */
package com.eldedex.applock.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.engine.lock.engine3.DelayedRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class OpenSourceLicenseActivity extends AppLockerBaseActivity {
    public ProgressBar progressBar;
    public ScrollView scrollView;
    public TextView textView;

    /**
     * Created with the activity and started once from onCreate; a Thread cannot be started twice.
     */
    public final Thread loaderThread = new Thread(this::readLicenses);

    @Override
    public String getScreenName() {
        return "open_source_licenses_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensourcelicenses);

        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        textView = findViewById(R.id.textView);

        progressBar.getIndeterminateDrawable().setColorFilter(new PorterDuffColorFilter(ThemeColors.getAccentColor(), PorterDuff.Mode.SRC_IN));

        startLoading();
    }

    @Override
    public void onDestroy() {
        loaderThread.interrupt();
        super.onDestroy();
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        // Returning false opts this screen out of billing client setup in the base class.
        return false;
    }

    public final void startLoading() {
        loaderThread.start();
    }

    public final void readLicenses() {
        Thread thisThread = Thread.currentThread();
        StringBuilder licensesBuilder = new StringBuilder();
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.opensourcelicences)))) {
            String buffer;
            // The interrupt flag is checked after each line is read, so reading stops soon after
            // onDestroy.
            while ((buffer = bufferedReader.readLine()) != null && !thisThread.isInterrupted()) {
                licensesBuilder.append(buffer).append("\n");
            }
        } catch (IOException e) {
            // After a read error, the text gathered so far is still shown.
            e.printStackTrace();
        }

        // Checked again so an interrupted read posts no partial text to a destroyed screen.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        final String licenses = licensesBuilder.toString();

        DelayedRunner.post(() -> {
            try {
                textView.setText(licenses);

                DimensionUtils.hide(progressBar);
                DimensionUtils.show(scrollView);
            } catch (Exception ignored) { }
        });
    }
}
