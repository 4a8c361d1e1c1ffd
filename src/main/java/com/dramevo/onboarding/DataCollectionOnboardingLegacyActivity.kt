/*
 * Runs the consent tutorial with the legacy-user age, terms and privacy pages. It keeps the base
 * activity's intent settings, its onCreate and its back handling.
 */
package com.dramevo.onboarding

import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.pages.LegacyUserAgePage
import com.dramevo.onboarding.pages.LegacyUserPrivacyPage
import com.dramevo.onboarding.pages.LegacyUserTermsPage
import xyz.klinker.android.floating_tutorial.TutorialPage

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DataCollectionOnboardingLegacyActivity : DataCollectionOnboardingActivity() {
    /**
     * The base onCreate reads this override, so the request event is logged as
     * LEGACY_AGE_TERMS_DATA_ONBOARDING_REQUESTED.
     */
    override val analyticsPrepend: String by lazy { "LEGACY_AGE_TERMS_DATA_" }
    /**
     * The list is built once, so every getPages call returns the same page instances.
     */
    private val pageList: List<TutorialPage> by lazy {
        listOf(
                LegacyUserAgePage(this),
                LegacyUserTermsPage(this),
                LegacyUserPrivacyPage(this)
        )
    }

    override fun getPages(): List<TutorialPage>
        {
            return pageList
        }
}
