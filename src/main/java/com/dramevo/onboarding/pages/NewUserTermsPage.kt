/*
 * Shows the terms acceptance step of the floating tutorial. initPage sets the terms layout, tints
 * the top text, routes all of its links to termsLink and hides the tutorial's own navigation row.
 * The accept button stores terms consent, logs an event named from analyticsPrepend and advances
 * the activity; the cancel button is hidden, so accepting is the only way forward on this page.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import me.saket.bettermovementmethod.BetterLinkMovementMethod as LinkMovementFactory
import com.syvano.analytics.Analytics
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.ConsentStore
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class NewUserTermsPage(
    private val onboardingActivity: DataCollectionOnboardingActivity
) : TutorialPage(onboardingActivity) {


    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val cancelButton by lazy { findViewById<View>(R.id.cancel_button) }
    /**
     * Looked up lazily so the view is found only after initPage() sets the layout.
     */
    private val topText: TextView by lazy { findViewById(R.id.top_text) }
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_terms)

        // The accent color tints the text view's background.
        topText.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        topText.movementMethod = LinkMovementFactory.newInstance().setOnLinkClickListener { _, _ ->
            BrowserActivity.start(onboardingActivity, onboardingActivity.termsLink)
            // Returning true marks the link click handled, so the span's own URL is not opened.
            true
        }

        originalButtons.visibility = View.GONE

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            val consentPreferences = ConsentStore.preferences(onboardingActivity)
            // Only terms consent is written here; the data collection opt-out is left unchanged.
            consentPreferences.setTermsConsent(true)
            Analytics.event(
                onboardingActivity,
                onboardingActivity.analyticsPrepend + "ONBOARDING_TERMS_ACCEPTED"
            ).send()
            onboardingActivity.onNextPressed()
        }

        // With cancel hidden and the tutorial row gone, next is the only button shown.
        cancelButton.visibility = View.GONE
    }
}
