/*
 * Shows a gender question as one page of the demographic tutorial and, on continue, writes the
 * choice into HeaderBinder before asking the hosting activity for the next page. initPage inflates
 * the layout, tints it with the activity's accent colour, hides the parent of the
 * tutorial_progress view and wires every click listener; the lazily found views below can be used
 * only after that. Each radio click goes through selectRadioButton, which keeps exactly one option
 * checked and reveals the continue button. Skip advances without saving, and close finishes the
 * activity.
 */
package com.dramevo.demographic.pages

import preferences.HeaderBinder
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.dramevo.demographic.DataCollectionDemographicActivity
import com.dramevo.demographic.R
import com.dramevo.usageapi.util.enums.Gender
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class GenderPage(
        private val demographicActivity: DataCollectionDemographicActivity)
    : TutorialPage(demographicActivity) {

    /**
     * Each view is looked up once, on first read, and then cached. None of these may be read
     * before setContentView in initPage, or the lookup would run against a page that does not yet
     * hold this layout.
     */
    private val continueButton: View by lazy { findViewById(R.id.continue_button) }
    private val skipButton: View by lazy { findViewById(R.id.textview_skip) }
    private val closeButton: ImageButton by lazy { findViewById(R.id.close_button) }
    private val maleRadioButton: RadioButton by lazy { findViewById(R.id.radiobutton_male) }
    private val femaleRadioButton: RadioButton by lazy { findViewById(R.id.radiobutton_female) }
    private val otherRadioButton: RadioButton by lazy { findViewById(R.id.radiobutton_other) }
    private val otherGender: EditText by lazy { findViewById(R.id.other_gender) }
    private val topText: TextView by lazy { findViewById(R.id.top_text) }
    private val originalButtons: View by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    /**
     * Fades the continue button in only while it is still INVISIBLE, so later selections do not
     * replay the animation.
     */
    private fun animateContinueButtonIn() {
        if (continueButton.visibility == INVISIBLE) {
            DataCollectionDemographicActivity.animateIn(continueButton, 200)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onMaleClicked(view: View) {
        selectRadioButton(R.id.radiobutton_male)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onFemaleClicked(view: View) {
        selectRadioButton(R.id.radiobutton_female)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onOtherClicked(view: View) {
        // The click has already toggled the button, so when it is now checked the free-text field
        // takes focus. If focus was granted, the soft keyboard is asked to show for that field.
        if (otherRadioButton.isChecked) {
            val focused = otherGender.requestFocus()
            if (focused) {
                val input = demographicActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?

                input?.showSoftInput(otherGender, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        selectRadioButton(R.id.radiobutton_other)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onContinueClicked(view: View) {
        // Male and female are tested first. Any other state, including a checked other button,
        // falls to OTHER and saves the free text, which may be blank.
        val gender: Gender = when {
            maleRadioButton.isChecked -> {
                Gender.MALE
            }
            femaleRadioButton.isChecked -> {
                Gender.FEMALE
            }
            else -> {
                HeaderBinder.from(context).otherGender = otherGender.text.toString()
                Gender.OTHER
            }
        }

        HeaderBinder.from(context).gender= gender
        demographicActivity.onNextPressed()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onSkipClicked(view: View) {
        demographicActivity.onNextPressed()
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onCloseClicked(view: View) {
        demographicActivity.finish()
    }

    @SuppressLint("WrongViewCast")
    override fun initPage() {
        setContentView(R.layout.demographic_gender)

        topText.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        originalButtons.visibility = GONE
        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)

        maleRadioButton.setOnClickListener { onMaleClicked(it) }
        femaleRadioButton.setOnClickListener { onFemaleClicked(it) }
        otherRadioButton.setOnClickListener { onOtherClicked(it) }
        continueButton.backgroundTintList = ColorStateList.valueOf(demographicActivity.accentColor)
        continueButton.setOnClickListener { onContinueClicked(it) }
        skipButton.setOnClickListener { onSkipClicked(it) }
        closeButton.setOnClickListener { onCloseClicked(it) }
    }

    /**
     * Sets all three buttons directly so exactly one is checked. For example, id
     * radiobutton_female gives male false, female true and other false.
     */
    private fun selectRadioButton(id:Int) {
        animateContinueButtonIn()

        maleRadioButton.isChecked = id == R.id.radiobutton_male
        femaleRadioButton.isChecked = id == R.id.radiobutton_female
        otherRadioButton.isChecked = id == R.id.radiobutton_other
    }
}
