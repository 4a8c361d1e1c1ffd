package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The apps that may read and write the cross-promotion table of {@code CPProvider}: this app and
 * the maker's apps it promotes (the packages of the suggestion cards). Any other caller, and a
 * caller whose package is unknown, is refused.
 */
public final class AllowedPackages {
    public static final Set<String> packages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.eldedex.applock",
            "com.syvano.hypervpn",
            "mobi.evnetor.launcher")));

    private AllowedPackages() {
    }
}
