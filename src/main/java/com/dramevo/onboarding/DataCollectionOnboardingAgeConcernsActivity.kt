/*
 * Shows the age-concerns page and then the privacy page, reusing the base activity's intent-driven
 * settings and its analytics event. Back is disabled here, so it cannot leave this tutorial or
 * forward it anywhere else.
 */
package com.dramevo.onboarding

import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.pages.NewUserAgeConcernsPage
import com.dramevo.onboarding.pages.NewUserPrivacyPage
import xyz.klinker.android.floating_tutorial.TutorialPage

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DataCollectionOnboardingAgeConcernsActivity : DataCollectionOnboardingActivity() {

    override fun getPages(): List<TutorialPage>
        = listOf(
            NewUserAgeConcernsPage(this),
            NewUserPrivacyPage(this)
        )

    override fun onBackPressed() {
        // no-op
    }
}
