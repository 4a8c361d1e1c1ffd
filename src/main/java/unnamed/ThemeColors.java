package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.eldedex.applock.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's theme colours. The user's choices live in the default shared preferences (read through
 * {@link AppPrefs}): primary, accent and background as ARGB ints under the keys the colour chooser
 * writes, plus the dark-mode flags. Unset colours fall back to the application theme. Views shown
 * in the layout preview, where no preferences exist, take their colours from their own theme.
 */
public final class ThemeColors {
    // Colour keys (ARGB ints), as written by the setup wizard's colour step.
    private static final String KEY_PRIMARY = "THEME_COLOR_PRIMARY_NEW";
    private static final String KEY_ACCENT = "THEME_COLOR_ACCENT_NEW";
    private static final String KEY_BACKGROUND = "THEME_COLOR_BACKGROUND_NEW";
    // Theme mode flags (booleans): dark mode chosen, dark mode following the system, AMOLED black.
    private static final String KEY_NIGHT_MODE = "theme_night_mode";
    private static final String KEY_FOLLOW_SYSTEM = "theme_follow_system";
    private static final String KEY_AMOLED = "theme_amoled_black";

    // Used only when neither preferences nor a theme can be read.
    private static final int FALLBACK_PRIMARY = 0xFF6200EE;
    private static final int FALLBACK_ACCENT = 0xFF03DAC6;
    private static final int FALLBACK_BACKGROUND = Color.WHITE;

    private static final int DARK_BACKGROUND = 0xFF121212;
    private static final int AMOLED_BACKGROUND = Color.BLACK;
    private static final int DARK_TEXT = 0xFF212121;
    private static final int LIGHT_TEXT = Color.WHITE;

    /** WCAG minimum contrast for body text and for graphical objects. */
    private static final double MIN_TEXT_CONTRAST = 4.5;
    private static final double MIN_GRAPHIC_CONTRAST = 3.0;

    /** Primary, accent and background of the application theme; resolved once. */
    private static volatile int[] appThemeColors;

    private ThemeColors() {
    }

    // ---- Stored theme ----------------------------------------------------------------------

    /** The theme (primary) colour the user chose, or the application theme's colorPrimary. */
    @ColorInt
    public static int getPrimaryColor() {
        return storedColor(KEY_PRIMARY, appThemeColors()[0]);
    }

    /** As {@link #getPrimaryColor()}, but the layout preview reads the view's theme. */
    @ColorInt
    public static int getPrimaryColor(@NonNull View view) {
        return view.isInEditMode() ? getEditModeColors(view)[0] : getPrimaryColor();
    }

    /** The accent colour the user chose, or the application theme's colorAccent. */
    @ColorInt
    public static int getAccentColor() {
        return storedColor(KEY_ACCENT, appThemeColors()[1]);
    }

    /** As {@link #getAccentColor()}, but the layout preview reads the view's theme. */
    @ColorInt
    public static int getAccentColor(@NonNull View view) {
        return view.isInEditMode() ? getEditModeColors(view)[1] : getAccentColor();
    }

    /**
     * The screen background: the dark background in dark mode, otherwise the background colour
     * the user chose, or the application theme's window background.
     */
    @ColorInt
    public static int getBackgroundColor() {
        if (isDarkTheme()) {
            return getDarkBackgroundColor();
        }
        return storedColor(KEY_BACKGROUND, appThemeColors()[2]);
    }

    /**
     * The background a view sits on: the dark background when the view's context is in night
     * mode, the preview colour in the layout preview, otherwise {@link #getBackgroundColor()}.
     */
    @ColorInt
    public static int getBackgroundColor(@NonNull View view) {
        if (isNightMode(view.getContext())) {
            return getDarkBackgroundColor();
        }
        if (view.isInEditMode()) {
            return getEditModeColors(view)[0];
        }
        return getBackgroundColor();
    }

    /** Background used in dark mode: pure black with AMOLED black on, else dark grey. */
    @ColorInt
    public static int getDarkBackgroundColor() {
        return storedFlag(KEY_AMOLED) ? AMOLED_BACKGROUND : DARK_BACKGROUND;
    }

    /**
     * True when the user chose dark mode, or chose to follow the system and the system is in
     * night mode.
     */
    public static boolean isDarkTheme() {
        if (storedFlag(KEY_FOLLOW_SYSTEM)) {
            return isNight(Resources.getSystem().getConfiguration());
        }
        return storedFlag(KEY_NIGHT_MODE);
    }

