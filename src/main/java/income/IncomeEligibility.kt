package income

import android.content.Context
import com.dramevo.onboarding.ConsentStore
import java.util.Calendar

/** The income question is only put to adults who agreed to share usage data. */
object IncomeEligibility {

    private const val MIN_AGE = 18

    fun isEligible(context: Context): Boolean {
        val consent = ConsentStore.from(context)
        val birthYear = consent.birthYear
        return consent.consentStatus == ConsentStore.STATUS_ACCEPTED && birthYear > 0 &&
            Calendar.getInstance().get(Calendar.YEAR) - birthYear >= MIN_AGE
    }
}
