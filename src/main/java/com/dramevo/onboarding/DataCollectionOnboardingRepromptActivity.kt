/*
 * Runs the consent tutorial with the reprompt age, terms and privacy pages. It keeps the base
 * activity's intent settings, its onCreate and its back handling.
 */
package com.dramevo.onboarding

import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.pages.RepromptUserAgePage
import com.dramevo.onboarding.pages.RepromptUserPrivacyPage
import com.dramevo.onboarding.pages.RepromptUserTermsPage
import xyz.klinker.android.floating_tutorial.TutorialPage

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DataCollectionOnboardingRepromptActivity : DataCollectionOnboardingActivity() {
    /**
     * The base onCreate reads this override, so the request event is logged as
     * REPROMPT_AGE_TERMS_DATA_ONBOARDING_REQUESTED.
     */
    override val analyticsPrepend: String by lazy { "REPROMPT_AGE_TERMS_DATA_" }
    /**
     * The list is built once, so every getPages call returns the same page instances.
     */
    private val pageList: List<TutorialPage> by lazy {
        listOf(
                RepromptUserAgePage(this),
                RepromptUserTermsPage(this),
                RepromptUserPrivacyPage(this)
        )
    }

    override fun getPages(): List<TutorialPage>
        {
            return pageList
        }
}