    /** True when the context's configuration is in night mode. */
    public static boolean isNightMode(@NonNull Context context) {
        return isNight(context.getResources().getConfiguration());
    }

    /** Text colour that reads on the app's current background. */
    @ColorInt
    public static int getTextColor() {
        return getContrastColor(getBackgroundColor());
    }

    /** The view theme's primary text colour (android:textColorPrimary). */
    @ColorInt
    public static int getDefaultTextColor(@NonNull View view) {
        int color = resolveColor(view.getContext(), android.R.attr.textColorPrimary, Color.TRANSPARENT);
        return color != Color.TRANSPARENT ? color : getContrastColor(getBackgroundColor(view));
    }

    /**
     * True when text in this context should take its colour from the background, because the
     * theme's own text colour does not read well enough on the background the app paints.
     */
    public static boolean useBackgroundTextColor(@NonNull Context context) {
        int background = opaque(isNightMode(context) ? getDarkBackgroundColor() : getBackgroundColor());
        int themeText = resolveColor(context, android.R.attr.textColorPrimary, Color.TRANSPARENT);
        if (Color.alpha(themeText) == 0) {
            return true;
        }
        return ColorUtils.calculateContrast(themeText, background) < MIN_TEXT_CONTRAST;
    }

    /** Fill of a selected step indicator. */
    @ColorInt
    public static int getSelectedColor() {
        return getAccentColor();
    }

    /** Fill of an unselected step indicator: the background, so only its border shows. */
    @ColorInt
    public static int getUnselectedColor() {
        return getBackgroundColor();
    }

    /** {@link #getSelectedColor()} for the layout preview. */
    @ColorInt
    public static int getSelectedPreviewColor(@NonNull View view) {
        return getAccentColor(view);
    }

    /** {@link #getUnselectedColor()} for the layout preview. */
    @ColorInt
    public static int getUnselectedPreviewColor(@NonNull View view) {
        return getBackgroundColor(view);
    }

    /** Fill of an entered PIN dot: the theme colour. */
    @ColorInt
    public static int getFillColor(@NonNull View view) {
        return getPrimaryColor(view);
    }

    /**
     * Outline of an empty PIN dot: an opaque mid tone between the view's background and the text
     * colour on it.
     */
    @ColorInt
    public static int getStrokeColor(@NonNull View view) {
        int background = opaque(getBackgroundColor(view));
        return ColorUtils.blendARGB(background, getContrastColor(background), 0.54f);
    }

    /**
     * Colour for a progress indicator drawn in the given colour on the app background. It is the
     * colour itself, made lighter or darker as needed to stand out from the background.
     */
    @ColorInt
    public static int progressColorFor(@ColorInt int color) {
        int background = opaque(getBackgroundColor());
        int candidate = ColorUtils.setAlphaComponent(color, 255);
        if (ColorUtils.calculateContrast(candidate, background) >= MIN_GRAPHIC_CONTRAST) {
            return candidate;
        }
        boolean lighten = !isLightColor(background);
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(candidate, hsl);
        while (ColorUtils.calculateContrast(candidate, background) < MIN_GRAPHIC_CONTRAST
                && hsl[2] > 0f && hsl[2] < 1f) {
            hsl[2] = clamp(hsl[2] + (lighten ? 0.05f : -0.05f), 0f, 1f);
            candidate = ColorUtils.HSLToColor(hsl);
        }
        return candidate;
    }

    // ---- Theme attributes ------------------------------------------------------------------

    /**
     * Resolves a colour attribute of the context's theme; a colour state list gives its default
     * colour. An attribute the theme does not define gives 0 (transparent).
     */
    @ColorInt
    public static int resolveColor(@NonNull Context context, @AttrRes int attr) {
        return resolveColor(context, attr, Color.TRANSPARENT);
    }

    /**
     * Default colour of a rounded view without its own colour: the view theme's surface colour,
     * else its window background.
     */
    @ColorInt
    public static int resolveDefaultColor(@NonNull View view) {
        Context context = view.getContext();
        int background = resolveColor(context, android.R.attr.colorBackground, getBackgroundColor(view));
        return resolveColor(context, R.attr.colorSurface, background);
    }

