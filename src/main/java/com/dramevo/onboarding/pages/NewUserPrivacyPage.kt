/*
 * Shows a privacy consent step inside a floating tutorial, choosing between a combined
 * terms-and-privacy layout and a privacy-only layout from the owning activity's
 * combineTermsAndPrivacy flag. initPage sets the layout, fills and tints the views, hides the
 * tutorial's own navigation row and wires this page's accept and decline buttons. Accept clears
 * the stored data collection opt-out, records terms consent on the combined layout, logs an event
 * and moves the activity on. Decline either closes the onboarding or logs a rejection and opens a
 * dialog whose check box writes the opt-out. animateLayout then staggers the bottom views in.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import me.saket.bettermovementmethod.BetterLinkMovementMethod as LinkMovementFactory
import com.syvano.analytics.Analytics
import formatting.BulletFormatter
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.ConsentStore
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class NewUserPrivacyPage(
    private val onboardingActivity: DataCollectionOnboardingActivity
) : TutorialPage(onboardingActivity) {

    /**
     * Views are looked up lazily, so they resolve only after initPage() has set the content view.
     * Touching them earlier would search an empty page.
     */
    private val topContainer by lazy { findViewById<LinearLayout>(R.id.top_container) }
    private val topTitle by lazy { findViewById<TextView>(R.id.top_title) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }
    private val bottomText by lazy { findViewById<TextView>(R.id.bottom_text) }
    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val backButton by lazy { findViewById<View>(R.id.cancel_button) }
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    override fun initPage() {
        // The combined layout gets no description here and keeps whatever text its layout holds;
        // only the privacy-only layout is filled from privacyPageDescription.
        if (onboardingActivity.combineTermsAndPrivacy) {
            setContentView(R.layout.onboarding_page_privacy_terms)
        } else {
            setContentView(R.layout.onboarding_page_privacy)
            // getText keeps the resource's styling spans, so links in the description stay
            // clickable through the movement method set below.
            topText.text = resources.getText(onboardingActivity.privacyPageDescription.stringRes)
        }

        topContainer.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        // Any link tapped in the top text opens privacyLink, whatever URL the span holds;
        // returning true marks the click handled, so the library does not open the span's own URL.
        topText.movementMethod = LinkMovementFactory.newInstance().setOnLinkClickListener { _, _ ->
            BrowserActivity.start(onboardingActivity, onboardingActivity.privacyLink)
            true
        }
        // Links in the title open termsLink instead, so on the combined layout the title and the
        // description lead to different pages.
        topTitle.movementMethod = LinkMovementFactory.newInstance().setOnLinkClickListener { _, _ ->
            BrowserActivity.start(onboardingActivity, onboardingActivity.termsLink)
            true
        }

        // The four privacy bullet strings are passed with the activity as context, and the
        // formatter's result becomes the bottom text.
        val text = BulletFormatter.format(
            listOf(
                R.string.onboarding_privacy_message_bullet1,
                R.string.onboarding_privacy_message_bullet2,
                R.string.onboarding_privacy_message_bullet3,
                R.string.onboarding_privacy_message_bullet4
            ),
            onboardingActivity
        )
        bottomText.text = text

        // Hides the parent of the tutorial's progress view, so only this page's own buttons move
        // the flow forward.
        originalButtons.visibility = View.GONE

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            // Accepting always writes opt-out false, which also clears an opt-out set earlier
            // through the decline dialog's check box.
            ConsentStore.preferences(
                onboardingActivity
            ).setDataCollectionOptOut(false)
            // The combined page is the only place where its user accepts the terms.
            if (onboardingActivity.combineTermsAndPrivacy) {
                ConsentStore.preferences(onboardingActivity).setTermsConsent(true)
            }
            // The event name is analyticsPrepend followed by the fixed suffix.
            Analytics.event(
                onboardingActivity,
                onboardingActivity.analyticsPrepend + "ONBOARDING_DATA_ACCEPTED"
            ).send()
            // Called only after consent is stored and the event is sent.
            onboardingActivity.onNextPressed()
        }
        backButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        backButton.setOnClickListener {
            if (onboardingActivity.combineTermsAndPrivacy) {
                Toast.makeText(
                    onboardingActivity,
                    R.string.onboarding_retry_disclaimer,
                    Toast.LENGTH_SHORT
                ).show()
                // Declining the combined page closes the onboarding; nothing is collected.
                onboardingActivity.finishAnimated()
            } else {
                // Sent on every tap of back on the privacy-only layout, before the check box is
                // touched, and sent again below when the user opts out.
                Analytics.event(
                    onboardingActivity,
                    onboardingActivity.analyticsPrepend + "ONBOARDING_DATA_REJECTED"
                ).send()
                // Inflated with no parent and not attached, so the dialog's setView becomes its
                // only parent.
                val checkedView = LayoutInflater.from(onboardingActivity).inflate(
                    R.layout.onboarding_consent_required_checkedtextview, null,
                    false
                ) as CheckedTextView
                // Starts from the stored opt-out, so reopening the dialog shows the current
                // choice.
                checkedView.isChecked =
                    ConsentStore.preferences(onboardingActivity).getDataCollectionOptOut()
                checkedView.setOnClickListener {
                    // The listener toggles the check itself and then writes the new state, so the
                    // box and the stored value stay equal.
                    checkedView.toggle()
                    if (checkedView.isChecked) {
                        ConsentStore.preferences(
                            onboardingActivity
                        ).setDataCollectionOptOut(true)
                        Analytics.event(
                            onboardingActivity, onboardingActivity.analyticsPrepend + "ONBOARDING_DATA_REJECTED"
                        ).send()
                        // This second event has no analyticsPrepend prefix.
                        Analytics.event(onboardingActivity, "DATA_COLLECTION_OPT_OUT").send()
                    } else {
                        // Unchecking only clears the opt-out and sends no event.
                        ConsentStore.preferences(
                            onboardingActivity
                        ).setDataCollectionOptOut(false)
                    }
                }
                // The only button dismisses the dialog and leaves the page open, so the user can
                // still accept with the next button.
                AlertDialog.Builder(onboardingActivity)
                    .setTitle(R.string.onboarding_privacy)
                    .setMessage(R.string.onboarding_consent_required)
                    .setView(checkedView)
                    .setPositiveButton(R.string.onboarding_back) { di, _ -> di.dismiss() }
                    .show()
            }
        }
    }

    override fun animateLayout() {
        // Delays grow by 150 ms, 300, 450 and 600, so the title, text and buttons appear one after
        // another.
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_title), 300L)
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_text), 450L)
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_buttons), 600L)
    }
}
