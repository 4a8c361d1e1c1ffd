/*
 * Manages the intruder-selfie settings: a checkbox that enables capture, a shot-period list, and
 * an entry that opens the captured-intruder screen. Enabling needs the camera permission. A click
 * without it shows an explanation dialog, which either requests the permission with code 123 or,
 * after a denial the system will not ask about again, opens the app's system settings page. While
 * the user is on that page, a background thread polls every 200 ms and brings the activity back to
 * the front once the permission is granted. onResume reinstalls all listeners, replays a pending
 * permission result, refreshes the logs summary and unchecks the box if the permission was
 * revoked.
 */
package com.eldedex.applock.fragments;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.BGNBasePreferenceFragment;
import com.syvano.core.LifecycleCallbacks;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderSelfieActivity;
import unnamed.AppLogger;
import unnamed.AppPrefs;
import unnamed.AppSettings;
import com.eldedex.applock.engine.lock.engine3.LockService;
import unnamed.IntruderSelfieSettings;
import unnamed.PermissionPrefs;
import unnamed.ToastUtils;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import java.util.concurrent.atomic.AtomicBoolean;

public class IntruderSelfieFragment extends BGNBasePreferenceFragment {

    /**
     * Set before the user is sent to the app settings page. The next onResume replays the
     * permission result with the current grant state and then clears it. It also stops the
     * fast-denial path from opening the settings page twice.
     */
    private boolean permissionRetryPending = false;
    /**
     * Uptime in milliseconds when requestPermissions was last called. It separates an instant
     * denial from one the user made.
     */
    private long permissionRequestTime = 0;

    /**
     * Static flag, set just before a camera request or settings launch and reset on every resume
     * of this fragment.
     */
    public static boolean cameraPermissionRequested = false;