    /**
     * Colours for the layout preview, read from the view's theme: [0] primary, [1] accent,
     * [2] window background.
     */
    @NonNull
    public static int[] getEditModeColors(@NonNull View view) {
        return themeColorsOf(view.getContext());
    }

    // ---- Colour maths ----------------------------------------------------------------------

    /**
     * Text colour (white or near-black) with the higher contrast on the given colour. A
     * translucent colour is judged as it shows over the app background.
     */
    @ColorInt
    public static int getContrastColor(@ColorInt int color) {
        int background = opaque(color);
        double onLight = ColorUtils.calculateContrast(LIGHT_TEXT, background);
        double onDark = ColorUtils.calculateContrast(DARK_TEXT, background);
        return onLight >= onDark ? LIGHT_TEXT : DARK_TEXT;
    }

    /** True when dark text reads better than white text on the colour. */
    public static boolean isLightColor(@ColorInt int color) {
        return getContrastColor(color) == DARK_TEXT;
    }

    /**
     * Ripple for a surface of the given colour: translucent black on light colours, translucent
     * white on dark ones.
     */
    @NonNull
    public static ColorStateList getRippleColor(@ColorInt int backgroundColor) {
        int ripple = isLightColor(backgroundColor)
                ? ColorUtils.setAlphaComponent(Color.BLACK, 0x1F)
                : ColorUtils.setAlphaComponent(Color.WHITE, 0x33);
        return ColorStateList.valueOf(ripple);
    }

    @NonNull
    public static ColorStateList toColorStateList(@ColorInt int color) {
        return ColorStateList.valueOf(color);
    }

    /** Draws the foreground colour over the background colour, using the foreground's alpha. */
    @ColorInt
    public static int blendColors(@ColorInt int foreground, @ColorInt int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Mixes two colours, alpha included: factor 0 gives the first colour, 1 the second, 0.6 is
     * 40% of the first and 60% of the second.
     */
    @ColorInt
    public static int blendColors(@ColorInt int from, @ColorInt int to, float factor) {
        return ColorUtils.blendARGB(from, to, clamp(factor, 0f, 1f));
    }

    /** Raises the HSL lightness by the given percentage points (0-100); alpha is kept. */
    @ColorInt
    public static int lightenColor(@ColorInt int color, float percent) {
        return shiftLightness(color, clamp(percent, 0f, 100f) / 100f);
    }

    /** Lowers the HSL lightness by the given percentage points (0-100); alpha is kept. */
    @ColorInt
    public static int darkenColor(@ColorInt int color, float percent) {
        return shiftLightness(color, -clamp(percent, 0f, 100f) / 100f);
    }

    // ---- Helpers ---------------------------------------------------------------------------

    private static int storedColor(String key, int defaultColor) {
        return AppPrefs.isInitialized() ? AppPrefs.getInt(key, defaultColor) : defaultColor;
    }

    private static boolean storedFlag(String key) {
        return AppPrefs.isInitialized() && AppPrefs.getBoolean(key, false);
    }

    private static boolean isNight(Configuration configuration) {
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Primary, accent and background of the application theme. */
    private static int[] appThemeColors() {
        int[] colors = appThemeColors;
        if (colors != null) {
            return colors;
        }
        Context context = AppPrefs.getContext();
        if (context == null) {
            // Not cached: the application context may still be set.
            return new int[]{FALLBACK_PRIMARY, FALLBACK_ACCENT, FALLBACK_BACKGROUND};
        }
        int themeRes = context.getApplicationInfo().theme;
        Context themed = themeRes != 0 ? new ContextThemeWrapper(context, themeRes) : context;
        colors = themeColorsOf(themed);
        appThemeColors = colors;
        return colors;
    }

    private static int[] themeColorsOf(Context context) {
        int primary = resolveColor(context, R.attr.colorPrimary, FALLBACK_PRIMARY);
        int accent = resolveColor(context, R.attr.colorAccent,
                resolveColor(context, R.attr.colorSecondary, FALLBACK_ACCENT));
        int background = resolveColor(context, android.R.attr.colorBackground, FALLBACK_BACKGROUND);
        return new int[]{primary, accent, background};
    }

    private static int resolveColor(Context context, int attr, int fallback) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return fallback;
        }
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        if (value.resourceId != 0) {
            // A colour state list (selector) resource.
            try {
                ColorStateList list = AppCompatResources.getColorStateList(context, value.resourceId);
                if (list != null) {
                    return list.getDefaultColor();
                }
            } catch (Resources.NotFoundException ignored) {
                // Not a colour resource.
            }
        }
        return fallback;
    }

