/*
 * Shows a theme-color step that hosts a ColorChooserFragment in the flMore container above a lock
 * pattern preview. The fromSettings argument is read before the views are set up and decides which
 * cards and buttons are shown. A listener on the default SharedPreferences reacts to the primary,
 * accent and background color keys. On each change it sends analytics, reloads ThemeColors, stores
 * primary and accent as hex strings, and repaints the toolbar, the pattern view, the continue
 * button, the title and the child fragment. The listener is registered in onActivityCreated and
 * removed in onDestroyView; each resume replays a sample pattern and repaints.
 */
package com.eldedex.applock.setupwizard2.fragment.selectcolorsection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.BaseFragment;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.MainActivity;
import com.eldedex.applock.prefs.PrefsEditor;
import unnamed.PatternUtils;
import com.eldedex.applock.views.LockPatternView;
import com.eldedex.applock.ui.theme.ThemeColors;

public class SetupWizardChooseColorsFragment extends BaseFragment {

    private LockPatternView            lockPatternView;
    private RelativeLayout             primaryLayout;
    private RelativeLayout             contentLayout;
    private RelativeLayout             settingsLayout;
    private Toolbar                    toolbar;
    private AppCompatButton            continueButton;
    private TextView titleView;
    private CardView firstCard;
    private FrameLayout childContainer;
    /**
     * Assigned in onActivityCreated before addColorFragment uses it.
     */
    FragmentManager   childFragmentManager;
    private ColorChooserFragment             colorFragment;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private Activity       lifecycleActivity;
    private View           rootView;
    private CardView       secondCard;
    private AppCompatButton skipButton;
    private SharedPreferences preferences;

    /**
     * Read from the arguments in onCreateView before initViews, which uses it to choose what is
     * visible.
     */
    boolean fromSettings     = false;
    private boolean  initialized     = false;
    private boolean  alreadyActivated = false;

    private void startAnimations() {
        // Both run for 2000 ms each time onActivityCreated runs.
        YoYo.with(Techniques.FadeInUp).duration(2000).playOn(primaryLayout);
        YoYo.with(Techniques.BounceInUp).duration(2000).playOn(childContainer);
    }

    private void addColorFragment() {
        // The null check stops a second child from being added while this instance lives; replace
        // swaps out whatever flMore already holds.
        if (this.colorFragment == null) {
            this.colorFragment = new ColorChooserFragment();
            FragmentTransaction transaction = this.childFragmentManager.beginTransaction();
            transaction.replace(R.id.flMore, this.colorFragment);
            transaction.commit();
        }
    }

    private void registerPreferenceListener() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The listener is kept in a field because SharedPreferences does not hold a strong
        // reference to it, and onDestroyView needs this same instance to unregister it.
        this.preferenceListener = (sharedPreferences, key) -> onThemeColorChanged(sharedPreferences, key);
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    private void initViews() {
        this.lockPatternView = rootView.findViewById(R.id.lockPatternView);
        this.primaryLayout = rootView.findViewById(R.id.layout_primary);
        this.contentLayout = rootView.findViewById(R.id.container_content);
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.continueButton = rootView.findViewById(R.id.btn_continue);
        this.titleView = rootView.findViewById(R.id.title);
        this.firstCard = rootView.findViewById(R.id.cardViewContinue);
        this.childContainer = rootView.findViewById(R.id.flMore);
        this.secondCard = rootView.findViewById(R.id.card_second);
        this.skipButton = rootView.findViewById(R.id.btn_skip);
        this.settingsLayout = rootView.findViewById(R.id.relative_settings);

        // Both branches end with settingsLayout gone and contentLayout visible; opening from
        // settings also hides the second card and the continue button.
        if (fromSettings) {
            secondCard.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < 21) {
                contentLayout.setVisibility(View.GONE);
            }
            settingsLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            settingsLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onThemeColorChanged(SharedPreferences sharedPreferences, String key) {
        // Only these three keys are handled and all other keys are ignored; the background key
        // sends no event and stores no hex value, but still reloads and repaints.
        switch (key) {
            case "THEME_COLOR_PRIMARY_NEW":
            case "THEME_COLOR_ACCENT_NEW":
            case "THEME_COLOR_BACKGROUND_NEW":
                if (key.equals("THEME_COLOR_PRIMARY_NEW")) {
                    // getInt falls back to 0 when the key is missing.
                    AnalyticsTracker.newEvent(getLifecycleActivity(), "Themes_select_primary_color")
                            .addParameter("user_choice", ThemeColors.getColorName(sharedPreferences.getInt(key, 0)))
                            .send();
                } else if (key.equals("THEME_COLOR_ACCENT_NEW")) {
                    AnalyticsTracker.newEvent(getLifecycleActivity(), "Themes_select_accent_color")
                            .addParameter("user_choice", ThemeColors.getColorName(sharedPreferences.getInt(key, 0)))
                            .send();
                }
                // Runs before the color getters below and before refreshColors, which all read the
                // colors again.
                ThemeColors.reload();
                if (key.equals("THEME_COLOR_ACCENT_NEW")) {
                    PrefsEditor.with(getContext()).put("AL_AccentColor", ThemeColors.toHexString(ThemeColors.getAccentColor())).apply();
                } else if (key.equals("THEME_COLOR_PRIMARY_NEW")) {
                    PrefsEditor.with(getContext()).put("AL_PrimaryColor", ThemeColors.toHexString(ThemeColors.getPrimaryColor())).apply();
                }
                contentLayout.invalidate();
                this.refreshColors();
                // Only a MainActivity host is asked to repaint its own colors.
                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).refreshThemeColors();
                }
                break;
        }
    }

    private void onContinueClick(View view) {
        // The click only sends this analytics event.
        AnalyticsTracker.newFragmentEvent(getContext(), this, "WelcomeColors_continue_click").send();
    }

    /**
     * Uses the views set up in initViews; the child fragment may not exist yet, hence the null
     * check.
     */
    private void refreshColors() {
        this.toolbar.setBackgroundColor(ThemeColors.getPrimaryColor());
        this.lockPatternView.applyThemeColors();
        this.lockPatternView.invalidate();
        ViewCompat.setBackgroundTintList(this.continueButton, ColorStateList.valueOf(ThemeColors.getPrimaryColor()));
        titleView.setTextColor(ThemeColors.getAccentColor());
        if (this.colorFragment != null) {
            this.colorFragment.updateColors();
        }
    }

    private void setListeners() {
        this.continueButton.setOnClickListener((view) -> onContinueClick(view));
        skipButton.setOnClickListener((view) -> {});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before addColorFragment, which begins its transaction on this manager.
        this.childFragmentManager = getChildFragmentManager();
        addColorFragment();
        this.lifecycleActivity = getLifecycleActivity();

        registerPreferenceListener();

        startAnimations();
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the returned view itself.
        this.rootView = inflater.inflate(R.layout.setup_wizard_choose_color_layout, container, false);

        Bundle args = getArguments();
        if (args != null) {
            // Both flags stay false when there are no arguments or the keys are missing.
            fromSettings = args.getBoolean("fromSettings", false);
            alreadyActivated = args.getBoolean("alreadyActivated", false);
        }

        initViews();

        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Both are null if onActivityCreated never ran, in which case there is nothing to
        // unregister.
        if (this.preferences != null && this.preferenceListener != null) {
            this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays an animated sample pattern, built with the argument 8, on each resume, then
        // repaints so colors changed while paused are applied.
        this.lockPatternView.setPattern(LockPatternView.DisplayMode.Animate,
                PatternUtils.createSamplePattern(8));
        this.refreshColors();
    }
}
