/*
 * Runs the startup screen as is, but reports an empty screen name.
 */
package com.eldedex.applock.activities;

public class HiddenStartupActivity extends StartUpActivity {
	@Override
	public String getScreenName() {
		return "";
	}
}
