/*
 * Finishes as soon as it is created, after scheduling a FinishAction through CommonUtils to run
 * five seconds later.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import unnamed.CommonUtils;
import unnamed.FinishAction;

public class TransparentActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CommonUtils.runDelayed(5000L, new FinishAction());
        finish();
    }
}
