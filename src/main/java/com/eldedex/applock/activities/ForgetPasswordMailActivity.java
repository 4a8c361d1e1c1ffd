/*
 * Shows the forgot-password mail popup over an empty FrameLayout and finishes the activity when
 * the popup's callback fires.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.MailDialogs;

public class ForgetPasswordMailActivity extends AppLockerBaseActivity {

	@Override
	public String getScreenName() {
		return "forget_password_mail_popup_screen";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout frameLayout = new FrameLayout(this);
		setContentView(frameLayout);

		MailDialogs.showPopup(this, di -> {
			finish();
		});
	}
}
