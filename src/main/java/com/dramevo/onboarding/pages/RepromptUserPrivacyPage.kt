/*
 * Reuses the privacy page for reprompting, keeping all of its buttons and consent handling, and
 * only swaps the top text for a reprompt title once the parent has built the page.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.os.Build
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.dramevo.onboarding.DataCollectionOnboardingRepromptActivity
import com.dramevo.onboarding.R

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class RepromptUserPrivacyPage(activity: DataCollectionOnboardingRepromptActivity):
    NewUserPrivacyPage(activity) {
    /**
     * Looked up again here because the parent's topText is private; it still resolves only after
     * super.initPage() has set the layout.
     */
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }

    @SuppressLint("SetTextI18n")
    override fun initPage() {
        super.initPage()
        // Runs after super.initPage(), so this title replaces any description the parent set.
        topText.setText(R.string.onboarding_reprompt_privacy_title)
    }
}
