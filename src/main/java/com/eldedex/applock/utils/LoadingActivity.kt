/*
 * Shows a loading screen that closes itself after one second and ignores the back button
 * meanwhile. If the screen is paused first, the pending close is cancelled and the activity
 * finishes at once.
 */
package com.eldedex.applock.utils

import android.os.Bundle
import android.os.Handler
import androidx.activity.OnBackPressedCallback
import com.syvano.core.BGNBaseActivity
import com.eldedex.applock.R

class LoadingActivity : BGNBaseActivity() {

    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)

        handler.postDelayed({ finish() }, 1000)
        onBackPressedDispatcher.addCallback(this, BackPressBlocker())
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every callback posted to this handler, so the delayed finish cannot
        // run after this finish.
        handler.removeCallbacksAndMessages(null)
        finish()
    }

    class BackPressBlocker : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back presses are ignored while loading.
        }
    }
}
