/*
 * Finishes itself as soon as it is created, so starting it shows no screen of its own.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.os.Bundle;

public class TaskKillerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }
}
