/*
 * Hosts a permission prompt chosen by a PermissionType whose ordinal arrives in the intent extra
 * "extra". Each type shows a guide dialog, runs the system notification permission request, or
 * finishes at once. The static activeCount stops the launch helpers from opening a second instance
 * while one is alive. The static pendingAction lets the caller run code after "got it" in the
 * overlay dialogs. The activity finishes on pause unless a notification request is running, and
 * all finishing goes through releaseCount so the count is decremented once per instance.
 */
package com.eldedex.applock.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import unnamed.AppSettings;
import unnamed.CommandBus;
import unnamed.CommonUtils;
import unnamed.LocaleHelper;
import unnamed.Preconditions;
import androidx.activity.result.contract.ActivityResultContracts;
import unnamed.DeviceUtils;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import unnamed.ThemeColors;

public class FloatingPermissionActivity extends BGNBaseActivity {
	/**
	 * Logs a grant or a reject with place "app_list", then finishes whatever the outcome.
	 */
	public final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
		if (result) {
			com.syvano.analytics.Analytics.event(this, "permission_grant")
					.param("type", "notification")
					.param("place", "app_list")
					.send();
		} else {
			com.syvano.analytics.Analytics.event(this, "permission_reject")
					.param("type", "notification")
					.param("place", "app_list")
					.send();
		}

