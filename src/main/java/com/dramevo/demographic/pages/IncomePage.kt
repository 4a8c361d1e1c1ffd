/*
 * Asks for an income bracket on one page of the demographic tutorial, using five check boxes that
 * behave as a single choice. Each box's click clears all five, checks the clicked box and passes
 * it to updateSelectedIncome, which turns the box id into its string resource text and keeps that
 * text in selectedIncomeText. Continue writes the text into HeaderBinder and moves to the next
 * page; skip moves on without saving, and close finishes the activity. initPage must run first,
 * since it inflates the layout in which the lazy views are found.
 */
package com.dramevo.demographic.pages

import preferences.HeaderBinder
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.dramevo.demographic.DataCollectionDemographicActivity
import com.dramevo.demographic.R
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class IncomePage(
        private val demographicActivity: DataCollectionDemographicActivity)
    : TutorialPage(demographicActivity) {

    private val continueButton: View by lazy { findViewById(R.id.continue_button) }
    private val skipButton: View by lazy { findViewById(R.id.textview_skip) }
    private val closeButton: ImageButton by lazy { findViewById(R.id.close_button) }
    private val topText: TextView by lazy { findViewById(R.id.top_text) }
    private val originalButtons: View by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }
    private val income1CheckBox: CheckBox by lazy {findViewById(R.id.checkbox_demographic_income1)}
    private val income2CheckBox: CheckBox by lazy {findViewById(R.id.checkbox_demographic_income2)}
    private val income3CheckBox: CheckBox by lazy {findViewById(R.id.checkbox_demographic_income3)}
    private val income4CheckBox: CheckBox by lazy {findViewById(R.id.checkbox_demographic_income4)}
    private val income5CheckBox: CheckBox by lazy {findViewById(R.id.checkbox_demographic_income5)}

    /**
     * Holds the current bracket as read from the string resources, so the saved value depends on
     * the device's language. updateSelectedIncome is the only code that assigns it.
     */
    private var selectedIncomeText : String = ""

    /**
     * Unchecks all five boxes so that a click handler can then check a single one, keeping the
     * group to one selection.
     */
    private fun clearIncomeSelection() {
        income1CheckBox.isChecked = false
        income2CheckBox.isChecked = false
        income3CheckBox.isChecked = false
        income4CheckBox.isChecked = false
        income5CheckBox.isChecked = false
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncome1Clicked(view: View)
    {
        // After the clear, every box is unchecked, so the toggle below always sets box 1 to
        // checked and updateSelectedIncome receives true. Boxes 2 to 5 follow the same steps.
        clearIncomeSelection()
        income1CheckBox.isChecked = !income1CheckBox.isChecked
        updateSelectedIncome(income1CheckBox.isChecked, R.id.checkbox_demographic_income1)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncome2Clicked(view: View)
    {
        clearIncomeSelection()
        income2CheckBox.isChecked = !income2CheckBox.isChecked
        updateSelectedIncome(income2CheckBox.isChecked, R.id.checkbox_demographic_income2)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncome3Clicked(view: View)
    {
        clearIncomeSelection()
        income3CheckBox.isChecked = !income3CheckBox.isChecked
        updateSelectedIncome(income3CheckBox.isChecked, R.id.checkbox_demographic_income3)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncome4Clicked(view: View)
    {
        clearIncomeSelection()
        income4CheckBox.isChecked = !income4CheckBox.isChecked
        updateSelectedIncome(income4CheckBox.isChecked, R.id.checkbox_demographic_income4)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onIncome5Clicked(view: View)
    {
        clearIncomeSelection()
        income5CheckBox.isChecked = !income5CheckBox.isChecked
        updateSelectedIncome(income5CheckBox.isChecked, R.id.checkbox_demographic_income5)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onContinueClicked(view: View) {
        // Saves whatever text the last click left in selectedIncomeText, then advances.
        HeaderBinder.from(context).income = selectedIncomeText
        demographicActivity.onNextPressed()
    }

    private fun onSkipClicked(view: View) {
        demographicActivity.onNextPressed()
    }

    private fun onCloseClicked(view: View) {
        demographicActivity.finish()
    }

    private fun animateContinueButtonIn() {
        if (continueButton.visibility == INVISIBLE) {
            DataCollectionDemographicActivity.animateIn(continueButton, 200)
        }
    }

    /**
     * Reveals continue, then maps the box id to its bracket string. For example,
     * checkbox_demographic_income3 gives demographic_income3. An unchecked box, or an id outside
     * the five, keeps the initial empty text.
     */
    private fun updateSelectedIncome(checked:Boolean, id:Int) {
        animateContinueButtonIn()
        var income: String = ""

        if (checked) {
            when (id) {
                R.id.checkbox_demographic_income1 -> {
                    income = context.getString( R.string.demographic_income1)
                }
                R.id.checkbox_demographic_income2 -> {
                    income = context.getString( R.string.demographic_income2)
                }
                R.id.checkbox_demographic_income3 -> {
                    income = context.getString( R.string.demographic_income3)
                }
                R.id.checkbox_demographic_income4 -> {
                    income = context.getString( R.string.demographic_income4)
                }
                R.id.checkbox_demographic_income5 -> {
                    income = context.getString( R.string.demographic_income5)
                }
            }
        }

        selectedIncomeText = income
    }

    @SuppressLint("WrongViewCast")
    override fun initPage() {
        setContentView(R.layout.demographic_income)

        topText.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        // Hides the parent view of tutorial_progress; navigation on this page goes through the
        // listeners set below.
        originalButtons.visibility = GONE
        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)

        income1CheckBox.setOnClickListener()  { onIncome1Clicked(it) }
        income2CheckBox.setOnClickListener()  { onIncome2Clicked(it) }
        income3CheckBox.setOnClickListener()  { onIncome3Clicked(it) }
        income4CheckBox.setOnClickListener()  { onIncome4Clicked(it) }
        income5CheckBox.setOnClickListener()  { onIncome5Clicked(it) }

        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        continueButton.setOnClickListener { onContinueClicked(it) }
        skipButton.setOnClickListener { onSkipClicked(it) }
        closeButton.setOnClickListener { onCloseClicked(it) }
    }
}
