/*
 * Implements a numeric PIN keypad as an abstract frame layout. Subclasses supply the layout and
 * react to digit, delete, clear and ready events, while this class keeps the entered text and
 * reports it. Construction reads the styled attributes, inflates the subclass layout into itself,
 * finds the buttons, dot view and optional edit text, then wires the click listeners. Each press
 * changes pinText, calls the matching subclass hook, may give haptic feedback and then hands the
 * text to the registered listener. Digit labels are set on every attach, either in order or
 * shuffled.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.OnPinEnteredListener;

public abstract class NewPinView extends FrameLayout {

    /**
     * Labels in keypad order; index 9 is "0", so it lands on pinButton0. The list is shared by
     * every instance and only read; shuffleDigits works on a copy.
     */
    private static final List<String> digits = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
    protected PinDotView dotView;
    private boolean revealLastCharacter;
    /**
     * Text entered so far; starts empty and resetPin sets it back to empty.
     */
    private String pinText = "";
    /**
     * Read from the aspectRatio attribute, default 0; onMeasure acts on 0, 1 and 2 and leaves any
     * other value unchanged.
     */
    private int aspectRatioMode;
    /**
     * May stay null; updatePinFromInput checks it before each report.
     */
    private OnPinEnteredListener onPinEnteredListener;
    /**
     * Null when the inflated layout has no enterPinEditText view.
     */
    private EditText pinEditText;
    private TextView pinButton1;
    private TextView pinButton2;
    private TextView pinButton3;
    private TextView pinButton4;
    private TextView pinButton5;
    private TextView pinButton6;
    private TextView pinButton7;
    private TextView pinButton8;
    private TextView pinButton9;
    private TextView pinButton0;
    private TextView pinButtonDelete;

    public NewPinView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public NewPinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NewPinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public NewPinView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void setDefaultDigitLabels() {
        pinButton1.setText(digits.get(0));
        pinButton2.setText(digits.get(1));
        pinButton3.setText(digits.get(2));
        pinButton4.setText(digits.get(3));
        pinButton5.setText(digits.get(4));
        pinButton6.setText(digits.get(5));
        pinButton7.setText(digits.get(6));
        pinButton8.setText(digits.get(7));
        pinButton9.setText(digits.get(8));
        pinButton0.setText(digits.get(9));
    }

    /**
     * Runs from every constructor, so getLayoutId and onPinViewReady are called before a
     * subclass's own field initializers have run and must not rely on subclass fields. Views are
     * bound before listeners because the listeners go onto the found buttons. onPinViewReady comes
     * last so a subclass sees a fully wired keypad.
     */
    private void init(@Nullable AttributeSet attrs) {
        TypedArray attributesArray = getContext().obtainStyledAttributes(attrs, R.styleable.NewPinView);
        aspectRatioMode = attributesArray.getInt(R.styleable.NewPinView_aspectRatio, 0);
        revealLastCharacter = attributesArray.getBoolean(R.styleable.NewPinView_revealLastCharacter, false);
        attributesArray.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children, which is what lets
        // the findViewById calls in bindViews find them.
        layoutInflater.inflate(getLayoutId(), this);

        bindViews();
        bindClickListeners();
        onPinViewReady();
    }

    /**
     * Expects the layout to define every button id; a missing button leaves its field null, and
     * bindClickListeners would then throw when setting its listener.
     */
    private void bindViews() {
        pinButton1 = findViewById(R.id.pin_button_1);
        pinButton2 = findViewById(R.id.pin_button_2);
        pinButton3 = findViewById(R.id.pin_button_3);
        pinButton4 = findViewById(R.id.pin_button_4);
        pinButton5 = findViewById(R.id.pin_button_5);
        pinButton6 = findViewById(R.id.pin_button_6);
        pinButton7 = findViewById(R.id.pin_button_7);
        pinButton8 = findViewById(R.id.pin_button_8);
        pinButton9 = findViewById(R.id.pin_button_9);
        pinButton0 = findViewById(R.id.pin_button_0);
        pinButtonDelete = findViewById(R.id.pin_button_del);
        dotView = findViewById(R.id.pinDotView);
        pinEditText = findViewById(R.id.enterPinEditText);
    }

    private void bindClickListeners() {
        // Read once, when listeners are bound, so a later change to the "pin_vibration" preference
        // does not reach an already built view. In the layout editor it is forced on.
        boolean vibrateEnabled = isInEditMode() || AppPrefs.getBoolean("pin_vibration", true);
        DigitClickListener digitClickListener = new DigitClickListener() {
            @Override
            protected void onDigitPressed(TextView pinButtonDigit) {
                // The digit comes from the button's current label, not from which button was
                // pressed, so after shuffling the shown digit is what gets appended. For example,
                // "12" plus a press on a button labelled "7" gives "127".
                pinText += pinButtonDigit.getText().toString().trim();
                onPinDigitAdded();
                if (vibrateEnabled) {
                    vibrate(pinButtonDigit);
                }
                // Runs after the subclass hook so the listener sees the text including this press.
                updatePinFromInput();
            }
        };
        pinButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pinButtonDelete) {
                // Deleting from an empty pin leaves it empty, yet the hook, vibration and listener
                // still run.
                pinText = removeLastCharacter(pinText);
                onPinDeleted();
                if (vibrateEnabled) {
                    vibrate(pinButtonDelete);
                }
                updatePinFromInput();
            }
        });
        pinButton1.setOnClickListener(digitClickListener);
        pinButton2.setOnClickListener(digitClickListener);
        pinButton3.setOnClickListener(digitClickListener);
        pinButton4.setOnClickListener(digitClickListener);
        pinButton5.setOnClickListener(digitClickListener);
        pinButton6.setOnClickListener(digitClickListener);
        pinButton7.setOnClickListener(digitClickListener);
        pinButton8.setOnClickListener(digitClickListener);
        pinButton9.setOnClickListener(digitClickListener);
        pinButton0.setOnClickListener(digitClickListener);
    }

    /**
     * Returns null or empty input unchanged; otherwise drops the final character, e.g. "483"
     * becomes "48".
     */
    private String removeLastCharacter(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return text.substring(0, text.length() - 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Labels are assigned again on every attach, so a shuffled keypad gets a fresh order each
        // time the view is attached.
        if (shouldShuffleDigits()) {
            shuffleDigits();
        } else {
            setDefaultDigitLabels();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        int width = measureDimension(widthMeasureSpec, minimumWidth);
        int height = measureDimension(heightMeasureSpec, minimumHeight);
        // Correct for aspect ratio
        switch (aspectRatioMode) {
            // Mode 0 squares the view to its smaller side, mode 1 only caps the height at the
            // width, mode 2 only caps the width at the height. With width 1080 and height 600,
            // mode 0 and mode 2 give 600x600 and mode 1 gives 1080x600; with 500 and 900, mode 1
            // gives 500x500 and mode 2 gives 500x900.
            case 0:
                width = height = Math.min(width, height);
                break;
            case 1:
                height = Math.min(width, height);
                break;
            case 2:
                width = Math.min(width, height);
                break;
            default:
                break;
        }
        // The corrected sizes keep the parent's original measure modes, so FrameLayout measures
        // the children under the same kind of constraint.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec)));
    }

    /**
     * Picks the size for one axis: under AT_MOST the larger of the limit and the suggested
     * minimum, under UNSPECIFIED the minimum alone, otherwise the given size.
     */
    private int measureDimension(int measureSpec, int contentSize) {
        int measureSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            // This literal equals MeasureSpec.AT_MOST and 0 equals MeasureSpec.UNSPECIFIED.
            // Example: an AT_MOST limit of 300 with a minimum of 400 yields 400.
            case -2147483648:
                return Math.max(measureSize, contentSize);
            case 0:
                return contentSize;
            default:
                return measureSize;
        }
    }

    /**
     * The flags ask for feedback even when the view or the system has haptics turned off, leaving
     * the vibrateEnabled check in the callers as the only switch.
     */
    private void vibrate(View view) {
        try {
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (NullPointerException exception) {
            // Failures of haptic feedback are ignored
        }
    }

    /**
     * No shuffling in the layout editor or when revealLastCharacter is set; otherwise the
     * AppSettings flag decides.
     */
    private boolean shouldShuffleDigits() {
        if (isInEditMode()) {
            return false;
        }
        if (revealLastCharacter) {
            return false;
        }
        return AppSettings.isRandomKeyboardEnabled();
    }

    protected abstract int getLayoutId();

    protected abstract void onPinDeleted();

    /**
     * Replaces any earlier listener; passing null stops reporting.
     */
    public void setOnPINEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    protected abstract void onPinViewReady();

    protected abstract void onPinCleared();

    protected abstract void onPinDigitAdded();

    private void shuffleDigits() {
        // Shuffles a copy so the shared list keeps its order for setDefaultDigitLabels.
        List<String> shuffledDigits = new ArrayList<>(digits);
        Collections.shuffle(shuffledDigits);
        pinButton1.setText(shuffledDigits.get(0));
        pinButton2.setText(shuffledDigits.get(1));
        pinButton3.setText(shuffledDigits.get(2));
        pinButton4.setText(shuffledDigits.get(3));
        pinButton5.setText(shuffledDigits.get(4));
        pinButton6.setText(shuffledDigits.get(5));
        pinButton7.setText(shuffledDigits.get(6));
        pinButton8.setText(shuffledDigits.get(7));
        pinButton9.setText(shuffledDigits.get(8));
        pinButton0.setText(shuffledDigits.get(9));
    }

    /**
     * When the layout has the edit text, pinText is overwritten with that field's content before
     * reporting, so the reported value is the field's text rather than the string built from
     * button presses. Without the field, the button string is reported as it is.
     */
    private void updatePinFromInput() {
        if (pinEditText != null) {
            pinText = pinEditText.getText().toString();
        }
        if (onPinEnteredListener != null) {
            onPinEnteredListener.onPinEntered(pinText);
        }
    }

    public String getPinText() {
        return pinText;
    }

    /**
     * Same effect as resetPin.
     */
    public void clearInput() {
        resetPin();
    }

    /**
     * Clears the text, lets the subclass reset its display, then reports through
     * updatePinFromInput.
     */
    public void resetPin() {
        pinText = "";
        onPinCleared();
        updatePinFromInput();
    }

    /**
     * Clears first, then plays a 500 ms swing on the view the subclass returns; the clear does not
     * wait for the animation.
     */
    public void resetWithSwingAnimation() {
        resetPin();
        YoYo.with(Techniques.Swing).duration(500).playOn(getSwingView());
    }

    protected abstract View getSwingView();

    /**
     * Passes clicks from TextView buttons to onDigitPressed and ignores clicks from other view
     * types. One instance serves all ten digit buttons.
     */
    private abstract static class DigitClickListener implements OnClickListener {
        private DigitClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                onDigitPressed((TextView) view);
            }
        }

        protected abstract void onDigitPressed(TextView textView);
    }
}
