/*
 * Shows a list of icon choices and, when Save is tapped, applies the selected icon through
 * AppIconManager and closes the screen. A non-zero selection first clears the shortcut reminder
 * flag. Before the first such save, the user must also acknowledge a warning dialog about desktop
 * shortcuts.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.adapters.fakeicon.FakeIconAdapter;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import unnamed.AppIconManager;
import unnamed.AppSettings;

public class FakeIconActivity extends AppLockerBaseActivity {
	public FakeIconAdapter adapter;

	@Override
	public String getScreenName() {
		return "fake_icon_screen";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fake_icon);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		adapter = FakeIconAdapter.create(recyclerView);

		View saveButton = findViewById(R.id.saveButton);
		saveButton.setOnClickListener(v -> {
			// Both paths below end here, so the reminder flag, the icon change and finish() happen
			// in the same order whether or not the dialog was shown.
			Runnable processRequest = () -> {
				// Marked only when a reminder is still due and the default icon at position 0 is
				// not the choice. Choosing position 0 leaves the reminder pending.
				if (AppSettings.shouldRemindShortcuts() && adapter.getSelectedPosition() != 0) {
					AppSettings.markShortcutsReminded(true);
				}

				// Reads the selection again when the request runs, not when Save was tapped, so a
				// change made while the dialog is open would be applied.
				AppIconManager.applyIcon(getBgnApplication(), adapter.getSelectedPosition());
				FakeIconActivity.this.finish();
			};

			// The warning dialog appears only until it has been acknowledged once, and only when
			// a fake icon (not the app's own, position 0) is chosen. Otherwise the request runs at once.
			if (!AppSettings.hasShownShortcutWarning() && adapter.getSelectedPosition() != 0) {
				AlertDialogBuilder.create(this)
						.setTitle(R.string.information)
						.setMessage(R.string.fake_icon_desktop_shortcuts_message)
						.setCancelable(false)
						.setPositiveButton(R.string.got_it)
						.setOnPositiveClick(di -> {
							AppSettings.markShortcutWarningShown();
							processRequest.run();
						})
						.show();
			} else {
				processRequest.run();
			}
		});
	}
}
