/*
 * Runs the data-collection consent tutorial. The launch intent carries the policy links, accent
 * color, top text and a combine flag, which are read lazily on first use, and getPages builds
 * either a lone privacy page or an age, terms and privacy sequence from that flag. onBackPressed
 * may pass the same intent on to the age-concerns activity, and subclasses swap the pages and the
 * analytics prefix.
 */
package com.dramevo.onboarding

import com.syvano.analytics.Analytics
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.pages.NewUserAgePage
import com.dramevo.onboarding.pages.NewUserPrivacyPage
import com.dramevo.onboarding.pages.NewUserTermsPage
import unnamed.DimensionUtils
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class DataCollectionOnboardingActivity : FloatingTutorialActivity() {
    companion object {

        const val EXTRA_PRIVACY_LINK = "extra_privacy_link"
        const val EXTRA_TERMS_LINK = "extra_terms_link"
        const val EXTRA_ACCENT_COLOR = "extra_accent_color"
        const val EXTRA_PRIVACY_TOP_TEXT = "extra_privacy_top_text"
        const val EXTRA_COMBINE_PRIVACY_AND_TERMS = "extra_combine_privacy_and_terms"

        // Slides the view in from 16dp to the left while fading it in.
        fun animateIn(view: View, delay: Long) {
            // The view is made visible only after its start offset and zero alpha are set, so it
            // never shows at its resting place before the animation.
            view.translationX = DimensionUtils.dpToPx(view.context, 16f) * -1f
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().translationX(0f).alpha(1f).setStartDelay(delay).start()
        }
    }

    /**
     * Put in front of analytics event names; it is empty here, so the base event is
     * ONBOARDING_REQUESTED.
     */
    open val analyticsPrepend: String = ""
    /**
     * This is lazy, so a missing link throws only when it is first read, not when the activity is
     * created.
     */
    internal val privacyLink: String by lazy {
        intent.getStringExtra(EXTRA_PRIVACY_LINK)
            ?: throw java.lang.IllegalArgumentException("You must provide a link to the privacy policy.")
    }
    internal val termsLink: String by lazy {
        intent.getStringExtra(EXTRA_TERMS_LINK)
            ?: throw java.lang.IllegalArgumentException("You must provide a link to the terms of service.")
    }
    /**
     * Falls back to the module's color resource when the intent has no color.
     */
    internal val accentColor: Int by lazy {
        intent.getIntExtra(
            EXTRA_ACCENT_COLOR,
            resources.getColor(R.color.usage_sdk_terms_dialog_accent)
        )
    }
    internal val privacyPageDescription: WatchdogSettings by lazy {
        WatchdogSettings(intent.getIntExtra(EXTRA_PRIVACY_TOP_TEXT, R.string.onboarding_privacy_title))
    }
    internal val combineTermsAndPrivacy: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_COMBINE_PRIVACY_AND_TERMS, false)
    }

    override fun getPages(): List<TutorialPage>
        {
            return if (combineTermsAndPrivacy) {
                listOf(NewUserPrivacyPage(this))
            } else {
                listOf(
                        NewUserAgePage(this),
                        NewUserTermsPage(this),
                        NewUserPrivacyPage(this)
                )
            }
        }

    override fun onBackPressed() {
        if (combineTermsAndPrivacy) {
            // no-op
        } else if (ConsentStore.from(this).getConsentStatus() == -1) {
            finishAnimated()
            startActivity(Intent(intent).setClass(this, DataCollectionOnboardingAgeConcernsActivity::class.java))
        } else {
            // no-op
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = accentColor

        Analytics.event(this, "${analyticsPrepend}ONBOARDING_REQUESTED").send()
    }
}
