/*
 * Inherits all behavior from BaseInterstitialInvisibleActivity, as a separate activity class.
 */
package com.eldedex.applock.activities;

public class InterstitialInvisibleActivity extends BaseInterstitialInvisibleActivity {
}
