package com.dramevo.onboarding;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * The user's answers to the usage SDK's consent onboarding: year of birth, terms of service and
 * whether usage data may be collected. Kept in the SDK's preferences file.
 */
public final class ConsentStore {
    /** The data-collection question has not been answered yet. */
    public static final int STATUS_UNANSWERED = -1;
    /** The user opted out of data collection. */
    public static final int STATUS_DECLINED = 0;
    /** The user allowed data collection. */
    public static final int STATUS_ACCEPTED = 1;

    static final String PREFS = "usage_sdk";
    private static final String KEY_BIRTH_YEAR = "consent_birth_year";
    private static final String KEY_TERMS = "consent_terms_accepted";
    private static final String KEY_OPT_OUT = "consent_data_collection_opt_out";

    private final SharedPreferences prefs;

    private ConsentStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    public static ConsentStore from(@NonNull Context context) {
        return new ConsentStore(context);
    }

    @NonNull
    public static Preferences preferences(@NonNull Context context) {
        return new ConsentStore(context).new Preferences();
    }

    /** STATUS_UNANSWERED until the data-collection page was answered, then ACCEPTED or DECLINED. */
    public int getConsentStatus() {
        if (!prefs.contains(KEY_OPT_OUT)) {
            return STATUS_UNANSWERED;
        }
        return prefs.getBoolean(KEY_OPT_OUT, true) ? STATUS_DECLINED : STATUS_ACCEPTED;
    }

    public void saveBirthYear(int year) {
        prefs.edit().putInt(KEY_BIRTH_YEAR, year).apply();
    }

    /** The saved year of birth, 0 when none was entered. */
    public int getBirthYear() {
        return prefs.getInt(KEY_BIRTH_YEAR, 0);
    }

    /** The single answers, as the onboarding pages write them. */
    public final class Preferences {
        private Preferences() {
        }

        public boolean getTermsConsent() {
            return prefs.getBoolean(KEY_TERMS, false);
        }

        public void setTermsConsent(boolean accepted) {
            prefs.edit().putBoolean(KEY_TERMS, accepted).apply();
        }

        /** True when the user opted out (false while the question is unanswered). */
        public boolean getDataCollectionOptOut() {
            return prefs.getBoolean(KEY_OPT_OUT, false);
        }

        public void setDataCollectionOptOut(boolean optOut) {
            prefs.edit().putBoolean(KEY_OPT_OUT, optOut).apply();
        }
    }
}
