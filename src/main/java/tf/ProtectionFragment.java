package tf;

import com.eldedex.applock.fragments.SecurityFragment;

/**
 * The defender tab of the main screen: how the apps are defended (pattern or PIN, fingerprint,
 * lock frequency, the pattern and PIN settings).
 */
public class ProtectionFragment extends SecurityFragment {
}
