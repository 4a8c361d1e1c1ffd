/*
 * Test screen with one button that starts the preload service and logs each click.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.engine.preload.PreloadService;

public class TestActivity extends AppLockerBaseActivity {
    private TextView statusText;
    private Button loadAppsButton;

    private void setupLoadButton() {
        loadAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Preload", "load apps button clicked");
                // Every click sends a new start request for the service, built from the base
                // context.
                startService(new Intent(getBaseContext(), PreloadService.class));
            }
        });
    }

    private void findViews() {
        statusText = findViewById(2131363212);
        loadAppsButton = findViewById(2131363211);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups in findViews, or they find no views.
        setContentView(2131558464);

        // Views are found first because setupLoadButton sets its listener on the button found
        // here.
        findViews();
        setupLoadButton();
    }

    @Override
    public String getScreenName() {
        return "";
    }
}
