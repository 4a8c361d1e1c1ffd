/*
 * Draws a 3x3 pad of round digit buttons with spacers between them, and runs one of two looping
 * animations on a single main-thread handler. With auto-randomize on, each cycle fades every label
 * in, shuffles the labels on a timer, fades them out and then waits before starting again. With it
 * off, each round picks four to eight random buttons, moves them from the disabled to the enabled
 * colors with a brief size pulse 500 ms apart, reverses them all, and after an 800 ms pause picks
 * again. Animators are cached per button in maps, and counters together with the pendingStart and
 * scheduled flags keep rounds from overlapping; detaching cancels all of it.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.widget.TextViewCompat;
import unnamed.DebugFlags;
import unnamed.DimensionUtils;
import androidx.core.content.res.ResourcesCompat;
import unnamed.ThemeColors;
import unnamed.CommonUtils;
import unnamed.ViewAttachHelper;

public class DesignPinView extends LinearLayout {

    /**
     * Blends the disabled and enabled colors by animation fraction in applyScale.
     */
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    public final AppCompatTextView button1;
    public final AppCompatTextView button2;
    public final AppCompatTextView button3;
    public final AppCompatTextView button4;
    public final AppCompatTextView button5;
    public final AppCompatTextView button6;
    public final AppCompatTextView button7;
    public final AppCompatTextView button8;
    public final AppCompatTextView button9;
    /**
     * Created on the constructing thread's looper; every delayed step is posted here, so
     * onDetachedFromWindow can drop all pending steps with one call.
     */
    public final Handler handler = new Handler();
    public final int enabledBgColor;
    public final int disabledBgColor;
    public final int enabledTextColor;
    public final int disabledTextColor;
    /**
     * Shuffled in place by shuffleLabels; its order after a shuffle gives label1 to label9.
     */
    public final List<Integer> digits = CommonUtils.listOf(new Integer[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
    /**
     * All nine buttons in grid order; emptied on detach and refilled by ensureButtons on attach.
     */
    public final List<AppCompatTextView> buttons = new ArrayList<>(10);
    /**
     * Buttons picked for the current selection round: the first chosenCount entries of a shuffled
     * copy of buttons.
     */
    public final List<AppCompatTextView> chosenButtons = new ArrayList<>();
    /**
     * Last fraction applied to each button, so applyScale can skip a repeated value; a button with
     * no entry counts as 0.
     */
    public final Map<AppCompatTextView, Float> scaleFractions = new HashMap<>();
    /**
     * One scale animator per chosen button, cleared between rounds so that the start delays of the
     * next round begin again at zero.
     */
    public final Map<AppCompatTextView, ValueAnimator> scaleAnimators = new HashMap<>();
    /**
     * One fade animator per button, kept across cycles and reused for both forward and reverse
     * runs.
     */
    public final Map<AppCompatTextView, ValueAnimator> colorAnimators = new HashMap<>();
    /**
     * For each fade animator, true while it is reversed to hide the text; ColorStartListener reads
     * this to choose the starting alpha.
     */
    public final Map<Animator, Boolean> directions = new HashMap<>();
    /**
     * Handler delay before each scale animator starts, set when the animator is built.
     */
    public final Map<Animator, Long> startDelays = new HashMap<>();
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Chooses the fade-and-shuffle loop over the random-selection loop.
     */
    public boolean autoRandomize;
    /**
     * In selection mode, true while a round is running or while one has to start on the next
     * attach; selectRandomButtons does nothing while it is set.
     */
    public boolean pendingStart;
    /**
     * Lets scheduleReveal queue only one fade cycle at a time; cleared by scheduleNextRound and on
     * detach.
     */
    public boolean scheduled;
    public String label1 = "1";
    public String label2 = "2";
    public String label3 = "3";
    public String label4 = "4";
    public String label5 = "5";
    public String label6 = "6";
    public String label7 = "7";
    public String label8 = "8";
    public String label9 = "9";
    /**
     * 1 makes onMeasure size the view from the height spec; any other value sizes it from the
     * width spec.
     */
    public int squareMode = 1;
    /**
     * Layout weight of each row and of each button; the spacers always get weight 1.
     */
    public final float buttonWeight;
    /**
     * Chooses between the theme colors and the disabled colors when buttons are styled.
     */
    public boolean enabled;
    /**
     * finishedCount counts the forward scale animations that have ended this round, and
     * chosenCount is the round size from 4 to 8; resetState and detach set both to zero.
     */
    public int finishedCount = 0;
    public int chosenCount = 0;

    /**
     * Order matters here: the disabled colors must be set before buildLayout styles the buttons,
     * and ensureButtons needs the button fields filled. Theme attributes that do not resolve fall
     * back to fixed greys, while the enabled color comes from the primary theme color, or from the
     * edit-mode palette in a layout preview, with a contrasting text color.
     */
    public DesignPinView(@NonNull Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setSaveEnabled(true);

        TypedArray ta = context.obtainStyledAttributes(R.styleable.DesignPinView);
        buttonWeight = ta.getFloat(R.styleable.DesignPinView_buttonWeight, 1f);
        enabled = ta.getBoolean(R.styleable.DesignPinView_enabled, true);
        autoRandomize = ta.getBoolean(R.styleable.DesignPinView_autoRandomize, false);
        ta.recycle();

        TypedValue attr = new TypedValue();

        Resources.Theme theme = context.getTheme();

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledBgColor, attr, true)) {
            disabledBgColor = attr.data;
        } else {
            disabledBgColor = Color.rgb(223, 223, 223);
        }

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledTextColor, attr, true)) {
            disabledTextColor = attr.data;
        } else {
            disabledTextColor = Color.rgb(172, 172, 172);
        }

        button1 = new AppCompatTextView(context);
        button2 = new AppCompatTextView(context);
        button3 = new AppCompatTextView(context);
        button4 = new AppCompatTextView(context);
        button5 = new AppCompatTextView(context);
        button6 = new AppCompatTextView(context);
        button7 = new AppCompatTextView(context);
        button8 = new AppCompatTextView(context);
        button9 = new AppCompatTextView(context);

        ensureButtons();

        int[] fetchColors;
        if (isInEditMode()) {
            fetchColors = ThemeColors.getEditModeColors(this);
            enabledBgColor = fetchColors[0];
        } else {
            enabledBgColor = ThemeColors.getPrimaryColor();
        }
        enabledTextColor = ThemeColors.getContrastColor(enabledBgColor);

        buildLayout();
    }

    /**
     * Same setup as the one-argument constructor, except that the custom attributes are read from
     * the given attribute set.
     */
    public DesignPinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setSaveEnabled(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DesignPinView);
        buttonWeight = ta.getFloat(R.styleable.DesignPinView_buttonWeight, 1f);
        enabled = ta.getBoolean(R.styleable.DesignPinView_enabled, true);
        autoRandomize = ta.getBoolean(R.styleable.DesignPinView_autoRandomize, false);
        ta.recycle();

        TypedValue attr = new TypedValue();

        Resources.Theme theme = context.getTheme();

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledBgColor, attr, true)) {
            disabledBgColor = attr.data;
        } else {
            disabledBgColor = Color.rgb(223, 223, 223);
        }

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledTextColor, attr, true)) {
            disabledTextColor = attr.data;
        } else {
            disabledTextColor = Color.rgb(172, 172, 172);
        }

        button1 = new AppCompatTextView(context);
        button2 = new AppCompatTextView(context);
        button3 = new AppCompatTextView(context);
        button4 = new AppCompatTextView(context);
        button5 = new AppCompatTextView(context);
        button6 = new AppCompatTextView(context);
        button7 = new AppCompatTextView(context);
        button8 = new AppCompatTextView(context);
        button9 = new AppCompatTextView(context);

        ensureButtons();

        int[] fetchColors;
        if (isInEditMode()) {
            fetchColors = ThemeColors.getEditModeColors(this);
            enabledBgColor = fetchColors[0];
        } else {
            enabledBgColor = ThemeColors.getPrimaryColor();
        }
        enabledTextColor = ThemeColors.getContrastColor(enabledBgColor);

        buildLayout();
    }

    /**
     * As above, but also resolving default values through defStyleAttr.
     */
    public DesignPinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setSaveEnabled(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DesignPinView, defStyleAttr, 0);
        buttonWeight = ta.getFloat(R.styleable.DesignPinView_buttonWeight, 1f);
        enabled = ta.getBoolean(R.styleable.DesignPinView_enabled, true);
        autoRandomize = ta.getBoolean(R.styleable.DesignPinView_autoRandomize, false);
        ta.recycle();

        TypedValue attr = new TypedValue();

        Resources.Theme theme = context.getTheme();

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledBgColor, attr, true)) {
            disabledBgColor = attr.data;
        } else {
            disabledBgColor = Color.rgb(223, 223, 223);
        }

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledTextColor, attr, true)) {
            disabledTextColor = attr.data;
        } else {
            disabledTextColor = Color.rgb(172, 172, 172);
        }

        button1 = new AppCompatTextView(context);
        button2 = new AppCompatTextView(context);
        button3 = new AppCompatTextView(context);
        button4 = new AppCompatTextView(context);
        button5 = new AppCompatTextView(context);
        button6 = new AppCompatTextView(context);
        button7 = new AppCompatTextView(context);
        button8 = new AppCompatTextView(context);
        button9 = new AppCompatTextView(context);

        ensureButtons();

        int[] fetchColors;
        if (isInEditMode()) {
            fetchColors = ThemeColors.getEditModeColors(this);
            enabledBgColor = fetchColors[0];
        } else {
            enabledBgColor = ThemeColors.getPrimaryColor();
        }
        enabledTextColor = ThemeColors.getContrastColor(enabledBgColor);

        buildLayout();
    }

    /**
     * As above, but also using defStyleRes; the four-argument LinearLayout constructor needs API
     * 21.
     */
    @TargetApi(21)
    public DesignPinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        setOrientation(LinearLayout.VERTICAL);
        setSaveEnabled(true);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DesignPinView, defStyleAttr, defStyleRes);
        buttonWeight = ta.getFloat(R.styleable.DesignPinView_buttonWeight, 1f);
        enabled = ta.getBoolean(R.styleable.DesignPinView_enabled, true);
        autoRandomize = ta.getBoolean(R.styleable.DesignPinView_autoRandomize, false);
        ta.recycle();

        TypedValue attr = new TypedValue();

        Resources.Theme theme = context.getTheme();

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledBgColor, attr, true)) {
            disabledBgColor = attr.data;
        } else {
            disabledBgColor = Color.rgb(223, 223, 223);
        }

        if (theme.resolveAttribute(R.attr.themedSecurityTabNumberDisabledTextColor, attr, true)) {
            disabledTextColor = attr.data;
        } else {
            disabledTextColor = Color.rgb(172, 172, 172);
        }

        button1 = new AppCompatTextView(context);
        button2 = new AppCompatTextView(context);
        button3 = new AppCompatTextView(context);
        button4 = new AppCompatTextView(context);
        button5 = new AppCompatTextView(context);
        button6 = new AppCompatTextView(context);
        button7 = new AppCompatTextView(context);
        button8 = new AppCompatTextView(context);
        button9 = new AppCompatTextView(context);

        ensureButtons();

        int[] fetchColors;
        if (isInEditMode()) {
            fetchColors = ThemeColors.getEditModeColors(this);
            enabledBgColor = fetchColors[0];
        } else {
            enabledBgColor = ThemeColors.getPrimaryColor();
        }
        enabledTextColor = ThemeColors.getContrastColor(enabledBgColor);

        buildLayout();
    }

    /**
     * Called by DelayedEndListener once every chosen button has finished growing.
     */
    public static void retryHide(DesignPinView view) {
        view.hideSelectedButtons();
    }

    public static Handler handlerOf(DesignPinView view) {
        return view.handler;
    }

    public static void requestShuffle(DesignPinView view) {
        view.scheduleShuffle();
    }

    /**
     * Returns the value it was given, not the previous one.
     */
    public static boolean setPendingStart(DesignPinView view, boolean pendingStart) {
        view.pendingStart = pendingStart;
        return pendingStart;
    }

    public static int getChosenCount(DesignPinView view) {
        return view.chosenCount;
    }

    /**
     * Called by CountingEndListener once every chosen button has shrunk back; it begins the pause
     * before the next round.
     */
    public static void finishRound(DesignPinView view) {
        view.resetState();
    }

    public static Map<Animator, Boolean> getDirections(DesignPinView view) {
        return view.directions;
    }

    public static int getFinishedCount(DesignPinView view) {
        return view.finishedCount;
    }

    /**
     * Post-increment, so it returns the count from before one was added; the caller in this
     * document ignores the result.
     */
    public static int incrementFinishedCount(DesignPinView view) {
        return view.finishedCount++;
    }

    /**
     * Fills the list only when it is empty, so calls from the constructors and from every attach
     * never add duplicates.
     */
    public final void ensureButtons() {
        if (buttons.size() == 0) {
            buttons.addAll(CommonUtils.listOf(new AppCompatTextView[]{
                    button1,
                    button2,
                    button3,
                    button4,
                    button5,
                    button6,
                    button7,
                    button8,
                    button9
            }));
        }
    }

    public final void prepareForRound() {
    }

    public final void updateLabels() {
        button1.setText(label1);
        button2.setText(label2);
        button3.setText(label3);
        button4.setText(label4);
        button5.setText(label5);
        button6.setText(label6);
        button7.setText(label7);
        button8.setText(label8);
        button9.setText(label9);
    }

    /**
     * Puts 1 to 9 back in grid order, so each fade-in cycle starts from an unshuffled pad.
     */
    public void resetLabels() {
        label1 = "1";
        label2 = "2";
        label3 = "3";
        label4 = "4";
        label5 = "5";
        label6 = "6";
        label7 = "7";
        label8 = "8";
        label9 = "9";
        updateLabels();
    }

    /**
     * Returns the cached fade animator for a button or builds one. Its range runs from 0 to the
     * text color's alpha at build time over 600 ms, so start fades the text in and reverse fades
     * it out; every update keeps the captured red, green and blue. For example, a text alpha of
     * 255 gives values from 0 to 255.
     */
    public final ValueAnimator createColorAnimator(AppCompatTextView textView) {
        return CommonUtils.getOrPut(colorAnimators, textView, () -> {
            int red, green, blue, alpha;
            int color = 0;
            color = textView.getTextColors().getDefaultColor();
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
            alpha = Color.alpha(color);

            ValueAnimator animator = ValueAnimator
                    .ofInt(0, alpha)
                    .setDuration(600);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(updatedAnimation -> {
                Integer value = (Integer) updatedAnimation.getAnimatedValue();
                if (value != null) {
                    textView.setTextColor(Color.argb(value, red, green, blue));
                }
            });
            animator.addListener(new ColorStartListener(this, textView, red, green, blue));
            return animator;
        });
    }

    /**
     * Returns the cached scale animator for a button or builds a 400 ms animator from 0 to 1 that
     * drives applyScale. Its stored delay is 500 ms for each animator already cached, so the first
     * three chosen buttons start at 0, 500 and 1000 ms.
     */
    public final ValueAnimator createScaleAnimator(AppCompatTextView textView) {
        return CommonUtils.getOrPut(scaleAnimators, textView, () -> {
            long delay = scaleAnimators.size() * 500L;
            ValueAnimator animator = ValueAnimator
                    .ofFloat(0, 1)
                    .setDuration(400);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(updatedAnimation -> {
                Float fraction = (Float) updatedAnimation.getAnimatedValue();
                if (fraction != null) applyScale(textView, fraction);
            });
            animator.addListener(new DelayedEndListener(this, animator));
            startDelays.put(animator, delay);
            return animator;
        });
    }

    /**
     * Waits 400 ms and then reverses the scale animator of every chosen button, taking each one
     * back to the disabled colors. Attachment is checked again after the wait because the view may
     * detach in the meantime; a detached view only sets pendingStart.
     */
    public final void hideSelectedButtons() {
        if (!isAttachedToWindow()) {
            pendingStart = true;
            return;
        }
        handler.postDelayed(() -> {
            if (!this.isAttachedToWindow()) {
                pendingStart = true;
                return;
            }
            // A fresh counter and listener are shared by all the chosen animators, so the round
            // ends after chosenCount reverse runs have ended.
            AtomicInteger finished = new AtomicInteger(0);
            CountingEndListener countingEndListener = new CountingEndListener(this, finished);
            for (AppCompatTextView textView : chosenButtons) {
                ValueAnimator scaleAnimator = createScaleAnimator(textView);
                scaleAnimator.addListener(countingEndListener);
                scaleAnimator.reverse();
            }
        }, 400);
    }

    /**
     * Builds three weighted rows of three buttons, with weight-1 spacers between the buttons of a
     * row and between the rows. Clipping is turned off on the rows and on this view so that
     * buttons scaled up to 1.25 can draw past their bounds. Styling and labels are applied before
     * the buttons are added.
     */
    public final void buildLayout() {
        LinearLayout l1 = new LinearLayout(getContext());
        LayoutParams l1lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, buttonWeight);
        l1.setLayoutParams(l1lp);
        LinearLayout l2 = new LinearLayout(getContext());
        LayoutParams l2lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, buttonWeight);
        l2.setLayoutParams(l2lp);
        LinearLayout l3 = new LinearLayout(getContext());
        LayoutParams l3lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, buttonWeight);
        l3.setLayoutParams(l3lp);
        l1.setClipToPadding(false);
        l1.setClipChildren(false);
        l2.setClipToPadding(false);
        l2.setClipChildren(false);
        l3.setClipToPadding(false);
        l3.setClipChildren(false);

        View s1 = new Space(getContext());
        s1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        View s2 = new Space(getContext());
        s2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        View s3 = new Space(getContext());
        s3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        View s4 = new Space(getContext());
        s4.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        View s5 = new Space(getContext());
        s5.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        View s6 = new Space(getContext());
        s6.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        View s7 = new Space(getContext());
        s7.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        View s8 = new Space(getContext());
        s8.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        button1.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button2.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button3.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button4.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button5.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button6.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button7.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button8.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));
        button9.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, buttonWeight));

        button1.setIncludeFontPadding(false);
        button2.setIncludeFontPadding(false);
        button3.setIncludeFontPadding(false);
        button4.setIncludeFontPadding(false);
        button5.setIncludeFontPadding(false);
        button6.setIncludeFontPadding(false);
        button7.setIncludeFontPadding(false);
        button8.setIncludeFontPadding(false);
        button9.setIncludeFontPadding(false);

        refreshAllButtons();
        updateLabels();

        l1.addView(button1);
        l1.addView(s3);
        l1.addView(button2);
        l1.addView(s4);
        l1.addView(button3);
        l2.addView(button4);
        l2.addView(s5);
        l2.addView(button5);
        l2.addView(s6);
        l2.addView(button6);
        l3.addView(button7);
        l3.addView(s7);
        l3.addView(button8);
        l3.addView(s8);
        l3.addView(button9);
        addView(l1);
        addView(s1);
        addView(l2);
        addView(s2);
        addView(l3);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Shuffles the shared digit list in place and writes it into the nine labels, so each digit
     * from 1 to 9 appears exactly once.
     */
    public final void shuffleLabels() {
        Collections.shuffle(digits);

        label1 = String.valueOf(digits.get(0));
        label2 = String.valueOf(digits.get(1));
        label3 = String.valueOf(digits.get(2));
        label4 = String.valueOf(digits.get(3));
        label5 = String.valueOf(digits.get(4));
        label6 = String.valueOf(digits.get(5));
        label7 = String.valueOf(digits.get(6));
        label8 = String.valueOf(digits.get(7));
        label9 = String.valueOf(digits.get(8));

        updateLabels();
    }

    public final void clearButtons() {
        buttons.clear();
    }

    /**
     * Ends a selection round by clearing its state, then picks new buttons after 800 ms.
     * pendingStart is cleared first so that selectRandomButtons can run; if the view is detached
     * the flag is set again so the next attach starts the round.
     */
    public final void resetState() {
        pendingStart = false;
        startDelays.clear();
        chosenButtons.clear();
        scaleAnimators.clear();
        finishedCount = 0;
        chosenCount = 0;
        if (!isAttachedToWindow()) {
            pendingStart = true;
            return;
        }
        handler.postDelayed(this::selectRandomButtons, 800);
    }

    /* Auto animation methods */
    public final void showButtons() {
        // Starts a fade-in cycle: the labels are reset, every fade animator runs forward from
        // transparent, and once all of them have ended the shuffle phase is queued.
        if (!isAttachedToWindow()) return;
        prepareForRound();
        resetLabels();
        // Fixed here; the listener below compares the shared finished counter against it.
        final int count = buttons.size();
        AtomicInteger finished = new AtomicInteger(0);
        AnimatorListenerAdapter countingListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                AnimatorListenerAdapter that = this;
                // Removal is posted, so the listener is gone before hideAllButtons reverses the
                // same cached animator.
                handler.post(() -> {
                    animation.removeListener(that);
                });

                int finishedAnimations = finished.incrementAndGet();
                if (finishedAnimations >= count) {
                    scheduleShuffle();
                }
            }
        };

        CommonUtils.forEach(buttons, textView -> {
            ValueAnimator animator = createColorAnimator(textView);
            // False tells ColorStartListener to start the text at alpha 0.
            directions.put(animator, false);
            animator.addListener(countingListener);
            animator.start();
        });
    }

    public final void scheduleShuffle() {
        if (!isAttachedToWindow()) return;
        // Hands shuffleLabels and shuffleThenReveal to CommonUtils.runRepeatedly with 50 ms and
        // 750 ms; attachment is checked only when this is queued.
        handler.post(() -> {
            CommonUtils.runRepeatedly(50L, 750L, this::shuffleLabels, this::shuffleThenReveal);
        });
    }

    public final void shuffleThenReveal() {
        if (!isAttachedToWindow()) return;

        // After 250 ms, shuffles once more and moves on to hiding; each delayed step checks
        // attachment again when it runs.
        handler.postDelayed(() -> {
            if (!this.isAttachedToWindow()) return;
            shuffleLabels();
            hideAllButtons();
        }, 250);
    }

    public final void hideAllButtons() {
        // After 250 ms, reverses every fade animator to fade the labels out, marking each as
        // hiding so it starts from full alpha, and then queues the next cycle.
        if (!isAttachedToWindow()) return;
        handler.postDelayed(() -> {
            if (!this.isAttachedToWindow()) return;
            CommonUtils.forEach(buttons, textView -> {
                ValueAnimator animator = createColorAnimator(textView);
                directions.put(animator, true);
                animator.reverse();
            });
            scheduleNextRound();
        }, 250);
    }

    public final void scheduleNextRound() {
        // Waits 1600 ms, then clears scheduled so that scheduleReveal is allowed to start the next
        // fade-in.
        handler.postDelayed(() -> {
            if (!this.isAttachedToWindow()) return;
            scheduled = false;
            scheduleReveal();
        }, 1600);
    }

    public void scheduleReveal() {
        // The flag keeps a second call, for example from another attach, from queuing a parallel
        // cycle.
        if (scheduled) return;
        if (!isAttachedToWindow()) return;
        scheduled = true;
        handler.post(this::showButtons);
    }

    public void selectRandomButtons() {
        // Waits for layout and then posts; while pendingStart is set a round is already running or
        // waiting for attach, so the call does nothing.
        DimensionUtils.doOnLayout(this, () -> {
            handler.post(() -> {
                if (pendingStart) return;
                pendingStart = true;
                // Example: a draw of 0 gives 4 chosen buttons and a draw of 4 gives 8.
                chosenCount = new Random().nextInt(5) + 4; // 4 - 8

                List<AppCompatTextView> candidateButtons = new ArrayList<>(buttons);
                chosenButtons.addAll(candidateButtons);


                // Shuffling a copy keeps buttons in grid order; the first chosenCount entries of
                // the copy become this round's selection.
                Collections.shuffle(candidateButtons);
                chosenButtons.clear();
                chosenButtons.addAll(candidateButtons.subList(0, chosenCount));
                animateButtons(chosenButtons);
            });
        });
    }


    /**
     * Starts the button's scale animator through the handler, after its stored delay, or on the
     * next handler turn when no delay is stored.
     */
    public final void startColorAnimation(AppCompatTextView textView) {
        Animator animator = createScaleAnimator(textView);
        if (animator != null) {
            Long startDelay = startDelays.get(animator);
            if (startDelay != null) {
                handler.postDelayed(animator::start, startDelay);
            } else {
                handler.post(animator::start);
            }
        }
    }

    public final void animateButtons(List<AppCompatTextView> chosenButtons) {
        for (AppCompatTextView textView : chosenButtons) {
            startColorAnimation(textView);
        }
    }

    /**
     * Maps a fraction from 0 to 1 onto color and size: background and text blend from the disabled
     * to the enabled colors, and the scale rises linearly to 1.25 at 0.5 and falls back to 1. A
     * repeat of the last fraction is skipped, and a button never updated counts as 0, so a first
     * call with 0 does nothing.
     */
    public final void applyScale(AppCompatTextView textView, float fraction) {
        Float lastFraction = CommonUtils.getOrDefault(scaleFractions, textView, 0f);
        if (lastFraction == fraction) {
            // Nothing changed since the last update
            return;
        }

        // ArgbEvaluator interpolates each channel separately, so fraction 0.5 gives the
        // per-channel midpoint.
        int newBgColor = (int) argbEvaluator.evaluate(fraction, disabledBgColor, enabledBgColor);
        int newTextColor = (int) argbEvaluator.evaluate(fraction, disabledTextColor, enabledTextColor);

        // Scale grows from 1 to 1.25 up to fraction 0.5f and shrinks back to 1 at fraction 1f
        float scalePercent;
        // Example: fraction 0.75 gives 1 + (0.5 - 0.25) * 0.5 = 1.125, the same scale as fraction
        // 0.25 on the way up.
        if (fraction > 0.5f) {
            scalePercent = 1 + ((0.5f - (fraction - 0.5f)) * 0.5f);
        } else {
            scalePercent = 1 + ((fraction) * 0.5f);
        }

        // The background cast below relies on the GradientDrawable set by styleButton.
        textView.setScaleX(scalePercent);
        textView.setScaleY(scalePercent);
        ((GradientDrawable) textView.getBackground()).setColor(newBgColor);
        textView.setTextColor(newTextColor);
        // Stored after drawing so that the next call can compare against it.
        scaleFractions.put(textView, fraction);
    }

    public final void refreshAllButtons() {
        styleButton(button1);
        styleButton(button2);
        styleButton(button3);
        styleButton(button4);
        styleButton(button5);
        styleButton(button6);
        styleButton(button7);
        styleButton(button8);
        styleButton(button9);
    }

    /**
     * Gives the button a new oval background in the primary color, in the edit-mode palette during
     * a preview, or in the disabled color when disabled, with text in the matching contrast or
     * disabled color. Text is centred on one line with an end ellipsis, in the bold font, and
     * auto-sized from 9 to 14 sp in 1 sp steps.
     */
    public final void styleButton(AppCompatTextView button) {
        int newBgColor;
        if (isInEditMode()) {
            newBgColor = ThemeColors.getEditModeColors(this)[0];
        } else {
            newBgColor = ThemeColors.getPrimaryColor();
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(enabled ? newBgColor : disabledBgColor);

        button.setBackground(gradientDrawable);
        button.setTextColor(enabled ? ThemeColors.getContrastColor(newBgColor) : disabledTextColor);
        button.setGravity(Gravity.CENTER);

        isInEditMode();
        button.setTypeface(ResourcesCompat.getFont(getContext(), R.font.quicksand_bold));
        button.setMaxLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setIncludeFontPadding(false);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(button, 9, 14, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /* Android methods */

    @Override
    public boolean isAttachedToWindow() {
        // DebugFlags chooses between the framework check and ViewAttachHelper; every scheduling
        // step in this class depends on this answer.
        if (DebugFlags.useFrameworkAttachCheck) {
            return super.isAttachedToWindow();
        } else {
            return ViewAttachHelper.isAttached(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the button list emptied on detach, and lets the parent draw scaled buttons past
        // its padding.
        ensureButtons();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipToPadding(false);
            ((ViewGroup) getParent()).setClipChildren(false);
        }
        // Auto mode starts a fade cycle; otherwise a round interrupted by a detach, or one waiting
        // for attach, starts fresh.
        if (autoRandomize) {
            scheduleReveal();
        } else if (pendingStart) {
            pendingStart = false;
            selectRandomButtons();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops both loops: pending handler work is dropped, and listeners are removed before
        // cancel so that cancelling fires no end callbacks that would advance the counters.
        super.onDetachedFromWindow();
        clearButtons();
        handler.removeCallbacksAndMessages(null);
        // In selection mode pendingStart lets the next attach start a new round; in auto mode
        // clearing scheduled lets scheduleReveal run again.
        if (!autoRandomize) {
            pendingStart = true;
        } else {
            scheduled = false;
        }
        CommonUtils.forEach(scaleAnimators, (textView, animator) -> {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            // Fraction 0 returns the button to the disabled colors at scale 1; applyScale skips
            // this when the stored fraction is already 0.
            applyScale(textView, 0f);
        });
        CommonUtils.forEach(colorAnimators, (textView, animator) -> {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            // Leaves the text fully opaque in its current color, whatever alpha the fade had
            // reached.
            int argb = textView.getTextColors().getDefaultColor();
            int alpha = 255;
            int red = Color.red(argb);
            int green = Color.green(argb);
            int blue = Color.blue(argb);
            argb = Color.argb(alpha, red, green, blue);
            textView.setTextColor(argb);
        });
        chosenButtons.clear();
        startDelays.clear();
        scaleAnimators.clear();
        colorAnimators.clear();
        directions.clear();
        chosenCount = 0;
        finishedCount = 0;

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing one spec for both dimensions makes the view square: mode 1 takes the height and
        // any other mode takes the width.
        if (squareMode == 1) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The old value is compared before it is stored, so the buttons are restyled only on a
        // real change.
        boolean changed = this.enabled != enabled;
        this.enabled = enabled;
        if (changed) {
            refreshAllButtons();
        }
    }

    public void setSquareMode(int sm) {
        squareMode = sm;
    }

}
