/*
 * Storage screen that reports the size of the cache directory and of the app's whole data
 * directory, and offers to clear either one. Entry is gated: without the allow action, or settings
 * access together with a valid unlock session, it sends the user to the lock screen and closes.
 * Clearing everything deletes the data directory under a non-cancelable progress dialog. It then
 * stops the lock service, moves the task to the back and kills the process, optionally scheduling
 * a relaunch first. Sizes are measured and files deleted on background threads, and label updates
 * are posted to the main thread.
 */
package com.eldedex.applock.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.engine.lock.engine3.LockService;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.eldedex.applock.views.CheckableLinearLayout;

import java.util.Objects;

import java.io.File;

import unnamed.PendingIntents;
import unnamed.AppSettings;
import unnamed.CheckboxFactory;
import unnamed.CommonUtils;

public class ManageSpaceActivity extends AppLockerBaseActivity {

    public boolean isAllowed = false;
    /**
     * Static flag set to true just before full deletion begins; nothing shown here resets it.
     */
    public static boolean clearingAll;

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory, so children must go
     * before their directory. A null listFiles result skips the children, and every delete result
     * is ignored.
     */
    public static void deleteRecursively(File source) {
        if (source.isDirectory()) {
            File[] childFiles = source.listFiles();
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    deleteRecursively(childFile);
                }
            }
        }

        source.delete();
    }

    public static Intent createAllowIntent(Context context) {
        // onCreate checks for this action to allow entry without an unlock session.
        return new Intent(context, ManageSpaceActivity.class)
                .setAction("com.eldedex.applock_ALLOW_ACTION")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    /**
     * Sums file lengths recursively; a directory adds only its contents. A folder with a 10 KB
     * file and a subfolder holding 5 KB gives 15 KB, and an unreadable or missing folder gives 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isFile() ? file.length() : getFolderSize(file);
            }
        }

        return size;
    }


    @Override
    public String getScreenName() {
        return "manage_space_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Opened through the allow action or while unlocked; otherwise go through the lock screen first
        isAllowed = CommonUtils.getAction(getIntent()).equals("com.eldedex.applock_ALLOW_ACTION")
                || AppSettings.hasSettingsAccess(LockService.lastUnlockedPackage, LockService.lastUnlockTime) && LockService.isUnlockSessionValid(this);
        // super.onCreate still runs before leaving, as Android requires for every activity.
        if (!isAllowed) {
            super.onCreate(savedInstanceState);
            startActivity(BaseLockActivity.createManageSpaceIntent(this));
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);

        TextView cacheSizeTextView = findViewById(R.id.cacheSizeTextView);
        TextView applicationSizeTextView = findViewById(R.id.applicationSizeTextView);

        findViewById(R.id.clearCacheButton).setOnClickListener(view -> {
            CommonUtils.runInBackground(() -> {
                // The cache directory itself is deleted too, so the size measured next is 0 unless
                // files were recreated in the meantime.
                deleteRecursively(getCacheDir());

                String cacheFormatted = Formatter.formatShortFileSize(this, getFolderSize(getCacheDir()));
                CommonUtils.runOnMainThread(() -> cacheSizeTextView.setText(cacheFormatted));
            });
        });

        findViewById(R.id.clearAllButton).setOnClickListener(view -> {
            CheckableLinearLayout checkableLinearLayout = CheckboxFactory.createCheckbox(this, true, R.string.restart_after_deleting);

            AlertDialogBuilder.create(this)
                    .setTitle(R.string.full_removal)
                    .setMessage(R.string.full_removal_message)
                    .setButtonLayout(AlertDialogBuilder.ButtonLayout.VERTICAL_BUTTONS)
                    .addViewBelow(R.id.messageTextView, checkableLinearLayout)
                    .setWidthDp(375)
                    .setPositiveButton(R.string.clear_all, (dialogInterface, i) -> {
                        long start = SystemClock.elapsedRealtime();
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setTitle(R.string.clearing_memory);
                        progressDialog.setMessage(getString(R.string.clearing_memory_please_wait));
                        progressDialog.setCancelable(false);

                        progressDialog.show();

                        CommonUtils.runInBackground(() -> {
                            clearingAll = true;
                            // The parent of the files directory is the app's data directory, so
                            // everything under it is removed, the cache included.
                            deleteRecursively(getFilesDir().getParentFile());

                            // Keep the progress dialog visible for at least two seconds
                            CommonUtils.runDelayed(start - SystemClock.elapsedRealtime() + 2000, () -> restartApp(progressDialog, checkableLinearLayout.isChecked()));
                        });
                    }).setNegativeButton(R.string.cancel).show();
        });

        // Initial sizes are measured once, in the background, when the screen is created.
        CommonUtils.runInBackground(() -> {
            long cacheSize = getFolderSize(getCacheDir());
            long appDataSize = getFolderSize(Objects.requireNonNull(getFilesDir().getParentFile()));

            String cacheFormatted = Formatter.formatShortFileSize(this, cacheSize);
            String appDataFormatted = Formatter.formatShortFileSize(this, appDataSize);

            CommonUtils.runOnMainThread(() -> {
                cacheSizeTextView.setText(cacheFormatted);
                applicationSizeTextView.setText(appDataFormatted);
            });
        });
    }

    /**
     * Any exception from dismissing the dialog is ignored, so the shutdown continues.
     */
    public final void restartApp(ProgressDialog progressDialog, boolean restart) {
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) { }

        if (restart) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Without an AlarmManager the method returns early: no service stop, no kill and no
            // relaunch.
            if (alarmManager == null) return;

            // FLAG_ONE_SHOT lets the pending intent fire only once, launching
            // DefaultStartupActivity.
            PendingIntent intent = PendingIntents.getActivity(this, 0x11, new Intent(this, DefaultStartupActivity.class), PendingIntent.FLAG_ONE_SHOT);
            ServiceController.stopLockService(getApplicationContext());
            moveTaskToBack(true);

            // Schedule a relaunch shortly after the process is killed
            CommonUtils.runDelayed(300L, () -> {
                // The alarm fires 500 ms after it is set, about 800 ms after restartApp ran, and
                // as a system alarm it outlives the killed process.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 500L, intent);

                Process.killProcess(Process.myPid());
            });
        } else {
            // Without restart the same shutdown runs, but no relaunch is scheduled.
            ServiceController.stopLockService(getApplicationContext());
            moveTaskToBack(true);
            CommonUtils.runDelayed(300L, () -> Process.killProcess(Process.myPid()));
        }
    }
}
