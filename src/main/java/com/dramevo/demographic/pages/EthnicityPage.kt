/*
 * Shows the ethnicity question inside the demographic activity and writes the answers to
 * HeaderBinder. initPage inflates the layout, tints the header and continue button with the
 * activity's accent colour, hides the tutorial's own controls and wires every checkbox to one
 * handler per Ethnicity. Each handler passes through setEthnicitySelected, which keeps
 * selectedEthnicities in step with the checkbox states and reveals the continue button. Continue
 * saves the list and the free-text "other" answer, then moves to the next page. Skip moves on
 * without saving, and close finishes the whole activity.
 */
package com.dramevo.demographic.pages

import preferences.HeaderBinder
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.dramevo.demographic.DataCollectionDemographicActivity
import com.dramevo.demographic.R
import com.dramevo.usageapi.util.enums.Ethnicity
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class EthnicityPage(private val demographicActivity: DataCollectionDemographicActivity) : TutorialPage(demographicActivity) {

    /**
     * These lookups resolve on first access, so they are valid only after setContentView in initPage().
     */
    private val continueButton by lazy { findViewById<View>(R.id.continue_button) }
    private val skipButton by lazy { findViewById<View>(R.id.textview_skip) }
    private val closeButton by lazy { findViewById<ImageButton>(R.id.close_button) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text)}
    /**
     * Hides the parent view of tutorial_progress, which holds the tutorial's built-in navigation,
     * because this page uses its own continue, skip and close buttons.
     */
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }
    private val otherEthnicity by lazy { findViewById<EditText>(R.id.other_ethnicity) }
    /**
     * Which Ethnicity each numbered checkbox records is set by the listener it gets in initPage,
     * not by its field name.
     */
    private val checkbox1 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_american_indian) }
    private val checkbox2 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_asian) }
    private val checkbox3 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_american_african) }
    private val checkbox4 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_hispanic) }
    private val checkbox5 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_african) }
    private val checkbox6 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_hawaiian) }
    private val checkbox7 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_white) }
    private val checkbox8 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_multiethnic) }
    private val checkbox9 by lazy { findViewById<CheckBox>(R.id.demographic_ethnic_not_to_disclose) }
    private val checkbox10 by lazy { findViewById<CheckBox>(R.id.demographic_other) }
    /**
     * Holds Ethnicity int values as strings, in the order they were checked. Each checkbox
     * alternates between checked and unchecked, so each value appears at most once. For example,
     * checking ASIAN then unchecking it adds and then removes the same string, which leaves the
     * list empty.
     */
    private val selectedEthnicities = mutableListOf<String>()

    override fun initPage() {
        // Must come before the first use of any lazy view field below, or findViewById would run
        // before the views exist.
        setContentView(R.layout.demographic_ethnicity)

        topText.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        originalButtons.visibility = View.GONE
        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)

        checkbox1.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onAmericanIndianChanged(compoundButton, isChecked) }
        checkbox2.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onAsianChanged(compoundButton, isChecked) }
        checkbox3.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onBlackChanged(compoundButton, isChecked) }
        checkbox4.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onHispanicChanged(compoundButton, isChecked) }
        checkbox5.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onMiddleEasternChanged(compoundButton, isChecked) }
        checkbox6.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onNativeHawaiianChanged(compoundButton, isChecked) }
        checkbox7.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onWhiteChanged(compoundButton, isChecked) }
        checkbox8.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onMultiEthnicChanged(compoundButton, isChecked) }
        checkbox9.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean ->  onPreferNotToDiscloseChanged(compoundButton, isChecked) }
        checkbox10.setOnCheckedChangeListener { compoundButton: CompoundButton, isChecked: Boolean -> onOtherChanged(compoundButton, isChecked) }

        continueButton.setOnClickListener(this::onContinueClicked)
        skipButton.setOnClickListener(this::onSkipClicked)
        closeButton.setOnClickListener(this::onCloseClicked)
    }

    private fun onAmericanIndianChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.AMERICAN_INDIAN_OR_ALASKA_NATIVE.value)
    }

    private fun onAsianChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.ASIAN.value)
    }

    private fun onBlackChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.BLACK_OR_AFRICAN_AMERICAN.value)
    }

    private fun onHispanicChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.HISPANIC_LATINO_OR_SPANISH_ORIGIN.value)
    }

    private fun onMiddleEasternChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.MIDDLE_EASTERN_OR_NORTH_AFRICAN.value)
    }

    private fun onNativeHawaiianChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.NATIVE_HAWAIIAN_OR_OTHER_PACIFIC_ISLANDER.value)
    }

    private fun onWhiteChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.WHITE.value)
    }

    private fun onMultiEthnicChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.MULTI_ETHNIC.value)
    }

    private fun onPreferNotToDiscloseChanged(checkbox: CompoundButton, isSelected: Boolean) {
        setEthnicitySelected(isSelected, Ethnicity.PREFER_NOT_TO_DISCLOSE.value)
    }

    /**
     * The keyboard is requested only if the text field actually took focus. Unchecking leaves any
     * typed text in place, but onContinueClicked saves that text only while checkbox10 is checked.
     */
    private fun onOtherChanged(checkbox: CompoundButton, isSelected: Boolean) {
        if (isSelected) {
            if (otherEthnicity.requestFocus()) {
                val imm = demographicActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.showSoftInput(otherEthnicity, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        setEthnicitySelected(isSelected, Ethnicity.OTHER.value)
    }

    private fun updateContinueVisibility() {
        // Only an INVISIBLE button is animated in, so later calls do nothing once it is visible. A
        // GONE button would stay hidden.
        if (continueButton.visibility == View.INVISIBLE) {
            DataCollectionDemographicActivity.animateIn(continueButton, 200)
        }
    }

    /**
     * Called for both checking and unchecking, so the first change of any kind shows the continue
     * button, even if it ends with nothing selected.
     */
    private fun setEthnicitySelected(checked: Boolean, ethnicityValue: Int) {
        updateContinueVisibility()

        if (checked) {
            // remove() drops only the first matching string. This is enough because each value is
            // added at most once.
            selectedEthnicities.add(ethnicityValue.toString())
        } else {
            selectedEthnicities.remove(ethnicityValue.toString())
        }
    }

    private fun onContinueClicked(v: View) {
        // With nothing selected, setEthnicities is not called and any stored ethnicities stay as
        // they were. toList() passes a snapshot, so later edits to the mutable list do not reach
        // the stored value.
        if (selectedEthnicities.isNotEmpty()) {
            HeaderBinder.from(context).setEthnicities(selectedEthnicities.toList())
        }

        // OTHER is already in the saved list. This adds the typed text, which is saved even when
        // it is blank.
        if (checkbox10.isChecked) {
            HeaderBinder.from(context).setOtherEthnicity(otherEthnicity.text.toString())
        }

        demographicActivity.onNextPressed()
    }

    private fun onSkipClicked(v: View) {
        // Advances exactly like continue, but writes nothing, so stored answers stay unset.
        demographicActivity.onNextPressed()
    }

    private fun onCloseClicked(v: View) {
        // Ends the whole activity, so none of the remaining pages are shown.
        demographicActivity.finish()
    }
}
