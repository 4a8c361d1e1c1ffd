/*
 * Adapts the privacy page to the legacy onboarding activity, which the parent receives as its
 * activity.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.os.Build
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.DataCollectionOnboardingLegacyActivity

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class LegacyUserPrivacyPage(activity: DataCollectionOnboardingLegacyActivity) : NewUserPrivacyPage(activity) {

    @SuppressLint("SetTextI18n")
    override fun initPage() {
        // Only delegates, so the page sets itself up exactly as its parent does.
        super.initPage()
    }
}
