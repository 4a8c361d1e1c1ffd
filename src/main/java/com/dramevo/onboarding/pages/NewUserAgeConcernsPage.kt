/*
 * Shows an acknowledgement page that takes no input: links in the bottom text open the terms
 * screen, and continue moves on. initPage inflates the layout, tints the top text and continue
 * button with the activity's accent colour, hides the tutorial's own button row and the cancel
 * button, and wires both handlers. Continue logs acceptance events and then hands control back
 * through onNextPressed.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import me.saket.bettermovementmethod.BetterLinkMovementMethod as LinkMovementFactory
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import com.syvano.analytics.Analytics
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class NewUserAgeConcernsPage(private val onboardingActivity: DataCollectionOnboardingActivity) : TutorialPage(onboardingActivity) {

    /**
     * Lazy lookups cache their first result, so none of these may be read before setContentView
     * runs in initPage.
     */
    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val cancelButton by lazy { findViewById<View>(R.id.cancel_button) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }
    private val bottomText by lazy { findViewById<TextView>(R.id.bottom_text) }
    /**
     * The row holding the library's progress view, found as that view's parent.
     */
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    override fun animateLayout() {
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_text), 300)
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_buttons), 450)
    }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_age_concerns)

        // styling the text - giving the color of the accent color
        topText.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)

        originalButtons.visibility = View.GONE
        cancelButton.visibility = View.GONE

        bottomText.movementMethod = LinkMovementFactory.newInstance().setOnLinkClickListener { _, _ ->
            BrowserActivity.start(onboardingActivity, onboardingActivity.termsLink)
            // The URL arguments are ignored, so every link opens the terms link, and returning
            // true marks the click handled.
            true
        }

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            // log that they accepted
            Analytics.event(onboardingActivity, onboardingActivity.analyticsPrepend + "ONBOARDING_AGE_ACCEPTED").send()
            // One press logs both the age and the terms acceptance, and no age value is read on
            // this page.
            Analytics.event(onboardingActivity, onboardingActivity.analyticsPrepend + "ONBOARDING_TERMS_ACCEPTED").send()

            onboardingActivity.onNextPressed()
        }
    }
}
