package unnamed;

import androidx.annotation.NonNull;

/**
 * Default analytics screen names, made from a screen's class name: "IntruderListActivity" gives
 * "intruder_list_activity". Screens with a fixed name override getScreenName instead.
 */
public final class ScreenNames {
    private static final int MAX_LENGTH = 100;

    private ScreenNames() {
    }

    @NonNull
    public static String nameOf(@NonNull Object screen) {
        String simple = screen.getClass().getSimpleName();
        if (simple.isEmpty()) {
            // Anonymous classes: use the enclosing class name.
            String name = screen.getClass().getName();
            simple = name.substring(name.lastIndexOf('.') + 1).replaceAll("\\$\\d+", "");
        }
        StringBuilder out = new StringBuilder(simple.length() + 8);
        for (int i = 0; i < simple.length(); i++) {
            char c = simple.charAt(i);
            if (Character.isUpperCase(c)) {
                boolean afterLower = i > 0 && !Character.isUpperCase(simple.charAt(i - 1));
                boolean beforeLower = i > 0 && i + 1 < simple.length() && Character.isLowerCase(simple.charAt(i + 1));
                if (out.length() > 0 && (afterLower || beforeLower)) out.append('_');
                out.append(Character.toLowerCase(c));
            } else if (c == '$') {
                out.append('_');
            } else {
                out.append(c);
            }
        }
        return out.length() > MAX_LENGTH ? out.substring(0, MAX_LENGTH) : out.toString();
    }
}