    /** The colour as it shows over the app background, made fully opaque. */
    private static int opaque(int color) {
        if (Color.alpha(color) == 255) {
            return color;
        }
        int background = getBackgroundColor();
        if (Color.alpha(background) != 255) {
            background = ColorUtils.compositeColors(background, isDarkTheme() ? Color.BLACK : Color.WHITE);
        }
        return ColorUtils.compositeColors(color, background);
    }

    private static int shiftLightness(int color, float delta) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = clamp(hsl[2] + delta, 0f, 1f);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    // ---- Main screen ------------------------------------------------------------------------

    /** Boolean: the navigation drawer lets the screen show through in dark mode. */
    private static final String KEY_TRANSLUCENT_DRAWER = "theme_translucent_drawer";

    /** Told when the theme colours of the app change. */
    public interface ThemeListener {
        void onThemeChanged();
    }

    /**
     * The main screen for the current theme: DarkMainActivity in dark mode, LightMainActivity
     * otherwise. The class is looked up by name, so this colour helper does not link the screens.
     */
    @NonNull
    public static Class<? extends Activity> getMainActivityClass() {
        String name = isDarkTheme()
                ? "com.eldedex.applock.activities.DarkMainActivity"
                : "com.eldedex.applock.activities.LightMainActivity";
        try {
            return Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("main screen class missing: " + name, e);
        }
    }

    /** {@link #getMainActivityClass()}, for callers that hold a context. */
    @NonNull
    public static Class<? extends Activity> getMainActivityClass(@NonNull Context context) {
        return ThemeColors.getMainActivityClass();
    }

