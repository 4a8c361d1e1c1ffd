package com.eldedex.applock.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import unnamed.AppSettings;

/**
 * An invisible screen that asks the user for the camera for the intruder photo (see
 * AppSettings.enableIntruderSelfie). A granted camera turns the intruder photo on; the screen
 * finishes with the answer either way.
 */
public class CameraPermissionActivity extends AppCompatActivity {
    public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
        if (granted) {
            AppSettings.setIntruderSelfieEnabled(true);
        }
        finish();
    });

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraPermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen made again (after a configuration change) waits for the answer already asked for.
        if (savedInstanceState == null) {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }
}
