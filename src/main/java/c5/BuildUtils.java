package c5;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Where the user is, as far as privacy rules go.
 */
public final class BuildUtils {
    /** EEA countries plus the United Kingdom and Switzerland, where ad consent must be asked. */
    private static final Set<String> CONSENT_COUNTRIES = new HashSet<>(Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb", "ch"));

    private BuildUtils() {
    }

    /**
     * Whether the user must be asked for ad consent: the SIM's country, else the network's, else
     * the locale's is in the EEA, the UK or Switzerland.
     */
    public static boolean requiresConsent(@NonNull Context context) {
        return CONSENT_COUNTRIES.contains(countryOf(context));
    }

    private static String countryOf(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            String sim = telephony.getSimCountryIso();
            if (!TextUtils.isEmpty(sim)) {
                return sim.toLowerCase(Locale.ROOT);
            }
            String network = telephony.getNetworkCountryIso();
            if (!TextUtils.isEmpty(network)) {
                return network.toLowerCase(Locale.ROOT);
            }
        }
        return Locale.getDefault().getCountry().toLowerCase(Locale.ROOT);
    }
}
