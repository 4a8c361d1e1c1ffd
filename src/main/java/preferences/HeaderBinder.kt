package preferences

import android.content.Context
import com.dramevo.usageapi.util.enums.Gender

/** The answers of the usage SDK's demographic survey, kept in the SDK's preferences file. */
class HeaderBinder private constructor(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The user closed the survey for good: it is not shown again. */
    var isDismissed: Boolean
        get() = prefs.getBoolean(KEY_DISMISSED, false)
        set(value) = prefs.edit().putBoolean(KEY_DISMISSED, value).apply()

    internal var gender: Gender
        get() = Gender.findGender(prefs.getInt(KEY_GENDER, Gender.NOT_SET.value))
        set(value) = prefs.edit().putInt(KEY_GENDER, value.value).apply()

    /** The text typed for "other" gender. */
    var otherGender: String
        get() = prefs.getString(KEY_OTHER_GENDER, "") ?: ""
        set(value) = prefs.edit().putString(KEY_OTHER_GENDER, value).apply()

    /** The chosen ethnicity codes (Ethnicity values as text), in the order they were chosen. */
    val ethnicities: List<String>
        get() = (prefs.getString(KEY_ETHNICITIES, "") ?: "").split(SEPARATOR).filter { it.isNotEmpty() }

    fun setEthnicities(values: List<String>) {
        prefs.edit().putString(KEY_ETHNICITIES, values.joinToString(SEPARATOR)).apply()
    }

    /** The text typed for "other" ethnicity. */
    fun setOtherEthnicity(text: String) {
        prefs.edit().putString(KEY_OTHER_ETHNICITY, text).apply()
    }

    /** The chosen income bracket as shown to the user, "" while none was chosen. */
    var income: String
        get() = prefs.getString(KEY_INCOME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_INCOME, value).apply()

    companion object {
        private const val PREFS = "usage_sdk"
        private const val KEY_DISMISSED = "demographic_dismissed"
        private const val KEY_GENDER = "demographic_gender"
        private const val KEY_OTHER_GENDER = "demographic_other_gender"
        private const val KEY_ETHNICITIES = "demographic_ethnicities"
        private const val KEY_OTHER_ETHNICITY = "demographic_other_ethnicity"
        private const val KEY_INCOME = "demographic_income"
        private const val SEPARATOR = ","

        fun from(context: Context): HeaderBinder = HeaderBinder(context)
    }
}
