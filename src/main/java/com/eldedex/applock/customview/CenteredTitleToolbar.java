/*
 * Toolbar that installs itself as the hosting AppCompatActivity's support action bar, paints a
 * theme-derived background and keeps its title in a fixed font at 18sp, centered on the screen.
 * init loads the font, size and back-button flag, then calls updateActionBar, which setTitle calls
 * again. Once attached, the first TextView child is cached as the title. Each layout pass then
 * re-centers and re-styles it, and setBackgroundColor keeps the title color contrasting with the
 * background.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.eldedex.applock.R;

import android.content.ContextWrapper;
import unnamed.DimensionUtils;
import unnamed.DrawableLoader;
import unnamed.DrawableTint;
import unnamed.CommonUtils;
import androidx.core.content.res.ResourcesCompat;
import unnamed.ThemeColors;

public class CenteredTitleToolbar extends Toolbar {
    /**
     * Reused buffer for the title's window coordinates, filled on each layout pass.
     */
    public final int[] titleLocation = new int[2];
    public TextView titleView;
    public Typeface titleTypeface;
    public int titleTextSize;
    /**
     * Display width in pixels, captured once in init; centering aims at the middle of the screen,
     * not of the toolbar.
     */
    public int screenWidth;

    public boolean titleStyleApplied = false;
    public boolean showBackButton;

    public CenteredTitleToolbar(Context context) {
        super(context);
        init(context, null);
    }

    public CenteredTitleToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CenteredTitleToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        // The layout preview loads the font straight from resources. ResourcesCompat is used only at
        // runtime.
        if (isInEditMode()) {
            titleTypeface = getResources().getFont(R.font.quicksand_medium);
        } else {
            titleTypeface = ResourcesCompat.getFont(getContext(), R.font.quicksand_medium);
        }

        // Pixel size of 18sp, kept as the reference for checking whether the title already has the
        // intended size.
        titleTextSize = DimensionUtils.spToPx(context, 18f);

        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themedComponentBackgroundColor, typedValue, true);
        int defaultBackground = typedValue.data;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleToolbar);
        showBackButton = typedArray.getBoolean(R.styleable.CenteredTitleToolbar_showBackButton, false);
        typedArray.recycle();

        // Routing the theme color through the overridden setBackgroundColor also sets a
        // contrasting title color.
        setBackgroundColor(defaultBackground);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        updateActionBar();
    }

    public final void updateActionBar() {
        // Does nothing when no AppCompatActivity can be reached by unwrapping the context.
        final AppCompatActivity appCompatActivity = findAppCompatActivity(getContext());
        if (appCompatActivity != null) {
            // Clears any current support bar before installing this toolbar, so the activity
            // rebuilds its bar around this view; after setSupportActionBar(this) the calls below
            // find a support bar.
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.setSupportActionBar(null);
            }

            appCompatActivity.setSupportActionBar(this);
            Drawable back = DrawableLoader.load(appCompatActivity, R.drawable.ic_back_icon);
            if (back != null) {
                Drawable toTint = DrawableTint.wrap(back);
                DrawableTint.setTint(toTint, 0xFF757575);
                appCompatActivity.getSupportActionBar().setHomeAsUpIndicator(toTint);
            }
            appCompatActivity.getSupportActionBar().setDisplayShowTitleEnabled(true);

            // This only turns the up arrow on, and a false flag leaves it as it was;
            // setShowBackButton handles turning it off. The click handler looks the activity up
            // again at click time.
            if (showBackButton) {
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                setNavigationOnClickListener(v -> {
                    ComponentActivity activity = findAppCompatActivity(getContext());
                    if (activity != null) activity.onBackPressed();
                });
            }
        }
    }

    public final void applyTitleStyle() {
        if (titleView == null) {
            return;
        }

        // Restyles only when the typeface differs or the pixel size lies outside ±2px of the
        // target. For example, at 3px per sp the target is 54px, so 53px passes and 60px is reset
        // to 18sp.
        if (!titleTypeface.equals(titleView.getTypeface())
                || !CommonUtils.isInRange(titleView.getTextSize(), titleTextSize - 2f, titleTextSize + 2f)) {
            titleView.setTypeface(titleTypeface);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
            titleStyleApplied = true;
        }
    }

    @Nullable
    public final AppCompatActivity findAppCompatActivity(Context context) {
        // Follows base contexts through the wrapper chain until an AppCompatActivity appears; a
        // context that is neither ends the search with null.
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        }
        if (context instanceof ContextThemeWrapper) {
            return findAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        } else if (context instanceof ContextWrapper) {
            return findAppCompatActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only with a non-empty title. The background cast relies on it still being the
        // ColorDrawable installed through setBackgroundColor.
        if (!TextUtils.isEmpty(getTitle())) {
            if (titleView == null) {
                for (int i = 0; i < getChildCount(); i++) {
                    View v = getChildAt(i);

                    if (v instanceof TextView) {
                        titleView = (TextView) v;
                        break;
                    }
                }
            }

            setTitleTextColor(ThemeColors.getContrastColor(((ColorDrawable) getBackground()).getColor()));
            applyTitleStyle();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (titleView != null) {
            // The offset is added to the current translation, because the window position already
            // includes it. For example, with screenWidth 1080 and a title 200px wide at x 150, it
            // shifts by -150 + 540 - 100 = 290 to x 440, and the next pass computes 0.
            titleView.getLocationInWindow(titleLocation);

            // Shift the title so that it sits in the middle of the screen
            titleView.setTranslationX(titleView.getTranslationX() + (-titleLocation[0] + (screenWidth / 2) - (titleView.getWidth() / 2)));
            applyTitleStyle();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setTitleTextColor(ThemeColors.getContrastColor(color));
        applyTitleStyle();
    }

    public void setShowBackButton(boolean showBackButton) {
        // Acts only on a real change. With no activity or no support bar the flag is stored, but
        // nothing on screen changes until updateActionBar runs again.
        if (this.showBackButton != showBackButton) {
            this.showBackButton = showBackButton;

            AppCompatActivity appCompatActivity = findAppCompatActivity(getContext());
            if (appCompatActivity != null && appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(showBackButton);
            }
        }
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        // Each title change re-runs updateActionBar, so the activity's support bar is rebuilt
        // around this toolbar.
        updateActionBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateActionBar();
    }
}
