/*
 * Shows the screen that follows clearing browser data. It offers premium users their own layout
 * and loads a native ad for everyone else, and it shows a rating card until a rating has been
 * saved. The screen closes itself on every pause, except for the one pause right after a rating,
 * which finishOnPause allows. Both close buttons start the launcher activity over a cleared task
 * and leave this screen.
 */
package com.eldedex.applock.activities.privatebrowser

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldedex.applock.R
import com.eldedex.applock.activities.BaseLockActivity
import unnamed.AdUnitIds
import unnamed.AppPrefs
import unnamed.NativeAdLoader
import unnamed.PremiumState
import unnamed.RatingBarHelper

class BrowserAfterCleaningActivity : AppCompatActivity() {

    private var ratingCardView: CardView? = null
    private var ratingBar: RatingBar? = null
    private var unPremiumCloseButton: ImageView? = null
    private var nativeAdFrame: FrameLayout? = null

    private var unPremiumLayout: ConstraintLayout? = null
    private var premiumLayout: ConstraintLayout? = null

    private var premiumCloseButton: ImageView? = null
    private var nativeAdLayout: FrameLayout? = null

    /**
     * When true, the next pause closes the screen. A rating clears it, and the next resume sets it
     * again, so only one pause is exempt.
     */
    private var finishOnPause = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_browser_after_cleaning)

        ratingCardView = findViewById(R.id.ratingCardView)
        ratingBar = findViewById(R.id.afterCleanRatingBar)
        unPremiumCloseButton = findViewById(R.id.unPremiumCloseButton)
        premiumCloseButton = findViewById(R.id.premiumCloseButton)
        premiumLayout = findViewById(R.id.afterCleanPremiumLayout)
        unPremiumLayout = findViewById(R.id.afterCleanUnPremiumLayout)
        nativeAdLayout = findViewById(R.id.afterCleanNativeLayout)

        // Only the premium branch changes layout visibility. The non-premium branch keeps the
        // layout's defaults and fills nativeAdLayout with an ad.
        if(PremiumState.INSTANCE.isPremium()) {
            unPremiumLayout?.visibility = View.GONE
            premiumLayout?.visibility = View.VISIBLE
        }
        else {
            val nativeAdLoader = NativeAdLoader(this)
            nativeAdLoader.load(AdUnitIds.nativeUnitId(), nativeAdLayout)
            nativeAdLoader.start()
        }

        // The "rate_completed" flag is written in onRatingChanged, so the card stays hidden on
        // every later visit once any rating has been given.
        if(!AppPrefs.getBoolean("rate_completed", false)) { // check if user can rate
            ratingCardView?.visibility = View.VISIBLE
        }
        else {
            ratingCardView?.visibility = View.GONE
        }

        com.syvano.analytics.Analytics.event(this, "browsing_data_cleared_screen_view").send()
        setupCloseButtons()
        setupRatingBar()
    }


    override fun onDestroy() {
        super.onDestroy()

        ratingBar = null
        ratingCardView = null
        unPremiumCloseButton = null
        nativeAdFrame = null
    }

    override fun onPause() {
        super.onPause()

        if(finishOnPause) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if(!finishOnPause) {
            finishOnPause = true
        }
    }

    private fun setupCloseButtons() {
        unPremiumCloseButton?.setOnClickListener {this.onUnPremiumCloseClicked(it)  }
        premiumCloseButton?.setOnClickListener {this.onPremiumCloseClicked(it) }
    }

    private fun setupRatingBar() {
        // Without a rating bar in the layout, no rating listener is bound.
        val localRatingBar = ratingBar ?: return
        RatingBarHelper.bind(localRatingBar, this, null, null, null) { fromUser, rating ->
            onRatingChanged(fromUser, rating)
        }
    }

    private fun onRatingChanged(fromUser: Boolean, rating: Float?) {
        // Lets the pause that follows the rating leave the screen open, and onResume then restores
        // the flag.
        finishOnPause = false
        ratingCardView?.visibility = View.GONE // Hide rating card after rating is made
        AppPrefs.putBoolean("rate_completed", true)
    }

    private fun onUnPremiumCloseClicked(view: View) {
        navigateToLockScreen()
    }

    private fun onPremiumCloseClicked(view: View) {
        navigateToLockScreen()
    }

    private fun navigateToLockScreen() {
        val intent = BaseLockActivity.createLauncherIntent(this)
        // CLEAR_TOP and NEW_TASK start the launcher activity as the top of its task, and the extra
        // asks it to skip its splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("SKIP_SPLASH_SCREEN", true)
        startActivity(intent)
        finish()
    }
}