    /**
     * Icon and text colours of the main tab bar, which sits on the app background: the theme
     * colour when selected, the text colour at 54% otherwise.
     */
    @NonNull
    public static ColorStateList getTabColorStateList() {
        int selected = progressColorFor(getPrimaryColor());
        int normal = withAlpha(getTextColor(), 0.54f);
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selected, normal});
    }

    /** Colour of the toolbar's icons (drawer toggle, menu), which sit on the theme colour. */
    @ColorInt
    public static int getToolbarIconColor() {
        return ThemeColors.getContrastColor(getPrimaryColor());
    }

    /** The colour with its alpha set to {@code fraction} (0-1) of fully opaque. */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float fraction) {
        return ColorUtils.setAlphaComponent(color, Math.round(clamp(fraction, 0f, 1f) * 255));
    }

    /** Whether the navigation drawer is drawn see-through in dark mode. */
    public static boolean useTranslucentDrawer() {
        return ThemeColors.storedFlag(KEY_TRANSLUCENT_DRAWER);
    }

    /**
     * Drops the premium theme choices (own colours, AMOLED black, dark mode and following the
     * system), so the app shows the default theme again.
     */
    public static void resetPremiumTheme() {
        if (!AppPrefs.isInitialized()) {
            return;
        }
        AppPrefs.getPreferences().edit()
                .remove(KEY_PRIMARY)
                .remove(KEY_ACCENT)
                .remove(KEY_BACKGROUND)
                .remove(KEY_AMOLED)
                .remove(KEY_NIGHT_MODE)
                .remove(KEY_FOLLOW_SYSTEM)
                .remove(KEY_TRANSLUCENT_DRAWER)
                .remove(KEY_THEME_NAME)
                .remove(KEY_AUTO_THEME)
                .apply();
    }

    /** Dark mode as last applied by initTheme; null before the first call. */
    private static volatile Boolean appliedDarkTheme;

    /**
     * Applies the stored light/dark choice to the app before a screen is created: AppCompat's
     * night mode follows it, so resources and isNightMode agree with the colours read here.
     */
    public static void initTheme() {
        boolean dark = isDarkTheme();
        appliedDarkTheme = dark;
        int mode = dark ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_NO;
        if (AppCompatDelegate.getDefaultNightMode() != mode) {
            AppCompatDelegate.setDefaultNightMode(mode);
        }
    }

    /** True when the light/dark choice changed since initTheme last applied it. */
    public static boolean isThemeOutdated() {
        Boolean applied = appliedDarkTheme;
        return applied != null && applied != isDarkTheme();
    }

    /** The style the app's screens use; light and dark differ in the colours read here. */
    @StyleRes
    public static int getThemeRes() {
        return R.style.AppTheme;
    }

    /**
     * Paints the window in the app background: window, status bar and navigation bar, with dark
     * bar icons on a light background.
     */
    public static void applyWindowTheme(@NonNull Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        int background = getBackgroundColor();
        window.setBackgroundDrawable(new ColorDrawable(background));
        window.setStatusBarColor(background);
        window.setNavigationBarColor(background);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        boolean light = isLightColor(background);
        if (Build.VERSION.SDK_INT >= 23) {
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Moves a colour away from its own lightness by the given percentage points (0-100): light
     * colours get darker, dark colours lighter, so the result stands out against the original.
     */
    @ColorInt
    public static int adjustColor(@ColorInt int color, float percent) {
        return ThemeColors.isLightColor(color) ? ThemeColors.darkenColor(color, percent) : ThemeColors.lightenColor(color, percent);
    }

    /**
     * Secondary colour, for buttons beside an accent-coloured one: the background colour with a
     * touch (15%) of the accent, so accent-coloured text reads on it.
     */
    @ColorInt
    public static int getSecondaryColor() {
        return ThemeColors.blendColors(getAccentColor(), getBackgroundColor(), 0.85f);
    }

    /** The context in the app's screen theme (for inflating themed layouts off an activity). */
    @NonNull
    public static Context wrap(@NonNull Context context) {
        return new androidx.appcompat.view.ContextThemeWrapper(context, ThemeColors.getThemeRes());
    }

    /** Paints the activity's window background in one colour. */
    public static void setWindowBackground(@NonNull Activity activity, @ColorInt int color) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(color));
        }
    }

    /** A shape in one colour with rounded corners of the given radius (px). */
    @NonNull
    public static GradientDrawable createRoundedBackground(@ColorInt int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** Background of the app's dialogs: the dark background in dark mode, else white. */
    @ColorInt
    public static int getDialogColor() {
        return ThemeColors.isDarkTheme() ? ThemeColors.getDarkBackgroundColor() : Color.WHITE;
    }

    // ---- Theme listeners (lock service) ----------------------------------------------------------
    private static final List<ThemeListener> themeListeners = new CopyOnWriteArrayList<>();

    /** Tells the listener of every later theme change (see notifyThemeChanged). */
    public static void register(@NonNull ThemeListener listener) {
        if (!themeListeners.contains(listener)) {
            themeListeners.add(listener);
        }
    }

    public static void unregister(@NonNull ThemeListener listener) {
        themeListeners.remove(listener);
    }

    /** The user changed the theme colours: every registered listener is told. */
    public static void notifyThemeChanged() {
        for (ThemeListener listener : themeListeners) {
            listener.onThemeChanged();
        }
    }

    // ---- App list ----------------------------------------------------------------------

    /** The icon of a locked app in the app list (the list tints it in the accent colour). */
    @DrawableRes
    public static int getLockIconRes() {
        return R.drawable.ic_app_list_locked;
    }

    /**
     * Resolves an attribute of the context's theme that refers to a resource (e.g. a drawable);
     * 0 when the theme does not define it as a resource reference.
     */
    public static int getResourceId(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    // ---- Security tab cards ------------------------------------------------------------------------

    /**
     * Whether the context's theme brings its own colours for the security tab cards (it sets
     * themedSecurityTabItemBackgroundColor), instead of the theme colour the user chose.
     */
    public static boolean isCustomTheme(@NonNull Context context) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(R.attr.themedSecurityTabItemBackgroundColor, value, true);
    }

    /** A shape in one colour with its own radius (px) for each corner. */
    @NonNull
    public static GradientDrawable createRoundedDrawable(@ColorInt int color, float topLeft,
                                                                                   float topRight, float bottomRight,
                                                                                   float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    /** Paints the activity's status bar in the colour, with dark icons on a light colour. */
    public static void setStatusBarColor(@Nullable Activity activity, @ColorInt int color) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            flags = isLightColor(color) ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    // ---- Theme settings of the customize tab (colour, AMOLED black, theme mode) ---------------------
    /** String: the chosen theme mode, one of the names of the array colors_path ("light", "night", "follow_system"). */
    private static final String KEY_THEME_NAME = "theme_name";
    /** Boolean: the chosen mode changes by itself with the system (no fixed light or dark). */
    private static final String KEY_AUTO_THEME = "theme_auto";

    /** The colours the customize tab offers (array theme_color_values), in swatch order. */
    @NonNull
    public static int[] getColorValues() {
        Context context = AppPrefs.getContext();
        if (context == null) {
            return new int[]{ThemeColors.getPrimaryColor()};
        }
        TypedArray array = context.getResources().obtainTypedArray(R.array.theme_color_values);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, FALLBACK_PRIMARY);
        }
        array.recycle();
        return colors;
    }

    /** Index of the theme colour in getColorValues(), or -1 when it is none of them. */
    public static int getSelectedColorIndex() {
        int primary = ThemeColors.getPrimaryColor();
        int[] colors = ThemeColors.getColorValues();
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == primary) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes colour {@code index} of getColorValues() the theme colour (primary and accent) and
     * tells the theme listeners.
     */
    public static void setSelectedColorIndex(int index) {
        int color = ThemeColors.getColorValues()[index];
        AppPrefs.getPreferences().edit()
                .putInt(KEY_PRIMARY, color)
                .putInt(KEY_ACCENT, color)
                .apply();
        ThemeColors.notifyThemeChanged();
    }

    /** The theme colour as "#RRGGBB". */
    @NonNull
    public static String getColorHex() {
        return String.format("#%06X", 0xFFFFFF & ThemeColors.getPrimaryColor());
    }

    /** A round swatch in the colour. */
    @NonNull
    public static GradientDrawable createColorBackground(@ColorInt int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /** Colour of a mark (such as the check of the chosen swatch) drawn on the colour. */
    @ColorInt
    public static int getTintColor(@ColorInt int color) {
        return ThemeColors.getContrastColor(color);
    }

    /** Whether dark mode uses pure black (AMOLED black). */
    public static boolean isAmoledEnabled() {
        return ThemeColors.storedFlag(KEY_AMOLED);
    }

    public static void setAmoledEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_AMOLED, enabled);
    }

    /** AMOLED black is for premium users only (a free theme unlock does not include it). */
    public static boolean isAmoledAllowed() {
        return PremiumState.INSTANCE.isPremium();
    }

    /** Whether light or dark follows the system's night mode. */
    public static boolean isFollowingSystem() {
        return ThemeColors.storedFlag(KEY_FOLLOW_SYSTEM);
    }

    public static void setFollowSystem(boolean follow) {
        AppPrefs.putBoolean(KEY_FOLLOW_SYSTEM, follow);
    }

    /** Chooses dark mode (true) or light mode (when not following the system). */
    public static void setNightMode(boolean night) {
        AppPrefs.putBoolean(KEY_NIGHT_MODE, night);
    }

    /** The chosen theme mode's name; before a choice, the name that fits the stored flags. */
    @NonNull
    public static String getThemeName() {
        String fallback = ThemeColors.isFollowingSystem() ? "follow_system"
                : ThemeColors.storedFlag(KEY_NIGHT_MODE) ? "night" : "light";
        return AppPrefs.isInitialized() ? AppPrefs.getString(KEY_THEME_NAME, fallback) : fallback;
    }

    public static void setThemeName(@NonNull String name) {
        AppPrefs.putString(KEY_THEME_NAME, name);
    }

    /** Records whether the chosen mode switches by itself (follows the system). */
    public static void setAutoTheme(boolean auto) {
        AppPrefs.putBoolean(KEY_AUTO_THEME, auto);
    }

    /** The theme mode for reports and screens: the chosen mode's name. */
    @NonNull
    public static String getThemeMode() {
        return ThemeColors.getThemeName();
    }

    /**
     * Gives the view's touch ripple the colour: its ripple background is recoloured, or it gets a
     * ripple over its current background.
     */
    public static void setRippleColor(@NonNull View view, @NonNull ColorStateList rippleColor) {
        Drawable background = view.getBackground();
        if (background instanceof RippleDrawable) {
            ((RippleDrawable) background).setColor(rippleColor);
        } else {
            view.setBackground(new RippleDrawable(rippleColor, background,
                    background == null ? new ColorDrawable(Color.WHITE) : null));
        }
    }
}