    /**
     * Returns the number after the first underscore of the list value, e.g. "count_5" gives 5. A
     * missing underscore, a non-numeric part or a null value is logged and falls back to 3.
     */
    public static int parsePeriodKey(Object newValue) {
        String key = (String) newValue;

        try {
            String[] split = key.split("_");
            return Integer.parseInt(split[1]);
        } catch (Exception e) {
            AppLogger.error("IntruderSelfieFragment", "Error while parsing int from key: " + key, e);
        }
        return 3;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.applock_fragment_settings_intruder_selfie);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 123, the code this fragment uses.
        if (requestCode == 123) {
            // An empty permissions or results array is logged as "unknown_exception", and nothing
            // else changes.
            if (!(permissions.length > 0) || !(grantResults.length > 0)) {
                Analytics.event(getActivity(), "Intdrslf_cam_perm_popup_permit_click")
                        .param("is_success", "unknown_exception")
                        .send();
                return;
            }

            Analytics.event(getActivity(), "Intdrslf_cam_perm_popup_permit_click")
                    .param("is_success", grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED)
                    .send();

            // A grant checks the box and then calls the change listener directly, since setChecked
            // does not call it. That listener sees the permission and enables the feature.
            if (grantResults[0] == PERMISSION_GRANTED) {
                CheckBoxPreference intruderPreference = (CheckBoxPreference) findPreference("intruder_selfie");
                intruderPreference.setChecked(true);
                intruderPreference.callChangeListener(true);
            } else if (grantResults[0] == PERMISSION_DENIED) {
                // The system will not show the permission dialog again
                if (isAdded() && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    // A denial with no rationale to show means the system will not ask again, so
                    // this flag routes later clicks straight to the settings page. A denial less
                    // than 300 ms after the request, e.g. requested at 10000 and denied at 10120,
                    // is taken as one with no dialog shown, so the settings page opens once right
                    // away.
                    AppPrefs.putBoolean("camera_permission_completely_denied", true);
                    if (SystemClock.uptimeMillis() - permissionRequestTime < 300
                            && !permissionRetryPending) {
                        permissionRetryPending = true;
                        openAppSettingsForCamera();
                    }
                }
            }
        }
    }

    /**
     * Logs the click, opens the intruder screen and returns true to mark the click as handled.
     */
    private boolean openIntruderLogs(Preference preference) {
        Analytics.event(preference.getContext(), "IntruderSelfie_reveal_intruders_click")
                .send();
        startActivity(new Intent(preference.getContext(), IntruderSelfieActivity.class));
        return true;
    }

    private void updateLogsSummary() {
        Preference revealIntruders = findPreference("intruder_selfie_logs");

        if (revealIntruders != null && getActivity() != null) {
            final long lastIntruderTimestamp = AppSettings.getLastIntruderTimestamp();
            final long userImagesSize = AppSettings.getIntruderImageCount();
            String intruderBatteryStatus = AppSettings.getIntruderBatteryStatus();
            // There are three cases. No timestamp and no images gives the no-training text. A
            // positive timestamp gives the unauthorized-usage message with battery status and
            // time. Otherwise, e.g. timestamp 0 and 4 images, it gives the captured-count text
            // with 4.
            revealIntruders.setSummary(lastIntruderTimestamp == 0 && userImagesSize == 0 ? getString(R.string.no_training)
                    : lastIntruderTimestamp > 0 ? getString(R.string.unauthorized_usage_msg, intruderBatteryStatus, lastIntruderTimestamp)
                    : getString(R.string.intruder_selfies_captured, userImagesSize));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a return from the settings page, the handler runs with the live permission state,
        // so a grant made there checks the box. The retry flag stays set during that call, so a
        // denial does not reopen the settings page.
        if (permissionRetryPending) {
            onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)});
            permissionRetryPending = false;
        }

        cameraPermissionRequested = false;

        updateLogsSummary();
        // The chosen value is parsed into a shot period, stored and logged, and always accepted.
        findPreference("intruder_selfie_count").setOnPreferenceChangeListener((preference, newValue) -> {
                int shotPeriod = parsePeriodKey(newValue);
                IntruderSelfieSettings.setShotPeriod(shotPeriod);
                Analytics.event(preference.getContext(), "IntruderSelfie_shot_period_change")
                        .param("user_choice", shotPeriod)
                        .send();

                return true;
            }
        );

        findPreference("intruder_selfie_logs").setOnPreferenceClickListener(this::openIntruderLogs);

        CheckBoxPreference intruderSelfiePref = (CheckBoxPreference) findPreference("intruder_selfie");
        // Without the camera permission the click shows an explanation dialog. The return value
        // only reports whether the permission is already held.
        intruderSelfiePref.setOnPreferenceClickListener(preference -> {

            // Check self permission for camera
            boolean selfCameraPermissionGranted = ContextCompat.checkSelfPermission(preference.getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED;

            if (!selfCameraPermissionGranted && getActivity() != null) {
                // Show popup for camera permission
                try {
                    AlertDialogBuilder.create(requireContext())
                            .setTitle(R.string.camera_permission_required)
                            .setMessage(R.string.camera_permission_required_info)
                            .setPositiveButton(R.string.continue_button, (dialog, which) -> {
                                // Before leaving for the permission dialog or the settings page,
                                // the request is recorded and LockService.suppressNextLock and
                                // cameraPermissionRequested are set.
                                PermissionPrefs.setPermissionRequested(requireContext(), true);
                                LockService.suppressNextLock = true;

                                cameraPermissionRequested = true;

                                // Once a denial has been recorded as final, requestPermissions
                                // would come back without a dialog. So the settings page opens
                                // instead, and the retry flag makes onResume replay the result.
                                if (AppPrefs.getBoolean("camera_permission_completely_denied", false)) {
                                    permissionRetryPending = true;
                                    openAppSettingsForCamera();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 123);
                                    permissionRequestTime = SystemClock.uptimeMillis();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                Analytics.event(getActivity(), "Intdrslf_cam_perm_popup_cancel_click")
                                        .send();
                            })
                            .show();
                    Analytics.event(getActivity(), "IntruderSelfie_cam_perm_popup_view")
                            .send();
                } catch (Exception ignored) {
                    // Any failure while building or showing the dialog is only logged.
                    AppLogger.error("IntruderSelfieFragment", "Error while showing permission popup for camera.");
                }
            }

            return selfCameraPermissionGranted;
        });

        intruderSelfiePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {

                // Without the permission, the feature is stored as off and only unchecking is
                // accepted: newValue true returns false and the box stays clear, while newValue
                // false returns true. With the permission, the new value is stored and logged.
                boolean selfCameraPermissionGranted = ContextCompat.checkSelfPermission(preference.getContext(), Manifest.permission.CAMERA) == PERMISSION_GRANTED;

                boolean newValue = (boolean) o;

                if (!selfCameraPermissionGranted) {
                    IntruderSelfieSettings.setEnabled(false);
                    return !newValue;
                } else {
                    IntruderSelfieSettings.setEnabled(newValue);
                }

                Analytics.event(preference.getContext(), "IntruderSelfie_checkbox_click")
                        .param("user_choice", newValue)
                        .send();

                return true;
            }
        });

        // Runs after the change listener is installed, so callChangeListener(false) stores the
        // feature as disabled when the permission was revoked outside the app.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            if (intruderSelfiePref.isChecked()) {
                intruderSelfiePref.setChecked(false);
                intruderSelfiePref.callChangeListener(false);

                ToastUtils.show(getActivity(), R.string.cam_perm_has_been_revoked);
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached, and launches only if some activity handles the
     * app-details intent.
     */
    private void openAppSettingsForCamera() {
        if (isAdded()) {
            final BGNBaseActivity activity = getBaseActivity();
            final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse(String.format("package:%s", activity.getPackageName())));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                Toast.makeText(activity.getApplicationContext(), R.string.open_app_settings_camera_perm_msg, Toast.LENGTH_SHORT).show();
                startActivity(intent);
                if (activity.isAlive()) {
                    // Shared by the callbacks below. It is set false when the activity starts,
                    // resumes or is destroyed, which ends the polling thread.
                    AtomicBoolean keepWaiting = new AtomicBoolean(true);

                    // Wait for the camera permission while the user is in the system settings
                    activity.addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
                        @Override
                        public void onStop(BGNBaseActivity lifecycleActivity) {
                            // onStop fires when the settings page covers the activity. The thread
                            // checks the camera permission every 200 ms. On a grant, it relaunches
                            // the same activity class with SINGLE_TOP and CLEAR_TOP to bring the
                            // existing instance forward with a fade, then exits. An interrupt also
                            // ends it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (keepWaiting.get()) {
                                        if (IntruderSelfieFragment.this.hasPermission(Manifest.permission.CAMERA)) {
                                            activity.startActivity(new Intent(activity, activity.getClass())
                                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                            break;
                                        }
                                        try {
                                            Thread.sleep(200);
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onDestroy(BGNBaseActivity lifecycleActivity) {
                            // Each of these end events stops polling and unregisters this
                            // callback, so it serves only one trip to the settings page.
                            keepWaiting.set(false);
                            activity.removeLifecycleCallbacks(this);
                        }

                        @Override
                        public void onResume(BGNBaseActivity lifecycleActivity) {
                            keepWaiting.set(false);
                            activity.removeLifecycleCallbacks(this);
                        }

                        @Override
                        public void onStart(BGNBaseActivity lifecycleActivity) {
                            keepWaiting.set(false);
                            activity.removeLifecycleCallbacks(this);
                        }
                    });
                }
            }
        }
    }
}
