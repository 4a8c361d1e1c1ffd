/*
 * Shows an information page of the demographic tutorial with continue, skip and close controls.
 * initPage inflates the layout, applies the activity's accent colour, hides the parent of the
 * tutorial_progress view and wires the three listeners. Continue asks the activity for the next
 * page, while skip and close both finish the activity.
 */
package com.dramevo.demographic.pages

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.dramevo.demographic.DataCollectionDemographicActivity
import com.dramevo.demographic.R
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class InfoPage(
        private val demographicActivity: DataCollectionDemographicActivity)
    : TutorialPage(demographicActivity) {

    private val continueButton: View by lazy { findViewById(R.id.continue_button) }
    private val skipButton: View by lazy { findViewById(R.id.textview_skip) }
    private val closeButton: ImageButton by lazy { findViewById(R.id.close_button) }
    private val topText: TextView by lazy { findViewById(R.id.top_text) }
    private val originalButtons: View by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    @Suppress("UNUSED_PARAMETER")
    private fun onContinueClicked(v: View) {
        demographicActivity.onNextPressed()
    }

    /**
     * Unlike skip on the gender and income pages, skip here finishes the activity instead of
     * advancing, so skipping at this page leaves the whole flow.
     */
    private fun onSkipClicked(v: View) {
        demographicActivity.finish()
    }

    private fun onCloseClicked(v: View) {
        demographicActivity.finish()
    }

    @SuppressLint("WrongViewCast")
    override fun initPage() {
        // This call must come before the lines below, which read the lazy views and would
        // otherwise search before the layout exists.
        setContentView(R.layout.demographic_info)

        topText.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        originalButtons.visibility = GONE
        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        continueButton.setOnClickListener{it -> onContinueClicked(it)}
        skipButton.setOnClickListener { onSkipClicked(it) }
        closeButton.setOnClickListener { onCloseClicked(it) }
    }
}
