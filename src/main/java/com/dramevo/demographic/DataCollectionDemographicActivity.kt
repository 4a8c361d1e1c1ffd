/*
 * Shows a floating tutorial that asks only the demographic questions whose answers HeaderBinder
 * does not yet hold, with an InfoPage put in front of them. The activity finishes itself when
 * HeaderBinder reports the flow as dismissed, or when no question page is needed. The accent
 * colour comes from the launching intent and tints the status bar here and the page views in each
 * page. The companion's animateIn is shared by the pages to reveal views with a short slide and
 * fade.
 */
package com.dramevo.demographic

import preferences.HeaderBinder
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import com.dramevo.demographic.pages.EthnicityPage
import com.dramevo.demographic.pages.GenderPage
import com.dramevo.demographic.pages.IncomePage
import com.dramevo.demographic.pages.InfoPage
import com.dramevo.usageapi.util.enums.Gender
import income.IncomeEligibility
import com.syvano.analytics.Analytics
import unnamed.DimensionUtils
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class DataCollectionDemographicActivity : FloatingTutorialActivity() {

    /**
     * Read lazily on first use, so the intent extra is looked up once; without the extra, the
     * library resource colour is used.
     */
    internal val accentColor: Int by lazy { intent.getIntExtra(EXTRA_ACCENT_COLOR, resources.getColor(R.color.demographic_usage_sdk_terms_dialog_accent)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = accentColor
        // finish() does not leave onCreate, so the analytics event below is still sent when the
        // activity closes here.
        if (HeaderBinder.from(this).isDismissed || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            finish()
        }
        Analytics.event(this, "DEMOGRAPHIC_REQUESTED").send()
    }

    override fun getPages(): List<TutorialPage>
        {
            val pageList = ArrayList<TutorialPage>().apply {
                // Each question is added only while its stored answer is unset, for example gender
                // NOT_SET gives a GenderPage.
                if (HeaderBinder.from(this@DataCollectionDemographicActivity).gender == Gender.NOT_SET) {
                    add(GenderPage(this@DataCollectionDemographicActivity))
                }

                if (HeaderBinder.from(this@DataCollectionDemographicActivity).ethnicities.isEmpty()) {
                    add(EthnicityPage(this@DataCollectionDemographicActivity))
                }

                // Income also needs IncomeEligibility; with income empty but not eligible, no
                // IncomePage is added.
                if (HeaderBinder.from(this@DataCollectionDemographicActivity).income.isEmpty() &&
                        IncomeEligibility.isEligible(this@DataCollectionDemographicActivity)) {
                    add(IncomePage(this@DataCollectionDemographicActivity))
                }

                // The return is non-local and leaves getPages from inside apply, handing back a
                // one-page list while the activity finishes. Otherwise InfoPage goes to index 0:
                // gender set, ethnicities empty and not eligible gives [InfoPage, EthnicityPage].
                if (this.isEmpty()) {
                    finish()
                    return listOf(GenderPage(this@DataCollectionDemographicActivity))
                } else {
                    add(0, InfoPage(this@DataCollectionDemographicActivity))
                }
            }

            return pageList.toList()
        }

    override fun onBackPressed() {
        finishAnimated()
    }

    companion object {
        const val EXTRA_ACCENT_COLOR = "extra_accent_color"

        fun animateIn(view: View, startDelay: Long) {
            val context = view.context
            // Starts the view shifted left by dpToPx(context, 16f) and fully transparent, then
            // animates it back to its resting place.
            view.translationX = DimensionUtils.dpToPx(context, 16f) * -1f
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().translationX(0f).alpha(1f).setStartDelay(startDelay).start()
        }

    }
}
