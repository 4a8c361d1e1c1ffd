/*
 * Shows a timed one-time purchase offer that closes itself when its countdown runs out. onCreate
 * binds the views, starts the timer and asks PremiumState for packages, and the loaded map then
 * fills the price, the struck-through yearly price and the discount label. The claim button is
 * wired only after packages load, so it does nothing before prices are known. The lock-overlay
 * flags that onClaimClicked switches off are restored in onPause unless a purchase flow is still
 * running.
 */
package com.eldedex.applock.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.eldedex.applock.R
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity
import com.eldedex.applock.customview.RoundedMaterialButton
import com.eldedex.applock.views.AutoSizeTextView
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.PurchasesError
import unnamed.AppSettings
import com.eldedex.applock.adapters.premium.PremiumFeaturesAdapter
import com.syvano.analytics.Analytics
import unnamed.PremiumState
import unnamed.SkuType
import java.util.regex.Pattern
import kotlin.math.floor

class OneTimeOfferActivity : SubscriptionsBaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var claimOfferButton: RoundedMaterialButton? = null
    private lateinit var priceTextView: AppCompatTextView
    private var strikeThroughTextView: AppCompatTextView? = null
    private var discountPercentageTextView: AutoSizeTextView? = null
    private var timerTextView: AppCompatTextView? = null
    private lateinit var timer: CountDownTimer
    /**
     * Set only in onPackagesLoaded and read by updatePrices, so nothing may read it before
     * packages arrive.
     */
    private lateinit var premiumPackagesMap: Map<String, Package>

    override fun getScreenName(): String = "one_time_offer_screen"

    @SuppressLint("CutPasteId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_time_offer)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }

        discountPercentageTextView = findViewById(R.id.tv_discount_percentage)
        priceTextView = findViewById(R.id.tv_price)
        strikeThroughTextView = findViewById(R.id.tv_strike_through)
        claimOfferButton = findViewById(R.id.btn_claim_offer)
        recyclerView = findViewById(R.id.premiumFeaturesRecyclerView)
        timerTextView = findViewById(R.id.timer_textview)

        PremiumFeaturesAdapter.setup(this, recyclerView!!, findViewById<ViewGroup>(R.id.premiumFeaturesLinearLayout))
        startCountdownTimer()
        // The first lambda handles a fetch error and the trailing lambda receives the package map
        // keyed by SKU string.
        PremiumState.INSTANCE.fetchPackages({
            error ->
            onPackagesError(error)
        }) {
            onPackagesLoaded(it)
        }
    }

    private fun startCountdownTimer() {
        // 121000 ms, which is two minutes and one second, ticking once per second.
        val totalTime = (2 * 60 + 1) * 1000L
        timer = object : CountDownTimer(totalTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // A remaining time of 120000 ms gives 2 minutes and 0 seconds, shown as "02:00".
                val minutes = millisUntilFinished / 1000 / 60
                val seconds = millisUntilFinished / 1000 % 60
                val timeString = String.format("%02d:%02d", minutes, seconds)
                timerTextView?.text = timeString
            }

            override fun onFinish() {
                // finish() already cancels the timer once the activity is finishing, so cancel()
                // here runs a second time.
                finish()
                cancel()
            }
        }
        timer.start()
    }

    /**
     * Cancelling here stops any later tick or onFinish on a closed screen. timer is lateinit and
     * is set in onCreate, so this call must come after startCountdownTimer.
     */
    override fun finish() {
        super.finish()
        if (isFinishing) {
            timer.cancel()
        }
    }

    override fun onBackPressed() {
        // Pops a fragment from the back stack if there is one, and leaves the screen only when the
        // stack is empty.
        if (!supportFragmentManager.popBackStackImmediate()) {
            super.onBackPressed()
        }
    }

    private fun onPackagesLoaded(packages: Map<String, Package>) {
        premiumPackagesMap = packages
        updatePrices()
    }

    private fun updatePrices() {
        claimOfferButton?.setOnClickListener {
            onClaimClicked()
        }

        // Either price is null if its SKU is missing from the map or has no product, and later
        // steps treat null as "unknown".
        val oneTimePrice = premiumPackagesMap[SkuType.ONETIME.sku]?.product?.price
        val trialPrice = premiumPackagesMap[SkuType.TRIAL.sku]?.product?.price

        priceTextView.text = oneTimePrice?.formatted
        // The monthly trial price is scaled to a year so that it can be shown struck through next
        // to the one-time price.
        val result = trialPrice?.formatted?.let { calculateYearlyPrice(it) }
        updateStrikeThroughPrice(result)

        updateDiscountLabel(oneTimePrice?.amountMicros, trialPrice?.amountMicros)
    }

    // Builds a yearly price string from a formatted monthly price
    private fun calculateYearlyPrice(priceText: String): String {
        val pattern = Pattern.compile("[^\\d.]+")
        val symbol = priceText.replace(Regex("[0-9.,]"), "")
        val priceString = pattern.matcher(priceText).replaceAll("").trim()
        val price = priceString.toDoubleOrNull()
        return if (price != null) {
            val yearlyPrice = price * 12
            val yearlyPriceString = String.format("%.2f", yearlyPrice)
            if (priceText.contains(symbol)) "$symbol$yearlyPriceString" else "$yearlyPrice$yearlyPriceString"
        } else {
            "Invalid price format"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateDiscountLabel(oneTimePriceMicros: Long?, monthlyPriceMicros: Long?) {
        // With either price unknown, the label keeps whatever text the layout gave it.
        if(oneTimePriceMicros == null || monthlyPriceMicros == null){
            return
        }
        val yearlyPriceMicros = monthlyPriceMicros * 12
        // Guards the division below against a zero monthly price.
        if (yearlyPriceMicros == 0L) return
        // The discount is one minus the ratio of one-time price to yearly price. A one-time price
        // of 29.99 against 4.99 a month (59.88 a year) gives 100 - 50.08 = 49.92, which is floored
        // to "49% OFF".
        val discountPercentage =
            100.0 - oneTimePriceMicros / 1_000_000.0 * 100.0 / (yearlyPriceMicros / 1_000_000.0)
        discountPercentageTextView?.text = String.format("%.0f", floor(discountPercentage)) + "% OFF"
    }

    private fun onClaimClicked() {
        AppSettings.markPurchaseAttempt()
        AppSettings.setLockOverlayAllowed(false)
        // Both these flags and the overlay setting are put back in onPause once no purchase flow
        // is active.
        skipNextLockCheck = true
        // The third lambda closes the screen after the purchase call completes, on top of the
        // failure and success callbacks.
        PremiumState.INSTANCE.purchase(this, SkuType.ONETIME.sku, { onPurchaseFailed(it) }, { onPurchaseSuccess() }) {
            finish()
        }
    }

    private fun updateStrikeThroughPrice(price: String?) {
        if (price != null) {
            strikeThroughTextView?.text = price
        } else {
            strikeThroughTextView?.visibility = View.GONE
            // tv_price is the same view as priceTextView, so with no yearly price both the old and
            // the new price disappear.
            findViewById<View>(R.id.tv_price).visibility = View.GONE
        }
    }

    private fun onPurchaseSuccess() {
        Analytics.event(this, "purchase_success")
            .param("redirect_from", "one_time_offer_screen")
            .param("sku_type", "one_time_offer").send()
    }

    private fun onPurchaseFailed(error: PurchasesError) {
        Analytics.event(this, "purchase_fail")
            .param("redirect_from", "one_time_offer_screen")
            .param("sku_type", "one_time_offer").send()
    }

    private fun onPackagesError(error: PurchasesError) {
        error.message
    }

    override fun onPause() {
        super.onPause()
        // While the store purchase UI is up, this screen pauses, and the overlay must stay off
        // until that flow ends.
        if (!PremiumState.INSTANCE.isPurchaseFlowActive()) {
            AppSettings.setLockOverlayAllowed(true)
            skipNextLockCheck = false
        }
    }
}
