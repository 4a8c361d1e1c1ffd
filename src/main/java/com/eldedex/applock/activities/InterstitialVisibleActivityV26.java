/*
 * Inherits all behavior from BaseInterstitialVisibleActivity, as a separate activity class.
 */
package com.eldedex.applock.activities;

public class InterstitialVisibleActivityV26 extends BaseInterstitialVisibleActivity {
}
