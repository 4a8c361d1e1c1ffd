package com.eldedex.applock.locksystem.pin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.views.EnterPinView;

import unnamed.OnPinEnteredListener;

/** The PIN pad of LockActivity: an EnterPinView whose listener gets each PIN typed so far. */
public class PinView extends EnterPinView {
    /** Told of the PIN typed so far, after each key. */
    public interface OnPINEnteredListener {
        void onPINEntered(String pin);
    }

    public PinView(@NonNull Context context) {
        super(context);
    }

    public PinView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPINEnteredListener(@Nullable OnPINEnteredListener listener) {
        OnPinEnteredListener adapter = listener == null ? null : pin -> {
            listener.onPINEntered(pin);
            return false;
        };
        setOnPINEnteredListener(adapter);
    }

    public void clearPin() {
        resetPin();
    }
}
