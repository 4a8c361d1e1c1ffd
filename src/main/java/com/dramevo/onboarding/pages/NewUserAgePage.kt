/*
 * Collects a four-digit birth year and lets the user continue only when it is plausible and at
 * least 18 years back. initPage inflates the layout, sets a bottom margin, tints views with the
 * accent colour, hides the tutorial's buttons and wires the handlers. onShown focuses the pin
 * entry and raises the keyboard. Typing the fourth digit clicks continue. That handler either
 * shows a toast for the first failed check or saves the year to ConsentStore, logs acceptance,
 * advances the activity and hides the keyboard.
 */
package com.dramevo.onboarding.pages

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import me.saket.bettermovementmethod.BetterLinkMovementMethod as LinkMovementFactory
import com.chaos.view.PinView
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.ConsentStore
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import com.syvano.analytics.Analytics
import unnamed.DimensionUtils
import java.util.Calendar
import xyz.klinker.android.floating_tutorial.TutorialPage

@SuppressLint("ViewConstructor")
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class NewUserAgePage(private val onboardingActivity: DataCollectionOnboardingActivity) : TutorialPage(onboardingActivity) {

    /**
     * Cached on first read, so each must first be read after setContentView in initPage.
     */
    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val cancelButton by lazy { findViewById<View>(R.id.cancel_button) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }
    private val pinEntry by lazy { findViewById<PinView>(R.id.pin_entry) }
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    /**
     * Walks two levels up from the page content container and assumes the outer view sits in a
     * FrameLayout, since any other parent type throws ClassCastException. The margin is written
     * into the existing params object.
     */
    private fun adjustBottomMargin() {
        // sets a fixed 120dp bottom margin on the container around the page content
        val contentParent = findViewById<FrameLayout>(R.id.tutorial_page_content).parent as LinearLayout
        val original = contentParent.parent as View
        val params = original.layoutParams as FrameLayout.LayoutParams

        params.bottomMargin = DimensionUtils.dpToPx(context, 120f)
    }

    private fun hideKeyboard() {
        (onboardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(pinEntry.windowToken, 0)
    }

    private fun showKeyboard() {
        (onboardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1) // show keyboard
    }

    override fun animateLayout() {
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_text), 300)
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.pin_entry), 450)
        DataCollectionOnboardingActivity.animateIn(findViewById(R.id.bottom_buttons), 600)
    }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_age)

        adjustBottomMargin()

        // styling the text - giving the color of the accent color
        topText.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)

        // Link URLs are ignored: any link opens the terms link, and returning true marks the click
        // handled.
        topText.movementMethod = LinkMovementFactory.newInstance().setOnLinkClickListener { _, _ ->
            BrowserActivity.start(onboardingActivity, onboardingActivity.termsLink)
            true
        }

        originalButtons.visibility = View.GONE

        pinEntry.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The fourth character triggers continue, so a complete year is checked without a
                // tap, and shorter text does nothing.
                if (s != null && s.length == 4) {
                    nextButton.performClick()
                }
            }

        })

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            // Text that does not parse as an Int, including empty text, becomes 0 and so fails the
            // first check.
            val year = try {
                pinEntry.text.toString().toInt()
            } catch (ignored: Exception) { 0 }

            // Checks run in order and only the first failure is shown, so a three-digit entry such
            // as 199 stops here.
            if (year < 1000) {
                Toast.makeText(onboardingActivity, R.string.onboarding_enter_birth_year, Toast.LENGTH_LONG).show()
            } else if (!isValidBirthYear(year)) {
                Toast.makeText(onboardingActivity, R.string.onboarding_invalid_date, Toast.LENGTH_LONG).show()
            } else if (!isAdult(year)) {
                Toast.makeText(onboardingActivity, R.string.onboarding_under_18, Toast.LENGTH_LONG).show()
            } else {
                // store the birth year
                ConsentStore.from(onboardingActivity).saveBirthYear(year)

                // log that they accepted
                Analytics.event(onboardingActivity, onboardingActivity.analyticsPrepend + "ONBOARDING_AGE_ACCEPTED").send()

                // The keyboard is hidden only after the activity has been told to advance.
                onboardingActivity.onNextPressed()

                hideKeyboard()
            }
        }

        cancelButton.visibility = View.GONE
    }

    /**
     * Focus and the keyboard request run for either value of show.
     */
    override fun onShown(show: Boolean) {
        super.onShown(show)

        pinEntry.requestFocus()
        showKeyboard()
    }

    /**
     * Age is the current year minus the birth year. The current year itself gives 0 and a future
     * year gives a negative age, and both are rejected, as is an age of 100 or more.
     */
    private fun isValidBirthYear(year: Int): Boolean {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val age = currentYear - year
        return age in 1..99
    }

    /**
     * Runs only after isValidBirthYear passes. A year 17 below the current one gives age 17 and
     * fails, while 18 below passes, and months are not considered.
     */
    private fun isAdult(year: Int): Boolean {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        return 18 <= currentYear - year
    }

}
