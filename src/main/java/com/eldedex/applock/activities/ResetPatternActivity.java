package com.eldedex.applock.activities;

/**
 * Sets a new lock pattern after the e-mailed passcode (or a correct PIN) proved the user: the same
 * two-step drawing as the first setup, which then opens the main screen.
 */
public class ResetPatternActivity extends SetupPatternActivity {

    public ResetPatternActivity() {
        screenName = "pattern_reset_screen";
    }

    @Override
    public String getScreenName() {
        return "pattern_reset_screen";
    }
}
