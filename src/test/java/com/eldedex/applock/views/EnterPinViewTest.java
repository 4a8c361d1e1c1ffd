package com.eldedex.applock.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.eldedex.applock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class EnterPinViewTest {
    private Activity activity;
    private final List<String> entered = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AppPrefs.putString("pin", "1234");
    }

    private EnterPinView attachedPinView() {
        EnterPinView view = new EnterPinView(activity);
        activity.setContentView(view);
        view.setOnPINEnteredListener(pin -> entered.add(pin));
        return view;
    }

    private static void press(EnterPinView view, int buttonId) {
        view.findViewById(buttonId).performClick();
    }

    @Test
    public void typedDigitsReachTheListenerAndDeleteRemovesTheLast() {
        EnterPinView view = attachedPinView();
        press(view, R.id.pin_button_1);
        press(view, R.id.pin_button_2);
        press(view, R.id.pin_button_3);
        press(view, R.id.pin_button_del);
        press(view, R.id.pin_button_9);
        press(view, R.id.pin_button_0);
        assertEquals(List.of("1", "12", "123", "12", "129", "1290"), entered);
        assertEquals("1290", view.getPinText());

        view.resetPin();
        assertEquals("", view.getPinText());
        assertEquals("", entered.get(entered.size() - 1));
    }

    @Test
    public void deleteOnEmptyPinKeepsItEmpty() {
        EnterPinView view = attachedPinView();
        press(view, R.id.pin_button_del);
        assertEquals(List.of(""), entered);
    }

    @Test
    public void randomKeyboardEntersTheDigitShownOnEachButton() {
        AppPrefs.putBoolean("random_keyboard", true);
        EnterPinView view = attachedPinView();
        int[] buttons = {R.id.pin_button_1, R.id.pin_button_2, R.id.pin_button_3, R.id.pin_button_4,
                R.id.pin_button_5, R.id.pin_button_6, R.id.pin_button_7, R.id.pin_button_8,
                R.id.pin_button_9, R.id.pin_button_0};
        StringBuilder shown = new StringBuilder();
        for (int id : buttons) {
            TextView button = view.findViewById(id);
            shown.append(button.getText());
            button.performClick();
        }
        assertEquals(shown.toString(), view.getPinText());
        char[] digits = shown.toString().toCharArray();
        java.util.Arrays.sort(digits);
        assertEquals("0123456789", new String(digits));
    }
}