		finishSafely();
	});
	/**
	 * Incremented in onCreate and decremented through releaseCount; the start helpers launch
	 * nothing while it is non-zero.
	 */
	public static int activeCount = 0;
	/**
	 * Static, so it is shared across instances; set by startPermissionActivityWithAction and
	 * cleared after it runs from an overlay dialog.
	 */
	public static Runnable pendingAction = null;
	public boolean xiaomiNotifCheck = false;
	public boolean notificationRequested = false;
	/**
	 * finish, finishAffinity and onDestroy all call releaseCount, so this flag makes only the
	 * first call decrement; Math.max keeps the count from going below 0.
	 */
	private boolean countReleased = false;

	private void releaseCount() {
		if (!countReleased) {
			countReleased = true;
			activeCount = Math.max(0, activeCount - 1);
		}
	}

	public static Runnable getPendingAction() {
		return pendingAction;
	}

	public static Runnable setPendingAction(Runnable action) {
		pendingAction = action;
		return action;
	}

	/**
	 * Each constant carries a launch delay in milliseconds: 1000 for USAGE_STATS and 0 for the
	 * rest. The intent stores the ordinal, so reordering the constants changes which type an
	 * intent selects.
	 */
	public enum PermissionType {
		USAGE_STATS(1000),
		OVERLAY,
		OVERLAY_XIAOMI,
		POST_NOTIFICATION;

		public final int delayMillis;

		PermissionType() {
			this(0);
		}

		PermissionType(int delayMillis) {
			this.delayMillis = delayMillis;
		}

		public static int getDelay(PermissionType type) {
			return type.delayMillis;
		}

		/**
		 * Scans the constants for a matching ordinal. An out-of-range value is reported through
		 * Preconditions and gives null.
		 */
		public static PermissionType fromOrdinal(int ordinal) {
			for (PermissionType type : values()) {
				if (type.ordinal() == ordinal) {
					return type;
				}
			}

			Preconditions.reportError("Passed argument was ", ordinal, ", max allowed: ", values().length);
			return null;
		}
	}

	public static Intent createIntent(Context context, PermissionType permissionType) {
		return createIntentWithAction(context, permissionType, Intent.ACTION_VIEW);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, since Android needs it to
	 * start an activity from outside an activity.
	 */
	public static Intent createIntentWithAction(Context context, PermissionType permissionType, String action) {
		return new Intent(context, FloatingPermissionActivity.class)
				.setAction(action)
				.putExtra("extra", permissionType.ordinal())
				.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
				.addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * The active check happens at call time, not when the delayed start runs. USAGE_STATS starts
	 * after 1000 ms, the others at once through runDelayed with 0.
	 */
	public static void launchPermissionScreen(Context context, PermissionType permissionToGivePermission) {
		if (activeCount == 0) {
			CommonUtils.runDelayed(PermissionType.getDelay(permissionToGivePermission), () -> context.startActivity(createIntent(context, permissionToGivePermission)));
		}
	}

	public static void startPermissionActivity(Activity context, PermissionType permissionToGivePermission, Runnable pendingAction) {
		startPermissionActivityWithAction(context, permissionToGivePermission, Intent.ACTION_VIEW, pendingAction);
	}

	/**
	 * The pending action is stored only when a launch actually happens; while an instance is
	 * active, the caller's action is dropped.
	 */
	public static void startPermissionActivityWithAction(Activity context, PermissionType permissionToGivePermission, String action, Runnable pendingAction) {
		if (activeCount == 0) {
			context.startActivity(createIntentWithAction(context, permissionToGivePermission, action));
			FloatingPermissionActivity.pendingAction = pendingAction;
		}
	}

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.wrap(newBase));
	}

	@Override
	public void finish() {
		releaseCount();
		super.finish();

		overridePendingTransition(0, 0);
	}

	@Override
	public void finishAffinity() {
		releaseCount();
		super.finishAffinity();

		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// Counted before super.onCreate so the count is raised as early as possible in the new
		// instance.
		activeCount++;

		super.onCreate(savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(this);
		setContentView(frameLayout);

		// A missing extra reads as ordinal 0, which is USAGE_STATS.
		PermissionType permissionType = PermissionType.fromOrdinal(
				getIntent().getIntExtra("extra", 0)
		);
		// When the intent action is "xiaomi_notif_check", each pause sends
		// COMMAND_XIAOMI_NOTIF_CLICKED through CommandBus.
		xiaomiNotifCheck = "xiaomi_notif_check".equals(CommonUtils.getAction(getIntent()));

		switch (permissionType) {
			case OVERLAY: {
				AlertDialogBuilder.create(this)
						.setTitle(R.string.please_give_permission)
						.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Run pending action after a short delay
								if (getPendingAction() != null) {
									// Checked again inside the post because the shared action may
									// be cleared or replaced during the 100 ms. It is cleared
									// afterwards so it runs at most once.
									new Handler(Looper.getMainLooper()).postDelayed(() -> {
										if (getPendingAction() != null) {
											getPendingAction().run();
										}
										setPendingAction(null);
									}, 100);
								}
							}
						})
						.setColor(ThemeColors.getDialogColor())
						.setCustomLayout(R.layout.layout_permission_animation)
						.setOnPositiveClick(di -> finishSafely())
						.setCancelable(false)
						.show();
				break;
			}
			case OVERLAY_XIAOMI: {
				// When the device check says no Xiaomi overlay step is needed, the screen finishes
				// without any dialog.
				if (DeviceUtils.isXiaomiOverlayNeeded(this)) {
					AlertDialogBuilder.create(this)
							.setTitle(R.string.please_give_permission)
							.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Run pending action after a short delay
									if (getPendingAction() != null) {
										new Handler(Looper.getMainLooper()).postDelayed(() -> {
											if (getPendingAction() != null) {
												getPendingAction().run();
											}
											setPendingAction(null);
										}, 100);
									}
								}
							})
							.setColor(ThemeColors.getDialogColor())
							.setCustomView(createAnimationView())
							.setOnPositiveClick(di -> finishSafely())
							.setCancelable(false)
							.show();
					// Paints the window solid black in night mode and near-white otherwise, behind
					// the dialog.
					if (isDarkMode()) {
						getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
					} else {
						getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFAFAFA));
					}
				} else {
					finishSafely();
				}
				break;
			}
			case USAGE_STATS: {
				AlertDialogBuilder.create(this)
						.setTitle(R.string.please_give_permission)
						.setPositiveButton(R.string.got_it)
						.setColor(ThemeColors.getDialogColor())
						.setCustomLayout(R.layout.layout_permission_animation)
						.setOnPositiveClick(di -> finishSafely())
						.setCancelable(false)
						.show();
				break;
			}
			case POST_NOTIFICATION: {
				// Keeps onPause from finishing the activity while the system permission dialog
				// covers it; the launcher callback finishes it instead.
				notificationRequested = true;

				// Below API 33 there is no runtime notification permission, so there is nothing to
				// ask and the screen closes.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
					if (!granted) {
						com.syvano.analytics.Analytics.event(this, "permission_request")
								.param("type", "notification")
								.param("place", "start_screen")
								.send();
						permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
						AppSettings.markNotificationPermissionRequested();
					} else {
						finishSafely();
					}
				} else {
					finishSafely();
				}
				break;
			}
			// Other types show nothing; the activity then closes on its next pause.
			default: {
				break;
			}
		}
	}

	/**
	 * The decor view is passed only so layout parameters resolve; attachToRoot is false and the
	 * dialog takes the view.
	 */
	public final View createAnimationView() {
		View alertLayout = LayoutInflater.from(this)
				.inflate(R.layout.layout_xiaomi_permission_animation, (ViewGroup) getWindow().getDecorView(), false);

		LottieAnimationView animationView = alertLayout.findViewById(R.id.animationView);
		animationView.setAnimation(getAnimationResId());

		return alertLayout;
	}

	public final boolean isDarkMode() {
		return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}

	@RawRes
	public final int getAnimationResId() {
		return R.raw.xiaomi_permission_animation;
	}

	@Override
	public void onDestroy() {
		releaseCount();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Every type but POST_NOTIFICATION finishes here, so leaving the screen, for example to
		// grant the permission in Settings, closes it.
		if (!notificationRequested) {
			finish();
		}

		if (xiaomiNotifCheck) {
			CommandBus.send(this, "COMMAND_XIAOMI_NOTIF_CLICKED");
		}
	}

	@Override
	public boolean shouldInitializeBillingClient() {
		return false;
	}

	/**
	 * Does nothing if already finishing or destroyed. Otherwise finish() is posted to the main
	 * looper, and any exception it throws is only printed.
	 */
	public final void finishSafely() {
		if (!isFinishing() && !isDestroyed()) {
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
	}
}
